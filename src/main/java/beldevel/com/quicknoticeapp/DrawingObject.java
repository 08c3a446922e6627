/*
 * Holds one pen stroke as its width, color int and points in layer coordinates, serializable so a
 * Note of strokes can be saved; the two bounds tests let callers pick strokes to draw or erase.
 */
package beldevel.com.quicknoticeapp;

import java.io.Serializable;

public class DrawingObject implements Serializable {

    private int penSize;
    private int penColor;
    private MyPointF drawingPoints[];

    public DrawingObject(int penSize, int penColor, MyPointF points[]) {
        this.penSize = penSize;
        this.penColor = penColor;
        this.drawingPoints = points;
    }

    /**
     * Copies the pen settings but shares the same points array with the source object.
     */
    public DrawingObject(DrawingObject drawingObject) {
        this.penSize = drawingObject.penSize;
        this.penColor = drawingObject.penColor;
        this.drawingPoints = drawingObject.drawingPoints;
    }

    /**
     * Builds an independent copy of every point.
     */
    private void init(MyPointF[] points) {
        drawingPoints = new MyPointF[points.length];

        for (int k=0; k<points.length; k++)
            drawingPoints[k] = new MyPointF(points[k].x, points[k].y);
    }

    public int getPenSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public MyPointF[] getDrawingPoints() {
        return drawingPoints;
    }

    public void setDrawingPoints(MyPointF[] points) {
        this.drawingPoints = points;
    }

    /**
     * True only when every point lies inside the inclusive rectangle; an empty stroke counts as
     * inside.
     */
    public boolean isInBounds(float from_x, float from_y, float to_x, float to_y) {
        for (int k = 0; k < drawingPoints.length; k++) {
            float p_x = drawingPoints[k].x;
            float p_y = drawingPoints[k].y;

            if (p_x < from_x || p_x > to_x || p_y < from_y || p_y > to_y)
                return false;
        }

        return true;
    }

    /**
     * True as soon as one point lies inside the inclusive rectangle; an empty stroke never
     * matches.
     */
    public boolean isPartialInBounds(float from_x, float from_y, float to_x, float to_y) {
        for (int k = 0; k < drawingPoints.length; k++) {
            float p_x = drawingPoints[k].x;
            float p_y = drawingPoints[k].y;

            if (p_x >= from_x && p_x <= to_x && p_y >= from_y && p_y <= to_y)
                return true;
        }

        return false;
    }
}
