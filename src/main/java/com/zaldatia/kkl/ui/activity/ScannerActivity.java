/*
 * Opens the camera only when two conditions hold: the surface exists and the camera permission is
 * granted. Whichever of surfaceCreated, onResume or the permission result meets the last condition
 * calls openCamera, and onPause or surfaceDestroyed closes it. Frames are pulled one at a time
 * with a one-shot preview callback: onPreviewFrame posts each frame to the decode HandlerThread,
 * and the outcome comes back on the main thread. There a code ends the activity and a miss re-arms
 * the callback. One MultiFormatReader, configured once in onCreate, does all the decoding.
 */
package com.zaldatia.kkl.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.zaldatia.kkl.R;
import com.zaldatia.kkl.zxing.scanner.OnScannerCompletionListener;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Barcode scanner: shows the back camera's preview and decodes preview frames one at a time on a
 * background thread. A decoded code is returned as RESULT_OK with its text in "SCAN_RESULT"; back
 * returns RESULT_CANCELED.
 */
public class ScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, OnScannerCompletionListener {

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot be attached without a
     * surface.
     */
    private boolean hasSurface;
    /**
     * Set once a result has been handed over, so a late frame cannot deliver a second one.
     */
    private boolean completed;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Shared by every decode attempt; its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ButterKnife.bind(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limits the search to these eleven formats. TRY_HARDER spends more time on each frame for
        // better detection, which works here because frames are decoded one at a time.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        // A dedicated looper thread keeps decoding off the main thread; it is quit in onDestroy.
        decodeThread = new HandlerThread("scanner-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        surfaceView.getHolder().addCallback(this);

        // When the permission is missing, the camera opens from onRequestPermissionsResult once
        // the user grants it.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a resume while the surface already exists; when the surface comes later,
        // surfaceCreated opens the camera instead.
        if (hasSurface && hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, and onResume or surfaceCreated opens it again.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the decode looper; quit drops any frame task still waiting in its queue.
        decodeThread.quit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Only the first result is checked, since CAMERA is the only permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                showToast("没有相机权限,无法扫码");
                // Without the permission the scanner cannot work, so it ends with RESULT_CANCELED,
                // the default result.
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview display is gone, so the camera is released; it reopens when a new surface
        // appears.
        hasSurface = false;
        closeCamera();
    }

    /**
     * Opens the first back camera and starts the preview; without one, only a toast is shown.
     */
    private void openCamera() {
        // Makes repeated calls from onResume, surfaceCreated and the permission result harmless.
        if (camera != null) {
            return;
        }
        // -1 means the loop below found no back camera.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            showToast("未找到可用的相机");
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or fails; the catch
            // below releases whatever was opened.
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only if the device lists it; otherwise the default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Turns the sensor image upright for the current screen rotation.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270. A sensor mounted at 90
            // with the phone upright gives (90 - 0 + 360) % 360 = 90, and in landscape (rotation
            // 1) it gives 0. Adding 360 keeps the result from going negative.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // Read after startPreview; onPreviewFrame uses these dimensions to interpret each
            // frame's bytes.
            previewSize = camera.getParameters().getPreviewSize();
            // A one-shot callback delivers a single frame and must then be set again, so frames
            // never pile up on the decode thread.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            closeCamera();
            showToast("打开相机失败");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Cleared before stopping, so no frame arrives for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * One preview frame (NV21): decoded off the main thread; without a code the next frame is
     * asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Copied before posting, so the decode task uses the size of the camera that produced this
        // frame even if a reopen replaces previewSize.
        final int width = previewSize.width;
        final int height = previewSize.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (!completed) {
                                completed = true;
                                onScannerCompletion(result, ResultParser.parseResult(result), null);
                            }
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(ScannerActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a frame whose first width * height bytes are its luminance (NV21/YUV420 layout).
     * The frame is tried as it is and then turned a quarter, because the camera delivers landscape
     * frames while the screen is held upright. Returns null when no code is found.
     */
    private Result decode(byte[] data, int width, int height) {
        // Searches the whole frame; PlanarYUVLuminanceSource reads only the first width * height
        // bytes, the Y plane.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // Only the Y plane is rotated, because that is all the luminance source reads.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) goes to row x, column height - 1 - y of an image that is height
                    // pixels wide, a clockwise quarter turn; for a 640x480 frame, pixel (0, 0)
                    // lands at index 479.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            // Width and height are swapped for the rotated image.
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private synchronized Result decode(LuminanceSource source) {
        try {
            // decodeWithState uses the hints already set on the reader instead of reading them
            // again on each call.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // ReaderException covers a frame with no code as well as checksum and format errors;
            // each of these counts as a miss.
            return null;
        } finally {
            // Reset after every attempt, whether it succeeded or not, so that state from one frame
            // does not carry into the next.
            reader.reset();
        }
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // Only the raw text is returned to the caller.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
        finish();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An explicit RESULT_CANCELED tells the caller that no code was scanned.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
