/*
 * Holds the camera settings and mirrors them to the private preferences file. ReadPhotoParam loads
 * every field, using a default for any missing key. Each Save method opens the file again and
 * commits only its own field, or width and height together. To change a value, a caller uses the
 * setter and then calls the matching save.
 */
package com.zenvilio.followme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PMPhoto {
	//拍照参数，格式像（320,240)
	private int _photoWidth;
	private int _photoHeight;	
	//autofocus
	private int _photoAutoFocus;
	//effect
	private String _photoEffect;
	//flash参数
	private String _photoFlash;
	//scene参数
	private String _photoScene;
	//white参数
	private String _photoWhite;
	
	public int getPhotoWidth(){
		return this._photoWidth;
	}
	public void setPhotoWidth(int width){
		this._photoWidth=width;
	}
	public String getPhotoScene(){
		return this._photoScene;
	}
	public void setPhotoScene(String value){
		this._photoScene=value;
	}
	public String getPhotoWhite(){
		return _photoWhite;
	}
	public void setPhotoWhite(String value){
		_photoWhite=value;
	}
	public String getPhotoFlash(){
		return this._photoFlash;
	}
	public void setPhotoFlash(String value){
		this._photoFlash=value;
	}
	public String getPhotoEffect(){
		return this._photoEffect;
	}
	public void setPhotoEffect(String value){
		this._photoEffect=value;
	}
	public int getPhotoHeight(){
		return this._photoHeight;
	}
	public void setPhotoHeight(int height){
		this._photoHeight=height;
	}
	public int getPhotoAutoFocus(){
		return this._photoAutoFocus;
	}
	public void setPhotoAutoFocus(int value){
		this._photoAutoFocus=value;
	}
	/**
	 * Overwrites every field on each call, so changes made through the setters but not yet saved
	 * are lost. The defaults are: effect none, flash off, scene auto, white auto and autofocus 1.
	 */
	public void ReadPhotoParam(Context context){
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		_photoWidth=config.getInt(FConst.FOLLOWME_PHOTOWIDTH, 320);
		_photoHeight=config.getInt(FConst.FOLLOWME_PHOTOHEIGHT, 240);
		_photoEffect=config.getString(FConst.FOLLOWME_PHOTOEFFECT, "none");
		_photoFlash=config.getString(FConst.FOLLOWME_PHOTOFLASH,"off");
		_photoScene=config.getString(FConst.FOLLOWME_PHOTOSCENE, "auto");
		_photoWhite=config.getString(FConst.FOLLOWME_PHOTOWHITE,"auto");
		_photoAutoFocus=config.getInt(FConst.FOLLOWME_PHOTOAUTOFOCUS,1);
	}
	/**
	 * Writes both size keys in one commit, so the stored width and height never get out of step
	 * with each other.
	 */
	public void SavePhotoSize(Context context){
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putInt(FConst.FOLLOWME_PHOTOWIDTH, _photoWidth);
		editor.putInt(FConst.FOLLOWME_PHOTOHEIGHT, _photoHeight);		
		editor.commit();
	}
	public void SavePhotoScene(Context context){
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putString(FConst.FOLLOWME_PHOTOSCENE, _photoScene);
		editor.commit();		
	}
	public void SavePhotoFlash(Context context){
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putString(FConst.FOLLOWME_PHOTOFLASH, _photoFlash);
		editor.commit();		
	}
	/**
	 * Logs the value under the FOLLOWME tag before writing it; SavePhotoEffect does the same.
	 */
	public void SavePhotoWhite(Context context){
		Log.d(FConst.FOLLOWME,"Save PhotoWhite="+_photoWhite);		
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putString(FConst.FOLLOWME_PHOTOWHITE, _photoWhite);
		editor.commit();		
	}
	public void SavePhotoEffect(Context context){
		Log.d(FConst.FOLLOWME,"Save PhotoEffect="+_photoEffect);
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putString(FConst.FOLLOWME_PHOTOEFFECT, _photoEffect);
		editor.commit();		
	}
	public void SavePhotoAutoFocus(Context context){
		SharedPreferences config=context.getSharedPreferences(FConst.FOLLOWME_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putInt(FConst.FOLLOWME_PHOTOAUTOFOCUS, _photoAutoFocus);
		editor.commit();		
	}
}
