/*
 * Calls the helper classes directly with inputs whose answers can be worked out by hand. It covers
 * MySpline's B-spline, polynomial and cosine interpolation, WorldWin's mapping and rounding, and
 * VirtualScreen's clamped offset.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The helpers' own public calls, which the drawing screen does not go through. */
public class HelpersTest {

    @Test
    public void splineKeepsShortInputsAsTheirEndPoints() {
        MyPointF a = new MyPointF(1, 2);
        MyPointF b = new MyPointF(3, 4);
        MyPointF c = new MyPointF(5, 6);
        assertEquals(0, MySpline.bspline(new MyPointF[0]).length);
        assertSame(a, MySpline.bspline(new MyPointF[]{a})[0]);
        // Three points come back as only the first and last, the same objects rather than copies.
        MyPointF[] ends = MySpline.bspline(new MyPointF[]{a, b, c});
        assertEquals(2, ends.length);
        assertSame(a, ends[0]);
        assertSame(c, ends[1]);
    }

    @Test
    public void polynomialAndCosineInterpolation() {
        double[] sx = new double[10];
        double[] sy = new double[10];
        for (int i = 0; i < 10; i++) {
            sx[i] = i;
            // Samples y = 2x² - 3x + 1 at x 0..9; degree 2 or 3 reproduces this quadratic exactly,
            // e.g. 2·4.5² - 3·4.5 + 1 = 28.
            sy[i] = 2 * i * i - 3 * i + 1;
        }
        assertEquals(2 * 4.5 * 4.5 - 3 * 4.5 + 1, MySpline.poly_interpolate(sx, sy, 4.5, 2), 1e-9);
        assertEquals(2 * 8.5 * 8.5 - 3 * 8.5 + 1, MySpline.poly_interpolate(sx, sy, 8.5, 3), 1e-9);

        assertEquals(10, MySpline.cosineInterpolate(10, 20, 0), 1e-9);
        // Halfway gives the midpoint, 10 + (20 - 10)·0.5 = 15.
        assertEquals(15, MySpline.cosineInterpolate(10, 20, 0.5), 1e-9);
        assertEquals(20, MySpline.cosineInterpolate(10, 20, 1), 1e-9);
    }

    @Test
    public void worldWinMapsEitherOrientationAndRoundsHalvesUp() {
        // With these arguments world y 10 lands at window 0 and world y 0 at 100, so y runs
        // downwards, while world x 5 lands halfway at 50.
        WorldWin down = new WorldWin(0, 100, 100, 0, 0, 10, 0, 10);
        assertEquals(50, down.toWinX(5));
        assertEquals(0, down.toWinY(10));
        assertEquals(100, down.toWinY(0));
        WorldWin up = new WorldWin(0, 100, 0, 100, 0, 10, 0, 10);
        assertEquals(100, up.toWinY(10));
        // A world range of zero width still maps to 0.
        assertEquals(0, new WorldWin(0, 100, 0, 100, 0, 0, 0, 0).toWinX(7));

        // Halves round towards positive infinity: 2.5 gives 3 and -2.5 gives -2, while -2.6 gives
        // -3.
        assertEquals(3, down.floatToInt(2.5f));
        assertEquals(-2, down.floatToInt(-2.5f));
        assertEquals(-3, down.floatToInt(-2.6f));
    }

    @Test
    public void virtualScreenClampsItsOffsetToTheLayer() {
        VirtualScreen screen = new VirtualScreen();
        screen.setLayer(1000, 500);
        screen.setScreen(400, 200);
        screen.setScreenToLayerScale(2, 2);
        // The screen covers 400·2 = 800 layer units, so an x offset of 500 clamps to 1000 - 800 =
        // 200, and -10 clamps to 0.
        screen.setLayerOffset(500, -10);
        assertEquals(200, screen.getLayerOffsetX(), 0);
        assertEquals(0, screen.getLayerOffsetY(), 0);
        // Screen x 50 maps to 200 + 50·2 = 300 and back.
        assertEquals(300, screen.translateScreenToLayerX(50), 0);
        assertEquals(50, screen.translateLayerToScreenX(300), 0);

        // A 600-wide layer is narrower than the 800 units the screen covers, so x clamps to 0; y
        // also stays 0, even after moveScreenY(-30).
        screen.setLayer(600, 300);
        screen.setLayerOffset(100, 100);
        assertEquals(0, screen.getLayerOffsetX(), 0);
        screen.moveScreenY(-30);
        assertEquals(0, screen.getLayerOffsetY(), 0);
    }
}
