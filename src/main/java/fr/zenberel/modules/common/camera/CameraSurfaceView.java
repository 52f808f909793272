package fr.zenberel.modules.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fr.zenberel.modules.common.utils.Logger;

import java.io.IOException;

/**
 * Live preview of one camera (back by default). The camera is opened while the surface exists and
 * released with it; getCamera() is null meanwhile or when the camera can't be opened.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Told the preview's focal length in pixels of this view's width.
     */
    public interface CameraParameterCallback {
        void setFocal(double focal);
    }

    private Camera camera;
    private int cameraId;
    private int orientation;
    private CameraParameterCallback cameraParameterCallback;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface's lifecycle opens, starts and releases the camera.
        getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Switches to that camera at once when the preview is showing.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        // Without a valid surface only the id is stored; surfaceCreated opens that camera later.
        if (getHolder().getSurface().isValid()) {
            releaseCamera();
            openCamera();
            startPreview();
        }
    }

    /**
     * Clockwise degrees the preview is turned to look upright on screen (mirror included for the
     * front camera).
     */
    public int getOrientation() {
        return orientation;
    }

    public void setCameraParameterCallback(CameraParameterCallback cameraParameterCallback) {
        this.cameraParameterCallback = cameraParameterCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        try {
            // Camera.open throws when the camera is missing or in use. camera then stays null and
            // startPreview does nothing.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.warn("Couldn't open camera %d", e, cameraId);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        // surfaceChanged can come several times; each call restarts the preview with the current
        // rotation.
        camera.stopPreview();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // As in Camera.setDisplayOrientation's documentation.
        int degrees = getDisplay().getRotation() * 90;
        // Back camera mounted at 90 with the display turned 90: (90 - 90 + 360) % 360 = 0. Front
        // camera mounted at 270 with the display at 0: (360 - 270) % 360 = 90.
        orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(orientation);
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Logger.warn("Couldn't start camera preview", e);
        }
        if (cameraParameterCallback != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Turned a quarter, the view's width spans the sensor's short side.
            float angle = orientation % 180 == 0 ? parameters.getHorizontalViewAngle() : parameters.getVerticalViewAngle();
            // Pinhole focal in pixels: (width / 2) / tan(angle / 2). A 1080 px wide view with a
            // 60° angle gives 540 / tan 30° ≈ 935.
            cameraParameterCallback.setFocal(getWidth() / 2.0 / Math.tan(Math.toRadians(angle / 2)));
        }
    }
}
