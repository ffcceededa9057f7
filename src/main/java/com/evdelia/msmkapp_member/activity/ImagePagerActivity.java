/*
 * Full-screen gallery that pages through the image paths in the data extra, starting at the index
 * extra. The title shows the current position out of the total. A long press on the pager opens a
 * context menu that has only a header title.
 */
package com.evdelia.msmkapp_member.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evdelia.msmkapp_member.R;
import com.evdelia.msmkapp_member.adapter.ImagePagerAdapter;
import com.evdelia.msmkapp_member.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 画廊显示图片
 * 
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPagerFixed viewPager;
	private TextView include_action_title;
	private ArrayList<String> paths;
	private ImagePagerAdapter adapter;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paths = getIntent().getStringArrayListExtra("data");
		// Defaults to 1, the second image, when the extra is missing.
		index = getIntent().getIntExtra("index", 1);
		setContentView(R.layout.activity_viewpager);
		setView();
	}

	private void setView() {
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
		adapter = new ImagePagerAdapter(paths, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Positions are zero-based, so position 0 of 4 paths shows 1/4.
				include_action_title.setText((position + 1) + "/" + paths.size());

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(index, false);// 不使用过渡动画
		if (paths.size() > 1) {
			// With more than one path the title is index + 1 over the count, so index 2 of 5 gives
			// 3/5. Otherwise it reads 1 over the count.
			include_action_title.setText((index + 1) + "/" + paths.size());
		} else {
			include_action_title.setText("1/" + paths.size());
		}
		registerForContextMenu(viewPager);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("保存图片到本地");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
}
