/*
 * The lifecycle and the surface callbacks share mHasSurface so that the camera opens once both the
 * activity is resumed and the surface exists, from onResume or from surfaceCreated, whichever
 * comes last. Each preview frame is asked for one-shot, decoded on the single worker, and its
 * outcome is posted back to the UI thread. There it either ends the screen or asks for the next
 * frame, so at most one frame is ever being decoded. onPause releases the camera and shuts the
 * worker down, and onResume builds a new worker.
 */
package com.zenrotec.libzxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zenrotec.Property.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scan screen, started for a result. It shows the back camera's preview and decodes its
 * preview frames (NV21) with ZXing core, one frame at a time on a worker thread, until one holds a
 * QR code or bar code. The decoded text comes back as RESULT_OK with the extra "result"; the
 * starter's "TaskID", "SignID" and "position" extras come back as "mTaskID", "mSignID" and
 * "position". 取消 (or back) returns RESULT_CANCELED, and so does a camera that cannot be opened.
 * The starter's "ShowMoney" and "HouseName" (a payment) are shown above the preview.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set when a code is returned; the patrol screens clear it.
     */
    public static boolean flag;

    private SurfaceHolder mHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; it tells onResume whether it can open the
     * camera now or must wait for the surface callback.
     */
    private boolean mHasSurface;
    /**
     * Null whenever the camera is closed; startCamera, requestFrame and onPreviewFrame all test
     * it, so calls that arrive after release do nothing.
     */
    private Camera mCamera;
    /**
     * A single thread, so frames are decoded one at a time and mReader is never used by two
     * decodes at once.
     */
    private ExecutorService mDecoder;
    /**
     * Hints are set once in onCreate and kept across frames; decode resets only its per-frame
     * state.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libzxing_capture);
        mHolder = ((SurfaceView) findViewById(R.id.libzxing_capture_preview)).getHolder();
        String money = getIntent().getStringExtra("ShowMoney");
        if (!TextUtils.isEmpty(money)) {
            String house = getIntent().getStringExtra("HouseName");
            ((TextView) findViewById(R.id.libzxing_capture_hint)).setText(
                    getString(R.string.libzxing_capture_pay_tip, TextUtils.isEmpty(house) ? "" : house, money));
        }
        findViewById(R.id.libzxing_capture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Only these formats are tried on each frame, and UTF-8 is the character set used to turn
        // a code's bytes into text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor on every resume, because the one shut down in onPause cannot run tasks
        // again.
        mDecoder = Executors.newSingleThreadExecutor();
        // After a pause the surface may still exist, and then surfaceCreated is not called again,
        // so the camera has to be opened here.
        if (mHasSurface) {
            startCamera();
        } else {
            mHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first so no new frame is delivered; the executor is then shut
        // down, and onPreviewFrame drops any frame that still arrives.
        stopCamera();
        mDecoder.shutdownNow();
        // The callback is removed only while still waiting for a surface, which is the case in
        // which onResume added it.
        if (!mHasSurface) {
            mHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when onResume has already done it.
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera is released in onPause.
        mHasSurface = false;
    }

    /** Opens the back camera onto the preview surface and asks for the first frame. */
    private void startCamera() {
        // Already open: a second call, from onResume or from surfaceCreated, opens no second
        // camera.
        if (mCamera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop ends at the first back-facing camera, because mCamera is then non-null;
            // info keeps that camera's data, which displayOrientation reads below.
            for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera = Camera.open(id);
                }
            }
            // With no back camera, the throw takes the same path as an open failure.
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // getSupportedFocusModes may return null, and continuous focus is set only where the
            // camera lists it.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setDisplayOrientation(displayOrientation(info));
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Asks for the first frame; every later frame is asked for only after a decode has
            // found nothing.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            // Any failure, including Camera.open throwing a RuntimeException, releases whatever
            // was opened and ends the screen as cancelled.
            stopCamera();
            Toast.makeText(this, R.string.libzxing_capture_no_camera, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** How far the preview turns to stand upright on the screen (the back camera's sensor is usually landscape). */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Adding 360 keeps the result from going negative: with a sensor orientation of 90, screen
        // rotation 0 gives 90 and rotation 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void stopCamera() {
        if (mCamera != null) {
            // Unregisters any pending frame callback before the camera is stopped and released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null) {
            // A one-shot callback delivers one frame and then stops, which paces the frames to the
            // speed of decoding.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /** A preview frame: decoded on the worker; a frame without a code asks for the next one. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive after stopCamera or after the worker's shutdown are ignored.
        if (mCamera == null || data == null || mDecoder.isShutdown()) {
            return;
        }
        // The size is read on the UI thread and passed in as final values, since the worker must
        // not touch the camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the frame was being decoded; it then
                        // neither returns a result nor asks for a frame.
                        if (isFinishing()) {
                            return;
                        }
                        if (text != null) {
                            returnResult(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /** The text of the code in an NV21 frame (its luminance plane comes first), or null. */
    private String decode(byte[] data, int width, int height) {
        // The Y plane alone takes width x height bytes, e.g. 640 x 480 gives 307200; a shorter
        // buffer cannot hold a whole frame.
        if (data.length < width * height) {
            return null;
        }
        // The crop is the whole frame, and false means it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints set in onCreate; a ReaderException means no readable
            // code in this frame.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs whether a code was found or not, so no per-frame state carries over into the
            // next frame.
            mReader.reset();
        }
    }

    private void returnResult(String code) {
        // Static, so other screens can read it after this activity is gone.
        flag = true;
        Bundle bundle = new Bundle();
        bundle.putString("result", code);
        Intent starter = getIntent();
        // Only extras the starter actually set are copied, each under its returned name.
        if (starter.getStringExtra("TaskID") != null) {
            bundle.putString("mTaskID", starter.getStringExtra("TaskID"));
        }
        if (starter.getStringExtra("SignID") != null) {
            bundle.putString("mSignID", starter.getStringExtra("SignID"));
        }
        if (starter.getStringExtra("position") != null) {
            bundle.putString("position", starter.getStringExtra("position"));
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
