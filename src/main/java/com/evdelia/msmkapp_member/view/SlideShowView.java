/*
 * A full-size ViewPager over a fixed set of drawables that advances one page every INTERVAL ms and
 * wraps around. The timer runs on the view's own message queue. It starts when the view is
 * attached and stops on detach or on destoryBitmaps. The adapter hands out the same ImageView
 * instances that initUI built, one per image.
 */
package com.evdelia.msmkapp_member.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdelia.msmkapp_member.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图，自动切换
 */
public class SlideShowView extends FrameLayout {

	// 轮播图片
	private static final int[] IMAGES = {R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3};
	// 切换间隔
	private static final long INTERVAL = 4000;

	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Reposts itself after each step, so the loop continues until removeCallbacks. With 3 images,
	 * page 2 goes to (2+1)%3 = 0.
	 */
	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			if (imageViews.isEmpty()) {
				return;
			}
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context) {
		for (int id : IMAGES) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(id);
			imageViews.add(view);
		}
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new SlidePagerAdapter());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first ensures that a repeated attach does not start a second loop running at
		// double speed.
		removeCallbacks(slideTask);
		postDelayed(slideTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 停止轮播并释放图片
	 */
	public void destoryBitmaps() {
		// Stops the loop and blanks every page. Attaching the view again would restart the timer,
		// but with empty images.
		removeCallbacks(slideTask);
		for (ImageView view : imageViews) {
			view.setImageDrawable(null);
		}
	}

	/**
	 * Each position maps to the stored ImageView itself. Because a view can have only one parent,
	 * destroyItem must remove it before that position is added again.
	 */
	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
