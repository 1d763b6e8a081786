/*
 * Shows two pages in a ViewPager with a tab strip: a class album page and the child's growth-book
 * page. The two fragments are held in a list that TabFragmentAdapter reads by index. The activity
 * publishes itself and its upload-progress views through static fields, and starts the progress
 * animation when its views are built. The add button is visible only on the second page. The
 * fragments reload when a result comes back in onActivityResult or when a message reaches
 * refreshHandler.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthDialogAdapter;
import com.draroren.xqjyp.entity.DialogBean;
import com.draroren.xqjyp.fragment.BabyNoteFragment;
import com.draroren.xqjyp.fragment.ClassNoteFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.qd.recorder.PreviewActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class GrowthNoteActivity extends BaseFragmentActivity{

	private Context context;
	private ViewPager viewPager;
	private FixedIndicatorView tabIndicator;
	private IndicatorViewPager indicatorHelper;
	private BabyNoteFragment babyNoteFragment;
	private ClassNoteFragment classNoteFragment;
	/**
	 * Page order is set by insertion in initViews: index 0 is the class fragment and index 1 the
	 * baby fragment. The tab labels and the add button's visibility rely on this order.
	 */
	private List<Fragment> fragments=new ArrayList<Fragment>();
	private List<DialogBean> dialogItems;
	private GrowthDialogAdapter dialogAdapter;
	private TextView addButton;
	private LinearLayout tabHeader;
	//--upload progress----
	public static FrameLayout uploadProgressLayout;
	public static ImageView uploadProgressBar;
	public static TextView uploadNumText;
	private int currentIndex;
	/**
	 * Set in onCreate so that code holding only the class can reach this activity, for example its
	 * refreshHandler.
	 */
	public static GrowthNoteActivity instance=null;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_story);
		context=this;
		instance=this;
		title=getIntent().getStringExtra("title");
		// Both fragments must exist before initViews runs, because initViews puts them into the
		// list the pager adapter reads.
		babyNoteFragment=new BabyNoteFragment(title);
		classNoteFragment=new ClassNoteFragment(title);
		initViews();
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		uploadProgressLayout=(FrameLayout)findViewById(R.id.fl_upload_progress);
		uploadProgressBar=(ImageView)findViewById(R.id.customProgressBar);
		//这里启动上传进度动画
		AnimationDrawable drawable=(AnimationDrawable)uploadProgressBar.getBackground();
		drawable.start();
		uploadNumText=(TextView)findViewById(R.id.tv_upload_num);
		setHeaderBackGone();
		addButton=(TextView)findViewById(R.id.tv_right2);
		addButton.setBackgroundResource(R.drawable.btn_header_add);
		// Hidden at start because the pager opens on page 0, where onPageSelected would also hide
		// it.
		addButton.setVisibility(View.INVISIBLE);
		tabHeader=(LinearLayout)findViewById(R.id.ll_tab_header);
		ViewUtils.setViewSize(context, uploadProgressLayout, 0.076f, 0.076f);
		ViewUtils.setViewSize(context, uploadProgressBar, 0.07f, 0.07f);
		ViewUtils.setViewSize(context, addButton, 0.06f, 0.06f);
		// Insertion order sets the page positions: the class album is page 0 and the baby book is
		// page 1.
		fragments.add(classNoteFragment);
		fragments.add(babyNoteFragment);
		// Four menu entries are built in order: text, photo, audio and video. Each pairs an icon
		// with a label resource.
		dialogItems=new ArrayList<DialogBean>();
		DialogBean dialogBean1=new DialogBean();
		dialogBean1.imageResId=R.drawable.growth_icon_text;
		dialogBean1.textResId=R.string.growth_text;
		DialogBean dialogBean2=new DialogBean();
		dialogBean2.imageResId=R.drawable.growth_icon_photo;
		dialogBean2.textResId=R.string.growth_photo;
		DialogBean dialogBean3=new DialogBean();
		dialogBean3.imageResId=R.drawable.growth_icon_audio;
		dialogBean3.textResId=R.string.growth_audio;
		DialogBean dialogBean4=new DialogBean();
		dialogBean4.imageResId=R.drawable.growth_icon_video;
		dialogBean4.textResId=R.string.growth_video;
		dialogItems.add(dialogBean1);
		dialogItems.add(dialogBean2);
		dialogItems.add(dialogBean3);
		dialogItems.add(dialogBean4);
		dialogAdapter=new GrowthDialogAdapter(context,dialogItems);
		initIndicator();
	}
	
	private void initIndicator() {
		tabIndicator=(FixedIndicatorView)findViewById(R.id.fiv_tab);
		viewPager=(ViewPager)findViewById(R.id.story_view_pager);
		tabIndicator.setScrollBar(new ColorBar(context, getResources().getColor(R.color.header_title_color), 
				DateUtil.dip2px(context,3.0f), ScrollBar.Gravity.BOTTOM));
		tabIndicator.setSplitMethod(2);
		// Selected and unselected tabs get the same colour and size, so the transition listener
		// changes nothing visible. Only the ColorBar underline marks the current tab.
		int selectColor=getResources().getColor(R.color.header_title_color);
		int unSelectColor=getResources().getColor(R.color.header_title_color);
		float selectSize=16;
		float unSelectSize=16;
		tabIndicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));
		// With exactly two pages, a limit of 2 keeps both fragments alive while swiping, so
		// neither is rebuilt or loses its loaded list.
		viewPager.setOffscreenPageLimit(2);
		indicatorHelper=new IndicatorViewPager(tabIndicator, viewPager);
		indicatorHelper.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
	}
	
	private void initListeners() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The add button appears only on page 1, the baby book. Any other position leaves
				// its visibility unchanged.
				switch(position){
				case 0:
					addButton.setVisibility(View.INVISIBLE);
				   break;
				case 1:
					addButton.setVisibility(View.VISIBLE);
				 break;
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Case 0 opens TakeChildPhoto in album mode with request code 0. Its result
				// returns through onActivityResult.
				switch(currentIndex){
				case 0:
					Intent intent=new Intent(context,TakeChildPhoto.class);
					intent.putExtra("type","album");
					startActivityForResult(intent,0);
					break;
				}
			}
		});
	}

	public class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
		
		public TabFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// This count must not exceed the size of fragments, or getFragmentForPage throws
			// IndexOutOfBoundsException.
			return 2;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			return fragments.get(position);
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if(convertView==null){
				// A new view is inflated only when no recycled one is given. The cast below
				// requires the root of tab_top to be a TextView.
				convertView=LayoutInflater.from(context).inflate(R.layout.tab_top, container, false);
			}
			TextView tabTextView=(TextView)convertView;
			if(position==1){
				// The baby tab is labelled with the child's name from the login prefs, and is
				// blank when that key is missing.
				tabTextView.setText(AppPrefs.loginPrefs.getString("childrenname",""));
			}else{
				tabTextView.setText(R.string.class_album);
			}
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any child activity reloads the baby book, whatever the request
		// code was.
		if(resultCode==1){
			if(babyNoteFragment!=null){
				babyNoteFragment.onRefresh();
			}
		}
		// This check is separate from the result code check, so one return can trigger two reloads
		// when both conditions hold.
		if(PreviewActivity.isSuccess){//PreviewActivity界面回来要刷新数据
			if(babyNoteFragment!=null){
				babyNoteFragment.onRefresh();
			}
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so onRefresh always
	 * runs on that thread even when the message is sent from elsewhere.
	 */
	public Handler refreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what=0 reloads both fragments, 1 reloads only the class album and 2 reloads only the
			// baby book. Other values do nothing.
			if(msg.what==0){
				if(babyNoteFragment!=null){
					babyNoteFragment.onRefresh();
				}
				if(classNoteFragment!=null){
					classNoteFragment.onRefresh();
				}
			}
			if(msg.what==1){//班级相册
				if(classNoteFragment!=null){
					classNoteFragment.onRefresh();
				}
			}
			if(msg.what==2){//宝贝成长册
				if(babyNoteFragment!=null){
					babyNoteFragment.onRefresh();
				}
			}
		}
	};
}
