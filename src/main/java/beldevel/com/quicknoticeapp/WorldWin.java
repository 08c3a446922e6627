/*
 * Maps world coordinates onto integer window pixels with a linear scale on each axis. Each
 * constructor or reset stores the bounds and calls init, which derives the sizes, scale factors
 * and vertical direction. toWinX and toWinY then apply them and round through floatToInt.
 */
package beldevel.com.quicknoticeapp;

public class WorldWin {

    private int winLeft ;
    private int winRight ;
    private int winBottom ;
    private int winTop ;

    private float worldLeft ;
    private float worldRight ;
    private float worldBottom ;
    private float worldTop ;

    private float winWidth ;
    private float winHeight ;
    private float worldWidth ;
    private float worldHeight ;

    private float worldToWinScaleFactorX ;
    private float worldToWinScaleFactorY ;

    private boolean winDrawOrientationIsTopToBottom ;
    private int winDrawOrientationSign ;

    public WorldWin() {
        this(0,0,0,0,0,0,0,0);
    }

    public WorldWin(int wl, int wr, int wb, int wt, float weltl, float weltr, float weltb, float welttop) {
        winLeft = wl ;
        winRight = wr ;
        winBottom = wb ;
        winTop = wt ;

        worldLeft = weltl ;
        worldRight = weltr ;
        worldBottom = weltb ;
        worldTop = welttop ;

        init();
    }
    public void resetWin(int wl, int wr, int wb, int wt) {
        winLeft = wl ;
        winRight = wr ;
        winBottom = wb ;
        winTop = wt ;

        init();
    }
    public void resetWorld(float weltl, float weltr, float weltb, float welttop) {
        worldLeft = weltl ;
        worldRight = weltr ;
        worldBottom = weltb ;
        worldTop = welttop ;

        init();
    }

    private void init() {
        winWidth = winRight - winLeft;
        // When top is numerically at or above bottom, window y grows downward, and the sign -1
        // maps larger world y to smaller pixel y. Example: window bottom 100, top 0 and world
        // 0..10 give scale 10, so world y 3 maps to 100 - 30 = 70.
        if (winTop <= winBottom) {
            winHeight = winBottom - winTop ;
            winDrawOrientationIsTopToBottom = true ;
            winDrawOrientationSign = -1 ;
        }
        else {
            winHeight = winTop - winBottom ;
            winDrawOrientationIsTopToBottom = false ;
            winDrawOrientationSign = 1 ;
        }
        worldWidth  = worldRight - worldLeft;
        worldHeight = worldTop - worldBottom;

        // A zero-width or zero-height world gets scale 0 instead of a division by zero, so every
        // coordinate on that axis maps to winLeft or winBottom.
        if(worldWidth != 0)
            worldToWinScaleFactorX = winWidth / worldWidth;
        else
            worldToWinScaleFactorX = 0;
        if(worldHeight != 0)
            worldToWinScaleFactorY = winHeight / worldHeight;
        else
            worldToWinScaleFactorY = 0;
    }

    public int toWinX(float x) {
        return floatToInt(winLeft + worldToWinScaleFactorX * (x - worldLeft));
    }
    public int toWinY(float y) {
        return floatToInt(winBottom + winDrawOrientationSign * worldToWinScaleFactorY * (y - worldBottom));
    }
    public int floatToInt(float x) {
        // Rounds to the nearest integer, with halves going up in both branches. For negatives, tmp
        // - x <= -0.5 means the fraction above the floor is at least one half, so -2.5 gives -2
        // and -2.6 gives -3.
        float tmp = (float) Math.floor(x);
        if(x >= 0) {
            if( (x - tmp) >= 0.5 )
                tmp = (float)(tmp + 1.0);
        }
        else {
            if( (tmp - x) <= -0.5 )
                tmp = (float)(tmp + 1.0);
        }
        return (int)tmp;
    }
}
