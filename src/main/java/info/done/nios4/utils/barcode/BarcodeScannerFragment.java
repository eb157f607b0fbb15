/*
 * Shows a live camera preview, runs barcode detection on its frames, and reports everything to the
 * host only by posting EventBus events. onCreateView finds the preview and overlay views.
 * onActivityCreated then wires a BarcodeScannerProcessor into a CameraSource drawing on that
 * overlay. onStart checks the camera permission, and onResume starts the camera only if it was
 * granted, with start() polling until the preview has a size. Detections are throttled and beeped
 * before being posted as BarcodesDetected. The camera frame size is posted as ScannerCameraSized,
 * and denial or setup failures as RequiredPermissionDenied or FatalError.
 */
package info.done.nios4.utils.barcode;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.Size;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import info.done.nios4.R;
import info.done.nios4.utils.vision.CameraSource;
import info.done.nios4.utils.vision.CameraSourcePreview;
import info.done.nios4.utils.vision.GraphicOverlay;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BarcodeScannerFragment extends Fragment implements BarcodeScannerProcessor.Listener, CameraSourcePreview.Listener {

    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;

    /**
     * Written by the permission callbacks registered in onStart and read in onResume, so the
     * camera starts only if the grant was recorded by the time the fragment resumes.
     */
    private boolean permissionGranted = false;

    /**
     * Wall-clock millis of the last reported detection. Starting at 0 lets the very first
     * detection through.
     */
    private long lastDetection = 0;
    /**
     * Minimum gap between reported detections. Example: one reported at 5000 ms blocks another at
     * 5600 ms, but one at 6000 ms passes.
     */
    private static int DETECTION_MIN_INTERVAL_MS = 1000;

    public static BarcodeScannerFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag goes into the arguments bundle so it survives fragment recreation, and it decides
     * whether the processor draws barcode outlines.
     */
    public static BarcodeScannerFragment newInstance(boolean showGraphicOverlay) {
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        Bundle args = new Bundle();
        args.putBoolean("showGraphicOverlay", showGraphicOverlay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onCreateView, so graphicOverlay is already set when handed to CameraSource. A
     * RuntimeException during setup is posted as FatalError and leaves cameraSource null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            BarcodeScannerProcessor imageProcessor = new BarcodeScannerProcessor(requireContext());
            // Arguments are present when the fragment was built through newInstance; the default
            // false applies if the key is absent.
            imageProcessor.setShowGraphicOverlay(getArguments().getBoolean("showGraphicOverlay", false));
            imageProcessor.setListener(this);
            cameraSource = new CameraSource(requireActivity(), graphicOverlay);
            cameraSource.setMachineLearningFrameProcessor(imageProcessor);
        } catch (RuntimeException e) {
            EventBus.getDefault().post(new FatalError(e));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);

        graphicOverlay = view.findViewById(R.id.graphic_overlay);

        preview = view.findViewById(R.id.preview);
        preview.setListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checks the camera permission on every start; a denial is posted so the host can close
        // the scanner.
        Dexter.withActivity(requireActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        permissionGranted = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        permissionGranted = false;
                        EventBus.getDefault().post(new RequiredPermissionDenied());
                    }
                }).check();
    }

    /**
     * Gets the camera frame size from the preview. When rotated, width and height are swapped to
     * match the screen orientation, e.g. 1280x720 becomes 720x1280. Either way a new Size is
     * posted for the host to size its container.
     */
    @Override
    public void onCameraSize(Size size, boolean rotated) {
        if (rotated)
            size = new Size(size.getHeight(), size.getWidth());
        else
            size = new Size(size.getWidth(), size.getHeight());

        EventBus.getDefault().post(new ScannerCameraSized(size));
    }

    /**
     * Empty lists are ignored, and non-empty ones are reported at most once per
     * DETECTION_MIN_INTERVAL_MS. Each report plays a beep on a fresh MediaPlayer that releases
     * itself when playback completes.
     */
    @Override
    public void onBarcodesDetected(List<Barcode> barcodes) {
        if (!barcodes.isEmpty()) {
            long now = new Date().getTime();
            if (now >= lastDetection + DETECTION_MIN_INTERVAL_MS) {
                lastDetection = now;
                MediaPlayer mediaPlayer = MediaPlayer.create(requireContext(), R.raw.barcode_beep);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
                EventBus.getDefault().post(new BarcodesDetected(barcodes));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionGranted)
            start();
    }

    /**
     * The camera can't be sized until the preview is laid out, so this re-posts itself every 200
     * ms while the preview view exists. It stops once onDestroyView has nulled the preview.
     */
    private void start() {
        if (cameraSource == null || preview == null || preview.getWidth() <= 0 || preview.getHeight() <= 0) {
            // Retry until the preview has been laid out
            if (preview != null)
                preview.postDelayed(this::start, 200);
        }
        else {
            try {
                // Requests a camera preview twice the view's pixel size, e.g. a 540x960 view asks
                // for 1080x1920.
                cameraSource.setCameraPreviewSize(preview.getWidth() * 2, preview.getHeight() * 2);
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // On failure the camera is released and nulled, so onDestroy won't release it
                // again.
                EventBus.getDefault().post(new FatalError(e));
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops the preview; cameraSource is kept for the next onResume and released in
        // onDestroy.
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views also ends any pending start() retry loop, which checks preview for
        // null.
        preview = null;
        graphicOverlay = null;
    }

    //----------------------------------------------------------------------------------------------
    //  Events
    //----------------------------------------------------------------------------------------------

    public static class ScannerCameraSized {
        private final Size size;

        public ScannerCameraSized(Size size) {
            this.size = size;
        }

        public Size getSize() {
            return size;
        }

        /**
         * Width over height as a float, e.g. 720x1280 gives 0.5625.
         */
        public float getRatio() {
            return (float)size.getWidth() / (float)size.getHeight();
        }
    }

    public static class BarcodesDetected {
        private final List<Barcode> barcodes;

        public BarcodesDetected(List<Barcode> barcodes) {
            this.barcodes = barcodes;
        }

        public List<Barcode> getBarcodes() {
            return barcodes;
        }

        /**
         * First barcode of the list. The fragment posts this event only for non-empty lists.
         */
        public Barcode getBarcode() {
            return barcodes.get(0);
        }
    }

    public static class RequiredPermissionDenied {
    }

    /**
     * Wraps either the RuntimeException from processor setup or the IOException from starting the
     * preview.
     */
    public static class FatalError {
        private final Exception exception;

        public FatalError(Exception exception) {
            this.exception = exception;
        }

        public Exception getCause() {
            return exception;
        }
    }

}
