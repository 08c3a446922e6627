/*
 * Drives NoteActivity end to end through AppTestBase. It covers calibration and its persistence,
 * drawing and erasing, scrolling and auto-scroll, grid lines, and the pen and colour dialogs. It
 * also covers the whole-page view, clearing the screen, and the draft and copy files. Most tests
 * start calibrated, draw with stroke, then check screen pixels or the strokes read back from the
 * draft after leaving. Dialogs are opened by pictogram and looked up by fragment tag; options runs
 * the options screen and feeds its result back before any assertion.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class NoteActivityTest extends AppTestBase {

    /**
     * Every untouched page pixel is expected to be white.
     */
    private static final int PAGE = Color.WHITE;

    /** Opens a pictogram's dialog and sets one of its bars; the caller closes it. */
    private DialogFragment useDialog(int pictogram, String tag, int viewId, int progress) {
        pictogram(pictogram);
        // "PenDialog" and "ColorDialog" are the tags under which the activity adds these
        // fragments.
        DialogFragment dialog = (DialogFragment) note.getFragmentManager().findFragmentByTag(tag);
        ((SeekBar) dialog.getView().findViewById(viewId)).setProgress(progress);
        return dialog;
    }

    private void chooseRubber() {
        pictogram(0);
        DialogFragment dialog = (DialogFragment) note.getFragmentManager().findFragmentByTag("PenDialog");
        dialog.getView().findViewById(R.id.rbRubber).performClick();
        // Cancelling dismisses the dialog, so FragmentDialogBase's onDismiss tells the activity to
        // take up the change.
        dialog.getDialog().cancel();
        idle();
    }

    private void answerClearScreen(int button) {
        pictogram(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear screen ?", shadowOf(dialog).getMessage().toString());
        // BUTTON_POSITIVE answers yes and BUTTON_NEGATIVE no, as the clear-screen test shows.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void calibrationIsStoredAndSettingsAndDraftAreKeptOverARestart() {
        startNote();
        // A first start shows the yellow calibration screen, with red near the circle.
        assertEquals(Color.YELLOW, pixel(200, 200));
        assertEquals(Color.RED, pixel(444, 280));
        // Taps at x 440..444, y 290 average to (442, 290), which is 2 and 4 px short of the centre
        // (444, 294); hence the stored offsets 2 and 4.
        for (int i = 0; i < 5; i++)
            tap(440 + i, 290);
        stroke(100, 100, 200, 100, 300, 100);
        controller.pause().stop().destroy();

        NoteParameter saved = NoteEnv.noteEnvParameterFromFile(
                NoteEnv.getNoteEnvParameterFullName(note));
        assertEquals("6.1", NoteParameterTranslator.getParameterVersion(saved));
        assertEquals(2, NoteParameterTranslator.getTouchOffsetXPixels(saved));
        assertEquals(4, NoteParameterTranslator.getTouchOffsetYPixels(saved));

        // the next start skips calibration and loads the draft
        startNote();
        assertEquals(PAGE, pixel(200, 200));
        // The stroke at y 100 comes back from the draft.
        assertEquals(Color.BLACK, pixel(200, 100));

        // recalibration (command 9), cancelled by a tap in the top-left quarter after two taps
        options(options -> click(options, "Calibrate"));
        assertEquals(Color.YELLOW, pixel(200, 200));
        // Two taps followed by one in the top-left quarter cancel, so the earlier offset 2 is
        // kept, as the last assertion checks.
        tap(400, 250);
        tap(400, 250);
        tap(50, 50);
        stroke(100, 200, 300, 200);
        // Right after the cancel the page is back and drawing works again.
        assertEquals(Color.BLACK, pixel(200, 200));
        controller.pause().stop().destroy();
        saved = NoteEnv.noteEnvParameterFromFile(NoteEnv.getNoteEnvParameterFullName(note));
        assertEquals(2, NoteParameterTranslator.getTouchOffsetXPixels(saved));
    }

    @Test
    public void strokeIsSmoothedAndKeptInPageCoordinates() {
        startCalibrated();
        stroke(100, 100, 150, 100, 200, 100, 250, 100, 300, 100);
        assertEquals(Color.BLACK, pixel(200, 100));
        assertEquals(PAGE, pixel(200, 150));

        List<DrawingObject> strokes = leaveAndReadDraft();
        assertEquals(1, strokes.size());
        DrawingObject drawn = strokes.get(0);
        assertEquals(5, drawn.getPenSize());
        assertEquals(Color.BLACK, drawn.getPenColor());
        MyPointF[] points = drawn.getDrawingPoints();
        // Smoothing gives 10 points, and page coordinates here are a quarter of screen ones: x 100
        // becomes 25 and x 300 becomes 75.
        assertEquals(10, points.length);
        assertEquals(25f, points[0].x, 0.01f);
        assertEquals(25f, points[0].y, 0.01f);
        assertEquals(75f, points[9].x, 0.01f);
    }

    @Test
    public void rubberRemovesOnlyTheStrokesItTouches() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        stroke(100, 200, 200, 200, 300, 200);
        chooseRubber();
        // The rubber touches only the first line, at x 100..110, yet that whole stroke goes: (250,
        // 100) is blank although the rubber never reached it.
        stroke(100, 90, 100, 100, 110, 100);
        assertEquals(PAGE, pixel(250, 100));
        assertEquals(Color.BLACK, pixel(250, 200));
        assertEquals(1, leaveAndReadDraft().size());
    }

    @Test
    public void scrollStripsMoveThePageAndTheMiniMapShowsTheLastStrokeEnd() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        stroke(400, 250, 440, 250);
        assertEquals(Color.BLACK, pixel(223, 295));

        // x 20 lies inside the left strip, which ends at 47, so this drag scrolls instead of
        // drawing; 40 px down moves the line from y 100 up to 20.
        stroke(20, 100, 20, 140);
        assertEquals(Color.BLACK, pixel(200, 20));
        assertEquals(PAGE, pixel(200, 100));

        // y 300 lies inside the bottom strip, which starts at 288, so this drag scrolls sideways
        // and the line now ends before x 250.
        stroke(100, 300, 120, 300);
        assertEquals(Color.BLACK, pixel(230, 20));
        assertEquals(PAGE, pixel(250, 20));
        assertEquals(Color.LTGRAY, pixel(250, 291));
    }

    @Test
    public void autoScrollMovesRightAndWrapsToTheLeftEdgeAndDown() {
        startCalibrated();
        options(options -> {
            click(options, "Horizontal auto-scroll");
            click(options, "Vertical auto-scroll");
            options.onBackPressed();
        });
        // With both auto-scrolls on, the line drawn from x 300 now shows at the left near x 55,
        // and x 350 is blank.
        stroke(300, 100, 360, 100, 420, 100);
        assertEquals(Color.BLACK, pixel(55, 100));
        assertEquals(PAGE, pixel(350, 100));
        // three more reach the end of the page, the fifth goes back to the left edge and down
        for (int i = 0; i < 4; i++)
            stroke(300, 150, 360, 150, 420, 150);
        stroke(100, 100, 200, 100);

        List<DrawingObject> strokes = leaveAndReadDraft();
        MyPointF first = strokes.get(strokes.size() - 1).getDrawingPoints()[0];
        assertEquals(25f, first.x, 0.01f);
        // The expected y is 100·0.25 = 25 plus 150/2·0.25 = 18.75, i.e. 43.75, while x is back at
        // 100·0.25 = 25.
        assertEquals(25f + 150 / 2f * 0.25f, first.y, 0.01f);
    }

    @Test
    public void gridLinesFollowTheSettingsAndMoveWithThePage() {
        startCalibrated();
        // y 124 is two 62 px grid steps down, and it is still page white before a grid is set.
        assertEquals(PAGE, pixel(100, 124));
        options(options -> {
            options.<android.widget.EditText>findViewById(R.id.editTextHorizontalGrid).setText("10");
            options.<android.widget.EditText>findViewById(R.id.editTextVerticalGrid).setText("10");
            options.onBackPressed();
        });
        // 10 mm at the screen's 160 dpi are 62 px
        assertGrey(pixel(100, 124));
        // Vertical lines count from the strip edge at x 47, so the second one is at 47 + 124 =
        // 171.
        assertGrey(pixel(47 + 2 * 62, 50));

        // The left-strip drag moves the page by 80 px, so the line from 124 goes to 44, and the
        // next one lies at 44 + 62 = 106.
        stroke(20, 100, 20, 140);
        assertGrey(pixel(100, 106));
        assertEquals(PAGE, pixel(100, 124));
    }

    @Test
    public void penDialogSetsTheWidthOfTheNextStroke() {
        startCalibrated();
        useDialog(0, "PenDialog", R.id.sbPen, 20).getDialog().cancel();
        idle();
        stroke(100, 100, 200, 100, 300, 100);
        // y 108 lies within half of the 20 px width around the line at y 100.
        assertEquals(Color.BLACK, pixel(200, 108));
        assertEquals(20, leaveAndReadDraft().get(0).getPenSize());
    }

    @Test
    public void colourDialogSetsTheColourOfTheNextStroke() {
        startCalibrated();
        // Red at 255, with the other bars left at the black pen's values, gives pure red.
        useDialog(1, "ColorDialog", R.id.seekBarRed, 255).getDialog().cancel();
        idle();
        stroke(100, 100, 200, 100, 300, 100);
        assertEquals(Color.RED, pixel(200, 100));
        assertEquals(Color.RED, leaveAndReadDraft().get(0).getPenColor());
    }

    @Test
    public void wholePageShowsAllStrokesAndATapReturns() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        pictogram(2);
        // The line, stored from (25, 25) to (75, 25), now shows around (50, 25).
        assertEquals(Color.BLACK, pixel(50, 25));
        assertEquals(PAGE, pixel(200, 100));
        // A tap anywhere returns to the normal view.
        tap(200, 200);
        assertEquals(Color.BLACK, pixel(200, 100));
        assertEquals(PAGE, pixel(50, 25));
    }

    @Test
    public void clearScreenAsksAndOnlyYesRemovesTheStrokes() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        answerClearScreen(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, pixel(200, 100));
        answerClearScreen(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PAGE, pixel(200, 100));
        assertEquals(0, leaveAndReadDraft().size());
    }

    @Test
    public void draftIsSavedAndLoadedWithErasableStrokes() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        options(options -> click(options, "Save draft"));
        // A draft is three files: the image, with .meta and .origin beside it.
        for (String side : new String[]{"", ".meta", ".origin"})
            assertTrue(new File(appDir() + "screen.png" + side).exists());
        answerClearScreen(DialogInterface.BUTTON_POSITIVE);

        options(options -> click(options, "Load draft"));
        assertEquals(Color.BLACK, pixel(200, 100));
        chooseRubber();
        stroke(100, 90, 100, 100, 110, 100);
        // The loaded strokes erase whole, just like freshly drawn ones.
        assertEquals(PAGE, pixel(250, 100));
    }

    @Test
    public void saveCopyWritesATimestampedNote() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        options(options -> click(options, "Save copy"));
        List<String> notes = NoteEnv.getNoteFiles(appDir());
        assertEquals(1, notes.size());
        String name = notes.get(0);
        // A copy is named screen_ followed by an eight-digit and a six-digit number.
        assertTrue(name, name.matches("screen_\\d{8}_\\d{6}\\.png"));
        assertTrue(new File(appDir() + name + ".meta").exists());
        assertTrue(new File(appDir() + name + ".origin").exists());
        assertEquals(1, strokes(NoteEnv.noteFromFile(appDir() + name + ".meta")).size());
        // The saved image is not blank where the stroke lies.
        assertNotEquals(PAGE, NoteEnv.loadBitmap(appDir() + name).getPixel(50, 25));
    }
}
