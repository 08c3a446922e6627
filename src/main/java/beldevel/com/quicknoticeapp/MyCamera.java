/*
 * Tracks one camera2 device at a time: open closes any previous device, then asks the system to
 * open the first camera with the wanted lens direction. The device field is filled only when the
 * state callback's onOpened runs and is cleared again on disconnect or error, so a true result
 * means only that the open request was issued.
 */
package beldevel.com.quicknoticeapp;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

/**
 * Opens the back or front camera through camera2 and keeps the CameraDevice once it is open. open
 * returns false where there is no such camera or opening throws, so callers must handle a failed
 * open.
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
        if (cameraDevice == null)
            return;

        cameraDevice.close();
        cameraDevice = null;
    }

    public boolean open(boolean useBackCamera) {

        close();
        this.useBackCamera = useBackCamera;
        int lensFacing = useBackCamera ?
                CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;

        try {
            // Lookup and open failures, such as a missing camera permission, land in the catch and
            // make open return false.
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    // A null handler makes the callbacks run on the calling thread's looper.
                    cameraManager.openCamera(id, stateCallback, null);
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Until this runs, cameraDevice stays null even though open already returned true.
            cameraDevice = camera;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing the device and clearing the field lets a later open start fresh.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };
}
