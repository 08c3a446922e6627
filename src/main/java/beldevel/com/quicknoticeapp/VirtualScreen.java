/*
 * Keeps a screen-sized window scrolled over a larger layer and converts points between screen and
 * layer coordinates through a per-axis scale. The offset is the layer position of the screen
 * origin. setLayerOffset, moveScreenX/Y and autoScrollRight all clamp it so the scaled screen
 * stays inside the layer. Those clamps read the current sizes and scale, so set those before
 * offsets; changing them later does not re-clamp an offset that is already stored.
 */
package beldevel.com.quicknoticeapp;

public class VirtualScreen {

    private float layerX1 = 1.0f;
    private float layerY1 = 1.0f;

    private float screenX1 = 1.0f;
    private float screenY1 = 1.0f;

    private float layerOffsetX = 0;
    private float layerOffsetY = 0;

    private float fromScreenToLayerScaleX = 1;
    private float fromScreenToLayerScaleY = 1;

    public void setLayer(float x1, float y1) {
        layerX1 = x1;
        layerY1 = y1;
    }

    public void setScreen(float x1, float y1) {
        screenX1 = x1;
        screenY1 = y1;
    }

    public void setLayerOffset(float x, float y) {
        layerOffsetX = x;
        layerOffsetY = y;



        //synchronize
        if( (layerOffsetX + (screenX1 * fromScreenToLayerScaleX)) > layerX1 ) {
            layerOffsetX = layerX1 - (screenX1 * fromScreenToLayerScaleX);
        }

        if(layerOffsetX < 0) {
            layerOffsetX = 0;
        }


        //synchronize
        if( (layerOffsetY + (screenY1 * fromScreenToLayerScaleY)) > layerY1 ) {
            layerOffsetY = layerY1 - (screenY1 * fromScreenToLayerScaleY);
        }

        if(layerOffsetY < 0) {
            layerOffsetY = 0;
        }
    }

    public void setScreenToLayerScale(float x, float y) {
        fromScreenToLayerScaleX = x;
        fromScreenToLayerScaleY = y;
    }

    public float getLayerX1() {
        return layerX1;
    }

    public float getLayerY1() {
        return layerY1;
    }

    public float getScreenX1() {
        return screenX1;
    }

    public float getScreenY1() {
        return screenY1;
    }

    public float getLayerOffsetX() {
        return layerOffsetX;
    }

    public float getLayerOffsetY() {
        return layerOffsetY;
    }

    public float getFromScreenToLayerScaleX() {
        return fromScreenToLayerScaleX;
    }

    public float getFromScreenToLayerScaleY() {
        return fromScreenToLayerScaleY;
    }


    public float translateScreenToLayerX(float x) {
        return layerOffsetX + (x * fromScreenToLayerScaleX);
    }

    public float translateScreenToLayerY(float y) {
        return layerOffsetY + (y * fromScreenToLayerScaleY);
    }


    public float translateLayerToScreenX(float x) {
        // Inverse of translateScreenToLayerX; a zero scale makes this float division give infinity
        // or NaN instead of throwing.
        return (x - layerOffsetX) / fromScreenToLayerScaleX;
    }

    public float translateLayerToScreenY(float y) {
        return (y - layerOffsetY) / fromScreenToLayerScaleY;
    }

    public void moveScreenX(float x) {
        // x is in screen units and is scaled to layer units before it is added, then clamped as in
        // setLayerOffset.
        layerOffsetX = layerOffsetX + (x * fromScreenToLayerScaleX);

        if( (layerOffsetX + (screenX1 * fromScreenToLayerScaleX)) > layerX1 ) {
            layerOffsetX = layerX1 - (screenX1 * fromScreenToLayerScaleX);
        }
        if(layerOffsetX < 0) {
            layerOffsetX = 0;
        }
    }

    public void moveScreenY(float y) {
        layerOffsetY = layerOffsetY + (y * fromScreenToLayerScaleY);

        if( (layerOffsetY + (screenY1 * fromScreenToLayerScaleY)) > layerY1 ) {
            layerOffsetY = layerY1 - (screenY1 * fromScreenToLayerScaleY);
        }
        if(layerOffsetY < 0) {
            layerOffsetY = 0;
        }
    }

    public void autoScrollRight(float x, float y) {
        float preMoveoffSet = layerOffsetX;
        // Moves by 85% of x. If the offset did not grow, because it was already at the right limit
        // or x was not positive, it wraps to 0 and, for positive y, steps down. Example: layer
        // 1000, screen 400, scale 1, offset 600 and x 100 clamp back to 600, so the offset resets
        // to 0.
        this.moveScreenX(x * 0.85f);

        //endless scrolled
        if(layerOffsetX <= preMoveoffSet) {
            layerOffsetX = 0;
            if(y > 0) {
                moveScreenY(y);
            }
        }
    }

}
