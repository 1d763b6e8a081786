/*
 * Lists a child's sign-in and sign-out times, one row per day, for a month and a nursery. onCreate
 * reads the current nursery id, records the screen width, builds the views and starts a
 * SignLoadTask. The header icon opens a date dialog, and the switch button opens a list of the
 * parent's classes. Each of these cancels the running task and starts a new one. A task's
 * constructor empties the shared signs list, the request runs in the background, and showSigns
 * appends the parsed rows. The back key opens MainTabActivity.
 */
package com.draroren.xqjyp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AttendanceAdapter;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.Sign;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.CustomDatePickerDialog;
import com.draroren.xqjyp.widget.dialog.DialogBackPressListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogDismissListener;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendaceActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so it is only cleared and appended to, never
	 * replaced. SignLoadTask's constructor clears it and showSigns refills it.
	 */
	private List<Sign> signs = new ArrayList<Sign>();
	/**
	 * Filled once by loadClasses; its size decides whether the switch button is shown.
	 */
	private List<ClassBean> classes = new ArrayList<ClassBean>();

	private Context context;
	/**
	 * Sent with every attendance request. It starts as the login nursery and is changed by picking
	 * another nursery in the switch dialog.
	 */
	private String nurseryId;
	private AttendanceAdapter adapter;
	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private String title;
	private TextView titleView;
	private TextView headerRightView;
	private Button switchButton;
	
	private KindergartenApi attendanceApi;
	private String language;
	/**
	 * Public and static, so it can be read without an instance. It is set in onCreate from
	 * getScreenWidth.
	 */
	public static int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_statistics);
		
		title = getIntent().getStringExtra("title");

		context = this;
		language = getCurrentLanguage();
		nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
		attendanceApi = new KindergartenApi(language);
		screenWidth = getScreenWidth();
		
		// find views
		initViews();

		// setup listeners
		bindListeners();

		// Must run after initViews, because the task constructor calls
		// adapter.notifyDataSetChanged. An empty attendTime is sent for the first load.
		loadTask = new SignLoadTask(0,"");
		loadTask.execute(new String[0]);
	}

	private void initViews() {
		recyclerView = (SuperRecyclerView) findViewById(R.id.sign_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new AttendanceAdapter(context, signs);
		recyclerView.setAdapter(adapter);

		switchButton = (Button) findViewById(R.id.btn_switch);
		// If the "otherclass" preference is empty or not a JSON array, the JSONArray constructor
		// throws before anything is added, and classes stays empty. "[]" gives one entry and one
		// other class gives two. The button is hidden in the first two cases.
		loadClasses();
		if (classes.size() <= 1) {
			switchButton.setVisibility(View.GONE);
		}
		ViewUtils.setViewSize(context, switchButton, 0.127f, 0.127f);

		titleView = (TextView) findViewById(R.id.tv_title);
		headerRightView = setHeaderRight(R.drawable.btn_header_attandence);
		ViewUtils.setViewSize(context, headerRightView, 0.064f, 0.064f);
		// Falls back to the statistics title string when the "title" extra is missing or empty.
		if (null == title || "".equals(title)) {
			title = getResources().getString(R.string.title_statistics);
		}
		titleView.setText(title);
	}

	private void bindListeners() {
		// Pull-to-refresh only stops the spinner; it does not reload data.
		recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				recyclerView.setRefreshing(false);
			}
		});

		setHeaderLeft("");
		headerRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDatePickerDialog dateDialog;
		        final Calendar calendar = Calendar.getInstance();
		        calendar.getTimeInMillis();
	        	
	        	// The dialog opens on the current month with day 2. onDateSet also forces day 2,
	        	// so picking any day in March yields 2 March at the current clock time, sent as
	        	// Unix seconds.
	        	dateDialog =new CustomDatePickerDialog(AttendaceActivity.this, new DatePickerDialog.OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						calendar.set(year ,monthOfYear ,2);
						String attendTime = ""+calendar.getTimeInMillis()/1000;
						// cancel(true) stops the old task's onPostExecute from running, so its
						// result cannot be appended to the freshly cleared list.
						if (loadTask != null) {
							loadTask.cancel(true);
							loadTask = null;
						}
						loadTask = new SignLoadTask(1,attendTime);
						loadTask.execute(new String[0]);
					}
	        		
	        	} ,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
	                    2);
	        	dateDialog.show();
				
			}
		});
		
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is rebuilt from the preferences on each tap, the same way loadClasses
				// does it. The login class comes first. If the JSON cannot be parsed, the list is
				// empty and no dialog opens.
				final List<ClassBean> classList = new ArrayList<ClassBean>();
				String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
				try {
					JSONArray jsonClass = new JSONArray(otherClass);
					ClassBean classBean = new ClassBean();
					classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
					classBean.setClassName(AppPrefs.loginPrefs.getString("className", "") );
					classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", "") );
					classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
					classList.add(classBean);
					for (int i = 0; i < jsonClass.length(); i++) {
						ClassBean bean = new ClassBean();
						// The other classes' nursery id arrives as an int and is turned into text
						// so it can be compared with the string nurseryId. A missing key gives
						// "0".
						bean.setNurseryId(""+jsonClass.optJSONObject(i).optInt("nurseryid"));
						bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
						bean.setType(jsonClass.optJSONObject(i).optInt("type"));
						bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
						bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
						classList.add(bean);
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (classList.size() > 0) {
					String[] className = new String[classList.size()];
					for (int i = 0; i < classList.size(); i++) {
						// The tick mark is chosen by nursery id only, so every class of the
						// current nursery is marked.
						if (nurseryId.equals(classList.get(i).getNurseryId())) {
							className[i] = classList.get(i).getNurseryName() + " "
									+ classList.get(i).getClassName() + "  √";
						} else {
							className[i] = classList.get(i).getNurseryName() + " "
									+ classList.get(i).getClassName();
						}
					}
					DialogPlus dialogPlus = DialogPlus.newDialog(context)
							.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item, className))
							.setCancelable(true)
	                        .setOnItemClickListener(new DialogItemClickListener() {
	                            @Override
	                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
									dialog.dismiss();
									// Picking the current nursery only closes the dialog. Picking
									// another nursery switches to it and reloads with an empty
									// attendTime, so any month chosen earlier is not sent.
									if (nurseryId.equals(classList.get(position).getNurseryId())) {
										dialog.dismiss();
									} else {
										nurseryId = classList.get(position).getNurseryId();
										if (loadTask != null) {
											loadTask.cancel(true);
											loadTask = null;
										}
										loadTask = new SignLoadTask(1,"");
										loadTask.execute(new String[0]);
									}
	                            }
	                        }).setOnDismissListener(new DialogDismissListener() {
	                            @Override
	                            public void onDismiss(DialogPlus dialog) {
	                            }
	                        }).setOnCancelListener(new DialogCancelListener() {
								@Override
								public void onCancel(DialogPlus dialog) {
                                }
							}).setOnBackPressListener(new DialogBackPressListener() {
								@Override
								public void onBackPressed(DialogPlus dialogPlus) {
								}
							}).build();
					dialogPlus.show();
				}
			}
		});
	}

	/**
	 * The task currently loading. Both dialogs cancel it before replacing it.
	 */
	private SignLoadTask loadTask;

    public class SignLoadTask extends AsyncTask {
		Integer loadStatus = 0;
		boolean loaded = false;
        private String attendTime;

		@Override
		protected Object doInBackground(Object[] os) {
			return requestSigns((String[]) os);
		}

		@Override
		protected void onPostExecute(Object o) {
			showSigns((String) o);
		}
	
		/**
		 * Runs on the thread that creates the task, which here is the UI thread. The list is
		 * therefore emptied at once, even if onPreExecute then cancels the task.
		 */
		public SignLoadTask(int loadStatus,String attendTime) {
			this.loadStatus = loadStatus;
            this.attendTime = attendTime;
			signs.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Ignores its params. The child id defaults to 1 here, and nurseryId and attendTime are
		 * read when the background call runs.
		 */
		protected String requestSigns(String... params) {
			return attendanceApi.attendanceDetail(
					AppPrefs.loginPrefs.getString("parentsid", ""),
					AppPrefs.loginPrefs.getString("parentspwd", ""), 
					AppPrefs.loginPrefs.getInt("childrenid", 1), 
					nurseryId, attendTime);
		}

		protected void showSigns(String result) {

			// A null response leaves the list empty and shows the "no content" toast.
			if (result == null) {
				showToast(R.string.have_no_content);
				adapter.notifyDataSetChanged();
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONArray jsonArray = jsonObj.getJSONArray("array");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject Obj = (JSONObject) jsonArray.opt(i);
							Sign sign = new Sign();
							// A null date, sign-in or sign-out field becomes a localized
							// placeholder text instead of a formatted value.
							sign.setDate(Obj.isNull("date") ? getResources().getString(R.string.invalid_date) : DateUtil.formatDate(Obj.getString("date")));
							sign.setSignOn(Obj.isNull("attendancestart") ? getResources().getString(R.string.no_sign_in) : DateUtil.formatTime(Obj.getString("attendancestart")));
							sign.setSignOff(Obj.isNull("attendanceend") ? getResources().getString(R.string.no_sign_off) : DateUtil.formatTime(Obj.getString("attendanceend")));
							signs.add(sign);
						}
					}
				} catch (JSONException e) {
					// A JSON error part-way through keeps the rows already added; the notify below
					// still shows them.
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			// A network state of 0 is treated as offline. Cancelling here means onPostExecute is
			// not called for this task.
			if (0 == NetworkUtils.getNetworkState(context)) {
				showToast(R.string.network_connection_error);
				cancel(true);
			}
		}
	}
	
	/**
	 * Returns the default display's width in pixels, using the deprecated Display.getWidth.
	 */
	private int getScreenWidth() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		return screenWidth;
	}
	
	private void navigateToMain() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The back key opens MainTabActivity and finishes this screen. The event is still
     * passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Appends to classes. It adds the login class from the individual preferences first, then one
	 * entry for each element of the "otherclass" JSON array. It is called once, from initViews.
	 */
	private void loadClasses() {
		String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
		try {
			JSONArray jsonClass = new JSONArray(otherClass);
			ClassBean classBean = new ClassBean();
			classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
			classBean.setClassName(AppPrefs.loginPrefs.getString("className", "") );
			classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", "") );
			classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
			classes.add(classBean);
			for (int i = 0; i < jsonClass.length(); i++) {
				ClassBean bean = new ClassBean();
				bean.setNurseryId(""+jsonClass.optJSONObject(i).optInt("nurseryid"));
				bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
				bean.setType(jsonClass.optJSONObject(i).optInt("type"));
				bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
				bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
				classes.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
