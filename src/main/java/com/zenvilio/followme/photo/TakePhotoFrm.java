/*
 * A full-screen landscape camera screen. The camera opens when the preview surface is created and
 * takes the photo settings read from FDocument. The OK button or the hardware camera key either
 * autofocuses and then shoots, or shoots directly. The JPEG callback stores the picture and its
 * time in FDocument, releases the camera and swaps the preview for the still image with retake and
 * upload buttons. Retake reopens the camera through startCamera, and upload hands over to
 * SLSendPhoto. The isPreviewRunning and isAutoFocus flags decide whether taking or focusing a
 * picture goes ahead.
 */
package com.zenvilio.followme.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Takes a photo and keeps it in FDocument (with its time) for SLSendPhoto, which the upload
 * button starts.
 */
public class TakePhotoFrm extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button _buttonOk;
	private Button _buttonReset;
	private Button _buttonSend;
	private Button _buttonBack;
	private ImageView _imgPicture;
	/**
	 * Non-null only while a captured picture is on show; upLoadPhoto refuses to continue without
	 * it.
	 */
	private Bitmap _bmp;

	private Camera camera;

	/**
	 * True between startPreview and the stop that follows. It gates focusing and shooting, and
	 * tells startCamera whether the camera must be reopened.
	 */
	private boolean isPreviewRunning = false;
	private boolean isAutoFocus = false;// 是否正在对焦
	/**
	 * True when the photo parameter's autofocus value is 0, and then shooting waits for a focus to
	 * succeed.
	 */
	private boolean isSuportAutoFocus = false;

	private static final String APPNAME = "FOLLOWME";

	/**
	 * Copied from FDocument in InitializeComponent and applied to the camera in setCameraParam.
	 */
	private int photoWidth;
	private int photoHeight;
	private String photoEffect;
	private String photoScene;
	private String photoFlash;
	private String photoWhite;

	/**
	 * An empty raw callback; all handling of the picture happens in the JPEG callback.
	 */
	Camera.PictureCallback mPictureCallbackRaw = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera c) {
		}
	};
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		// 快门回调，不做处理
		public void onShutter() {
		}
	};
	/**
	 * Runs once per capture. Any exception inside it is only logged, and in that case the buttons
	 * may already have been switched.
	 */
	Camera.PictureCallback mPictureCallbackJpeg = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				_buttonReset.setVisibility(View.VISIBLE);
				_buttonSend.setVisibility(View.VISIBLE);
				_buttonOk.setVisibility(View.GONE);
				_imgPicture.setVisibility(View.VISIBLE);
				// The decoded Bitmap is both kept here and handed to FDocument, so the upload
				// screen sees the same object.
				_bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 照片及拍摄时间交给发送界面
				FDocument.Instance().setBitmap(_bmp);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				// A 14-digit local time string, from year down to seconds.
				FDocument.Instance().setTakepicTime(formatter.format(new Date()));

				// The camera is released right after capture and isPreviewRunning is cleared, so a
				// retake has to open it again.
				camera.stopPreview();
				camera.release();
				isPreviewRunning = false;
				_imgPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				_imgPicture.setImageBitmap(_bmp);
			} catch (Exception e) {
				Log.d(APPNAME, e.getLocalizedMessage());
			}
		}
	};
	// 对焦操作的回调函数
	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Cleared on every callback, successful or not, so the next press can start a new
			// focus. A failed focus simply takes no picture.
			isAutoFocus = false;
			if (success) {
				takePicture();// 成功对焦则拍摄照片
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup shows up as a toast instead of ending the activity.
		try {
			super.onCreate(savedInstanceState);
			// 去掉Activity上面的标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 隐藏通知栏
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 横向
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// requestWindowFeature must be called before setContentView, which is why the window
			// changes come first.
			setContentView(R.layout.takephotofrm);

			InitializeComponent();
		} catch (Exception ex) {
			Toast.makeText(TakePhotoFrm.this, ex.getLocalizedMessage(),
					Toast.LENGTH_LONG).show();
			Log.d(APPNAME, ex.getLocalizedMessage());
		}
	}

	// 控件相关初始化
	private void InitializeComponent() {
		// 拍摄参数
		photoWidth = FDocument.Instance().getPhotoParam().getPhotoWidth();
		photoHeight = FDocument.Instance().getPhotoParam().getPhotoHeight();
		photoEffect = FDocument.Instance().getPhotoParam().getPhotoEffect();
		photoScene = FDocument.Instance().getPhotoParam().getPhotoScene();
		photoFlash = FDocument.Instance().getPhotoParam().getPhotoFlash();
		photoWhite = FDocument.Instance().getPhotoParam().getPhotoWhite();
		// 自动对焦
		if (FDocument.Instance().getPhotoParam().getPhotoAutoFocus() == 0) {
			this.isSuportAutoFocus = true;
		} else {
			this.isSuportAutoFocus = false;
		}

		surfaceView = (SurfaceView) this.findViewById(R.id.takephotoview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		_buttonOk = (Button) this.findViewById(R.id.takephoto_ok);
		_buttonReset = (Button) this.findViewById(R.id.takephoto_reset);
		_buttonSend = (Button) this.findViewById(R.id.takephoto_upload);
		_buttonBack = (Button) this.findViewById(R.id.takephoto_back);
		_imgPicture = (ImageView) this.findViewById(R.id.takephoto_imageview);

		_buttonOk.setOnClickListener(this);
		_buttonBack.setOnClickListener(this);
		_buttonReset.setOnClickListener(this);
		_buttonSend.setOnClickListener(this);
		_buttonReset.setVisibility(View.GONE);
		_buttonSend.setVisibility(View.GONE);
		_imgPicture.setVisibility(View.GONE);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// 打开照相机，默认启动后置摄像头
		try {
			camera = Camera.open();
			// Parameters are applied before the preview starts, because setCameraParam changes the
			// preview size.
			setCameraParam();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			isPreviewRunning = true;
		} catch (Exception e) {
			Log.d(APPNAME, e.getLocalizedMessage());
		}
	}

	// 开始启动摄像头
	private void startCamera() {
		// The camera is opened again only when no preview is running, as after a capture released
		// it.
		if (isPreviewRunning == false) {
			camera = Camera.open();
		}
		if (camera != null && isPreviewRunning == false) {
			try {
				setCameraParam();
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
				isPreviewRunning = true;
			} catch (IOException e) {
				Log.d(APPNAME, e.getLocalizedMessage());
			}
		}
	}

	// 设置摄像机参数
	private void setCameraParam() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			/* 预览尺寸：相机不支持时不设，否则setParameters失败，下面的参数全部丢失 */
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			// The preview is 4:3 at the display's width: an 800-pixel-wide display asks for
			// 800×600.
			if (previewSizes != null && previewSizes.contains(camera.new Size(display.getWidth(), (display.getWidth() * 3) / 4))) {
				parameters.setPreviewSize(display.getWidth(), (display.getWidth() * 3) / 4);
			}
			parameters.setPreviewFrameRate(5);
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.set("jpeg-quality", 100);
			// The picture size is set without a support check, unlike the modes below.
			parameters.setPictureSize(photoWidth, photoHeight);

			/* 闪光灯 */
			List<String> flashModes = parameters.getSupportedFlashModes();
			// Each mode is applied only when the device lists the configured value; otherwise the
			// camera keeps its own default.
			if (flashModes != null && flashModes.contains(photoFlash)) {
				parameters.setFlashMode(photoFlash);
			}
			/* 拍摄场景 */
			List<String> scenes = parameters.getSupportedSceneModes();
			if (scenes != null && scenes.contains(photoScene)) {
				parameters.setSceneMode(photoScene);
			}
			/* 白平衡 */
			List<String> whites = parameters.getSupportedWhiteBalance();
			if (whites != null && whites.contains(photoWhite)) {
				parameters.setWhiteBalance(photoWhite);
			}
			/* 色彩特征 */
			List<String> effects = parameters.getSupportedColorEffects();
			if (effects != null && effects.contains(photoEffect)) {
				parameters.setColorEffect(photoEffect);
			}
			// One setParameters call applies everything, and a failure here is only logged.
			camera.setParameters(parameters);
		} catch (Exception ex) {
			Log.d(APPNAME, "setCameraParam->" + ex.getLocalizedMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// stopPreview is called only when a preview is running; release happens either way.
			if (isPreviewRunning) {
				camera.stopPreview();
				isPreviewRunning = false;
			}
			camera.release();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void onClick(View v) {
		// Buttons are told apart by identity, comparing v with the fields set in
		// InitializeComponent.
		if (v == _buttonOk) {
			if (isSuportAutoFocus) {
				// 是否支持自动对焦，是则对焦后拍照
				cameraAutoFocus();
			} else {
				// 否则直接拍照
				takePicture();
			}
		} else if (v == _buttonReset) {
			againTake();
		} else if (v == _buttonSend) {
			upLoadPhoto();
		} else if (v == _buttonBack) {
			ButtonBack_OnClick();
		}
	}

	private void ButtonBack_OnClick() {
		finish();
	}

	// 自动对焦相关函数
	private void cameraAutoFocus() {
		if (isAutoFocus == false) {
			try {
				// 只有真正开始对焦时才置位，对焦回调会清除它
				if (camera != null && isPreviewRunning) {
					isAutoFocus = true;
					camera.autoFocus(mAutoFocusCallback);
				}
			} catch (Exception e) {
				// Reset on failure so later presses are not blocked by a focus that never started.
				isAutoFocus = false;
				Log.d(APPNAME, e.getLocalizedMessage());
			}
		}
	}

	// 拍照
	private void takePicture() {
		try {
			// Ignored unless a live preview exists, for example while the captured still is on
			// show.
			if (camera != null && isPreviewRunning) {
				camera.takePicture(mShutterCallback, mPictureCallbackRaw,
						mPictureCallbackJpeg);
			}
		} catch (Exception e) {
			Log.d(APPNAME, e.getLocalizedMessage());
		}
	}

	// 重新拍摄
	private void againTake() {
		try {
			// 清空原来的图片数据，开始重新启动照相机
			_bmp = null;
			// Reopens the camera and restarts the preview before the still image is hidden.
			startCamera();

			_imgPicture.setVisibility(View.GONE);
			_buttonOk.setVisibility(View.VISIBLE);
			_buttonReset.setVisibility(View.GONE);
			_buttonSend.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.d(APPNAME, e.getLocalizedMessage());
		}
	}

	// 上传照片：转到发送界面
	private void upLoadPhoto() {
		if (_bmp == null) {
			showAlertBox("没有照片数据!");
		} else {
			Intent intent = new Intent(TakePhotoFrm.this, SLSendPhoto.class);
			startActivity(intent);
			// This screen finishes, so going back from SLSendPhoto skips it; the photo reaches
			// SLSendPhoto through FDocument.
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key follows the same focus-or-shoot choice as the OK button.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			if (isSuportAutoFocus) {
				// 是否支持自动对焦，是则对焦后拍照
				cameraAutoFocus();
			} else {
				// 否则直接拍照
				takePicture();
			}
		}
		return false;// 返回false，按键继续交由系统处理
	}

	private void showAlertBox(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TakePhotoFrm.this);
		builder.setMessage(result);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
}
