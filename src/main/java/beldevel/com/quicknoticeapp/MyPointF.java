/*
 * Holds one mutable point as two public float coordinates, set by the constructor and written
 * directly afterwards.
 */
package beldevel.com.quicknoticeapp;

import java.io.Serializable;

/**
 * A point with float coordinates. Serializable, because strokes are saved with their points.
 */
public class MyPointF implements Serializable {

    public float x;
    public float y;

    public MyPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
