/*
 * Drives the NoteChooser activity under Robolectric against note files in appDir(). Each test
 * seeds pages or none, starts the chooser with a NoteParameter under the "key" extra, then acts
 * through touches, button clicks and answers to the activities the chooser starts for result.
 * Results are read back from the shadow's result intent. The helpers shown, swipe, result and
 * answer all read the `chooser` field, so startChooser must run first in every test.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NoteChooserTest extends AppTestBase {

    /**
     * Index 0 is the oldest, both by the timestamp in its name and by the modification time
     * saveNotes gives it, so the chooser is expected to open on index 2.
     */
    private static final String[] NAMES = {
            "screen_20260101_100000.png", "screen_20260102_100000.png", "screen_20260103_100000.png"};
    /**
     * Parallel to NAMES, so a shown colour names the note on screen: BLUE means NAMES[2].
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Set only by startChooser and replaced on each call.
     */
    private NoteChooser chooser;

    /** Three notes, oldest first, each a page of one colour with its .meta and .origin. */
    private void saveNotes() {
        for (int i = 0; i < NAMES.length; i++) {
            Bitmap page = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
            page.eraseColor(COLOURS[i]);
            String name = appDir() + NAMES[i];
            NoteEnv.saveBitmap(name, page);
            NoteEnv.saveBitmap(name + ".origin", page);
            NoteEnv.noteToFile(name + ".meta", new Note());
            // Set after the page is written, because writing would move the time again. The values
            // are 1,000,000, 2,000,000 and 3,000,000 ms, rising with i, and only the page file
            // gets one.
            new File(name).setLastModified(1_000_000L * (i + 1));
        }
    }

    private NoteChooser startChooser(boolean storageGranted) {
        // Permissions are granted on the application before the activity is built, so the chooser
        // already has them when it starts. With false, it asks for them instead, as the permission
        // test checks.
        if (storageGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NoteParameter param = new NoteParameter();
        // The caller's own file name, which the mail test expects back unchanged after a back
        // press.
        param.filename = "caller.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteChooser.class).putExtra("key", param);
        chooser = Robolectric.buildActivity(NoteChooser.class, intent).setup().get();
        return chooser;
    }

    private Bitmap shown() {
        // The cast throws ClassCastException if the chooser shows anything but a BitmapDrawable.
        return ((BitmapDrawable) chooser.<ImageView>findViewById(R.id.imgViewChooser).getDrawable()).getBitmap();
    }

    /** The colour of the note shown, read beside its label. */
    private int shownColour() {
        // Samples 5 px in from the right edge and the top, on whatever size the shown bitmap has,
        // and fetches the drawable twice.
        return shown().getPixel(shown().getWidth() - 5, 5);
    }

    private void swipe(float fromY, float toY) {
        // DOWN is sent at fromY, while MOVE and UP are both sent at toY, all at x = 200 with times
        // 0. swipe(50, 120) is a 70 px drag that changes the note. swipe(50, 70) is only 20 px and
        // is expected to change nothing.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 200, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0);
            chooser.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets posted work run before the caller asserts on the screen.
        idle();
    }

    private NoteParameter result() {
        // Throws NullPointerException if the chooser has set no result intent.
        return (NoteParameter) shadowOf(chooser).getResultIntent().getSerializableExtra("key");
    }

    /** Answers the request that the click started, as the other app does. */
    private IntentForResult answer(String button, int resultCode, Intent data) {
        click(chooser, button);
        // Null if the click started nothing, which would make the next line throw.
        IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // Passing back the started intent lets the shadow find that request and deliver the result
        // under its request code.
        shadowOf(chooser).receiveResult(started.intent, resultCode, data);
        idle();
        return started;
    }

    @Test
    public void browsingStartsAtTheNewestAndSwipesWrapRound() {
        saveNotes();
        startChooser(true);
        // Trace: BLUE is the newest. A downward drag goes to GREEN, a 20 px drag stays, and two
        // more go to RED and then wrap to BLUE. An upward drag from BLUE wraps the other way to
        // RED.
        assertEquals(Color.BLUE, shownColour());
        swipe(50, 120);
        assertEquals(Color.GREEN, shownColour());
        swipe(50, 70);
        assertEquals(Color.GREEN, shownColour());
        swipe(50, 120);
        swipe(50, 120);
        assertEquals(Color.BLUE, shownColour());
        swipe(120, 50);
        assertEquals(Color.RED, shownColour());

        click(chooser, "Load");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Load answers RESULT_OK with command 6 and the bare file name, without the directory.
        assertEquals(6, result().command);
        assertEquals(NAMES[0], result().filename);
    }

    @Test
    public void withoutNotesItShowsNoFilesAndLoadAnswersNothing() {
        startChooser(true);
        int labelPixels = 0;
        // Counts exactly GREEN pixels as the drawn "no files" label, calling shown() again for
        // every pixel.
        for (int x = 0; x < shown().getWidth(); x++)
            for (int y = 0; y < shown().getHeight(); y++)
                if (shown().getPixel(x, y) == Color.GREEN)
                    labelPixels++;
        assertTrue(labelPixels > 0);
        // A swipe with no notes must not fail.
        swipe(50, 200);
        click(chooser, "Load");
        // A result is still set, but it carries command 0 and no file.
        assertEquals(0, result().command);
        assertEquals("", result().filename);
    }

    @Test
    public void deleteRemovesAllThreeFilesAndShowsTheNextNote() {
        saveNotes();
        startChooser(true);
        click(chooser, "Delete");
        // The empty suffix checks the page itself, next to its .meta and .origin.
        for (String side : new String[]{"", ".meta", ".origin"})
            assertFalse(new File(appDir() + NAMES[2] + side).exists());
        // After the newest is deleted, the next older note is shown.
        assertEquals(Color.GREEN, shownColour());
        assertEquals(2, NoteEnv.getNoteFiles(appDir()).size());
    }

    @Test
    public void cameraPictureBecomesANoteAndCancelIsReported() throws Exception {
        startChooser(true);
        click(chooser, "Camera");
        IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The chooser names the file it wants in EXTRA_OUTPUT. The test plays the camera by
        // writing an 80x40 JPEG there.
        File jpg = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Data is null because the picture travels through the EXTRA_OUTPUT file, not the result
        // intent.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();

        // The JPEG is consumed: one note with its .origin takes its place, and it keeps the width
        // 80.
        assertFalse(jpg.exists());
        List<String> notes = NoteEnv.getNoteFiles(appDir());
        assertEquals(1, notes.size());
        assertTrue(new File(appDir() + notes.get(0) + ".origin").exists());
        assertEquals(80, NoteEnv.loadBitmap(appDir() + notes.get(0)).getWidth());

        // The second Camera click is answered with cancel, which gives only a toast.
        answer("Camera", Activity.RESULT_CANCELED, null);
        assertEquals("Camera canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedForAndItsGrantEnablesTheCamera() {
        startChooser(false);
        assertEquals(2, shadowOf(chooser).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(1234, shadowOf(chooser).getNextStartedActivityForResult().requestCode);
        click(chooser, "Camera");
        assertEquals("Accessing External Storage not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());

        // The grant is delivered straight to the activity and is not recorded on the application.
        chooser.onRequestPermissionsResult(1234, shadowOf(chooser).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        click(chooser, "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(chooser).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickedImageIsShrunkToTheScreenWidthAndAnUnreadableOneIsReported() throws Exception {
        startChooser(true);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // 940x100 is expected to become a 470x50 note, one factor of 0.5 on both sides, keeping
        // the 9.4 ratio.
        Bitmap image = Bitmap.createBitmap(940, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        NoteEnv.saveBitmap(picked.getPath(), image);

        IntentForResult started = answer("Image", Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        List<String> notes = NoteEnv.getNoteFiles(appDir());
        assertEquals(1, notes.size());
        Bitmap note = NoteEnv.loadBitmap(appDir() + notes.get(0));
        assertEquals(470, note.getWidth());
        assertEquals(50, note.getHeight());
        assertTrue(new File(appDir() + notes.get(0) + ".origin").exists());
        assertEquals(Color.RED, shownColour());

        // A file Uri whose bytes are not an image takes the error path.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        answer("Image", Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("Image processing error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailKeepsTheAddressThatMailSenderReturns() {
        saveNotes();
        startChooser(true);
        click(chooser, "Mail");
        IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        NoteParameter handed = (NoteParameter) started.intent.getSerializableExtra("key");
        // Mail hands over the newest note, NAMES[2], not the caller's file.
        assertEquals(NAMES[2], handed.filename);

        // The MailSender is built from the very intent the chooser started, and its result is fed
        // back by hand.
        MailSender mail = Robolectric.buildActivity(MailSender.class, started.intent).setup().get();
        mail.<android.widget.EditText>findViewById(R.id.editTextMailAdress).setText("me@example.org");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        click(mail, "Send");
        shadowOf(chooser).receiveResult(started.intent, shadowOf(mail).getResultCode(),
                shadowOf(mail).getResultIntent());
        chooser.onBackPressed();
        // After back, the chooser answers with the caller's caller.png plus the address MailSender
        // returned.
        assertEquals("caller.png", result().filename);
        assertEquals("me@example.org", result().mailAdress);
    }
}
