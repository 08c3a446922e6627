/*
 * Checks the camera helpers against Robolectric's camera shadows. MyOldCamera must open a given
 * id, store pictures and release the camera after a failing preview. MyCamera must choose a camera
 * by lens direction, and MySurfaceView must report the last point touched. addCamera registers a
 * fake camera2 device with only its lens facing set. ShadowCameraWithoutSurface replaces the
 * camera shadow in one test to force the preview failure.
 */
package beldevel.com.quicknoticeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;

public class CameraTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private void addCamera(String id, int lensFacing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics))
                .set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    @Test
    public void oldCameraOpensTheGivenIdAndStoresThePictureInPictures() {
        // The directory is created first so the picture has somewhere to go; the test then expects
        // exactly one file in it.
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Registers camera id 1 with default info so that ShadowCamera can open it.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        MyOldCamera camera = new MyOldCamera(context);

        assertTrue(camera.open(1, new SurfaceView(context)));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isOpen());
        assertTrue(camera.takePicture());
        File[] stored = pictures.listFiles();
        assertEquals(1, stored.length);
        // The name must be screen_ followed by eight digits, an underscore, six digits and .jpg.
        assertTrue(stored[0].getName(), stored[0].getName().matches("screen_\\d{8}_\\d{6}\\.jpg"));
        // the preview runs again, so the next picture can be taken
        assertTrue(camera.takePicture());
        camera.close();
        assertFalse(camera.isOpen());
    }

    /** A camera whose preview display can't be set, as when the surface is gone. */
    @Implements(Camera.class)
    public static class ShadowCameraWithoutSurface extends ShadowCamera {
        /**
         * Static so the test can reach the Camera that MyOldCamera creates internally.
         */
        static Camera opened;
        @RealObject Camera real;

        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // Records the camera before throwing, because open then fails and the test checks that
            // this very instance was released.
            opened = real;
            throw new IllegalStateException("no surface");
        }
    }

    @Test
    @Config(shadows = ShadowCameraWithoutSurface.class)
    public void oldCameraReleasesTheCameraWhenThePreviewFails() {
        MyOldCamera camera = new MyOldCamera(context);
        assertFalse(camera.open(0, new SurfaceView(context)));
        assertFalse(camera.isOpen());
        assertTrue(((ShadowCamera) Shadow.extract(ShadowCameraWithoutSurface.opened)).isReleased());
    }

    @Test
    public void camera2OpensTheCameraFacingTheWayAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        MyCamera camera = new MyCamera(context);
        // Only a front camera exists, so open(true) fails and open(false) succeeds; true asks for
        // the back lens, as the later success with camera "0" confirms.
        assertFalse(camera.open(true));
        assertTrue(camera.open(false));
        // Runs whatever the open posted to the main looper before the test continues.
        idle();

        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        assertTrue(camera.open(true));
        idle();
        camera.close();
    }

    @Test
    public void surfaceViewReportsTheLastPointTouched() {
        MySurfaceView view = new MySurfaceView(context, null);
        // (-1, -1) stands for no touch yet.
        assertEquals(new Point(-1, -1), view.getLastTouchPoint());
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 56, 78, 0));
        // Only the latest event counts: the move at (56, 78) replaces the down at (12, 34).
        assertEquals(new Point(56, 78), view.getLastTouchPoint());
    }
}
