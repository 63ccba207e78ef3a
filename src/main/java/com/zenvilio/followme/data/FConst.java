/*
 * Gathers the constants the data classes share: a log tag, the name of the private preferences
 * file, and the keys stored in that file. PMPhoto reads and writes the photo keys,
 * FDocument.ResetConfig zeroes the keys of the two check-in periods, and each key string is the
 * same as its constant's name.
 */
package com.zenvilio.followme.data;

public class FConst {
	
	public static final String FAPPTITLE="外勤助手";
	/**
	 * Log tag passed to Log.d by FDocument.ReadConfig and by PMPhoto when it saves the white
	 * balance and the effect.
	 */
	public static final String FOLLOWME="FOLLOWME";
	/**
	 * Name of the SharedPreferences file that every read and write here opens in MODE_PRIVATE; a
	 * key looked up in any other file would fall back to its default.
	 */
	public static final String FOLLOWME_CONFIG="FOLLOWME_CONFIG";
	
	public static final String FME_CheckPosDistance="FME_CHECKPOSDISTANCE";
	public static final String FME_CustomerDistance="FME_CUSTOMERDISTANCE";
	
	//用户设置
	//系统运行开关
	public static final String FOLLOWME_ISRUNSERVICE="FOLLOWME_ISRUNSERVICE";
	//上传服务器地址
	public static final String FOLLOWME_SVRURL="FOLLOWME_SVRURL";
	//上传服务器图片地址
	public static final String FOLLOWME_PHOTOURL="FOLLOWME_PHOTOURL";
	//版本更新地址
	public static final String FOLLOWME_UPDATEURL="FOLLOWME_UPDATEURL";
	//打卡时间1
	public static final String FOLLOWME_STARTTIME1="FOLLOWME_STARTTIME1";
	/**
	 * ResetConfig writes 0 as an int to the start, end and span keys of both periods, so they have
	 * to be read back with getInt; reading them with getString would throw a ClassCastException.
	 */
	public static final String FOLLOWME_ENDTIME1="FOLLOWME_ENDTIME1";
	public static final String FOLLOWME_RETSPAN1="FOLLOWME_RETSPAN1";
	//打卡时间2
	public static final String FOLLOWME_STARTTIME2="FOLLOWME_STARTTIME2";
	public static final String FOLLOWME_ENDTIME2="FOLLOWME_ENDTIME2";
	public static final String FOLLOWME_RETSPAN2="FOLLOWME_RETSPAN2";
	//终端号码SIM卡号码
	public static final String FOLLOWME_SIMNO="FOLLOWME_SIMNO";
	//监控的营销员号码
	public static final String FOLLOWME_SPNUMBER="FOLLOWME_SPNUMBER";
	//监控号码短信回复间隔
	public static final String FOLLOWME_RETSPAN="FOLLOWME_RETSPAN";
	//监控号码短信请求回复
	public static final String FOLLOWME_RETCOUNT="FOLLOWME_RETCOUNT";
	//扫描指定时间
	public static final String FOLLOWME_SCANSPAN="FOLLOWME_SCANSPAN";
	//采集GPS状态所有的点
	public static final String FOLLOWME_ISALLGPSPOS="FOLLOWME_ISALLGPSPOS";
	public static final String FOLLOWME_TRACKSPAN="FOLLOWME_TRACKSPAN";
	public static final String FOLLOWME_TRACKCOUNT="FOLLOWME_TRACKCOUNT";
	//后台轨迹采集
	public static final String FOLLOWME_BWORKTRACK="FOLLOWME_BWORKTRACK";
	//内勤管理员密码
	public static final String FOLLOWME_ADMINPWD="FOLLOWME_ADMINPWD";
	public static final String FOLLOWME_BAIDUSVR="FOLLOWME_BAIDUSVR";
	
	public static final String FOLLOWME_FACTORY="FOLLOWME_FACTORY";
	//拍照参数
	public static final String FOLLOWME_PHOTOAUTOFOCUS="FOLLOWME_PHOTOAUTOFOCUS";
	/**
	 * ReadPhotoParam falls back to 320 by 240 when these keys are missing, and SavePhotoSize
	 * always writes both in one commit.
	 */
	public static final String FOLLOWME_PHOTOWIDTH="FOLLOWME_PHOTOWIDTH";
	public static final String FOLLOWME_PHOTOHEIGHT="FOLLOWME_PHOTOHEIGHT";
	public static final String FOLLOWME_PHOTOEFFECT="FOLLOWME_PHOTOEFFECT";
	public static final String FOLLOWME_PHOTOFLASH="FOLLOWME_PHOTOFLASH";
	public static final String FOLLOWME_PHOTOSCENE="FOLLOWME_PHOTOSCENE";
	public static final String FOLLOWME_PHOTOWHITE="FOLLOWME_PHOTOWHITE";

	public static final int Million=1000000;
}
