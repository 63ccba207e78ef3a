/*
 * Records a voice note from the microphone into one fixed file on external storage, lets the user
 * play, pause and stop it, and uploads it to a server. The start button builds a MediaRecorder,
 * and the stop button finishes the recording and prepares a MediaPlayer on the same file. The open
 * button toggles play and pause, and send reads the file into memory and hands it to a SendAudio
 * thread. That thread posts the bytes and parses the XML reply, then messages the handler, which
 * closes the progress dialog and shows the result. The isRecording, isPlayback and isPaused flags,
 * together with setClickable on the buttons, decide which action is available next. Playback and
 * upload need mPlayer, which only the stop button creates, so a recording must be stopped first.
 */
package com.zenvilio.followme.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AudioUploadFrm extends Activity implements View.OnClickListener {
	private Button audiostartButton = null;
	private Button audiostopButton = null;

	private Button audioopenButton = null;
	private Button audiosearchButton = null;
	private Button audiothingButton = null;
	private Button audiosendButton = null;
	private Button audiocancelButton = null;
	private EditText audiodescribeEditText = null;
	private EditText audiothingEditText = null;
	private ImageView audioImageView = null;

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private File soundFile = null;
	/**
	 * A value of 1 means a recording is in progress; it is set by start and cleared by stop or a
	 * failed start.
	 */
	private int isRecording;
	/**
	 * Set to 1 when playback starts and cleared only by the stop button, not by pause or
	 * completion, so a later stop press still takes the playback branch.
	 */
	private int isPlayback;

	/**
	 * True means the next open press starts playback; it begins true, so the first press plays.
	 */
	private boolean isPaused = true;
	/**
	 * Created and shown by upLoadAudio and dismissed by the handler once the upload thread reports
	 * back.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiouploadfrm);
		init();
	}

	private void init() {

		audiostartButton = (Button) findViewById(R.id.audiostart);
		audiostopButton = (Button) findViewById(R.id.audiostop);
		audioopenButton = (Button) findViewById(R.id.audioopen);
		audiosearchButton = (Button) findViewById(R.id.audiosearch);
		audiothingButton = (Button) findViewById(R.id.audiobuttonthing);
		audiosendButton = (Button) findViewById(R.id.audiosend);
		audiocancelButton = (Button) findViewById(R.id.audiocancel);
		audiodescribeEditText = (EditText) findViewById(R.id.audiodescribe);
		audiothingEditText = (EditText) findViewById(R.id.audiodeditthing);
		audioImageView = (ImageView) findViewById(R.id.audioimageView);
		audiostartButton.setOnClickListener(this);
		audiostopButton.setOnClickListener(this);
		audioopenButton.setOnClickListener(this);
		audiosearchButton.setOnClickListener(this);
		audiothingButton.setOnClickListener(this);
		audiosendButton.setOnClickListener(this);
		audiocancelButton.setOnClickListener(this);
		// Stop stays inert until a recording or playback has begun.
		audiostopButton.setClickable(false);
		isRecording = 0;
		isPlayback = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.audiostart:
			// Recording needs mounted external storage; without it a toast is shown and nothing
			// else changes.
			String state = android.os.Environment.getExternalStorageState();
			if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不存在，请插入SD卡！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				mRecorder = new MediaRecorder();
				audioImageView.setImageResource(R.drawable.audio1);
				// soundFile names the FollowmeSound directory, not the audio file; the stop, open
				// and send actions check that it exists.
				soundFile = new File(Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/FollowmeSound");
				if (!soundFile.exists()) {
					soundFile.mkdirs();
				}
				mRecorder
						.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// The path is fixed, so each new recording overwrites the previous sound.amr.
				mRecorder.setOutputFile(Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/FollowmeSound/sound.amr");
				isRecording = 1;
				isPlayback = 0;
				// While recording, stop is the only clickable button.
				audiostartButton.setClickable(false);
				audioopenButton.setClickable(false);
				audiosearchButton.setClickable(false);
				audiothingButton.setClickable(false);
				audiosendButton.setClickable(false);
				audiocancelButton.setClickable(false);
				audiostopButton.setClickable(true);
				// MediaRecorder requires source, format, encoder and output file to be set before
				// prepare, and prepare before start.
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				// 录音未能开始（如麦克风被占用）：释放录音机，回到未录音状态，停止键不再对它调用stop
				if (mRecorder != null)
					mRecorder.release();
				mRecorder = null;
				isRecording = 0;
				audioImageView.setImageResource(R.drawable.audio3);
				audiostartButton.setClickable(true);
				audiocancelButton.setClickable(true);
			}
			break;
		case R.id.audioopen:

			// A player exists only after a recording has been stopped, so before that this shows
			// the "no audio file" alert.
			if (soundFile != null && soundFile.exists() && mPlayer != null) {
				if (isPaused) {
					mPlayer.start();
					audioopenButton.setBackgroundResource(R.drawable.audioclose);
					audioImageView.setImageResource(R.drawable.audio1);
					isPaused = false;
					audiostartButton.setClickable(false);
					audiostopButton.setClickable(true);
					audiosearchButton.setClickable(false);
					audiothingButton.setClickable(false);
					audiosendButton.setClickable(false);
					audiocancelButton.setClickable(false);
					isPlayback = 1;
				} else if (!isPaused) {
					mPlayer.pause();
					audioopenButton.setBackgroundResource(R.drawable.audioopen);
					audioImageView.setImageResource(R.drawable.audio3);
					isPaused = true;
					// After a pause, start is re-enabled and stop stays clickable from the play
					// branch, while the other buttons stay disabled.
					audiostartButton.setClickable(true);
					audiosearchButton.setClickable(false);
					audiothingButton.setClickable(false);
					audiosendButton.setClickable(false);
					audiocancelButton.setClickable(false);
				}

				// The listener is re-registered on every press; when playback ends it re-enables
				// all buttons and resets isPaused so that the next press plays again.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						audioopenButton.setBackgroundResource(R.drawable.audioopen);
						audioImageView.setImageResource(R.drawable.audio3);
						audiostartButton.setClickable(true);
						audiostopButton.setClickable(true);
						audiosearchButton.setClickable(true);
						audiothingButton.setClickable(true);
						audiosendButton.setClickable(true);
						audiocancelButton.setClickable(true);
						isPaused=true;
					}
				});
			} else
				AlertView("无对应的音频文件！");

			break;
		case R.id.audiostop:
			// This is the recording branch: the recorder is stopped, released and nulled so that
			// onDestroy will not release it a second time.
			if (soundFile.exists() && isRecording == 1 && isPlayback == 0) {
				audioImageView.setImageResource(R.drawable.audio3);
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;

				isRecording = 0;
				audiostartButton.setClickable(true);
				audioopenButton.setClickable(true);
				audiosearchButton.setClickable(true);
				audiothingButton.setClickable(true);
				audiosendButton.setClickable(true);
				audiocancelButton.setClickable(true);
				// The new player is prepared on the finished file, and its errors are only logged,
				// so mPlayer stays non-null even if prepare failed.
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(Environment
							.getExternalStorageDirectory().getCanonicalFile()
							+ "/FollowmeSound/sound.amr");
					mPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (isPlayback == 1) {
				// The stop case shows the audio2 image, while pause and completion show audio3.
				audioImageView.setImageResource(R.drawable.audio2);
				audioopenButton.setBackgroundResource(R.drawable.audioopen);
				mPlayer.stop();
				mPlayer.release();
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(Environment
							.getExternalStorageDirectory().getCanonicalFile()
							+ "/FollowmeSound/sound.amr");
					mPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				audiostartButton.setClickable(true);
				audiostopButton.setClickable(true);
				audioopenButton.setClickable(true);
				audiosearchButton.setClickable(true);
				audiothingButton.setClickable(true);
				audiosendButton.setClickable(true);
				audiocancelButton.setClickable(true);
				isPaused = true;
				isPlayback = 0;
			}
			break;
		case R.id.audiosearch:
			File file;
			try {
				file = new File(Environment
						.getExternalStorageDirectory().getCanonicalFile() + "/FollowmeSound/sound.amr");
				file.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.audiosend:
			upLoadAudio();
			break;
		case R.id.audiocancel:
			this.finish();
			break;
		}

	}

	private void upLoadAudio() {
		try {
			File file = new File(Environment
					.getExternalStorageDirectory().getCanonicalFile() + "/FollowmeSound/sound.amr");
			// The limit is 1024 * 1024 = 1,048,576 bytes; for example, a 1,048,577-byte file gets
			// the alert and nothing is sent.
			if (file.length() > 1024 * 1024)
				AlertView("您录制的音频内容超过1M无法发送!");
			else if ((soundFile != null && soundFile.exists())
					&& (mPlayer != null)) {
				// The whole file is read into one array sized from its length, and the 1 MiB cap
				// keeps the int cast in range.
				FileInputStream fis = new FileInputStream(file);

				byte[] data = new byte[(int) file.length()];
				fis.read(data);
				fis.close();
				// The device identifiers and the current integer coordinates come from the
				// FDocument singleton and travel as request headers.
				String imei = FDocument.Instance().getRunParam().getIMEI();
				String imsi = FDocument.Instance().getRunParam().getIMSI();
				String photoUrl = FDocument.Instance().getUserSet().getPhotoUrl();
				SendAudio send = new SendAudio(photoUrl, data, handler);
				send.SetParameter(imsi, imei, FDocument.Instance().getCurrentPos().getLongitude(), FDocument.Instance().getCurrentPos().getLatitude());
				// The thread is started before the dialog is created; its reply reaches the user
				// only through the handler.
				send.start();

				pd = new ProgressDialog(AudioUploadFrm.this);
				pd.setTitle("外勤助手");
				pd.setMessage("正在发送音频...");
				pd.show();
			}else{
				AlertView("音频文件为空！");
			}
		} catch (IOException e) {
			// An IOException here is only logged; no dialog or alert is shown.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only if the sound directory exists, releasing any live recorder and
		// stopping and releasing any player.
		if (soundFile != null && soundFile.exists()) {
			// 录音中退出时释放录音机，放开麦克风
			if (mRecorder != null)
				mRecorder.release();
			mRecorder = null;
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
			}
			mPlayer = null;
			isRecording = 0;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 捕获返回键
		{
			// The activity is finished, and the key is still passed on to the default handling.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 显示对话信息
	private void AlertView(String string) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AudioUploadFrm.this);
		builder.setMessage(string);
		builder.setTitle("外勤助手");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.create();
		builder.show();
	}
	
	/**
	 * The handler is created with the activity on the main thread, so the dialog and alert are
	 * handled there; every message is treated the same whatever its what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			pd.dismiss();
			AlertView((String) msg.obj);
		}
	};

	/**
	 * Each instance performs one upload: it is built on the UI thread, SetParameter is called on
	 * it, and run then executes on its own thread.
	 */
	private class SendAudio extends Thread implements Runnable {
		private Handler _handler;

		private String _url;

		private byte[] _data;

		private String _imei;

		private String _imsi;

		private int _longitude;

		private int _latitude;

		/**
		 * A 14-digit local time string running from year to seconds, captured when SetParameter
		 * runs rather than when the upload starts.
		 */
		private String _takeTime;

		// 描述在创建线程时（界面线程）读出，发送线程不读界面
		private String _scontent = audiodescribeEditText.getText().toString();

		public SendAudio(String url, byte[] data, Handler handler) {
			_url = url;
			_data = data;
			_handler = handler;
		}

		/**
		 * Post reads the values set here, so this must be called before start.
		 */
		public void SetParameter(String imsi, String imei, int longitude,
				int latitude) {
			_imsi = imsi;
			_imei = imei;
			_longitude = longitude;
			_latitude = latitude;

			// 获得当前时间
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			_takeTime = formatter.format(new Date());
		}

		@Override
		public void run() {
			// Post returns an empty string on any failure, and analyzeXMLMsgHeader turns that into
			// the network-failure text.
			String resultStr = Post();
			Log.d("FOLLOWME", resultStr);

			String mess = analyzeXMLMsgHeader(resultStr);

			// 生成Message对象
			Message msg = new Message();
			// The handler does not check what; it always shows obj as the result text.
			msg.what = 1;
			msg.obj = mess;
			_handler.sendMessage(msg);

		}

		/**
		 * 使用httpclient方式上传
		 */
		private String Post() {
			// The empty string marks failure: a status other than 200 or any thrown exception
			// leaves it unchanged.
			String respString = "";
			// Both the connect timeout and the read timeout are 60,000 ms.
			int timeOutConnection = 60 * 1000;
			int timeOutSocket = 60 * 1000;
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeOutConnection);
			HttpConnectionParams.setSoTimeout(params, timeOutSocket);
			HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			ByteArrayEntity reqEntity = new ByteArrayEntity(_data);
			HttpPost post = new HttpPost(_url);
			// 增加头部信息
			post.addHeader("Msgid", "wqdataupload");
			post.addHeader("Subid", "DP");
			post.addHeader("Imsi", _imsi);
			post.addHeader("Imei", _imei);
			post.addHeader("Lng", _longitude + "");
			post.addHeader("Lat", _latitude + "");
			post.addHeader("taketime", _takeTime);
			post.addHeader("msgbodytype", "Audio");
			post.addHeader("scontent", _scontent);
			post.addHeader("Flag1", "");
			post.addHeader("Flag2", "");

			post.setEntity(reqEntity);
			try {
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					respString = EntityUtils.toString(response.getEntity(),
							"UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return respString;
		}

		private String analyzeXMLMsgHeader(String xmlString) {
			String mess = "";

			// An empty reply is taken to mean the network request failed.
			if (xmlString.equals("")) {
				mess = "发送失败,网络故障";
			} else {
				try {
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder = domfac.newDocumentBuilder();

					StringReader sr = new StringReader(xmlString);

					InputSource is = new InputSource(sr);
					Document doc = dombuilder.parse(is);

					// 取RESULT节点的值
					Node node = doc.getDocumentElement()
							.getElementsByTagName("RESULT").item(0);
					mess = node.getFirstChild().getNodeValue();

				} catch (ParserConfigurationException e) {
					// Parser exception messages are passed straight through as the text the user
					// sees.
					mess = e.getMessage();
				} catch (SAXException e) {
					mess = e.getMessage();
				} catch (IOException e) {
					mess = e.getMessage();
				} catch (NullPointerException e) {
					// 应答没有RESULT元素或RESULT为空
					mess = "发送失败,应答无效";
				}
			}

			return mess;
		}
	}
}
