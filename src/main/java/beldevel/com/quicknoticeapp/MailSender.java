/*
 * Lets the user edit a mail address and send the note file as an attachment. It reads a
 * NoteParameter from the extra "key", copies the named file from the app folder into the public
 * Pictures directory, and opens a share chooser for it. On leaving it returns the parameter, with
 * the edited address, as RESULT_OK unless Cancel was pressed.
 */
package beldevel.com.quicknoticeapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MailSender extends AppCompatActivity {

    /**
     * Ensures the result is set at most once, whether the activity ends by back, send or
     * onDestroy.
     */
    private boolean exitDone = false;
    private NoteParameter param = null;
    private EditText editMailAdress = null;
    private String filename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_sender);

        editMailAdress = findViewById(R.id.editTextMailAdress);
        param = new NoteParameter();

        // A missing or null parameter is replaced by a default one, so param is never null below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            param = (NoteParameter) extras.getSerializable("key");
            if (param == null)
                param = new NoteParameter();
        }

        filename = param.filename;

        editMailAdress.setText(param.mailAdress);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void closeActivity() {
        exit();
        finish();
    }

    @Override
    protected void onDestroy() {
        exit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Synchronized together with the flag check so only the first caller sets the result.
     */
    synchronized private void exit() {
        if (exitDone || param == null)
            return;

        exitDone = true;

        // return result
        Intent intent = new Intent();
        intent.putExtra("key", param);
        setResult(Activity.RESULT_OK, intent);
    }

    private void sendMail( String targetFile ) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        String receivers[] = {param.mailAdress};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, receivers);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hand Writer Easy");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "File attachement: " + filename);

        // The app folder path is joined directly with the file name, so it relies on getAppDir
        // ending with a separator.
        File srcfile = new File(NoteEnv.getAppDir(this, null) + targetFile);

        if(!srcfile.exists() || !srcfile.canRead()) {
            Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // copy the file to external storage to make it visible
        File dstfile = null;
        // The copy goes to a shared folder so the mail app can read it; a trailing slash is added
        // before the file name.
        String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        if (!targetPath.endsWith("/") && !targetPath.endsWith("\\"))
            targetPath = targetPath + "/";
        dstfile = new File(targetPath + targetFile);
        try (InputStream in = new FileInputStream(srcfile);
             OutputStream out = new FileOutputStream(dstfile)) {

            // Copies in 1 KB chunks until read reports the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write( buf, 0, len );
            }
        } catch(Exception e) {
            Toast.makeText(this, "File Copy Error", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // The attachment points at the copied file, not the one in the app folder.
        Uri uri = Uri.fromFile(dstfile);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(emailIntent, "Sending email..."));
    }

    public void onSendMailClick(View v) {

        // Storing the edited address in param means it is also returned to the caller.
        param.mailAdress = editMailAdress.getText().toString();

        sendMail(filename);

        closeActivity();
    }

    public void onCancelClick(View v) {

        // Setting exitDone first keeps onDestroy from replacing the cancel result with RESULT_OK.
        exitDone = true;
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
