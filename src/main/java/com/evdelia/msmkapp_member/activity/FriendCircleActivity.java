/*
 * Hosts the friend-circle screen: a three-way selector at the top and a container holding a single
 * FriendDtFragment. onCreate finds the views, registers the activity in the application's shared
 * list and calls setTabSelection(0), which adds the fragment the first time. Clicks on the
 * selector only move the selected state and highlight color among the three labels. The shown
 * fragment changes only through setTabSelection. Results for request 10001 are passed on to the
 * fragment.
 */
package com.evdelia.msmkapp_member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.fragment.FriendDtFragment;

public class FriendCircleActivity extends BaseActivity implements View.OnClickListener{

	private FriendDtFragment dtFragment;
	private FragmentManager manager;  
	protected TextView centerSelectorLeftTv;
	protected TextView centerSelectorCenterTv;
	protected TextView centerSelectorRightTv;
	protected LinearLayout centerSelectorLl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_cricle);
		// Must be set before setTabSelection, which opens its transaction on this manager.
		manager = getSupportFragmentManager();
		initview();
		ZSBStoreApplication.mactivity.add(this);
		setTabSelection(0);
	}

	private void initview() {
		centerSelectorLl = (LinearLayout) findViewById(R.id.ll_center_selector);
		centerSelectorLeftTv = (TextView) findViewById(R.id.tv_center_left);
		centerSelectorCenterTv = (TextView) findViewById(R.id.tv_center_center);
		centerSelectorRightTv = (TextView) findViewById(R.id.tv_center_right);
		// The left label starts selected; each onClick branch then leaves exactly one of the three
		// selected.
		centerSelectorLeftTv.setSelected(true);
		centerSelectorLeftTv.setOnClickListener(this);
		centerSelectorCenterTv.setOnClickListener(this);
		centerSelectorRightTv.setOnClickListener(this);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Each branch selects the tapped label and deselects the other two. The tapped label gets
		// #7c80f9 text, and the other two get white.
		if (i == R.id.tv_center_left) {
			centerSelectorLeftTv.setSelected(true);
			centerSelectorCenterTv.setSelected(false);
			centerSelectorRightTv.setSelected(false);
			centerSelectorLeftTv.setTextColor(Color.parseColor("#7c80f9"));
			centerSelectorCenterTv.setTextColor(Color.parseColor("#ffffff"));
			centerSelectorRightTv.setTextColor(Color.parseColor("#ffffff"));
		} else if (i == R.id.tv_center_center) {

			centerSelectorCenterTv.setSelected(true);
			centerSelectorRightTv.setSelected(false);
			centerSelectorLeftTv.setSelected(false);
			centerSelectorLeftTv.setTextColor(Color.parseColor("#ffffff"));
			centerSelectorCenterTv.setTextColor(Color.parseColor("#7c80f9"));
			centerSelectorRightTv.setTextColor(Color.parseColor("#ffffff"));
		} else if (i == R.id.tv_center_right) {

			centerSelectorRightTv.setSelected(true);
			centerSelectorLeftTv.setSelected(false);
			centerSelectorCenterTv.setSelected(false);
			centerSelectorLeftTv.setTextColor(Color.parseColor("#ffffff"));
			centerSelectorCenterTv.setTextColor(Color.parseColor("#ffffff"));
			centerSelectorRightTv.setTextColor(Color.parseColor("#7c80f9"));
		} 

	}
	
/**
	 * 切换显示的fragment
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = manager.beginTransaction(); // 开启Fragment事务
		// Hiding first leaves the fragment shown next as the only visible one.
		hideFragments(transaction);
		switch (index) {
		case 0:
			// The first call adds the fragment under tag dtFragment; later calls only show the
			// existing instance, so it is never added twice.
			if (dtFragment == null) {
				dtFragment = new FriendDtFragment();
				transaction.add(R.id.mfragment_layout, dtFragment, "dtFragment");
			} else {
				transaction.show(dtFragment); // 显示Fragment
			}
			break;

	
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (dtFragment != null) {
			transaction.hide(dtFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10001:
			// dtFragment is non-null here because onCreate has already run setTabSelection(0).
			dtFragment.onActivityResult(requestCode, resultCode, data);
		break;

		default:
			break;
		}}

	
}
