package mds.itrc.com.bookingdispatchmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Camera preview that decodes each frame until one holds a barcode, then answers with its text in
 * SCAN_RESULT and its format in SCAN_RESULT_TYPE. When the camera can't be opened it answers
 * RESULT_CANCELED with the reason in ERROR_INFO.
 */
public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback, ZBarConstants {

    private Camera camera;
    private SurfaceView preview;
    /**
     * One reader serves every frame, and reset() after each attempt keeps one frame's state from
     * carrying into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This throws a RuntimeException when the camera is in use or not permitted. A device
            // with no back-facing camera gets null, and the next line then throws too, so both
            // cases end in the cancel branch.
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            Intent data = new Intent();
            data.putExtra(ERROR_INFO, "Camera unavailable: " + e.getMessage());
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release, so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so the next onResume opens a new camera and a second onPause releases nothing
            // twice.
            camera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can start only here, once the surface exists for setPreviewDisplay.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Preview frames come in the default NV21 format, whose first width x height bytes are the
     * luminance plane that the decoder reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is read, with no crop, and false leaves it unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent answer = new Intent();
            answer.putExtra(SCAN_RESULT, result.getText());
            answer.putExtra(SCAN_RESULT_TYPE, result.getBarcodeFormat().toString());
            setResult(RESULT_OK, answer);
            finish();
        } catch (NotFoundException e) {
            // No barcode in this frame: wait for the next one.
        } finally {
            // Runs on success and on NotFoundException alike.
            reader.reset();
        }
    }
}
