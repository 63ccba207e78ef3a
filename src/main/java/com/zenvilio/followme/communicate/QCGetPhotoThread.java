/*
 * Downloads an image on a background thread through QCHTTPClient.getURLImage and tells the handler
 * whether it worked.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

public class QCGetPhotoThread extends Thread {

    private String photourl;
    private Handler handler;
    private boolean success;


    public QCGetPhotoThread(String photourl, Handler handler) {
        this.photourl = photourl;
        this.handler = handler;
        success = true;
    }

    @Override
    public void run() {
        try {
            // The flag starts true and is replaced by the call's result; a thrown exception forces
            // it false.
            success = QCHTTPClient.getURLImage(photourl,success);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        // 1：下载成功，2：下载失败
        Message msg = new Message();
        if (success){
            msg.what = 1;
        }else {
            msg.what = 2;
        }
        handler.sendMessage(msg);
    }
}
