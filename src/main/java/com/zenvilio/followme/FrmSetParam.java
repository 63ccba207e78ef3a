/*
 * Builds the settings screen as three tabs, 基本, 高级 and 设备, each showing its own page activity
 * started by intent inside the tab host. The frmsetparam layout must supply the TabHost that
 * TabActivity looks up, or getTabHost fails.
 */
package com.zenvilio.followme;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

// 参数设置，三页设置各为一个选项卡
public class FrmSetParam extends TabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmsetparam);
		
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("page1").setIndicator("基本").setContent(new Intent(this, SetParamPage1.class)));
		tabHost.addTab(tabHost.newTabSpec("page2").setIndicator("高级").setContent(new Intent(this, SetParamPage2.class)));
		tabHost.addTab(tabHost.newTabSpec("page3").setIndicator("设备").setContent(new Intent(this, SetParamPage3.class)));
	}
}
