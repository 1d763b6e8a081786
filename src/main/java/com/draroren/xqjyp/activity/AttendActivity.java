/*
 * Shows one child's attendance records for a chosen month. onCreate builds the views and a
 * year-month picker, then starts AttendLoadTask for the current time. The header-right icon opens
 * the picker, and each choice updates selectedTime and starts a new task. The task fetches on a
 * background thread, parses the response into AttendBean and fills AttendAdapter. The adapter is
 * created on the first result and reused afterwards.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.bigkoo.pickerview.TimePickerView;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.AttendAdapter;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.AttendBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.util.JsonUtil;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class AttendActivity extends BaseActivity {
	private Context context;
	private AttendAdapter adapter;
	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private TextView headerRightView;
	private KindergartenApi attendanceApi;
	private String title;
	private TextView labelView;
	private TimePickerView timePicker;
	/**
	 * Sent with each request. It starts as the current time in initViews and is replaced by each
	 * picker selection before the reload.
	 */
	private long selectedTime; // seconds
	private AttendBean attendData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attend);

		title = getIntent().getStringExtra("title");

		context = this;
		attendanceApi = new KindergartenApi(getCurrentLanguage());

		// find views
		initViews();

		// setup listeners
		bindListeners();

		// Passing a String[] makes the task's params array a String[], which the cast in
		// doInBackground depends on.
		new AttendLoadTask().execute(new String[0]);
	}

	private void initViews() {
		setHeaderTitle(title);
		setHeaderLeft("");
		headerRightView = setHeaderRight(R.drawable.btn_header_attandence);

		labelView = (TextView) findViewById(R.id.tv_attend_label);
		recyclerView = (SuperRecyclerView) findViewById(R.id.rv_attend);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);


        selectedTime = System.currentTimeMillis() / 1000;

		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTime(new Date());

		Calendar startDate = Calendar.getInstance();
		// The range starts in January four years back, on today's day of month. If today is the
		// 17th of May in year Y, the start is 17 January of Y-4.
		startDate.set(selectedDate.get(Calendar.YEAR) - 4, 0, selectedDate.get(Calendar.DATE));
		Calendar endDate = Calendar.getInstance();
		// The range ends on today's date, so future months cannot be chosen.
		endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.DATE));

		timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date, View v) {
                // Stored before the new task starts, so requestAttendance reads the selected
                // month.
                selectedTime = Long.valueOf(DateUtils.calendarToUnixSeconds(date));

                // Earlier tasks are not cancelled, so whichever request finishes last fills the
                // list.
                new AttendLoadTask().execute(new String[0]);
            }
		}).c(true).b(false).a(selectedDate).a(startDate, endDate)
				.a(TimePickerView.Type.YEAR_MONTH).a();
	}

	private void bindListeners() {
		// The header-right icon, set up in initViews, is the only place that calls into the
		// picker.
		headerRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.f();
			}
		});
	}

    public class AttendLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] os) {
			return requestAttendance((String[]) os);
		}

		@Override
		protected void onPostExecute(Object o) {
			showAttendance((String) o);
		}

		/**
		 * Ignores its params. It reads the credentials from AppPrefs on each call, turns the int
		 * child id into text ("0" when absent) and uses selectedTime as it stands when the
		 * background call runs.
		 */
		protected String requestAttendance(String... params) {
			return attendanceApi.attendanceChild(
					AppPrefs.loginPrefs.getString("parentsid", ""),
					AppPrefs.loginPrefs.getString("parentspwd", ""),
					AppPrefs.loginPrefs.getString("nurseryid", ""),
					"" + AppPrefs.loginPrefs.getInt("childrenid", 0),
                    selectedTime);
		}

		protected void showAttendance(String result) {
			Logger.json(result);
			// A null response, or one JsonUtil cannot parse, leaves the label and list showing the
			// previous month.
			if (result != null) {
				attendData = JsonUtil.fromJson(result, AttendBean.class);
				if (attendData != null) {
					String days = null;
					try {
						days = new String(attendData.getDays().getBytes(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					labelView.setText(days + "出勤记录");
					// The first successful result creates the adapter; later ones swap in the new
					// data and redraw.
					if (adapter == null) {
						adapter = new AttendAdapter(context,
								attendData.getData());
						recyclerView.setAdapter(adapter);
					} else {
						adapter.setData(attendData.getData());
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
