/*
 * Shows one task, passed in as intent extras, and collects photos for a reply to it. The camera
 * activity returns each photo, and the list lets the user highlight one row to view or delete.
 * Sending starts a QCTaskResp thread whose handler, on what 0, starts a photo chain: sendPic
 * uploads the photo at index photoCount, and photoHandler advances the index and calls sendPic
 * again until every photo is sent. The shared fields photo, photoCount and bitmap carry that chain
 * from one upload to the next.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvilio.followme.camera.QCCamera;
import com.zenvilio.followme.communicate.QCTaskResp;
import com.zenvilio.followme.communicate.QCUpdataPhoto;
import com.zenvilio.followme.communicate.QCWidget;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FHPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Handles the delete and view buttons through onClick. Row highlighting uses the separate
 * itemClickListener.
 */
public class FrmTaskInfo extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private TextView taskTitle;
	private TextView taskKind;
	private TextView taskFlag;
	private TextView taskMaketime;
	private TextView taskContent;
	private EditText respContent;
	private Button send;
	private Button takePhoto;
	private Button delPhoto;
	private Button lookPhoto;
	/**
	 * Task id; it goes with the reply and becomes the tranid of each uploaded photo.
	 */
	String id;
	String title;
	String kind;
	String flag;
	String maketime;
	String content;
	Bundle bundle;

	private ListView photoListView;
	/**
	 * Photos in the order they were taken, which is also the upload order.
	 */
	private List<FHPhoto> photos;
	/**
	 * The photo being uploaded; photoHandler marks it sent when its upload succeeds.
	 */
	private FHPhoto photo;
	/**
	 * The last highlighted row's photo; null until a row is clicked. Delete and view act only on
	 * it.
	 */
	private FHPhoto selectPhoto;

	/**
	 * Index of the next photo to upload, raised only on a successful upload. Example: with 3
	 * photos, after three successes it is 3, and sendPic reports completion.
	 */
	private int photoCount = 0;
	/**
	 * Decoded image of the current photo, written by readPic and compressed by sendPic.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtaskresp);
		Intent intent = getIntent();
		// Without an intent the task fields stay null and the text views show nothing.
		if (intent != null) {
			bundle = intent.getExtras();
			id = bundle.getString("id");
			title = bundle.getString("title");
			kind = bundle.getString("kind");
			flag = bundle.getString("flag");
			maketime = bundle.getString("maketime");
			content = bundle.getString("content");
		}
		// Must run after the extras are read, because it copies them into the views.
		init();
	}

	private void init() {
		this.taskTitle = (TextView) this.findViewById(R.id.taskrespTitle);
		this.taskKind = (TextView) this.findViewById(R.id.taskrespKind);
		this.taskFlag = (TextView) this.findViewById(R.id.taskrespFlag);
		this.taskMaketime = (TextView) this.findViewById(R.id.taskrespMaketime);
		this.taskContent = (TextView) this.findViewById(R.id.taskrespContent);
		this.respContent = (EditText) this.findViewById(R.id.respContent);

		this.taskTitle.setText(this.title);
		this.taskKind.setText(this.kind);
		this.taskFlag.setText(this.flag);
		this.taskMaketime.setText(this.maketime);
		this.taskContent.setText(this.content);

		send = (Button) this.findViewById(R.id.taskSendButton);
		takePhoto = (Button) this.findViewById(R.id.fhtaskaddtakephoto);
		this.takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrmTaskInfo.this.takePhoto();
			}
		});
		this.send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrmTaskInfo.this.sendTask();
			}
		});

		delPhoto = (Button) this.findViewById(R.id.fhtaskdeltakephoto);
		lookPhoto = (Button) this.findViewById(R.id.fhtasklooktakephoto);
		this.delPhoto.setOnClickListener(this);
		this.lookPhoto.setOnClickListener(this);

		this.photos = new ArrayList<FHPhoto>();
		this.photoListView = (ListView) this
				.findViewById(R.id.fhtaskaddphotolist);
		this.photoListView.setOnItemClickListener(itemClickListener);
	}

	protected void takePhoto() {
		Intent intent = new Intent(this, QCCamera.class);
		// Request code 1; onActivityResult checks only the result code and the returned data.
		this.startActivityForResult(intent, 1);
	}

	protected void sendTask() {
		// Only a completely empty reply is refused; text of spaces still goes through.
		if (this.respContent.getText().toString().length() == 0) {
			QCWidget.showDialog(this, "反馈内容不能为空！");
		} else {
			QCWidget.progressDialogStart(this, "正在反馈任务...");
			QCTaskResp task = new QCTaskResp(handler, id, respContent.getText()
					.toString());
			task.start();
		}
	}

	/**
	 * Receives the QCTaskResp result; on what 0 it starts the photo chain at the current
	 * photoCount.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			QCWidget.progressDialogStop();
			if (msg.what == 0) {
				sendPic();
			} else { // 发送失败
				String error = msg.getData().getString("error");
				QCWidget.showDialog(FrmTaskInfo.this, error);
			}
		}
	};
	/**
	 * Each success counts the photo and calls sendPic for the next one; any failure shows the
	 * error and ends the chain.
	 */
	private Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			QCWidget.progressDialogStop();
			if (msg.what == 0) {// 发送成功

				photoCount++;
				photo.setSendflag("1");
				sendPic();
			} else { // 发送失败
				String error = msg.getData().getString("error");
				QCWidget.showDialog(FrmTaskInfo.this, error);
			}
		}
	};

	/**
	 * Every upload's completion re-enters here through photoHandler, so the photos go one at a
	 * time, never in parallel.
	 */
	private void sendPic() {
		if (photoCount >= this.photos.size()) {
			QCWidget.showDialog2(this, "上发成功！");
			return;
		}
		photo = photos.get(photoCount);
		// If the file is missing, readPic leaves bitmap null and the chain stops at this photo.
		readPic();
		if (bitmap == null) {
			QCWidget.showDialog(this, "照片文件不存在！");
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Re-encodes the photo as JPEG at quality 60 before it is uploaded.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		byte[] data = bos.toByteArray();

		this.photo.setRemark("");
		this.photo.setTranid(this.id);
		this.photo.setTranflag("TASKRESP");
		// Marked unsent before the upload; photoHandler changes it to "1" on success.
		this.photo.setSendflag("0");

		QCWidget.progressDialogStart(this, "正在添加照片" + (photoCount + 1) + "...");

		// Adds the current GPS position and device ids from FDocument, with a new random UUID for
		// each upload, tagged "TASKRESP" with this task's id.
		QCUpdataPhoto updata = new QCUpdataPhoto(this.photoHandler, FDocument
				.Instance().getUserSet().getPosSvrUrl(), FDocument.Instance()
				.getRunParam().getIMSI(), FDocument.Instance().getRunParam()
				.getIMEI(), FDocument.Instance().getCurrentPos().getLongitude()
				+ "", FDocument.Instance().getCurrentPos().getLatitude() + "",
				"", data, UUID.randomUUID().toString(), "TASKRESP", this.id);
		updata.start();
	}

	/**
	 * Builds the path under "followme" on external storage; bitmap is left null when the file is
	 * absent.
	 */
	public void readPic() {
		String fileName = Environment.getExternalStorageDirectory()
				+ "/followme/" + this.photo.getFileName();
		File file = new File(fileName);
		bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(fileName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data adds no photo.
		if (data == null) {
			return;
		}
		if (resultCode == 1) {
			Bundle extras = data.getExtras();
			FHPhoto photo = (FHPhoto) extras.getSerializable("photo");
			// The returned photo is appended, so it is uploaded after the earlier ones.
			this.photos.add(photo);
			flushPhotoList();
		}
	}

	/**
	 * Rebuilds the list from photos, labelling each row by photo id.
	 */
	private void flushPhotoList() {
		// Rebuilt after every add or delete. The "photoname" key must match the key from
		// getSimpleData.
		SimpleAdapter listAdapter = new SimpleAdapter(this,
				this.getSimpleData(), R.layout.fhtaskphotoitem,
				new String[] { "photoname" },
				new int[] { R.id.fhtaskphotoname });
		this.photoListView.setAdapter(listAdapter);
	}

	/**
	 * One map per photo, in list order, so row positions match indexes in photos.
	 */
	private List<HashMap<String, Object>> getSimpleData() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < this.photos.size(); i++) {
			FHPhoto photo = this.photos.get(i);
			String id = photo.getId();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photoname", id);
			list.add(map);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showPic(position);

	}

	/**
	 * Loads the photo at the list position; a missing file gives a dialog with an empty image.
	 */
	private void showPic(int position) {
		Bitmap bm = null;
		FHPhoto photo = this.photos.get(position);
		String fileName = Environment.getExternalStorageDirectory()
				+ "/followme/" + photo.getFileName();
		File file = new File(fileName);
		bitmap = null;
		if (file.exists()) {
			bm = BitmapFactory.decodeFile(fileName);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ImageView img = new ImageView(this);
		img.setImageBitmap(bm);
		builder.setView(img);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * The ListView's tag holds the previously highlighted row, so only one row is cyan at a time.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			View preV = (View) parent.getTag();
			if (preV != null) {
				preV.setBackgroundDrawable(null);
			}
			parent.setTag(convertView);
			convertView.setBackgroundColor(Color.CYAN);
			selectPhoto = photos.get(position);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == delPhoto) {
			this.delPhoto();
		} else if (v == lookPhoto) {
			this.lookPhoto();
		}
	}

	private void delPhoto() {
		if (this.selectPhoto != null) {
			// Removes the selected photo, then rebuilds the list so positions match again.
			this.photos.remove(this.selectPhoto);
			this.flushPhotoList();
		}
	}

	/**
	 * Same display as showPic, but for the highlighted photo; does nothing if no row has been
	 * clicked.
	 */
	private void lookPhoto() {
		if (this.selectPhoto != null) {
			Bitmap bm = null;
			FHPhoto photo = this.selectPhoto;
			String fileName = Environment.getExternalStorageDirectory()
					+ "/followme/" + photo.getFileName();
			File file = new File(fileName);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(fileName);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ImageView img = new ImageView(this);
			img.setImageBitmap(bm);
			builder.setView(img);
			builder.setPositiveButton("确定", null);
			builder.show();
		}
	}
}
