/*
 * Shows the saved note images from the app's private settings directory one at a time, lets the
 * user swipe vertically through them, and hands a choice back to the calling activity. onResume
 * builds the file list and the first preview once. After that, drawImageView redraws whenever the
 * index changes through a swipe, a deletion, or a newly inserted camera shot or gallery image.
 * fileList and fileListIndex are shared by all of these paths, and an index of -1 means the list
 * is empty. Leaving through back, the load button or destruction runs exit, which packs param into
 * the result intent at most once.
 */
package beldevel.com.quicknoticeapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NoteChooser extends AppCompatActivity {

    /**
     * Set by exit so the result intent is built only once, since back, load and onDestroy can each
     * reach exit.
     */
    private boolean exitDone = false;
    /**
     * Parameters exchanged with the caller and with MailSender under the extra "key"; command and
     * filename tell the caller what to do.
     */
    private NoteParameter param = null;
    /**
     * Names of the screen_*.png notes, oldest first, as returned by NoteEnv.getNoteFiles.
     */
    private List<String> fileList = new ArrayList<>();
    private ImageView imgViewChooser = null;
    /**
     * Preview bitmap shown in imgViewChooser; it is recycled and replaced on each redraw, and the
     * caption is drawn onto it through bmCanvas.
     */
    private Bitmap bmFull = null;
    private Canvas bmCanvas = null;
    /**
     * Size of the current preview bitmap, used to place the caption text.
     */
    private int bmWidth, bmHeight;
    /**
     * Position of the shown note in fileList: -1 when the list is empty, and the newest note right
     * after startup.
     */
    private int fileListIndex = -1;
    /**
     * Screen size in pixels, read in initComponents and used for bitmap sizes, font sizes and the
     * swipe threshold.
     */
    private int sizeX, sizeY;
    /**
     * Touch position recorded at ACTION_DOWN; -1 means no gesture is in progress or the current
     * one has already moved the index.
     */
    private float oldX = -1, oldY = -1;
    /**
     * Holds param.filename while a note is being mailed, so it can be put back when MailSender
     * returns.
     */
    private String oldFilename = "";
    private String cameraFilenameFull = null; //filename of last camera shot, only needed for conversion and deletion
    private static final int REQUEST_CODE_MAIL = 3001; //for activity for result activity from mail sender
    private static final int REQUEST_CODE_TAKE_CAMERA_IMAGE = 100; //for activity for result activity from camera
    private static final int REQUEST_CODE_TAKE_IMAGE = 200; //for activity for result activity from image picker
    /**
     * Set only when onCreate had to request permissions, so a later grant result is applied just
     * in that case.
     */
    private boolean waitingForGrantingPermissions = false;
    private boolean readWriteExternalStorageGranted = false; //access to external storage
    private GoogleApiClient client;


    /* --------------------------------------------------------------------------------
     *
     * basic support
     *
     * ---------------------------------------------------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_chooser);
        param = new NoteParameter();
        // On API 24 and later, handing a file-scheme Uri to another app throws. The hidden
        // StrictMode method is invoked by reflection to switch that check off, so the camera
        // intent can receive a file Uri as EXTRA_OUTPUT.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Storage access gates the camera option. If a request dialog was shown,
        // onRequestPermissionsResult sets the flag later.
        if (!requestMultiPermissions()) {
            readWriteExternalStorageGranted = false;
            waitingForGrantingPermissions = true;
        } else {
            readWriteExternalStorageGranted = true;
        }
        Bundle extras = getIntent().getExtras();

        // if we were started via "ForResult" mechanism, get parameters from startup intent
        if (extras != null) {
            // Falls back to default parameters when the extras hold no NoteParameter under "key".
            param = (NoteParameter) extras.getSerializable("key");
            if (param == null) {
                param = new NoteParameter();
            }
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    public void onResume() {
        super.onResume();
        // imgViewChooser stays null until the first resume, so the list and the preview are built
        // once per instance. Later resumes, such as a return from the camera or mail, keep the
        // current index.
        if (imgViewChooser == null) {
            initComponents();
            setParamValuesToComponents();
            drawImageView();
        }
    }


    /*
     * Intent for Sending Mail/Camera/Image
     */

    public void startActivityForResult(int option) {
        // Option 1 opens MailSender with param, option 2 opens the camera, and option 3 opens the
        // system content picker for images; any other value does nothing. Each result returns to
        // onActivityResult under its own request code.
        Intent myIntent = null;
        switch (option) {
            case 1:
                myIntent = new Intent(NoteChooser.this, MailSender.class);
                myIntent.putExtra("key", param);
                startActivityForResult(myIntent, REQUEST_CODE_MAIL);
                break;
            case 2:
                if (!readWriteExternalStorageGranted) {
                    Toast.makeText(this, "Accessing External Storage not granted", Toast.LENGTH_LONG).show();
                    return;
                }
                myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its JPEG to the external storage root, named screen_ plus the
                // timestamp. cameraFilenameFull keeps the path so insertCameraJpgAsPng can read
                // the file and then delete it.
                String screenShotName = "screen_" + NoteEnv.getFormattedDateTimeString(null) + ".jpg";
                cameraFilenameFull = NoteEnv.getExternalStorageDirectory(this) + screenShotName;
                Uri uri = Uri.fromFile(new File(cameraFilenameFull));
                myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(myIntent, REQUEST_CODE_TAKE_CAMERA_IMAGE);
                break;
            case 3:
                myIntent = new Intent();
                myIntent.setType("image/*");
                myIntent.setAction(Intent.ACTION_GET_CONTENT);
                myIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(myIntent, REQUEST_CODE_TAKE_IMAGE);
                break;
            default:
        }
    }


    /*
     * Receiver for Sending Mail (also default back-reception), Camera or Image Result
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // receiver for MailSender
        if (requestCode == REQUEST_CODE_MAIL && resultCode == Activity.RESULT_OK) {
            // MailSender sends param back under the same key. onMailToClick had replaced filename
            // with the mailed note, so the earlier value is restored here.
            param = (NoteParameter) intent.getSerializableExtra("key");
            param.filename = oldFilename;
            return;
        }
        // receiver for camera
        else if (requestCode == REQUEST_CODE_TAKE_CAMERA_IMAGE) {
            // Any code other than OK and CANCELED is counted as a failure.
            if (resultCode == RESULT_OK) {
                Toast.makeText(NoteChooser.this, "Image saved", Toast.LENGTH_LONG).show();
                // Converts the JPEG left at cameraFilenameFull into a note and shows it.
                insertCameraJpgAsPng();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(NoteChooser.this, "Camera canceled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(NoteChooser.this, "Camera failed", Toast.LENGTH_LONG).show();
            }
        }
        // receiver for image
        else if (requestCode == REQUEST_CODE_TAKE_IMAGE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(NoteChooser.this, "Image selected", Toast.LENGTH_LONG).show();
                // The intent carries the picked content Uri, which insertImageAsPng reads.
                insertImageAsPng(intent);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(NoteChooser.this, "Image canceled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(NoteChooser.this, "Image failed", Toast.LENGTH_LONG).show();
            }
        }
    }


    /* --------------------------------------------------------------------------------
     *
     * component support
     *
     * ---------------------------------------------------------------------------------
     */


    private void initComponents() {
        // Reads the screen size, loads the note list and points the index at the newest note (the
        // last one in oldest-first order), or -1 if there are none.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        sizeX = displayMetrics.widthPixels;
        sizeY = displayMetrics.heightPixels;
        fileList = NoteEnv.getNoteFiles(NoteEnv.getAppDir(NoteChooser.this, null));
        imgViewChooser = findViewById(R.id.imgViewChooser);
        imgViewChooser.setBackgroundColor(Color.BLACK);
        // A blank preview is 80% of the screen width, e.g. 864 on a 1080-pixel-wide screen; a
        // loaded note uses the full screen size instead.
        bmWidth = (int) (sizeX * 0.8f); // for canvas
        bmHeight = sizeY; // for canvas
        fileListIndex = fileList.size() - 1;

    }

    private void setParamValuesToComponents() {

    }

    private void setComponentValuesToParam() {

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
        exit();
        finish();
    }

    /**
     * synchronized and guarded by exitDone, because closeActivity and onBackPressed call exit
     * before finish and onDestroy calls it again. Only the first call with a non-null param sets
     * RESULT_OK with param under "key".
     */
    private synchronized void exit() {
        if (!exitDone) {
            if (param != null) {
                exitDone = true;
                setComponentValuesToParam();
                Intent intent = new Intent();
                intent.putExtra("key", param);
                setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    private void drawImageView() {
        // recycling bitmap stuff
        bmCanvas = null;
        if (bmFull != null) {
            bmFull.recycle();
            bmFull = null;
        }

        String filename;
        Paint myPaint = new Paint();
        myPaint.setColor(Color.GREEN);
        myPaint.setTextSize(sizeY / 12.0f);   // font size
        // Each failed load deletes the unreadable note and adjusts the index. The loop therefore
        // ends either on a readable note or, once the list is empty, on the blank bitmap made for
        // index -1.
        do {
            filename = loadPreviewBitmap();
        } while (bmFull == null);

        imgViewChooser.setImageBitmap(bmFull);
        bmCanvas = new Canvas(bmFull);
        // Caption shows the 1-based position and the name, e.g. index 2 gives "3: " plus the file
        // name. It is drawn at half the bitmap height, in green, with a font one twelfth of the
        // screen height.
        bmCanvas.drawText((String.valueOf(fileListIndex + 1) + ": " + filename), 0, bmHeight / 2, myPaint);

        myPaint.setTextSize(sizeY / 24.0f);   // font size
        // The app directory path goes at three quarters of the height, in half the font size.
        bmCanvas.drawText(NoteEnv.getAppDir(this, null), 0, bmHeight - bmHeight / 4, myPaint);

        imgViewChooser.invalidate();
    }


    /**
     * Returns the name for the caption and sets bmFull as a side effect. bmFull stays null only
     * when loading failed, which drawImageView uses as its signal to retry.
     */
    private String loadPreviewBitmap() {
        Bitmap origin;
        String filename = "no files";

        if (fileListIndex == -1) {
            bmWidth = (int) (sizeX * 0.8f); // for canvas
            bmHeight = sizeY; // for canvas
            bmFull = Bitmap.createBitmap(bmWidth, bmHeight, NoteEnv.getBitmapConfig());
            return filename;
        }
        origin = null;
        try {
            filename = fileList.get(fileListIndex);
            origin = NoteEnv.loadBitmap(NoteEnv.getAppDir(NoteChooser.this, null) + filename);
            // Stretched to exactly the screen size, without keeping the aspect ratio.
            bmFull = Bitmap.createScaledBitmap(origin, sizeX, sizeY, false);
            origin.recycle();
            bmWidth = bmFull.getWidth(); // for canvas
            bmHeight = bmFull.getHeight(); // for canvas
        } catch (Exception e) {
            // unreadable note: drop it so the caller can try the next one
            if (origin != null) {
                origin.recycle();
            }
            // A null decode also ends up here, because scaling it throws. deleteFileContent
            // removes the note's files and adjusts fileListIndex, so the next call tries a
            // neighbour.
            deleteFileContent();
            bmFull = null;
            return filename;
        }
        return filename;
    }


    /*
     * Buttons
     */
    public void onLoadClick(View v) {
        // With nothing to load, command 0 and an empty name are returned; otherwise command 6 with
        // the shown note's file name. closeActivity then hands param back to the caller.
        if (fileListIndex == -1) {
            param.command = 0;
            param.filename = "";
        } else {
            param.command = 6;
            param.filename = fileList.get(fileListIndex);
        }
        closeActivity();
    }

    public void onMailToClick(View v) {
        if (fileListIndex == -1) {
            return;
        }
        // The previous filename is kept so onActivityResult can restore it after MailSender
        // reports back.
        oldFilename = param.filename;
        param.filename = fileList.get(fileListIndex);
        startActivityForResult(1);
    }

    public void onDeleteClick(View v) {
        deleteFileContent();
        drawImageView();
    }

    /**
     * Removes the note image together with its .meta and .origin companions, then drops the note
     * from fileList.
     */
    private void deleteFileContent() {
        if (fileListIndex == -1) {
            return;
        }
        NoteEnv.deleteFile(NoteEnv.getAppDir(NoteChooser.this, null) + fileList.get(fileListIndex) + ".meta");
        NoteEnv.deleteFile(NoteEnv.getAppDir(NoteChooser.this, null) + fileList.get(fileListIndex));
        NoteEnv.deleteFile(NoteEnv.getAppDir(NoteChooser.this, null) + fileList.get(fileListIndex) + ".origin");
        // After removal, the same index points at the next newer note. It steps back only when the
        // last entry was removed, e.g. size 3 at index 2 becomes size 2 at index 1; an emptied
        // list gives -1.
        fileList.remove(fileListIndex);
        if (fileList.size() == 0) {
            fileListIndex = -1;
        } else if (fileListIndex >= fileList.size()) {
            fileListIndex--;
        }
    }

    public void onButtonCameraClick(View v) {
        startActivityForResult(2);
    }

    public void onButtonImageClick(View v) {
        startActivityForResult(3);
    }


    /*
     * Motion event: note scrolling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        handleMotionEvent(event);
        return true;
    }

    private void handleMotionEvent(MotionEvent event) {
        float newX, newY;

        // Only the first pointer's position is used.
        newX = event.getX(0);
        newY = event.getY(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            oldX = newX;
            oldY = newY;
            return;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            oldX = -1;
            oldY = -1;
            return;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            handleActionMove(newX, newY);
            return;
        }
    }


    private void handleActionMove(float newX, float newY) {

        float diffY = Math.abs(newY - oldY);
        boolean moveMade = false;
        // Nothing happens without a recorded ACTION_DOWN, or after a move in the same gesture has
        // already reset the start point.
        if (oldX == -1 || oldY == -1) {
            return;
        }
        if (fileListIndex == -1) {
            return;
        }

        // scrolling to older messages
        if (newY > oldY) {
            // A drag counts only once it covers a fifth of the screen height, e.g. 384 pixels on a
            // 1920-pixel-high screen. Dragging down steps to the older note and wraps from the
            // oldest to the newest.
            if (diffY >= sizeY * 0.2) {
                fileListIndex--;
                if (fileListIndex < 0)
                    fileListIndex = fileList.size() - 1;
                moveMade = true;
            }
        }
        // scrolling to newer messages
        if (newY < oldY) {
            // Dragging up steps to the newer note and wraps from the newest to the oldest.
            if (diffY >= sizeY * 0.2) {
                fileListIndex++;
                if (fileListIndex >= fileList.size())
                    fileListIndex = 0;
                moveMade = true;
            }
        }
        if (!moveMade) {
            return;
        }
        // Resetting the start point means one long drag moves by at most one note until the finger
        // is lifted and put down again.
        oldX = -1;
        oldY = -1;
        drawImageView();
    }

    /**
     * Copies the note into the public Pictures directory and offers the copy as a mail attachment
     * through the system chooser. If the source check or the copy fails, a toast is shown and the
     * activity closes.
     */
    private void sendMail(String filename) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"user@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "mail subject");
        intent.putExtra(Intent.EXTRA_TEXT, "mail body");

        final File sourceFile = new File(NoteEnv.getAppDir(this, null) + filename);
        if (!sourceFile.exists() || !sourceFile.canRead()) {
            Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path = path + "/";
        }
        final File fileToAttach = new File(path + filename);
        try (FileInputStream inStream = new FileInputStream(sourceFile);
             FileOutputStream outStream = new FileOutputStream(fileToAttach)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks; the loop stops when read returns -1 at the end of the stream.
            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Toast.makeText(this, "File Copy Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToAttach));
        startActivity(Intent.createChooser(intent, "Sending email..."));
    }

    /**
     * Saves the camera's JPEG as a PNG note plus an identical .origin copy in the app directory
     * under a fresh timestamp, deletes the JPEG, and shows the new note as the newest. Any
     * exception shows a toast and leaves cameraFilenameFull set.
     */
    private void insertCameraJpgAsPng() {
        // camera payload is saved as screen_<date>_<time>.jpg
        if (cameraFilenameFull == null) {
            return;
        }
        try {
            Bitmap origin = BitmapFactory.decodeFile(cameraFilenameFull);
            String fileName = "screen_" + NoteEnv.getFormattedDateTimeString(null) + ".png";
            String fileNameFull = NoteEnv.getAppDir(NoteChooser.this, null) + fileName;
            NoteEnv.saveBitmap(fileNameFull, origin);
            NoteEnv.saveBitmap(fileNameFull + ".origin", origin);
            origin.recycle();
            NoteEnv.deleteFile(cameraFilenameFull);
            fileList.add(fileName);
            fileListIndex = fileList.size() - 1;
            drawImageView();
            cameraFilenameFull = null;
        } catch (Exception ex) {
            Toast.makeText(this, "Error inserting Camera Image", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Decodes the picked image, shrinks it to the screen width while keeping its aspect ratio, and
     * saves it as a PNG note plus an .origin copy.
     */
    private void insertImageAsPng(Intent data) {
        Bitmap origin = null;
        Bitmap bitmap = null;
        //payload is saved as screen_<date>_<time>.png
        try {
            InputStream is = getContentResolver().openInputStream(data.getData());
            origin = BitmapFactory.decodeStream(is);
            is.close();
            float newWidth = origin.getWidth();
            float newHeight = origin.getHeight();
            float maxWidth = sizeX;
            // shrink to screen width, keeping the aspect ratio
            if (newWidth > maxWidth) {
                // For example, a 2160x1440 image on a 1080-wide screen gives ratio 2 and a
                // 1080x720 result; narrower images keep their size.
                float ratio = newWidth / maxWidth;
                newWidth /= ratio;
                newHeight /= ratio;
            }
            bitmap = Bitmap.createScaledBitmap(origin, (int) newWidth, (int) newHeight, false);
        } catch (Exception ex) {
            Toast.makeText(this, "Image processing error", Toast.LENGTH_SHORT).show();
            if (origin != null) {
                origin.recycle();
            }
            return;
        }
        String fileName = "screen_" + NoteEnv.getFormattedDateTimeString(null) + ".png";
        String fileNameFull = NoteEnv.getAppDir(NoteChooser.this, null) + fileName;
        // A failed save only shows a toast; the name is still added and displayed afterwards.
        if (!NoteEnv.saveBitmap(fileNameFull, bitmap)) {
            Toast.makeText(this, "Saving Image error", Toast.LENGTH_SHORT).show();
        }
        if (!NoteEnv.saveBitmap(fileNameFull + ".origin", bitmap)) {
            Toast.makeText(this, "Saving Image error", Toast.LENGTH_SHORT).show();
        }
        origin.recycle();
        bitmap.recycle();
        fileList.add(fileName);
        fileListIndex = fileList.size() - 1;
        drawImageView();
    }


    /*
     * Granting permissions
     */

    private boolean requestMultiPermissions() {
        // Collects the storage permissions still denied and asks for them; it returns true
        // straight away when both are already granted. The answer arrives later in
        // onRequestPermissionsResult under code 1234.
        List<String> permissionsNeeded = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(NoteChooser.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(NoteChooser.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Granted already
        if (permissionsNeeded.isEmpty()) {
            return true;
        }

        // Ask for the others
        String[] permissions = new String[permissionsNeeded.size()];
        for (int i = 0; i < permissionsNeeded.size(); i++) {
            permissions[i] = permissionsNeeded.get(i);
        }
        getRequestedPermissions(permissions);

        return ((ContextCompat.checkSelfPermission(NoteChooser.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) && (ContextCompat.checkSelfPermission(NoteChooser.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED));
    }

    private void getRequestedPermissions(String[] permissions) {
        // Must match the case value checked in onRequestPermissionsResult.
        int REQUEST_CODE = 1234;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1234:
                // An empty result means the request was interrupted. Access is granted only when
                // every requested permission came back granted.
                if (grantResults.length == 0) {
                    return;
                }
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                if (waitingForGrantingPermissions) {
                    readWriteExternalStorageGranted = true;
                    waitingForGrantingPermissions = false;
                }
                break;
        }
    }
}
