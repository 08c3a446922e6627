/*
 * Checks the options activity NoteOption01: its round trip through NoteChooser, and settings that
 * are shown from the parameters and written back on back press. answerFromNotes plays the system's
 * part, building the chooser from the intent the options started and handing the chooser's code
 * and result intent back.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class NoteOptionTest extends AppTestBase {

    /** Opens the notes from the options and hands the chooser's answer back to them. */
    private void answerFromNotes(NoteOption01 options, String button) {
        click(options, "Notes");
        IntentForResult started = shadowOf(options).getNextStartedActivityForResult();
        NoteChooser chooser = Robolectric.buildActivity(NoteChooser.class, started.intent).setup().get();
        // Null means leave the chooser by back press instead of a button.
        if (button == null)
            chooser.onBackPressed();
        else
            click(chooser, button);
        shadowOf(options).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    @Test
    public void noteLoadedInTheChooserGoesStraightToTheDrawingScreen() {
        startCalibrated();
        stroke(100, 100, 200, 100, 300, 100);
        // The saved copy holds only the stroke at y = 100. The stroke at y = 200 comes after it.
        options(options -> click(options, "Save copy"));
        stroke(100, 200, 200, 200, 300, 200);

        options(options -> {
            answerFromNotes(options, null);
            // Backing out of the chooser keeps the options open. Load closes them.
            assertFalse(options.isFinishing());
            answerFromNotes(options, "Load");
            assertTrue(options.isFinishing());
        });
        assertEquals(Color.BLACK, pixel(200, 100));
        // The loaded copy lacks the second stroke, so (200, 200) is white again.
        assertEquals(Color.WHITE, pixel(200, 200));
    }

    @Test
    public void settingsAreShownFromTheParametersAndAnUnreadableNumberKeepsItsValue() {
        startCalibrated();
        options(options -> {
            options.<EditText>findViewById(R.id.editTextHorizontalGrid).setText("10");
            click(options, "Horizontal auto-scroll");
            options.onBackPressed();
        });
        options(options -> {
            EditText grid = options.findViewById(R.id.editTextHorizontalGrid);
            assertEquals("10", grid.getText().toString());
            assertTrue(options.<CheckBox>findViewById(R.id.cbAutoScrollHorizontal).isChecked());
            assertFalse(options.<CheckBox>findViewById(R.id.cbAutoScrollVertical).isChecked());
            // A value that cannot be read as a number; the test expects 10 to be kept.
            grid.setText("ten");
            options.onBackPressed();
        });
        // A grey pixel at (100, 185) is taken as the grid still drawn with the kept setting.
        assertGrey(pixel(100, 185));
    }
}
