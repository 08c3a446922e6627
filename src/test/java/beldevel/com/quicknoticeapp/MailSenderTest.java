/*
 * Runs MailSender with a NoteParameter naming a note file, and checks a successful Send, a Send
 * whose note is missing, and Cancel. startMail builds each activity from a fresh parameter whose
 * address the screen must show. A successful send must start a chooser wrapping ACTION_SEND and
 * copy the note into the public Pictures directory. It must then attach that copy and finish with
 * the edited address in the result.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MailSenderTest extends AppTestBase {

    /**
     * The first test saves a bitmap under this name in the app directory before sending.
     */
    private static final String NAME = "screen_20260101_100000.png";

    private MailSender startMail(String filename) {
        NoteParameter param = new NoteParameter();
        param.filename = filename;
        param.mailAdress = "old@example.org";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailSender.class).putExtra("key", param);
        return Robolectric.buildActivity(MailSender.class, intent).setup().get();
    }

    @Test
    public void sendKeepsTheAddressAndMailsACopyOfTheNote() throws Exception {
        // A blank 20 x 10 bitmap is enough, since only the copy's bytes are compared.
        NoteEnv.saveBitmap(appDir() + NAME, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();

        MailSender mail = startMail(NAME);
        EditText address = mail.findViewById(R.id.editTextMailAdress);
        assertEquals("old@example.org", address.getText().toString());
        address.setText("new@example.org");
        // The click goes by label, so the button must show exactly "Send".
        click(mail, "Send");

        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"new@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(NAME));
        File copy = new File(pictures, NAME);
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The copy in Pictures must match the saved note byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(appDir() + NAME).toPath()), Files.readAllBytes(copy.toPath()));

        assertTrue(mail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
        NoteParameter result = (NoteParameter) shadowOf(mail).getResultIntent().getSerializableExtra("key");
        assertEquals("new@example.org", result.mailAdress);
    }

    @Test
    public void aMissingNoteIsReportedAndCancelAnswersCanceled() {
        // No file is saved under this name, so Send must show an error toast and still finish.
        MailSender mail = startMail("screen_missing.png");
        click(mail, "Send");
        assertEquals("Attachment Error", ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isFinishing());

        mail = startMail(NAME);
        click(mail, "Cancel");
        assertTrue(mail.isFinishing());
        // Cancel answers RESULT_CANCELED, whereas a successful Send returns RESULT_OK with the
        // parameter.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mail).getResultCode());
    }
}
