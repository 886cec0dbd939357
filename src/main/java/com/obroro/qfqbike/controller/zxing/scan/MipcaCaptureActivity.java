/*
 * Scans a QR code from the camera preview and returns its text as the "bikeNo" extra with
 * RESULT_OK, or passes on the answer of a manual number-entry screen. The camera is held from
 * onResume to onPause. The SurfaceView callbacks set hasSurface, and whichever of openCamera or
 * surfaceCreated runs second starts the preview. Each preview frame goes through ZXing's
 * QRCodeReader, and the first decoded text closes the camera and finishes the screen.
 */
package com.obroro.qfqbike.controller.zxing.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.controller.zxing.InputNoActivity_;

/**
 * 扫描车身二维码，返回 "bikeNo"；也可手动输入编号
 */
public class MipcaCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    /**
     * Request code that lets onActivityResult recognise the manual-entry screen's answer.
     */
    private static final int REQUEST_INPUT = 2;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview needs a surface, so openCamera
     * starts it only when this is set.
     */
    private boolean hasSurface = false;
    /**
     * Torch state; closeCamera resets it and hides the icon, so after a resume the first tap turns
     * the torch on.
     */
    private boolean isLight = false;
    private ImageView mIvLight;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_title);
        mIvLight = (ImageView) findViewById(R.id.iv_light);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.layout_light).setOnClickListener(this);
        findViewById(R.id.layout_input).setOnClickListener(this);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Without this registration hasSurface would stay false and the preview would never start.
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so the camera is not held while this screen is in the
        // background.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy; either way the catch leaves camera null, which the other methods
            // check.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (hasSurface) {
                startPreview();
            }
        } catch (Exception e) {
            camera = null;
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        try {
            // A failure here only shows a toast: the camera stays open but no frames arrive.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isLight = false;
        mIvLight.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // camera is null when opening failed, in which case no preview starts here.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; stopping the preview is left to closeCamera.
        hasSurface = false;
    }

    /**
     * 预览的每一帧：识别其中的二维码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole preview is used with no crop: width × height luminance bytes at the start of
        // the buffer, where the default NV21 format keeps the Y plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when the frame holds no readable QR code,
            // the usual case for most frames.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The first decoded text ends the scan; onScanned clears the preview callback, so no
            // second result is sent.
            onScanned(result.getText());
        } catch (ReaderException e) {
            // 本帧没有二维码
        } finally {
            // Runs after every attempt, successful or not, so one frame's state does not carry
            // into the next.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        closeCamera();
        Intent intent = new Intent();
        // The decoded text is returned as is; nothing checks that it is a bike number.
        intent.putExtra("bikeNo", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.layout_light:
                // Ignored while no camera is open; otherwise it flips isLight, sets
                // FLASH_MODE_TORCH or FLASH_MODE_OFF, and shows the icon only while the torch is
                // on.
                if (camera != null) {
                    isLight = !isLight;
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(isLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    mIvLight.setVisibility(isLight ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.layout_input:
                startActivityForResult(new Intent(this, InputNoActivity_.class), REQUEST_INPUT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed entry is passed on with the same Intent, so its extras reach the caller
        // unchanged; a cancelled entry leaves the scanner open.
        if (requestCode == REQUEST_INPUT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
