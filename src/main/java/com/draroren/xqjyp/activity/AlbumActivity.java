/*
 * Lets the user pick up to 20 device images and returns their paths to the caller. Paths already
 * chosen arrive in the "dataList" extra and are shown as thumbnails in a horizontal strip.
 * Confirming returns them under the same key with RESULT_OK, and cancel or back returns code 0
 * with no list. loadImages queries the media store in the background, groups paths by year-month
 * into pathsByMonth, and hands that map and selectedPaths to AlbumAdapter. Selecting and
 * deselecting keep selectedPaths, selectedViews and the strip in step.
 */
package com.draroren.xqjyp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AlbumAdapter;
import com.draroren.xqjyp.exception.ResponseException;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends BaseActivity {

	private ListView albumList;
	private AlbumAdapter albumAdapter;
	private Cursor cursor;
	private int dataColumnIndex;
	private Context context;
	private ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * This same list instance is passed to AlbumAdapter and returned in the result. Additions and
	 * removals here are therefore what the adapter and the caller see.
	 */
	private ArrayList<String> selectedPaths ;
	/**
	 * Maps each selected path to its thumbnail, so removal can find the view to take out of the
	 * strip.
	 */
	private HashMap<String, ImageView> selectedViews = new HashMap<String, ImageView>();
	String[] idProjection = { MediaStore.Images.Media._ID };
	private LinearLayout selectedLayout;
	private HorizontalScrollView scrollView;
	private TextView sendButton, backButton, rightButton,titleView;
	private ResponseException lastError;
	/**
	 * Keys have the form yyyy-MM from each file's last-modified time. Values keep the paths in
	 * query order.
	 */
	private HashMap<String, ArrayList<String>> pathsByMonth = new HashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_layout);
		context = this;
		selectedPaths = getIntent().getStringArrayListExtra("dataList");
		// A caller may send no list. An empty one keeps the later size, add and remove calls
		// working.
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		backButton=(TextView)findViewById(R.id.tv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setCompoundDrawables(null, null, null, null);
		backButton.setText(R.string.cancel);
		rightButton=(TextView)findViewById(R.id.tv_right);
		titleView=(TextView)findViewById(R.id.tv_title);
		// The task starts before the remaining views are looked up. Its onPostExecute runs on the
		// main thread only after initViews returns, so albumList is set by then.
		loadImages();
		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		sendButton = (TextView) findViewById(R.id.send);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		albumList = (ListView) findViewById(R.id.lv_ablum);
		// This must come after selectedLayout and sendButton are found, since it fills the one and
		// labels the other.
		showSelected();
	}

	/**
	 * Adds thumbnails for the images passed in as already selected.
	 */
	private void showSelected() {
		if (selectedPaths != null) {
			for (final String path : selectedPaths) {
				// The thumbnail is inflated with the strip as parent for layout params, but not
				// attached, then added explicitly.
				final ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, selectedLayout, false);
				selectedLayout.addView(imageView);

				selectedViews.put(path, imageView);

				try {
					ImageLoader.getInstance(this).display(imageView, path, R.drawable.camera_default, 100, 100);
				} catch (IOException e) {
					lastError = new ResponseException(e);
					showToast(lastError.getMessage());
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping an incoming thumbnail deselects that path.
						removeSelected(path);
					}
				});

			}
			String addedPhotos = getResources().getString(R.string.have_added_photos);
			addedPhotos=String.format(addedPhotos, ""+selectedPaths.size());
			// The label is the confirm text followed by the count, for example "(3)" for three
			// selected images.
			sendButton.setText(getResources().getString(R.string.confirm)+"("+selectedPaths.size()+")");
		}
	}

	private void initListeners() {
		// Both this control and the title-bar right control return the current selection.
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", selectedPaths);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", selectedPaths);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns code 0 with no path list.
				Intent intent=new Intent();
				setResult(0, intent);
				finish();
			}
		});
	}

	/**
	 * Removes a selected image and its thumbnail.
	 * @return true if the image was selected
	 */
	private boolean removeSelected(String path) {
		// Returns false when the path is not selected. The limit branch in the child click
		// listener uses this to tell a deselect apart from an over-limit pick.
		if (selectedViews.containsKey(path)) {
			boolean isRemove = false;
			selectedLayout.removeView(selectedViews.get(path));
			selectedViews.remove(path);
			// Only the first matching entry is removed.
			removeFromList(selectedPaths, path);
			String addedPhotos = getResources().getString(R.string.have_added_photos);
			addedPhotos=String.format(addedPhotos, ""+selectedPaths.size());
			sendButton.setText(getResources().getString(R.string.confirm)+"("+selectedPaths.size()+")");
			isRemove = true;
			return isRemove;
		}
		return false;
	}

	private void removeFromList(ArrayList<String> arrayList, String path) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).equals(path)) {
				arrayList.remove(i);
				break;
			}
		}
	}

	/**
	 * Queries the device images and groups them by month of last modification.
	 */
	private void loadImages() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				startProgressDialog(context,R.string.progressing);
			}

			protected ArrayList<String> doInBackground(Void... params) {
				return queryImages(params);

			}

			protected ArrayList<String> queryImages(Void... params) {
				ArrayList<String> tmpList = new ArrayList<String>();
				String[] projections = {MediaStore.Images.Media.DATA};
				// Only the file-path column is requested, with no filter or sort order, so the
				// order is the provider's default.
				cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, null);
				if (cursor != null) {
					dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					while (cursor.moveToNext()) {
						String path = cursor.getString(dataColumnIndex);
						// Paths containing this substring are skipped entirely.
						if (path.contains("uerb")) {
							continue;
						} 
						File file = new File(path);
						// File.lastModified returns 0 when the file cannot be read, so such paths
						// are grouped under whatever month DateUtils gives for 0.
						long lastModified = file.lastModified();
						String date = DateUtils.formatMillis(lastModified, "yyyy-MM");
						if (pathsByMonth.containsKey(date)) {
							pathsByMonth.get(date).add(path);
						}
						else {
							ArrayList<String> list = new ArrayList<String>();
							list.add(path);
							pathsByMonth.put(date, list);
						}
						tmpList.add(path);
					}
				}
				return tmpList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {
				stopProgressDialog();
				if (AlbumActivity.this == null || AlbumActivity.this.isFinishing()) {
					return;
				}
				// An empty result shows a toast but still sets up the adapter.
				if (tmpList.size() == 0) {
					showToast(R.string.no_pic_album);
				}
				// 保存数据, 并更新UI
				allPaths.clear();
				allPaths.addAll(tmpList);
				// The adapter is created on the first load and only notified afterwards.
				if (albumAdapter == null) {
					albumAdapter = new AlbumAdapter(AlbumActivity.this, pathsByMonth, selectedPaths);
					albumList.setAdapter(albumAdapter);
				}
				else {
					albumAdapter.notifyDataSetChanged();
				}
				albumAdapter.setItemClickListener(new AlbumAdapter.OnChildItemClickListener() {
					@Override
					public void onChildClick(final ToggleButton toggleButton,final int childPosition , final int parentPositon, final String path, boolean isChecked) {
						// At the limit, the tap is undone. For example, with 20 chosen, tapping a
						// new image unchecks it and shows the limit toast. Tapping one of the 20
						// removes it, leaving 19.
						if (selectedPaths.size() >= 20 ) {
							toggleButton.setChecked(false);
							if (!removeSelected(path)) {
								showToast(R.string.pic_choose_limit);
							}
						} else {
							if (isChecked) {
								// The guard stops a repeat check of the same path from adding a
								// second thumbnail.
								if (!selectedViews.containsKey(path)) {
									ImageView imageView = (ImageView) LayoutInflater.from(AlbumActivity.this).inflate(R.layout.choose_imageview, selectedLayout, false);
									selectedLayout.addView(imageView);
									// Scroll so the newly added thumbnail is visible
									imageView.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											// The 100 ms delay lets the new child be measured
											// first. For example, a 900 px strip in a 600 px
											// scroll view scrolls to 300. A strip that fits does
											// not scroll.
											int offset = selectedLayout.getMeasuredWidth() - scrollView.getWidth();
											if (offset > 0) {
												scrollView.smoothScrollTo(offset, 0);
											}
										}
									}, 100);
									selectedViews.put(path, imageView);
									selectedPaths.add(path);
									try {
										ImageLoader.getInstance(AlbumActivity.this).display(imageView, path, R.drawable.camera_default, 100, 100);
									} catch (IOException e) {
										lastError = new ResponseException(e);
										showToast(lastError.getMessage());
									}
									imageView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Tapping a new thumbnail unchecks its grid toggle and
											// removes the selection.
											toggleButton.setChecked(false);
											removeSelected(path);
										}
									});
									String addedPhotos = getResources().getString(R.string.have_added_photos);
									addedPhotos=String.format(addedPhotos, ""+selectedPaths.size());
									sendButton.setText(getResources().getString(R.string.confirm)+"("+selectedPaths.size()+")");
								}
							} else {
								// Unchecking a toggle removes that path if it was selected.
								removeSelected(path);
							}
						}
					}
				});

			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like cancel, returning code 0 with no list.
		Intent intent=new Intent();
		setResult(0, intent);
		finish();
		finish();
	}

}
