/*
 * Shows a camera preview and takes a still through the legacy Camera API: the capture button calls
 * takePicture with this fragment as the JPEG callback. onPictureTaken writes the bytes through the
 * ContentResolver to imageUri, set by the caller, stamps an EXIF orientation from the preview's
 * orientation and camera facing, then opens FramesFragment on the same URI. Side controls switch
 * the camera id between 0 and 1 and toggle torch mode.
 */
package fr.zenberel.modules.photos.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.camera.CameraSurfaceView;
import fr.zenberel.modules.common.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.OutputStream;

public class TakePictureFragment extends AbstractModuleFragment implements Camera.PictureCallback {

    CameraSurfaceView cameraPreview;
    ProgressBar loadingProgress;
    Button takePictureButton;
    TextView titleText;
    Uri imageUri;

    File imageFile;

    /**
     * A missing back camera is only logged; the screen stays open.
     */
    void afterViews() {
        if (!checkCameraHardware(getActivity().getApplicationContext())) {
            Logger.warn("This device doesn't have a camera");
        }
    }

    /**
     * The progress bar is hidden first so it stops even when saving fails; with no data or no
     * preview nothing is saved and no screen is opened.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        updateLoadingAndConfirm(false, true);
        if (data != null && cameraPreview != null) {
            // save picture
            ContentResolver cr = requireContext().getContentResolver();
            try {
                // The stream is closed before the descriptor is opened, so the image bytes are
                // flushed before ExifInterface rewrites the file.
                try (OutputStream outputStream = cr.openOutputStream(imageUri)) {
                    outputStream.write(data, 0, data.length);
                }

                // The descriptor is opened read-write because saveAttributes rewrites the file
                // through it.
                ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(imageUri, "rw");
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                // fix rotation
                ExifInterface exif = new ExifInterface(fd);
                int rotation = cameraPreview.getOrientation();

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraPreview.getCameraId(), info);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                   // The front camera mirrors the image, so its rotation is reversed: 90 becomes
                   // 270, 270 becomes 90, and 0 stays 0 thanks to the modulo.
                   rotation = (360 - rotation) % 360;
                }

                // Only 90, 180 and 270 map to a rotation tag; any other value is written as
                // normal.
                switch (rotation) {
                    case 90:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    case 180:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    case 270:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                        break;
                }
                exif.saveAttributes();

                parcelFileDescriptor.close();

                // The next screen opens only after both writes succeeded; any exception is logged
                // with the URI and the user stays here.
                startFragment(FramesFragment_.builder().overrideTitle(topBarConfig.getTitle()).imageUri(imageUri));

            } catch (Exception e) {
                Logger.warn("Couldn't write taken picture to %s", e, imageUri);
                e.printStackTrace();
            }
        }
    }

    void llSwitchCameraClicked() {
        if (cameraPreview == null) {
            return;
        }
        // Id 1 switches to 0 and any other id switches to 1, so from 0 the next id is 1.
        if (cameraPreview.getCameraId() == 1) {
            cameraPreview.setCameraId(0);
        } else {
            cameraPreview.setCameraId(1);
        }
    }

    /**
     * Torch switches to off and any other flash mode, such as auto or on, switches to torch;
     * Throwable is caught so a rejected setParameters only logs.
     */
    void llFlashClicked() {
        try {
            PackageManager packageManager = getActivity().getPackageManager();

           if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                if (cameraPreview != null) {
                    Camera camera = cameraPreview.getCamera();

                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();

                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }

                        camera.setParameters(parameters);
                    }
                }
            }

        } catch (Throwable e) {
            Logger.warn("Couldn't switch on/off flash", e);
        }
    }

    void takePictureButtonClicked() {
        // Without a preview or an open camera the tap does nothing and no progress is shown.
        Camera camera = cameraPreview == null ? null : cameraPreview.getCamera();
        if (camera != null) {
            updateLoadingAndConfirm(true, false);
            camera.takePicture(null, null, this);
        }
    }


    void updateLoadingAndConfirm(boolean loading, boolean confirm) {
            loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
        // front camera gives false.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
}
