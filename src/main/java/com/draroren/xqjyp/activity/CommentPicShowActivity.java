/*
 * Pages through the image URLs passed in the "image_urls" extra, starting at "image_index" and
 * showing "image_date" as a fixed date. Each page is an ImageDetailFragment for one URL, and the
 * title shows "n/total", updated as pages are selected. Like ChildPhotoDetail, it saves the
 * current page and lock flag on rotation and restores them before selecting the page.
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.v;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.ImageDetailFragment;
import com.draroren.xqjyp.widget.HackyViewPager;

import java.util.ArrayList;

/**
 * @Description 显示评论图片
 * 
 */
public class CommentPicShowActivity extends BaseFragmentActivity {
	private HackyViewPager pager;
	private int index; // url的索引
	private RelativeLayout bottomBar;
	private RelativeLayout topBar;
	private TextView dateView;
	private TextView titleView;
	private String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_photo_detail);
		initViews();
		// Defaults to 0 when the extra is absent.
		index = getIntent().getIntExtra("image_index", 0);
		date = getIntent().getStringExtra("image_date");
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(
				"image_urls");

		pager = (HackyViewPager) findViewById(R.id.child_pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		pager.setAdapter(mAdapter);
		// Requires the image_urls extra; for example, index 0 with 4 URLs shows "1/4".
		titleView.setText(index + 1 + "/" + urls.size());
		// The date is set once and stays the same for every page.
		dateView.setText(date);
		
		   

		pager.addOnPageChangeListener(new ViewPager.e() {

			@Override
			public void onPageSelected(int position) {
				// 更新标题
				if (position < urls.size()) {
					titleView.setText(position + 1 + "/" + urls.size());
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		// Saved state wins over the intent's index, so a rotation keeps the page that was being
		// viewed.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			((HackyViewPager) pager).setLocked(isLocked);
			index = savedInstanceState.getInt("STATE_POSITION");
		}
		// Called after the listener is attached, so selecting a page other than the current one
		// updates the title through onPageSelected.
		pager.setCurrentItem(index);
	}

	private void initViews() {
		dateView = (TextView) findViewById(R.id.activity_date);
		titleView = (TextView) findViewById(R.id.tv_title);
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		setHeaderLeft("");
	}

	/**
	 * 判断viewpager是否为HackyViewPager
	 */
	private boolean isPagerLocked() {
		return pager != null && pager instanceof HackyViewPager;
	}

	/**
	 * 进行屏幕旋转时会调用，保存索引位置
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Same key that onCreate reads back when savedInstanceState is non-null.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
		if (isPagerLocked()) {
			outState.putBoolean("isLocked", ((HackyViewPager) pager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 适配Viewpager
	 * 
	 */
	private class ImagePagerAdapter extends v {

		public ArrayList<String> imageUrls;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			imageUrls = fileList;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = imageUrls.get(position);
			// Each page gets its URL and both bars, which are handed to the fragment.
			return ImageDetailFragment.newInstance(url, topBar, bottomBar);

		}

	}

}
