/*
 * Downloads a file on a background thread through QCHTTPClient.getURL and reports the outcome to a
 * handler, with what codes that differ from the XML request threads.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

public class QCGetFileThread extends Thread{

    private String photourl;
    private String fileUrl;
    private Handler handler;
    private boolean success;


    public QCGetFileThread(String photourl, String fileUrl, Handler handler) {
        this.photourl = photourl;
        this.handler = handler;
        this.fileUrl = fileUrl;
        success = true;
    }

    @Override
    public void run() {
        try {
            // The flag starts true and takes the call's result; any thrown exception counts as
            // failure.
            success = QCHTTPClient.getURL(photourl,fileUrl,success);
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
