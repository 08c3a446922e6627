package beldevel.com.quicknoticeapp;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

/**
 * open always returns false and close does nothing, so callers must handle a failed open.
 */
public class MyCamera {

    private CameraManager cameraManager = null;
    private CameraDevice cameraDevice = null;
    private Context context = null;
    private boolean useBackCamera = true;

    // constructor
    public MyCamera(Context context) {

        this.context = context;
    }

    public void close() {
    }

    public boolean open(boolean useBackCamera) {

        return false;
    }
}
