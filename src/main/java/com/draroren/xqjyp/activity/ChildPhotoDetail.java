/*
 * Shows a swipeable full-screen gallery of the PictureBean list held in the static pictures field,
 * so a caller must fill that field before starting this activity, as ConversationActivity does.
 * onCreate reads the start index from the "position" extra and builds a PictureAdapter that makes
 * one ImageDetailFragment per picture. A page listener keeps the page counter, date and class name
 * in step with the selected page. onSaveInstanceState stores the current page and lock flag, and
 * onCreate restores them before selecting the page. If pictures is null the pager gets no adapter
 * and the text fields stay as laid out.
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
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.fragment.ImageDetailFragment;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.HackyViewPager;

import java.util.ArrayList;

/**
 * @Description 图片排列详情页面
 * 
 */
public class ChildPhotoDetail extends BaseFragmentActivity {
	/**
	 * Static list shared between launches: the caller sets it before startActivity, and both
	 * onCreate and the page listener read it.
	 */
	public static ArrayList<PictureBean> pictures;
	private static final String TAG = ChildPhotoDetail.class.getSimpleName();
	private HackyViewPager pager;
	private int position; // url的索引
	private RelativeLayout bottomBar;
	private RelativeLayout topBar;
	private TextView classNameView;
	private TextView pageCounter;
	private TextView dateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_photo_detail);
		initViews();

		// Defaults to 0 when the extra is absent; the counter shows position + 1, so index 2 of 5
		// pictures reads "3/5".
		position = getIntent().getIntExtra("position", 0);
		pager = (HackyViewPager) findViewById(R.id.child_pager);
		if (pictures != null) {
			PictureAdapter mAdapter = new PictureAdapter(
					getSupportFragmentManager(), pictures);
			pager.setAdapter(mAdapter);
			pageCounter.setText(position + 1 + "/" + pictures.size());
			// The date is only set for a non-empty Albid; otherwise dateView keeps whatever text
			// it already had.
			if (pictures.get(position).getAlbid() != null
					&& !(pictures.get(position).getAlbid()).equals("")) {
				dateView.setText(DateUtil.formatDate(pictures.get(position).getAlbid()));
			}

			pager.addOnPageChangeListener(new ViewPager.e() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					// 更新标题
					if (position < pictures.size()) {
						// The size check keeps the index inside the list; unlike the first setup,
						// the date here is formatted without an empty check.
						classNameView.setText(pictures.get(position)
								.getClassid());
						dateView.setText(DateUtil.formatDate(pictures.get(
								position).getAlbid()));
						pageCounter.setText(position + 1 + "/"
								+ pictures.size());
					}
				}
			});

			// Saved state wins over the intent's position, so after a rotation the pager returns
			// to the page last viewed and keeps its lock setting.
			if (savedInstanceState != null) {
				boolean isLocked = savedInstanceState.getBoolean(
						"isLocked", false);
				((HackyViewPager) pager).setLocked(isLocked);
				position = savedInstanceState.getInt("STATE_POSITION");
			}
			// Runs after the listener is attached. Selecting a page other than 0 here fires
			// onPageSelected; page 0 fires none, so the class name is set here as well.
			pager.setCurrentItem(position);
			classNameView.setText(pictures.get(position).getClassid());
		}

	}

	/**
	 * 判断viewpager是否为HackyViewPager
	 */
	private boolean isPagerLocked() {
		// The field is already typed HackyViewPager, so this is true whenever pager has been
		// assigned.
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
			outState.putBoolean("isLocked",
					((HackyViewPager) pager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		classNameView = (TextView) findViewById(R.id.class_name);
		dateView = (TextView) findViewById(R.id.activity_date);
		pageCounter = (TextView) findViewById(R.id.tv_title);
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		setHeaderLeft("");
	}

	/**
	 * 适配Viewpager
	 * 
	 */
	private class PictureAdapter extends v {

		public ArrayList<PictureBean> items;

		public PictureAdapter(FragmentManager fm, ArrayList<PictureBean> fileList) {
			super(fm);
			items = fileList;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Fragment getItem(int position) {
			PictureBean url = items.get(position);
			// Each page gets the picture's Isrc and both bars, which are handed to the fragment.
			return ImageDetailFragment.newInstance(url.getIsrc(), topBar, bottomBar);

		}

	}
	


}
