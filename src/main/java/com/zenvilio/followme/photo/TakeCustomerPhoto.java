/*
 * Shows a full-screen landscape camera preview, captures one JPEG of a customer and uploads it
 * with device, position and customer data. onCreate reads the stored photo settings and the intent
 * extras, and surfaceCreated opens the camera and applies them. The OK button or the camera key
 * captures, with autofocus first when enabled. The JPEG callback keeps the decoded image in _bmp
 * and releases the camera. Send starts a SendPhoto thread whose reply comes back through handler
 * to a closing dialog. isPreviewRunning is shared by every camera method and decides whether the
 * camera may shoot or must be reopened.
 */
package com.zenvilio.followme.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves as the preview surface's callback and as the single click listener for all four buttons.
 */
public class TakeCustomerPhoto extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button _buttonOk;
	private Button _buttonReset;
	private Button _buttonSend;
	private Button _buttonBack;
	private ImageView _imgPicture;
	private Bitmap _bmp;

	private Camera camera;

	/**
	 * True only between startPreview and stopping or releasing the camera; takePicture and
	 * cameraAutoFocus require it, and startCamera opens a new camera only while it is false.
	 */
	private boolean isPreviewRunning = false;
	/**
	 * Blocks a second autoFocus request while one is pending; it is cleared by the focus callback
	 * or by a failed request.
	 */
	private boolean isAutoFocus = false;// 是否正在对焦
	/**
	 * Set from the stored photo parameter, where a value of 0 enables focus-before-capture.
	 */
	private boolean isSuportAutoFocus = false;

	// 客户id
	private String _customerId;
	// 拍摄时的经纬度
	private int _longitude;
	/**
	 * Read from intent extras with a default of 0 and sent unchanged as request headers.
	 */
	private int _latitude;

	// 头菜单相关名称/数据
	private static final String APPNAME = "FOLLOWME";
	/**
	 * Menu item ids that onOptionsItemSelected maps to picture sizes.
	 */
	private static final int MENU_SmallPhoto = 2;
	private static final int MENU_MiddlePhoto = 3;
	private static final int MENU_LargePhoto = 4;

	/**
	 * Initialised from the stored photo parameters and overwritten by the size menu; a new value
	 * takes effect only when setCameraParam next runs.
	 */
	private int photoWidth;
	private int photoHeight;
	private String photoEffect;
	private String photoScene;
	private String photoFlash;
	private String photoWhite;

	/**
	 * Left empty so that only the JPEG callback does any work after a capture.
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
	 * Runs once per capture: only Reset and Send stay visible, and the camera is released with
	 * isPreviewRunning cleared, so a later startCamera opens a fresh camera.
	 */
	Camera.PictureCallback mPictureCallbackJpeg = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Log.d("HW", "Picture Callback JPEG0");
				_buttonReset.setVisibility(View.VISIBLE);
				_buttonSend.setVisibility(View.VISIBLE);
				_buttonOk.setVisibility(View.GONE);
				_imgPicture.setVisibility(View.VISIBLE);
				// decodeByteArray returns null rather than throwing on bad data; in that case Send
				// later reports missing photo data through upLoadPhoto's null check.
				_bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				Thread.sleep(1000);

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
		// The flag is cleared before checking success; a failed focus takes no picture, so the
		// user must press again.
		public void onAutoFocus(boolean success, Camera camera) {
			isAutoFocus = false;
			if (success) {
				takePicture();// 成功对焦则拍摄照片
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws and the catch
		// below shows the error.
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
			setContentView(R.layout.takecustomerphoto);

			// Must follow setContentView because it looks up views from the inflated layout.
			InitializeComponent();
			Log.d(APPNAME, "Initialize over");

		} catch (Exception ex) {
			// Any setup failure is shown as a toast and logged; the activity stays open.
			Toast.makeText(TakeCustomerPhoto.this, ex.getLocalizedMessage(),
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

		Intent intent = this.getIntent();
		_longitude = intent.getIntExtra("longitude", 0);
		_latitude = intent.getIntExtra("latitude", 0);
		_customerId = intent.getStringExtra("custid");

		surfaceView = (SurfaceView) this.findViewById(R.id.takecustomerphoto_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFixedSize(176, 164);
		Log.d("FOLLOWME", "调试->客户拍照");
		_buttonOk = (Button) this.findViewById(R.id.takecustomerphoto_ok);
		_buttonReset = (Button) this.findViewById(R.id.takecustomerphoto_reset);
		_buttonSend = (Button) this.findViewById(R.id.takecustomerphoto_upload);
		_buttonBack = (Button) this.findViewById(R.id.takecustomerphoto_back);
		_imgPicture = (ImageView) this.findViewById(R.id.takecustomerphoto_imageview);

		_buttonOk.setOnClickListener(this);
		_buttonBack.setOnClickListener(this);
		_buttonReset.setOnClickListener(this);
		_buttonSend.setOnClickListener(this);
		_buttonReset.setVisibility(View.GONE);
		_buttonSend.setVisibility(View.GONE);
		_imgPicture.setVisibility(View.GONE);
	}

	// 头菜单，用于调整照片大小
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All three items share group 0 and order 0, so their ids are what tell them apart.
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SmallPhoto, 0, "小");
		menu.add(0, MENU_MiddlePhoto, 0, "中");
		menu.add(0, MENU_LargePhoto, 0, "大");
		return true;
	}

	/* 菜单项被选择事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem Item) {
		// An unrecognised id leaves the size unchanged but still restarts the camera below.
		switch (Item.getItemId()) {
		case MENU_SmallPhoto:
			photoWidth = 256;
			photoHeight = 192;
			break;
		case MENU_MiddlePhoto:
			photoWidth = 512;
			photoHeight = 384;
			break;
		case MENU_LargePhoto:
			photoWidth = 1024;
			photoHeight = 768;
			break;
		}
		// Stops and releases the camera, nulls it and clears the flag, so that startCamera opens a
		// new one and setCameraParam applies the new picture size. An exception here skips the
		// restart.
		try {
			camera.stopPreview();
			camera.release();
			camera = null;
			isPreviewRunning = false;
			startCamera();
		} catch (Exception e) {
			Log.d(APPNAME, e.getLocalizedMessage());
		}
		return true;
	}

	/**
	 * Parameters are applied before the preview display is attached and started; failures are only
	 * logged, leaving isPreviewRunning false.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// 首次打开程序调用函数，
		// 打开照相机，默认启动后置摄像头
		Log.d(APPNAME, "surfaceCreated");
		try {
			camera = Camera.open();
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
		Log.d(APPNAME, "startCamera");
		// Decides from the preview flag alone, so it is only correct once the previous camera has
		// been released.
		if (isPreviewRunning == false) {
			camera = Camera.open();
		}
		// Camera.open can return null when the device has no suitable camera, and then nothing is
		// started.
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
		// Every optional mode is set only if the camera lists it as supported, because all values
		// go out in one setParameters call.
		try {
			Camera.Parameters parameters = camera.getParameters();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			/* 预览尺寸：相机不支持时不设，否则setParameters失败，下面的参数全部丢失 */
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			// Worked example: a display 800 pixels wide asks for an 800 by 600 preview, used only
			// if that exact size is listed, since Camera.Size equality compares width and height.
			if (previewSizes != null && previewSizes.contains(camera.new Size(display.getWidth(), (display.getWidth() * 3) / 4))) {
				parameters.setPreviewSize(display.getWidth(), (display.getWidth() * 3) / 4);
			}
			Log.d(APPNAME, "w=" + display.getWidth() + "h=" + display.getHeight());
			parameters.setPreviewFrameRate(5);
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.set("jpeg-quality", 100);
			// Unlike the modes below, the picture size is set without a support check; after
			// choosing the middle menu item it is 512 by 384.
			parameters.setPictureSize(photoWidth, photoHeight);

			/* 闪光灯 */
			List<String> flashModes = camera.getParameters().getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(photoFlash)) {
				parameters.setFlashMode(photoFlash);
			}
			/* 拍摄场景 */
			List<String> scenes = camera.getParameters().getSupportedSceneModes();
			if (scenes != null && scenes.contains(photoScene)) {
				parameters.setSceneMode(photoScene);
			}
			/* 白平衡 */
			List<String> whites = camera.getParameters().getSupportedWhiteBalance();
			if (whites != null && whites.contains(photoWhite)) {
				parameters.setWhiteBalance(photoWhite);
			}
			/* 色彩特征 */
			List<String> effects = camera.getParameters().getSupportedColorEffects();
			if (effects != null && effects.contains(photoEffect)) {
				parameters.setColorEffect(photoEffect);
			}
			// If this call throws, the error is logged and the camera keeps its previous
			// parameters.
			camera.setParameters(parameters);
		} catch (Exception ex) {
			Log.d(APPNAME, "setCameraParam->" + ex.getLocalizedMessage());
		}
	}

	/**
	 * Stops the preview before releasing the camera; the camera is released even when no preview
	 * was running.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			if (isPreviewRunning) {
				camera.stopPreview();
				isPreviewRunning = false;
			}
			camera.release();
		}
	}

	/**
	 * No-op: the preview is not restarted or resized when the surface changes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/**
	 * Dispatches by view identity against the four stored buttons.
	 */
	public void onClick(View v) {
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
		// Ignores presses while a focus request is pending.
		if (isAutoFocus == false) {
			try {
				// 只有真正开始对焦时才置位，对焦回调会清除它
				if (camera != null && isPreviewRunning) {
					// Set before the request so repeated presses are ignored until the callback
					// fires.
					isAutoFocus = true;
					camera.autoFocus(mAutoFocusCallback);
				}
			} catch (Exception e) {
				// Reset so the next press can retry after a failed request.
				isAutoFocus = false;
				Log.d(APPNAME, e.getLocalizedMessage());
			}
		}
	}

	// 拍照
	private void takePicture() {
		try {
			// After a capture the flag is false, so further presses do nothing until Reset
			// restarts the camera.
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
			// Runs before the buttons are restored; if it throws, the catch skips the visibility
			// changes and the screen keeps showing the captured image.
			startCamera();

			_imgPicture.setVisibility(View.GONE);
			_buttonOk.setVisibility(View.VISIBLE);
			_buttonReset.setVisibility(View.GONE);
			_buttonSend.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.d(APPNAME, e.getLocalizedMessage());
		}
	}

	// 上传照片
	private void upLoadPhoto() {

		// _bmp is null before any capture, after Reset, or when decoding failed.
		if (_bmp == null) {
			showAlertBox("没有照片数据!");
		} else {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The decoded bitmap is re-encoded at quality 100, so the uploaded bytes are this
			// re-encoding rather than the camera's original JPEG.
			_bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			byte[] data = byteArrayOutputStream.toByteArray();

			String imei = FDocument.Instance().getRunParam().getIMEI();
			String imsi = FDocument.Instance().getRunParam().getIMSI();
			String photoUrl = FDocument.Instance().getUserSet().getPhotoUrl();
			
			// Falls back to a fixed default server when no photo URL is stored or it is empty.
			if(photoUrl == null || photoUrl.equals("")){
				photoUrl = "http://203.0.113.10:9876/";
			}
			
			Log.d(APPNAME, photoUrl);
			SendPhoto sendPhoto = new SendPhoto(photoUrl, data, this.handler);
			// Must be called before start because it fills the header fields; the take time it
			// stamps is when Send was pressed, not when the photo was shot.
			sendPhoto.SetParameter(imsi, imei, _longitude, _latitude,
					_customerId);
			sendPhoto.start();
			// The handler runs on this same main thread, so the reply cannot be handled before pd
			// is assigned and shown here.
			pd = new ProgressDialog(TakeCustomerPhoto.this);
			pd.setTitle("启程定位");
			pd.setMessage("正在发送照片...");
			pd.show();
		}
	}

	/**
	 * The hardware camera key behaves exactly like the OK button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	/**
	 * Worker thread: run posts the JPEG, reduces the reply to one message string and hands it to
	 * the activity's handler.
	 */
	private class SendPhoto extends Thread implements Runnable {

		private String _imsi;
		private String _imei;
		private int _longitude;
		private int _latitude;
		private String _takeTime;
		private byte[] _data;
		private String _url;
		private Handler _handler;
		private String _customerId;

		public SendPhoto(String url, byte[] data, Handler handler) {
			_url = url;
			_data = data;
			_handler = handler;
		}

		public void SetParameter(String imsi, String imei, int longitude,
				int latitude, String customerId) {
			_imsi = imsi;
			_imei = imei;
			_longitude = longitude;
			_latitude = latitude;
			this._customerId = customerId;
			// Produces a 14-digit local time string ordered from year down to seconds.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			_takeTime = formatter.format(new Date());
		}

		public void run() {
			// Post returns an empty string on any failure or non-200 status, which
			// analyzeXMLMsgHeader turns into a network-failure message.
			String resp = Post();
			Log.d(APPNAME, resp);
			String result = analyzeXMLMsgHeader(resp);
			Message msg = new Message();
			// The handler does not check this code; it uses only obj.
			msg.what = 1;
			msg.obj = result;
			_handler.sendMessage(msg);
		}

		private String Post() {
			String respString = "";
			// Both timeouts are 60000 ms, one minute each.
			int timeOutConnection = 1 * 60000;
			int timeOutSocket = 1 * 60000;
			// 连接服务
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeOutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeOutSocket);
				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);

				// The body is the raw JPEG bytes; all metadata travels in headers.
				ByteArrayEntity reqEntity = new ByteArrayEntity(_data);

				HttpPost httppost = new HttpPost(_url);
				httppost.addHeader("msgid", "qccustphoto");
				httppost.addHeader("imsi", _imsi);
				httppost.addHeader("imei", _imei);
				// String concatenation turns the int into its decimal text.
				httppost.addHeader("lng", "" + _longitude);
				httppost.addHeader("lat", "" + _latitude);
				httppost.addHeader("taketime", _takeTime);
				httppost.addHeader("custid", _customerId);

				httppost.setEntity(reqEntity);
				HttpResponse response = httpclient.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any other status leaves respString empty.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					respString = EntityUtils.toString(entity, HTTP.UTF_8);
				}
				Log.d(APPNAME, "发送结束");
			} catch (ClientProtocolException e) {
				Log.d(APPNAME, "ClientProtocolException->" + e.getMessage());
			} catch (IOException e) {
				Log.d(APPNAME, "IOException->" + e.getMessage());
			} catch (Exception e) {
				Log.d(APPNAME, "Exception->" + e.getMessage());
			}
			return respString;
		}

		/**
		 * 分析XML字符串的头部内容
		 * 
		 * @param xmlRetMsg 字符串内容
		 * @return RESULT节点的内容或错误信息
		 */
		private String analyzeXMLMsgHeader(String xmlRetMsg) {
			String result = "";
			if (xmlRetMsg.equals("")) {
				result = "发送失败,网络故障";
			} else {
				DocumentBuilderFactory factory;
				try {
					factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = factory
							.newDocumentBuilder();
					StringReader reader = new StringReader(xmlRetMsg);
					InputSource inputSource = new InputSource(reader);
					Document dom = documentBuilder.parse(inputSource);
					// 得到XML的根元素
					Element root = dom.getDocumentElement();
					// 获取RESULT元素的文本值
					NodeList resultList;
					// Takes the first RESULT element anywhere under the root, so a reply of
					// <R><RESULT>OK</RESULT></R> yields "OK".
					resultList = root.getElementsByTagName("RESULT");
					Node resultNode = resultList.item(0);
					// An absent RESULT makes item(0) null, and an empty one has no first child;
					// both throw NullPointerException and are caught below.
					Node textNode = resultNode.getFirstChild();
					result = textNode.getNodeValue();
				} catch (ParserConfigurationException e) {
					// Parser errors return the exception's message, which is then shown to the
					// user as the result.
					result = e.getMessage();
				} catch (SAXException e) {
					result = e.getMessage();
				} catch (IOException e) {
					result = e.getMessage();
				} catch (NullPointerException e) {
					// 应答没有RESULT元素或RESULT为空
					result = "发送失败,应答无效";
				}
			}
			return result;
		}

	}

	/**
	 * Created in upLoadPhoto and dismissed by handler when the upload thread replies.
	 */
	private ProgressDialog pd;

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may touch
	 * dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			// 显示提示文字，确定后关闭界面
			showAlertBoxExit((String) msg.obj);
		}

	};

	private void showAlertBox(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TakeCustomerPhoto.this);
		builder.setMessage(result);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		// The dialog built by create() is discarded; show() builds and shows its own.
		builder.create();
		builder.show();
	}

	private void showAlertBoxExit(String result) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TakeCustomerPhoto.this);
		builder.setMessage(result);
		builder.setTitle("启程定位");
		// Not cancelable, so only the OK button closes it, and that also finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ButtonBack_OnClick();
					}
				});
		builder.create();
		builder.show();
	}
}
