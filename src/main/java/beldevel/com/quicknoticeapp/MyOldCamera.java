/*
 * Drives the legacy android.hardware.Camera API. open shows the given SurfaceView, starts a
 * preview on it and enters preview mode. takePicture is accepted only in preview mode and switches
 * to capture mode; the JPEG callback then writes the image to external storage, restarts the
 * preview and returns to preview mode. close stops and releases the camera and resets the mode.
 */
package beldevel.com.quicknoticeapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class MyOldCamera implements Camera.ShutterCallback, Camera.PictureCallback, SurfaceHolder.Callback {

    /**
     * The mode keeps takePicture from starting a second capture before the first one finishes.
     */
    public final static int MODE_UNKNOWN = -1;
    public final static int MODE_PREVIEW = 0;
    public final static int MODE_PICTURE_CAPTURE = 1;
    public final static int MODE_RECORD = 2;

    private Camera camera = null;
    private int id = -1;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder;
    private Context context = null;
    private int mode = MODE_UNKNOWN;

    // constructor
    public MyOldCamera(Context context) {

        this.context = context;
    }

    public void close() {

        if (camera == null)
            return;

        camera.stopPreview();
        camera.release();

        camera = null;
        mode = MODE_UNKNOWN;
    }

    public boolean open(SurfaceView surfaceView) {
        // Uses camera id 0.
        return open(0, surfaceView);
    }

    public boolean open(int id, SurfaceView surfaceView) {

        // Any camera already held is released first, so open may be called repeatedly.
        close();

        try {
            context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

            this.id = id;
            this.surfaceView = surfaceView;

            Camera.getNumberOfCameras();

            camera = Camera.open(id);
            // The preview is rotated 90 degrees clockwise.
            camera.setDisplayOrientation(90);

            this.surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = this.surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            camera.setPreviewDisplay(surfaceHolder);

            camera.startPreview();

            mode = MODE_PREVIEW;
        } catch (Exception e) {
            // Releases a camera opened before the failure so it is not left held, then reports
            // false.
            if (camera != null)
                camera.release();
            camera = null;
            return false;
        }

        return true;
    }

    public boolean isOpen() {
        return camera != null;
    }


    /**
     * Synchronized with the mode check, so of two quick calls only the first starts a capture and
     * the second returns false.
     */
    public synchronized boolean takePicture() {

        if (mode != MODE_PREVIEW)
            return false;

        mode = MODE_PICTURE_CAPTURE;

        // This object serves as shutter and JPEG callback; no raw callback is requested.
        camera.takePicture(this, null, this);

        return true;
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // The preview stops after a capture, so it is restarted whether or not storing succeeded.
        storePicture(data);

        // restart the preview
        camera.startPreview();
        mode = MODE_PREVIEW;
    }

    /**
     * Prefers the Pictures folder under external storage, falls back to the storage root, and
     * returns null if neither exists.
     */
    private String getValidPictureDirectory() {

        String name = null;
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(dir);
        if (file.exists())
            name = dir;

        dir = dir + File.separator + Environment.DIRECTORY_PICTURES;
        file = new File(dir);
        if (file.exists())
            name = dir;

        return name;
    }

    /**
     * Writes the JPEG as screen_yyyyMMdd_HHmmss.jpg into getValidPictureDirectory(). Returns false
     * where there is no such folder or the write fails.
     */
    private boolean storePicture(byte[] data) {
        String dir = getValidPictureDirectory();
        if (dir == null)
            return false;

        File file = new File(dir, "screen_" + NoteEnv.getFormattedDateTimeString(null) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
