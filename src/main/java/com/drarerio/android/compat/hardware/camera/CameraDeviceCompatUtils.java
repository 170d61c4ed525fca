/*
 * Opens a camera capture session for a list of output surfaces, choosing the API by platform
 * level. On Android 9 (P) and later, each Surface is wrapped in an OutputConfiguration and a
 * regular SessionConfiguration is built. Below that level, the surfaces, callback and handler go
 * to the older overload unchanged.
 */
package com.drarerio.android.compat.hardware.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CameraDeviceCompatUtils {

    private CameraDeviceCompatUtils() {
    }

    /**
     * Wrapper around {@code CameraDevice.createCaptureSession()} to provide backwards compatibility
     * By default, uses SessionConfiguration.SESSION_REGULAR for Android 9 and above
     */
    @SuppressWarnings("JavadocReference")
    public static void createCaptureSession(@NonNull CameraDevice device, @NonNull List<Surface> outputs,
                                            @NonNull CameraCaptureSession.StateCallback callback, @Nullable Handler handler)
        throws CameraAccessException {
        // From P on, the handler argument is not used: session callbacks are delivered through
        // AsyncTask's shared thread pool executor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Configurations follow the order of outputs, one per Surface, so an empty outputs
            // list is passed on as an empty configuration list.
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>();
            for (Surface output : outputs) {
                outputConfigurationList.add(new OutputConfiguration(output));
            }
            device.createCaptureSession(
                new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                    outputConfigurationList, AsyncTask.THREAD_POOL_EXECUTOR, callback));
        } else {
            device.createCaptureSession(outputs, callback, handler);
        }
    }
}
