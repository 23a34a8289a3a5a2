package unnamed;

import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Camera capture for a plugin that asked for the video camera. The constructor opens the camera
 * and starts its preview; each preview frame (NV21, preview width passed along) goes to the
 * plugin, mirrored left to right while mirroring is on. While the camera runs, the in-app flip and
 * mirror requests reach the plugin. The listener hears onCameraStarted once the camera runs and
 * onCameraStopped once stop has released it. A camera that cannot be opened is logged and never
 * starts.
 */
public class CameraCapturer implements Camera.PreviewCallback {
    private static final String LOGTAG = "lemon_java";
    /** Preview size asked for; the supported size closest to it is taken. */
    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;

    private final PepperObjectView view;
    private final PepperObjectView listener;
    private final int cameraId;
    private Camera camera;
    private SurfaceTexture texture;
    private int width;
    private int height;
    private boolean mirrored = false;
    private boolean running = false;

    public CameraCapturer(PepperObjectView view, PepperObjectView listener, int cameraId) {
        this.view = view;
        this.listener = listener;
        this.cameraId = cameraId;
        start();
    }

    private void start() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            width = previewSize.width;
            height = previewSize.height;
            // A preview needs somewhere to go even though nothing shows it.
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(LOGTAG, "CameraCapturer: cannot start camera " + cameraId, e);
            releaseCamera();
            return;
        }
        running = true;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(view.getContext());
        broadcasts.registerReceiver(PepperObjectView.getFlipCameraReceiver(view),
                new IntentFilter(PepperObjectView.getFlipCameraAction(view)));
        broadcasts.registerReceiver(PepperObjectView.getMirrorCameraReceiver(view),
                new IntentFilter(PepperObjectView.getMirrorCameraAction(view)));
        listener.onCameraStarted(this);
    }

    /**
     * Stops the preview and releases the camera; a capturer that is not running is left alone.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(view.getContext());
        broadcasts.unregisterReceiver(PepperObjectView.getFlipCameraReceiver(view));
        broadcasts.unregisterReceiver(PepperObjectView.getMirrorCameraReceiver(view));
        releaseCamera();
        listener.onCameraStopped(this);
    }

    public void toggleMirror() {
        mirrored = !mirrored;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!running || data == null) {
            return;
        }
        if (mirrored) {
            mirrorNV21(data, width, height);
        }
        view.updateVideoChunk(data, width, false);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    /**
     * The supported size whose area is closest to the wanted one, or null when the camera lists
     * none.
     */
    private static Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int wantedArea = WANTED_WIDTH * WANTED_HEIGHT;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width * size.height - wantedArea)
                    < Math.abs(best.width * best.height - wantedArea)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Mirrors an NV21 frame in place: each row of the Y plane is reversed, and each row of the
     * interleaved V/U plane is reversed pair by pair.
     */
    static void mirrorNV21(byte[] data, int width, int height) {
        for (int row = 0; row < height; row++) {
            int start = row * width;
            for (int left = start, right = start + width - 1; left < right; left++, right--) {
                byte b = data[left];
                data[left] = data[right];
                data[right] = b;
            }
        }
        int chromaStart = width * height;
        for (int row = 0; row < height / 2; row++) {
            int start = chromaStart + row * width;
            for (int left = start, right = start + width - 2; left < right; left += 2, right -= 2) {
                byte v = data[left];
                byte u = data[left + 1];
                data[left] = data[right];
                data[left + 1] = data[right + 1];
                data[right] = v;
                data[right + 1] = u;
            }
        }
    }
}
