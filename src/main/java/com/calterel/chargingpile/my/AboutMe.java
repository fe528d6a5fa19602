/*
 * Shows an about screen whose label carries the installed version name, read from the package
 * manager, with a back action and an update button. The update button only shows a fixed success
 * toast and makes no request. onCreate must set the layout before iniUI looks up views, and
 * iniListener must run after iniUI because it attaches listeners to the fields iniUI fills.
 */
package com.calterel.chargingpile.my;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

public class AboutMe extends BaseActivity {
	private MyTitleView	myTitleView;
	private Button		updateBtn;
	private TextView	version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		
		iniUI();
		iniListener();
	}
	private void iniUI()
	{
		myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
		myTitleView.setTitle(R.string.check_new);
		myTitleView.setLeftImageRes(R.drawable.return_btn);
		version_tv = (TextView) findViewById(R.id.text_version);
		// The label is the app name followed by "v " and the versionName string, so version "2.3"
		// reads as the name plus "v 2.3".
		version_tv.setText("桩小二  v "+getVersion());
		updateBtn = (Button)findViewById(R.id.updating_btn);
	}
	
	//获取版本号
	public String getVersion()
	{
		// Any failure in the package lookup prints the stack trace and returns the fixed "1.0.0",
		// so the label still gets a version string.
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "1.0.0";
		}
	}
	
	
	private void iniListener()
	{

		
		myTitleView.setOnLeftClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}});
		
		updateBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// No version check happens here: every tap reports that the app is already up to
				// date.
				ToastFactory.toast(AboutMe.this, "已是最新版本", "success");
				
			}});
		
	}

}
