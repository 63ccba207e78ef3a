/*
 * Opens the camera once the preview surface exists and releases it when the surface goes away, so
 * _camera is non-null only between those two callbacks. A click asks the open camera for a
 * picture. onPictureTaken then writes the JPEG bytes to a file and hands the photo record back to
 * the caller before finishing.
 */
package com.zenvilio.followme.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FHPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Camera screen started for a result: the preview runs on the surface, the button takes a picture,
 * and the JPEG is saved in the "followme" folder on external storage. The screen returns result
 * code 1 with the serializable "photo" extra, an FHPhoto whose id and fileName name that file.
 */
public class QCCamera extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
	private SurfaceView _surfaceView;
	private Button _buttonTake;
	private Camera _camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qccamera);
		_surfaceView = (SurfaceView) findViewById(R.id.qccamera_view);
		_surfaceView.getHolder().addCallback(this);
		_buttonTake = (Button) findViewById(R.id.qccamera_take);
		_buttonTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonTake_OnClick();
			}
		});
	}

	private void ButtonTake_OnClick() {
		// There is no camera if the surface is not yet created or opening failed; the click is
		// then ignored.
		if (_camera != null) {
			_camera.takePicture(null, null, this);
		}
	}

	// 打开摄像头并开始预览
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			_camera = Camera.open();
			_camera.setPreviewDisplay(holder);
			_camera.setPreviewCallback(new QCPreviewCallback());
			_camera.startPreview();
		} catch (Exception e) {
			Log.d("FOLLOWME", "QCCamera->" + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_camera != null) {
			// The preview callback is cleared before release so that no frame reaches it
			// afterwards, and _camera is set to null so later clicks do nothing.
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	// 照片保存到followme目录，返回照片信息
	public void onPictureTaken(byte[] data, Camera camera) {
		FHPhoto photo = new FHPhoto();
		// The id is a random UUID and the file name is that id plus ".jpg", so each picture gets
		// its own file name.
		photo.setId(UUID.randomUUID().toString());
		photo.setFileName(photo.getId() + ".jpg");
		photo.setTaketime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/followme");
			// mkdirs returns false when the folder already exists; its result is not needed,
			// because the write below fails if the folder is missing.
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, photo.getFileName()));
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			// On a save failure the screen stays open and no result is set.
			Toast.makeText(this, "照片保存失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo", photo);
		// Result code 1, not RESULT_OK, so callers must test for 1.
		setResult(1, intent);
		finish();
	}
}
