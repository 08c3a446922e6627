/*
 * Lays out bitmaps in equal horizontal slots across a window rectangle, draws them over a dark
 * grey background and maps a touch back to a slot index. setPictograms must run first with a
 * non-empty array. It releases any previous set and stores versions scaled to 80% of a slot's
 * width and of the window height, and both doDraw and getTouchedBitmap read that array.
 */
package beldevel.com.quicknoticeapp.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import beldevel.com.quicknoticeapp.WorldWin;

public class PictogramHandler {

    private float randX = 0 ;
    private float randY = 0 ;

    private Canvas canvas = null ;  //canvas used by doDraw()
    private Bitmap[] bitmaps = null ;   //manual scaled down pictogram lib resources to fit into view

    private int winLeft ;
    private int winRight ;
    private int winBottom ;
    private int winTop ;
    private int winWidth ;
    private int winHeight ;

    private float worldLeft ;
    private float worldRight ;
    private float worldBottom ;
    private float worldTop ;

    private WorldWin ww ;

    public PictogramHandler(int left, int right, int bottom, int top) {
        this(left, right, bottom, top, left, right, bottom, top);
    }

    public PictogramHandler(int wl, int wr, int wb, int wt, float worldl, float worldr, float worldb, float worldt) {
        winLeft = wl ;
        winRight = wr ;
        winBottom = wb ;
        winTop = wt ;
        winWidth = winRight - winLeft ;
        winHeight = winBottom - winTop ;
        if(winHeight < 0)
            winHeight = -winHeight ;
        worldLeft = worldl ;
        worldRight = worldr ;
        worldBottom = worldb ;
        worldTop = worldt ;

        ww = new WorldWin(wl, wr, wb, wt, worldl, worldr, worldb, worldt);
    }

    public void setCanvas(Canvas c) {
        canvas = c ;
    }


    public void setPictograms(Bitmap[] bms) {
        freeResources();

        float scaleFactor = 0.8f ;  //into view slot of width

        int n = bms.length ;
        bitmaps = new Bitmap[n];

        int bmWidth;
        int bmHeight ;
        // winWidth / n is integer division done before the 0.8 factor, and it throws when n is 0.
        // Example: width 500 and 4 bitmaps give 125-pixel slots, 100-pixel images and a 12.5
        // margin each side; height 100 gives 80-pixel images with 10 above and below.
        bmWidth = (int)(winWidth / n * scaleFactor) ;
        randX = ((winWidth / n) - bmWidth);
        randX = randX / 2 ;
        bmHeight = (int)(winHeight * scaleFactor) ;
        randY = (winHeight - bmHeight);
        randY = randY / 2 ;

        for(int i = 0; i < n; i++) {
            bitmaps[i] = Bitmap.createScaledBitmap(bms[i], bmWidth, bmHeight, false);
        }
    }

    public void freeResources() {
        if(bitmaps != null) {
            for(int i = 0; i < bitmaps.length; i++) {
               // Recycled bitmaps cannot be drawn again, so setPictograms must run again before
               // the next doDraw.
               bitmaps[i].recycle();
               bitmaps[i] = null ;
            }
            bitmaps = null ;
        }
    }

    public void doDraw() {
        // Uses the canvas given to setCanvas, which must be called first.
        doDraw(canvas);
    }
    public void doDraw(Canvas cv) {
        float scaleFactor = 0.8f ;  //into view slot of width

        int n = bitmaps.length ;
        int bmWidth;
        int bmHeight ;
        bmWidth = (int)(winWidth / n * scaleFactor) ;
        randX = ((winWidth / n) - bmWidth);
        randX = randX / 2 ;
        bmHeight = (int)(winHeight * scaleFactor) ;
        randY = (winHeight - bmHeight);
        randY = randY / 2 ;

        Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        cv.drawRect(winLeft, winTop, winRight, winBottom, p);

        float px = winLeft + randX ;
        float py = winTop + randY ;
        for(int i = 0; i < bitmaps.length; i++) {
            cv.drawBitmap(bitmaps[i], px, py, null);
            // Each step is the image width plus both margins, which is one slot, so image i starts
            // at winLeft + i*slot + margin.
            px = px + bmWidth + randX + randX ;
        }
    }

    public int getTouchedBitmap(int sx, int sy) {
        //viewport of canvas
        if(sx < winLeft || sx > winRight || sy < winTop || sy > winBottom)
            return -1 ;

        int index = -1 ;
        int n = bitmaps.length ;
        int dx = winWidth / n ;

        for(int i = 0; i < bitmaps.length; i++) {
            // Slot edges are inclusive and the loop stops at the first match, so a point on a
            // shared edge goes to the left slot. Example: winLeft 0 and 125-pixel slots give index
            // 0 for x 125 and index 1 for x 126. Pixels right of n*dx, left over from the integer
            // division, return -1.
            if( sx >= (winLeft + (i * dx)) && sx <= (winLeft + ((i+1) * dx)) ) {
                index = i ;
                break ;
            }
        }

        return index ;
    }
}
