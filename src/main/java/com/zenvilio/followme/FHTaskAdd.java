/*
 * Collects a task title and body plus a list of camera photos, then uploads the task and its
 * photos one after another. Photos come back from QCCamera through onActivityResult, are listed by
 * id, and can be selected, viewed or removed. Sending starts a QCTaskAdd worker whose reply
 * reaches handler; on success sendPic uploads one photo, and each reply on photoHandler advances
 * photoCount and calls sendPic again until the list runs out. uuid, photoCount, photo and bitmap
 * are shared by that chain, and sendTask resets uuid and photoCount before it starts.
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

import com.zenvilio.followme.camera.QCCamera;
import com.zenvilio.followme.communicate.QCTaskAdd;
import com.zenvilio.followme.communicate.QCUpdataPhoto;
import com.zenvilio.followme.communicate.QCWidget;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FHPhoto;
import com.zenvilio.followme.data.TBCheckPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FHTaskAdd  extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{	
private EditText taskTitle;
private EditText taskContent;
private Button send;
private Button takePhoto;
private Bitmap bitmap;
private ListView photoListView;
/**
 * The photo last tapped in the list, set by itemClickListener and read by the delete and view
 * buttons; it is null until a row is tapped.
 */
private FHPhoto selectPhoto;
private Button  delPhoto;
private Button  lookPhoto;
private List<FHPhoto> photos;
private TBCheckPosition position;
private List<TBCheckPosition> positions;
/**
 * Index of the next photo to upload; it rises only on a successful reply, so after a failure it
 * still points at the failed photo.
 */
private int photoCount=0;
/**
 * The photo being uploaded; readPic reads its file and photoHandler marks it sent.
 */
private FHPhoto photo;
/**
 * Id of the last task sent, passed to QCTaskAdd and as the last argument of every QCUpdataPhoto in
 * that send.
 */
private String uuid;

  @Override
protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);	  
	  this.setContentView(R.layout.fhtaskadd) ;
	  init();
}

private void init() {
	taskTitle=(EditText) this.findViewById(R.id.fhtasktitle);
	taskContent=(EditText) this.findViewById(R.id.fhtaskcontent);	
	send=(Button) this.findViewById(R.id.fhsendtask);
	takePhoto=(Button) this.findViewById(R.id.fhtaskaddtakephoto);
	takePhoto.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			takePhoto();
		}
	});
	send.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			sendTask();
		}
	});	
	delPhoto=(Button) this.findViewById(R.id.fhtaskdeltakephoto);
	lookPhoto=(Button) this.findViewById(R.id.fhtasklooktakephoto);	
	
	delPhoto.setOnClickListener(this);
	lookPhoto.setOnClickListener(this);
	position=new TBCheckPosition();		
	photos=new ArrayList<FHPhoto>();
	photoListView=(ListView)this.findViewById(R.id.fhtaskaddphotolist);
	photoListView.setOnItemClickListener(itemClickListener);
}

protected void takePhoto() {
	Intent intent=new Intent(this,QCCamera.class);
	 // Request code 1 is not checked on return; onActivityResult accepts any result whose
	 // resultCode is 1.
	 startActivityForResult(intent,1);
}

protected void sendTask() {	
  // Only the content is required; an empty title is sent as it is.
  if(taskContent.getText().toString().length()==0){
	QCWidget.showDialog(FHTaskAdd.this, "任务内容不能为空！");
	return;
   }
  // A fresh id is made on every send, so pressing send again creates a new task rather than
  // resending the old one; all its photos are then sent again, tied to the new task.
  uuid=UUID.randomUUID().toString();
  photoCount=0;
  QCWidget.progressDialogStart(FHTaskAdd.this, "正在添加任务...");
  QCTaskAdd add=new QCTaskAdd(handler,
		uuid, 
		taskContent.getText().toString(),
		taskTitle.getText().toString());
  add.start();
}

/**
 * Runs on the main thread with QCTaskAdd's reply: what 0 starts the photo chain, any other value
 * carries text under the "error" key.
 */
private Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
	   QCWidget.progressDialogStop();
	   if(msg.what==0){
		sendPic();
	   }
	   else{
		QCWidget.showDialog(FHTaskAdd.this, msg.getData().getString("error"));		  
	   }
	}
};

private void sendPic() {
	// Also reached at once when no photos were added, so a task without photos reports success
	// right after the task reply; with two photos sendPic runs with photoCount 0, 1, then 2, which
	// ends here.
	if(photoCount>=photos.size()){
	   QCWidget.showDialog(FHTaskAdd.this, "上发成功！");
	   return;
	}
	else{
	  photo=photos.get(photoCount);
      // readPic leaves the bitmap null when the photo's file is missing; the chain stops there.
      readPic();
      if(bitmap==null){
    	QCWidget.showDialog(FHTaskAdd.this, "照片文件不存在！");
    	return;
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The decoded bitmap is recompressed as JPEG at quality 60, so the bytes sent are not the
      // file's own bytes.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
      byte[] data=bos.toByteArray();          
      photo.setRemark("");
      photo.setTranid(uuid);
      photo.setTranflag("TASK");
      photo.setSendflag("0");
      //String remark, byte[] bs, String trcode,String tranflag,String tranid
      QCWidget.progressDialogStart(this, "正在添加照片"+(photoCount+1)+"...");
      // Each photo gets its own fresh id, while uuid ties it to the task; position and device ids
      // are read from FDocument at upload time.
      QCUpdataPhoto qc=new QCUpdataPhoto(photoHandler, 
    		 FDocument.Instance().getUserSet().getPosSvrUrl(),
     		 FDocument.Instance().getRunParam().getIMSI(),
    		 FDocument.Instance().getRunParam().getIMEI(),
    		 ""+FDocument.Instance().getCurrentPos().getLongitude(),
    		 ""+FDocument.Instance().getCurrentPos().getLatitude(),   		
    		 "",
    		 data,
    		 UUID.randomUUID().toString(),
    		 "TASK",
    		 uuid);
      qc.start(); 
	}
}

/**
 * On failure the chain stops with photoCount on the failed photo; a later send restarts from the
 * first photo under a new uuid.
 */
private Handler photoHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
	   QCWidget.progressDialogStop();
	   if(msg.what==0){
	     photoCount++;
	     photo.setSendflag("1");
	     sendPic();
	   }
	   else{
	     QCWidget.showDialog(FHTaskAdd.this, msg.getData().getString("error"));		  
	   }
	}
};

  public void readPic() {
	 // Photos live in the followme folder of external storage by file name; showPic and lookPhoto
	 // build the same path.
	 String filePath = Environment.getExternalStorageDirectory()+"/followme/"+photo.getFileName();
     File f = new File(filePath);	              
	 // Cleared first so a missing file leaves null rather than the previous photo's bitmap.
	 bitmap = null;
	 if(f.exists()){
	  bitmap = BitmapFactory.decodeFile(filePath);       
	  }
  }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// A camera screen closed without a result can return null data.
		if(data==null){
			return;
		}
		// Result code 1 carries the FHPhoto as a Serializable under the "photo" key.
		if(resultCode==1){
		   Bundle bundle=data.getExtras();		   
		   FHPhoto photo=(FHPhoto)bundle.getSerializable("photo");		  
		   photos.add(photo);
		   flushPhotoList();
		   
		}
	}

/**
 * The adapter is rebuilt from the whole list on every change, which also drops the row highlight.
 */
private void flushPhotoList() {
	SimpleAdapter adapter=new SimpleAdapter(this,getSimpleData(),R.layout.fhtaskphotoitem,    
            new String[]{"photoname"},    
            new int[]{R.id.fhtaskphotoname});   
	photoListView.setAdapter(adapter);	
}

private List<HashMap<String,Object>> getSimpleData() {
	List<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
	for(int i=0;i<photos.size();i++){
	   FHPhoto fh=photos.get(i);
	   String str=fh.getId();
	   HashMap<String,Object> map=new HashMap<String,Object>();
	   // Rows show the photo id, not its file name.
	   map.put("photoname", str);
	   list.add(map);
	}
	return list;
}

private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {				
		// The parent's tag keeps the row last highlighted, so only one row is cyan at a time.
		View old_view=(View)parent.getTag();		
		if(old_view!=null){
			old_view.setBackgroundDrawable(null);
		}		
		parent.setTag(view);
		view.setBackgroundColor(Color.CYAN);
		// The position indexes photos directly because getSimpleData builds rows in list order.
		selectPhoto=photos.get(position);
	}	
};

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {		
   showPic(position);

}

private void showPic(int position) {
	FHPhoto photo=photos.get(position);
	Bitmap bitmap = null;	
	String filePath = Environment.getExternalStorageDirectory()+"/followme/"+photo.getFileName();
    File f = new File(filePath);	
	// If the file is missing the bitmap stays null and the dialog shows an empty image.
	if(f.exists()){
	  bitmap = BitmapFactory.decodeFile(filePath);       
	}	
	AlertDialog.Builder builder=new AlertDialog.Builder(this);
	ImageView image=new ImageView(this);
	image.setImageBitmap(bitmap);
	builder.setView(image);
	builder.setPositiveButton("确定", null);
	builder.show();	
}

@Override
public void onClick(View v) {
	// One listener serves both buttons, told apart by object identity.
	if(v==delPhoto){
	   delPhoto();
	}
	else if(v==lookPhoto){
	   lookPhoto();
	}
}

private void delPhoto() {
	// Does nothing until a row has been tapped.
	if(selectPhoto!=null)
	{
	    // List.remove(Object) removes the first element equal to the selected photo.
	    photos.remove(selectPhoto);	
        flushPhotoList();
	}
}

private void lookPhoto() {
	if(selectPhoto!=null){
		Bitmap bitmap = null;	
		String filePath = Environment.getExternalStorageDirectory()+"/followme/"+selectPhoto.getFileName();
	    File f = new File(filePath);	
		if(f.exists()){
		  bitmap = BitmapFactory.decodeFile(filePath);       
		}	
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		ImageView image=new ImageView(this);
		image.setImageBitmap(bitmap);
		builder.setView(image);
		builder.setPositiveButton("确定", null);
		builder.show();	
	}
}

}
