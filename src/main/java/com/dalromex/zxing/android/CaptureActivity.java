/*
 * The camera is opened on resume and released on pause, and the preview starts once the surface
 * exists. Each preview frame then goes to onPreviewFrame, which reads only its luminance. The
 * first frame that decodes sets the result and finishes the screen, and the cancel button finishes
 * it with RESULT_CANCELED.
 */
package com.dalromex.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalromex.phone.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描二维码:打开相机,逐帧解码预览画面,解出文字后以 KEY_RESULT 返回;取消时不返回结果。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open opens the first back-facing camera. surfaceCreated uses this field, so it
		// relies on onResume having run first.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before stopping, so no frame reaches onPreviewFrame
			// after the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// If this fails, the trace is printed and the screen shows no preview and gets no
			// frames.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	/** 预览帧(NV21,前面是亮度)解码成功即返回 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole frame is scanned: the luminance source spans the full preview size from 0,0
		// and is not mirrored.
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			setResult(RESULT_OK, new Intent().putExtra("KEY_RESULT", result.getText()));
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: wait for the next one
		}
	}
}
