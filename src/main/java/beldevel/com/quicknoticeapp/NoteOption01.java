/*
 * Shows the drawing screen's scroll and grid settings from the incoming NoteParameter, then writes
 * the edited values back into that same object and returns it as the RESULT_OK result. exit() is
 * the only place that copies the widgets into param and sets the result. Back, every command
 * button and onDestroy all lead into it, and exitDone makes only the first call count. Command
 * buttons set param.command before closing, so the result carries the command together with any
 * edited settings. The chooser round trip swaps param for the object the chooser returns before
 * anything closes.
 */
package beldevel.com.quicknoticeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Options of the drawing screen. Receives a NoteParameter under "key" and returns it under "key"
 * with RESULT_OK: a button sets param.command (2 load draft, 3 save draft, 5 save copy, 9
 * calibrate), back returns the settings with command 0. Notes opens NoteChooser; a note loaded
 * there (command 6) goes straight back.
 */
public class NoteOption01 extends AppCompatActivity {

    /**
     * onActivityResult acts only on results carrying this code, so results from any other request
     * are ignored.
     */
    private static final int REQUEST_CODE_CHOOSER = 2001;
    /**
     * Set by the first exit(), so the call from onDestroy after finish() neither re-reads the
     * widgets nor replaces the result already set.
     */
    private boolean exitDone = false;
    private NoteParameter param = null;
    private CheckBox cbAutoScrollHorizontal = null;
    private CheckBox cbAutoScrollVertical = null;
    private EditText editHorizontalGrid = null;
    private EditText editVerticalGrid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_option01);

        cbAutoScrollHorizontal = findViewById(R.id.cbAutoScrollHorizontal);
        cbAutoScrollVertical = findViewById(R.id.cbAutoScrollVertical);
        editHorizontalGrid = findViewById(R.id.editTextHorizontalGrid);
        editVerticalGrid = findViewById(R.id.editTextVerticalGrid);

        // Starts with defaults, so a launch without extras or without a "key" extra still has
        // settings to show and to return.
        param = new NoteParameter();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            param = (NoteParameter) extras.getSerializable("key");
            if (param == null)
                param = new NoteParameter();
        }
        setParamValuesToComponents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_CHOOSER && resultCode == Activity.RESULT_OK) {
            // The widgets are not refreshed from this object, so a later exit writes their current
            // values over its scroll and grid settings.
            param = (NoteParameter) intent.getSerializableExtra("key");
            // a note was loaded in the chooser: the drawing screen loads it
            if (param.command == 6)
                closeActivity();
        }
    }

    private void setParamValuesToComponents() {
        cbAutoScrollHorizontal.setChecked(param.autoScrollHorizontal != 0);
        cbAutoScrollVertical.setChecked(param.autoScrollVertical != 0);
        // The grid values have no public field, so they go through NoteParameterTranslator; a
        // stored 0 shows as "0".
        editHorizontalGrid.setText(String.valueOf(NoteParameterTranslator.getHorizontalGridInMm(param)));
        editVerticalGrid.setText(String.valueOf(NoteParameterTranslator.getVerticalGridInMm(param)));
    }

    private void setComponentValuesToParam() {
        param.autoScrollHorizontal = cbAutoScrollHorizontal.isChecked() ? 1 : 0;
        param.autoScrollVertical = cbAutoScrollVertical.isChecked() ? 1 : 0;
        // The value already in param is the fallback, so an empty or unreadable field such as ""
        // or "abc" leaves that grid unchanged.
        NoteParameterTranslator.setHorizontalGridInMm(param,
                parseNumber(editHorizontalGrid, NoteParameterTranslator.getHorizontalGridInMm(param)));
        NoteParameterTranslator.setVerticalGridInMm(param,
                parseNumber(editVerticalGrid, NoteParameterTranslator.getVerticalGridInMm(param)));
    }

    /**
     * An empty or unreadable number keeps the value it had.
     */
    private int parseNumber(EditText edit, int oldValue) {
        try {
            // trim lets " 10 " parse as 10; a negative entry such as "-5" parses and is stored as
            // it is.
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (Exception e) {
            return oldValue;
        }
    }

    private void closeActivity() {
        exit();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without back or a button; after an earlier close, exitDone turns this
        // into a no-op.
        exit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Runs at most once, whichever of back, a button or onDestroy comes first.
     */
    synchronized private void exit() {
        // param is null only before onCreate has assigned it, so an exit that early returns
        // without setting a result.
        if (exitDone || param == null)
            return;

        exitDone = true;
        // The widgets are copied first, so the intent built below carries the edited values.
        setComponentValuesToParam();

        // return result
        Intent intent = new Intent();
        intent.putExtra("key", param);
        setResult(Activity.RESULT_OK, intent);
    }

    private void returnCommand(int command) {
        // The command must be set before closeActivity, because exit puts param into the result
        // during that call.
        param.command = command;
        closeActivity();
    }

    public void onLoadDraftClick(View v) {
        returnCommand(2);
    }

    public void onSaveDraftClick(View v) {
        returnCommand(3);
    }

    public void onSaveCopyClick(View v) {
        returnCommand(5);
    }

    public void onCalibrateClick(View v) {
        returnCommand(9);
    }

    public void onNotesClick(View v) {
        Intent intent = new Intent(NoteOption01.this, NoteChooser.class);
        // The chooser receives param without the current widget values, because
        // setComponentValuesToParam has not run yet.
        intent.putExtra("key", param);
        startActivityForResult(intent, REQUEST_CODE_CHOOSER);
    }
}
