/*
 * Provides the Robolectric helpers the screen tests share: starting NoteActivity, feeding it
 * synthetic touches, reading back pixels and saved drafts, and running the options screen in
 * between. Every gesture goes to the imageView and ends with idling the main looper, so posted
 * work has run before a test reads pixels. startNote sets controller and note, which every other
 * instance helper uses, so it must be called first; a second call replaces both.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Drives the app as a user does. The screen is 470 x 320 (landscape, robolectric.properties): the
 * left scroll strip ends at x 47, the bottom strip starts at y 288, the five pictograms are 32 px
 * wide from x 310, and the calibration circle's centre is at (444, 294).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<NoteActivity> controller;
    protected NoteActivity note;

    protected NoteActivity startNote() {
        // setup runs create, start and resume, so the layout and the first picture exist when this
        // returns.
        controller = Robolectric.buildActivity(NoteActivity.class).setup();
        note = controller.get();
        return note;
    }

    /** A first start, calibrated with five taps right into the circle, so touches map 1:1. */
    protected NoteActivity startCalibrated() {
        startNote();
        for (int i = 0; i < 5; i++)
            tap(444, 294);
        return note;
    }

    protected void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        note.findViewById(R.id.imageView).dispatchTouchEvent(event);
        event.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Down at the first point, a move to each following one, up at the last. */
    protected void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        // The up repeats the last pair, so stroke(1, 2, 3, 4) gives down (1, 2), move (3, 4), up
        // (3, 4); a single pair gives only down and up.
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /** 0 pen, 1 colour, 2 whole page, 3 clear screen, 4 options. */
    protected void pictogram(int index) {
        // 326 is 310 + 16, the centre of the first 32 px pictogram, and y 304 is halfway between
        // 288 and 320; index 4 taps x 454.
        tap(326 + 32 * index, 304);
    }

    protected int pixel(int x, int y) {
        ImageView view = (ImageView) note.findViewById(R.id.imageView);
        // Reads the bitmap the view shows, so x and y index that bitmap; this fails if the
        // drawable is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(x, y);
    }

    /** Grid lines are grey, blended into the page where they fall between pixels. */
    protected static void assertGrey(int colour) {
        // Grey means equal red, green and blue below 0xFF, so a white page pixel fails; the
        // failure message is the colour in hex.
        assertTrue(Integer.toHexString(colour), Color.red(colour) == Color.blue(colour)
                && Color.green(colour) == Color.blue(colour) && Color.blue(colour) < 0xFF);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String appDir() {
        return NoteEnv.getAppDir(RuntimeEnvironment.getApplication(), null);
    }

    /** Leaves the app, which saves the draft, and returns the draft's strokes. */
    protected List<DrawingObject> leaveAndReadDraft() {
        // The draft file is read only after destroy, because leaving the app is what writes it.
        controller.pause().stop().destroy();
        return strokes(NoteEnv.noteFromFile(appDir() + "screen.png.meta"));
    }

    /** The note's strokes that have points (a tap without a move adds one without). */
    protected static List<DrawingObject> strokes(Note note) {
        List<DrawingObject> strokes = new ArrayList<>();
        for (int i = 0; i < note.size(); i++)
            if (note.get(i).getDrawingPoints().length > 0)
                strokes.add(note.get(i));
        return strokes;
    }

    /** Opens the options with the fifth pictogram, lets action use them, and hands their result back. */
    protected NoteOption01 options(Consumer<NoteOption01> action) {
        pictogram(4);
        IntentForResult started = shadowOf(note).getNextStartedActivityForResult();
        // Pictogram 4 must have started NoteOption01 with request code 1001, carrying the
        // NoteParameter the options screen reads.
        assertEquals(1001, started.requestCode);
        assertEquals(NoteOption01.class.getName(), started.intent.getComponent().getClassName());
        NoteOption01 options = Robolectric.buildActivity(NoteOption01.class, started.intent).setup().get();
        action.accept(options);
        // Hands the options' result code and intent back to NoteActivity as if the system had
        // delivered them, then idles so the activity acts on them.
        shadowOf(note).receiveResult(started.intent, shadowOf(options).getResultCode(),
                shadowOf(options).getResultIntent());
        idle();
        return options;
    }

    /** Clicks the view that shows text, as a finger on that button does. */
    protected static void click(Activity activity, String text) {
        // Throws NullPointerException when no view shows exactly that text.
        findText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static View findText(View view, String text) {
        // contentEquals compares the displayed CharSequence, whatever its type; the search is
        // depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
