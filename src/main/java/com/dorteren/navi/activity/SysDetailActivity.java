/*
 * Displays the app's version name from PackageManager with the map audit number, publication
 * number and data version read from MapData/Version.dat under ReliefActivity.res.
 */
package com.dorteren.navi.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import com.android.Navi.R;

import java.io.FileReader;

public class SysDetailActivity extends BaseActivity {
	public final static int MENU_SAVE_PNT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!init(0));
	}
	
	@Override
	protected boolean init(int dpiMode) {
		super.init(dpiMode);
		setContentView(R.layout.sys_detail);
		//获取EditText
		EditText etAuditNo = (EditText) findViewById(R.id.etAuditNo);//审图号
		EditText etPubNo = (EditText) findViewById(R.id.etPubNo);//出版号
		EditText etVersion = (EditText) findViewById(R.id.etVersion);//版本号
		EditText edaVersion = (EditText) findViewById(R.id.edaVersion);//数据版本号
		//获取PackageManager对象
		PackageManager packageManager = getPackageManager();
		try {
			//根据包名获取包信息
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			//取出版本号
			String versionName = info.versionName;
			etVersion.setText(versionName);//在对话框显示版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//获取审图号、出版号和数据版本号
		try {
			FileReader mFileReader = new FileReader(ReliefActivity.res+"MapData/Version.dat");
			StringBuffer buffer = new StringBuffer();
			int c;
			while(-1 != (c = mFileReader.read()))
				buffer.append((char)c);
			mFileReader.close();
			String info = buffer.toString();
			// The text is cut by position: the audit number runs up to four characters before
			// "ISBN" and gets 号 appended, the publication number runs from "ISBN" to five
			// characters before the end, and the data version is the last four characters. For 30
			// characters with "ISBN" at index 12, that gives characters 0–7, 12–24 and 26–29.
			etAuditNo.setText(info.substring(0, info.indexOf("ISBN")-4)+"号");
			etPubNo.setText(info.substring(info.indexOf("ISBN"),info.length()-5));
			edaVersion.setText(info.substring(info.length()-4));
		}catch (Exception e) {e.printStackTrace();}
        return true;
	}
}
