/*
 * Shows the about screen with a fixed title and the version name held in ZSBStoreApplication, and
 * keeps itself in the application's shared activity list while alive.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;

/**
 * 关于的activity
 *
 */
public class AboutActivity extends BaseActivity{
	
	private TextView textview_title;
	
	private TextView text_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initview();
		// Paired with the removal in onDestroy, so the shared list never keeps a destroyed screen.
		ZSBStoreApplication.mactivity.add(this);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("关于美商美客");
		
		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText(ZSBStoreApplication.versionName);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(this);
	};
}
