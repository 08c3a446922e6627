/*
 * Keeps a handwritten note as strokes in layer coordinates and renders it onto a screen-sized
 * bitmap, optionally over a background image. Touch input arrives in screen coordinates:
 * drawOnScreen paints live feedback straight onto the screen canvas, while generateDrawingObjects
 * converts the finished points through the shared VirtualScreen into a stored DrawingObject.
 * drawDrawingObjects repaints the visible part of the layer bitmap and then each stroke near the
 * view, so it must run after a pan, offset change or erase to refresh the screen.
 * drawDrawingObjectsToLayer instead burns every stroke into the layer bitmap and shows the whole
 * layer scaled to the screen.
 */
package beldevel.com.quicknoticeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class DrawingEngine {
    private Bitmap bmScreen = null;
    private Bitmap bmLayer = null;
    /**
     * Unscaled copy of the background image, or of the blank white layer, kept so resetLayerBitmap
     * can restore the layer after strokes have been burned into it.
     */
    private Bitmap bmOrigin = null;
    private Canvas canvasScreen = null;
    private Canvas canvasLayer = null;
    private float screenWidth;
    private float screenHeight;
    private float layerWidth;
    private float layerHeight;
    /**
     * These factors are passed on to VirtualScreen, which does every conversion between screen and
     * layer coordinates.
     */
    private float screenToLayerScaleX;
    private float screenToLayerScaleY;
    private Note note = null;
    private VirtualScreen virtualScreen = null;


    public DrawingEngine(float screenWidth, float screenHeight, float layerWidth, float layerHeight,
                         float screenToLayerScaleX, float screenToLayerScaleY) {
        init(screenWidth, screenHeight, layerWidth, layerHeight, screenToLayerScaleX, screenToLayerScaleY);
    }

    /**
     * Uses bmLayer as the background image and tries to load strokes from filename; the layer
     * height is recomputed from the image's aspect ratio.
     */
    public DrawingEngine(Bitmap bmLayer, String filename, float screenWidth, float screenHeight, float layerWidth, float layerHeight,
                         float screenToLayerScaleX, float screenToLayerScaleY) {
        init(bmLayer, filename,
                screenWidth, screenHeight, layerWidth, layerHeight, screenToLayerScaleX, screenToLayerScaleY);
    }


    public Bitmap getBitmapScreen() {
        return bmScreen;
    }

    public Bitmap getBitmapLayer() {
        return bmLayer;
    }

    public Canvas getCanvasScreen() {
        return canvasScreen;
    }

    public Canvas getCanvasLayer() {
        return canvasLayer;
    }

    private void init(float screenWidth, float screenHeight, float layerWidth, float layerHeight,
                      float screenToLayerScaleX, float screenToLayerScaleY) {

        // The sizes must be stored before createBitmaps, which reads these fields to allocate the
        // bitmaps.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.layerWidth = layerWidth;
        this.layerHeight = layerHeight;
        this.screenToLayerScaleX = screenToLayerScaleX;

        createBitmaps(null);

        note = new Note();

        virtualScreen = new VirtualScreen();
        virtualScreen.setLayer(layerWidth, layerHeight);
        virtualScreen.setScreen(screenWidth, screenHeight);
        virtualScreen.setScreenToLayerScale(screenToLayerScaleX, screenToLayerScaleY);
        // The view starts at the layer origin.
        virtualScreen.setLayerOffset(0, 0);
    }

    private void init(Bitmap bmLayer, String filename,
                      float screenWidth, float screenHeight, float layerWidth, float layerHeight,
                      float screenToLayerScaleX, float screenToLayerScaleY) {

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.layerWidth = layerWidth;
        this.layerHeight = layerHeight;
        this.screenToLayerScaleX = screenToLayerScaleX;
        this.screenToLayerScaleY = screenToLayerScaleY;

        createBitmaps(bmLayer);

        // A missing or unreadable file falls back to an empty note instead of failing
        // construction, and a null result is handled the same way below.
        try {
            note = NoteEnv.noteFromFile(filename);
        } catch (Exception e) {
            note = new Note();
        }

        if (note == null)
            note = new Note();

        virtualScreen = new VirtualScreen();
        // Reads the fields rather than the parameters because createBitmaps may have changed
        // layerHeight to fit the background image.
        virtualScreen.setLayer(this.layerWidth, this.layerHeight);
        virtualScreen.setScreen(this.screenWidth, this.screenHeight);
        virtualScreen.setScreenToLayerScale(this.screenToLayerScaleX, this.screenToLayerScaleY);
        virtualScreen.setLayerOffset(0, 0);
    }

    /**
     * Frees the pixel memory of earlier bitmaps and drops their canvases so nothing keeps drawing
     * into a recycled bitmap; null fields are skipped, so this also works on first use.
     */
    private void recycleAllBitmapsAndCanvas() {
        if (bmOrigin != null) {
            bmOrigin.recycle();
            bmOrigin = null;
        }

        if (bmLayer != null) {
            canvasLayer = null;
            bmLayer.recycle();
            bmLayer = null;
        }

        if (bmScreen != null) {
            canvasScreen = null;
            bmScreen.recycle();
            bmScreen = null;
        }
    }

    private void createBitmaps(Bitmap bmLayer) {
        recycleAllBitmapsAndCanvas();

        bmScreen = Bitmap.createBitmap((int)screenWidth, (int)screenHeight, NoteEnv.getBitmapConfig());
        canvasScreen = new Canvas(bmScreen);

        // Without a background the layer is plain white, and that white layer itself is copied as
        // the origin.
        if (bmLayer == null) {
            this.bmLayer = Bitmap.createBitmap((int) layerWidth, (int) layerHeight, NoteEnv.getBitmapConfig());
            canvasLayer = new Canvas(this.bmLayer);
            // SRC mode overwrites every pixel, alpha included, with opaque white.
            canvasLayer.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
            this.bmOrigin = Bitmap.createBitmap(this.bmLayer);
        } else {
            // The layer width is kept and the height follows the image ratio, e.g. an 800x600
            // image with layerWidth 1600 gives layerHeight 1600*600/800 = 1200.
            float orgWidth = bmLayer.getWidth();
            float orgHeight = bmLayer.getHeight();
            // keep aspect ratio
            layerHeight = orgHeight * layerWidth/orgWidth;

            this.bmLayer = Bitmap.createBitmap((int)layerWidth, (int)layerHeight, NoteEnv.getBitmapConfig());
            canvasLayer = new Canvas(this.bmLayer);
            canvasLayer.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
            // The image is copied unscaled; resetLayerBitmap then stretches it over the white
            // layer, which needs bmOrigin and canvasLayer set first.
            this.bmOrigin = Bitmap.createBitmap(bmLayer);
            resetLayerBitmap();
        }
    }

    public Note getNote() {
        return note;
    }

    public float getLayerX(float screenX) {
        return virtualScreen.translateScreenToLayerX(screenX);
    }

    public float getLayerY(float screenY) {
        return virtualScreen.translateScreenToLayerY(screenY);
    }

    public void setLayerOffset(float layerOffsetX, float layerOffsetY) {
        virtualScreen.setLayerOffset(layerOffsetX, layerOffsetY);
    }

    public void moveScreenX(float move) {
        virtualScreen.moveScreenX(move);
    }

    public void moveScreenY(float move) {
        virtualScreen.moveScreenY(move);
    }

    public VirtualScreen getVirtualScreen() {
        return virtualScreen;
    }

    /**
     * Both ends of the eraser movement are translated into layer coordinates, and the note removes
     * the strokes it finds in the box they span.
     */
    public void rubObjects(float prev_screen_x, float prev_screen_y, float screen_x, float screen_y) {
        float prev_layer_x = virtualScreen.translateScreenToLayerX(prev_screen_x);
        float prev_layer_y = virtualScreen.translateScreenToLayerY(prev_screen_y);
        float layer_x = virtualScreen.translateScreenToLayerX(screen_x);
        float layer_y = virtualScreen.translateScreenToLayerY(screen_y);

        removeAllPartialInBounds(prev_layer_x, prev_layer_y, layer_x, layer_y);
    }

    /**
     * Drops every stroke by replacing the note; the bitmaps keep showing them until the next
     * redraw.
     */
    public void removeAllDrawingObjects() {
        note = new Note();
    }

    public void removeAllPartialInBounds(float from_x, float from_y, float to_x, float to_y) {
        note.removeAllPartialInBounds(from_x, from_y, to_x, to_y);
    }

    /**
     * Live feedback only, in screen coordinates, nothing is stored. A touch that has not moved
     * becomes a dot: a point for pen size 0, otherwise a circle with radius half the pen size.
     */
    public void drawOnScreen(float prev_screen_x, float prev_screen_y, float screen_x,
                             float screen_y, Paint paint, int penSize) {
        if (prev_screen_x == screen_x && prev_screen_y == screen_y) {
            if (penSize == 0)
                canvasScreen.drawPoint(screen_x, screen_y, paint);
            else
                canvasScreen.drawCircle(screen_x, screen_y, penSize/2.0f, paint);
        } else
            canvasScreen.drawLine(prev_screen_x, prev_screen_y, screen_x, screen_y, paint);
    }


    /**
     * Each screen point is translated into layer coordinates, so the stored stroke stays in place
     * when the view is panned later.
     */
    public void generateDrawingObjects(MyPointF[] points, int penSize, int penColor) {
        MyPointF[] drawingPoints = new MyPointF[points.length];
        for (int k=0; k<points.length; k++) {
            MyPointF point = points[k];
            drawingPoints[k] = new MyPointF(virtualScreen.translateScreenToLayerX(point.x),
                    virtualScreen.translateScreenToLayerY(point.y));
        }

        DrawingObject obj = new DrawingObject(penSize, penColor, drawingPoints);

        note.add(obj);
    }


    /**
     * The visible background is painted first, then each stroke the note reports in the layer
     * rectangle under the screen, translated back to screen coordinates.
     */
    public void drawDrawingObjects() {
        drawLayerBitmapToScreen();

        float minLayerX = virtualScreen.translateScreenToLayerX(0);
        float minLayerY = virtualScreen.translateScreenToLayerY(0);
        float maxLayerX = virtualScreen.translateScreenToLayerX(screenWidth);
        float maxLayerY = virtualScreen.translateScreenToLayerY(screenHeight);

        for (DrawingObject obj : note.getAllPartialInBounds(minLayerX, minLayerY, maxLayerX, maxLayerY))
            drawDrawingObjects(obj);
    }


    /**
     * Draws one stroke onto the screen canvas as joined segments, or a dot for a single point; the
     * width is the stored pen size, unscaled by zoom.
     */
    private void drawDrawingObjects(DrawingObject obj) {
        MyPointF[] points = obj.getDrawingPoints();
        Paint paint = new Paint();

        paint.setStrokeWidth(obj.getPenSize());
        paint.setColor(obj.getPenColor());

        // An empty stroke draws nothing.
        if (points == null || points.length == 0)
            return;

        float ax = virtualScreen.translateLayerToScreenX(points[0].x);
        float ay = virtualScreen.translateLayerToScreenY(points[0].y);

        if (points.length == 1) {
            if (obj.getPenSize() == 0)
                canvasScreen.drawPoint(ax, ay, paint);
            else
                canvasScreen.drawCircle(ax, ay, obj.getPenSize() / 2.0f, paint);
        } else {
            // Each segment starts where the previous one ended, so n points give n-1 lines.
            for (int k = 1; k < points.length; ) {
                float bx = virtualScreen.translateLayerToScreenX(points[k].x);
                float by = virtualScreen.translateLayerToScreenY(points[k].y);
                canvasScreen.drawLine(ax, ay, bx, by, paint);
                ax = bx;
                ay = by;
                k++;
            }
        }

        return;
    }

    /**
     * Crops the layer rectangle under the screen, truncated to ints, and stretches it over the
     * whole screen bitmap.
     */
    private void drawLayerBitmapToScreen() {
        int selMinLayerX = (int)virtualScreen.translateScreenToLayerX(0);
        int selMinLayerY = (int)virtualScreen.translateScreenToLayerY(0);
        int selMaxLayerX = (int)virtualScreen.translateScreenToLayerX(screenWidth);
        int selMaxLayerY = (int)virtualScreen.translateScreenToLayerY(screenHeight);

        Rect src = new Rect(selMinLayerX, selMinLayerY, selMaxLayerX, selMaxLayerY);
        Rect dst = new Rect(0, 0, (int)screenWidth, (int)screenHeight);

        // draw bitmap into screen bitmap
        canvasScreen.drawBitmap(bmLayer, src, dst, null);
    }

    /**
     * Shows the whole layer squeezed into the screen, ignoring the current offset.
     */
    private void drawLayerBitmapFullToScreen() {
        Rect src = new Rect(0, 0, (int)layerWidth, (int)layerHeight);
        Rect dst = new Rect(0, 0, (int)screenWidth, (int)screenHeight);

        // draw bitmap into screen bitmap
        canvasScreen.drawBitmap(bmLayer, src, dst, null);
    }

    /**
     * Strokes drawn here stay in the layer bitmap, so calling this twice draws them twice;
     * resetLayerBitmap restores the plain background.
     */
    public void drawDrawingObjectsToLayer() {
        for (int k=0; k<note.size(); k++)
            drawDrawingObjectsToLayer(note.get(k));

        // draw the layer bitmap to the screen bitmap
        drawLayerBitmapFullToScreen();
    }


    private void drawDrawingObjectsToLayer(DrawingObject obj) {
        MyPointF[] points = obj.getDrawingPoints();
        Paint paint = new Paint();

        paint.setStrokeWidth(obj.getPenSize());
        paint.setColor(obj.getPenColor());

        if (points == null || points.length == 0)
            return;

        // set pen size depending on zoom factor
        float screenPixelSize = 1.0f/virtualScreen.getFromScreenToLayerScaleX();
        // Layer width is penSize*2*scaleX rounded half up: with scale 1.25, 1/1.25 = 0.8, halved
        // 0.4, and pen 3 gives 3/0.4 = 7.5, rounded to 8.
        screenPixelSize = screenPixelSize/2.0f;
        float penSize = obj.getPenSize()/screenPixelSize;
        int i_penSize = (int)penSize;
        penSize =  penSize - i_penSize;
        if (penSize >= 0.50f)
            i_penSize++;
        paint.setStrokeWidth(i_penSize);

        float ax = points[0].x;
        float ay = points[0].y;

        // A single point is drawn with drawPoint using the scaled width, unlike the screen path's
        // circle.
        if (points.length == 1) {
            canvasLayer.drawPoint(ax, ay, paint);
        } else {
            for (int k = 1; k < points.length; ) {
                float bx = points[k].x;
                float by = points[k].y;
                canvasLayer.drawLine(ax, ay, bx, by, paint);
                ax = bx;
                ay = by;
                k++;
            }
        }

        return;
    }


    /**
     * Wipes strokes burned in by drawDrawingObjectsToLayer by stretching the origin image over the
     * whole layer.
     */
    public void resetLayerBitmap() {

        // draw the origin bitmap scaled into the layer bitmap
        Rect src = new Rect(0, 0, bmOrigin.getWidth(), bmOrigin.getHeight());
        Rect dst = new Rect(0, 0, (int)layerWidth, (int)layerHeight);

        canvasLayer.drawBitmap(bmOrigin, src, dst, null);
    }

    /**
     * Only VirtualScreen's position changes; callers must redraw to see the scroll.
     */
    public void autoScrollRight(float x, float y) {
        virtualScreen.autoScrollRight(x, y);
    }
}
