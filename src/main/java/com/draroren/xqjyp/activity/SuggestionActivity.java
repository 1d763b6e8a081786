/*
 * Lets a parent type a suggestion and submit it, optionally anonymously, through the kindergarten
 * API. The commit click checks connectivity and non-empty text. SubmitTask then rechecks the
 * network, shows a progress dialog and sends the text with the stored parent id, password and
 * child id. A success status closes the screen.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONObject;

import static com.draroren.xqjyp.prefs.AppPrefs.loginPrefs;

public class SuggestionActivity extends BaseActivity {

	private String suggestion="";
	private TextView commitView;
	private EditText contentInput;
	private KindergartenApi api;
	private Context context;
	private ToggleButton  anonymousToggle;
	/**
	 * Sent as-is with the suggestion: 2 by default and when the toggle is checked, 1 when it is
	 * unchecked.
	 */
	private int anonymousMode=2;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		api=new KindergartenApi(getCurrentLanguage());
		context=this;
		initViews();
		setListeners();
	}

	private void initViews(){
		setHeaderLeft("");
		title=getIntent().getStringExtra("title");
		setHeaderTitle(title);
		commitView=(TextView)findViewById(R.id.tv_right);
		commitView.setText(R.string.commit);
		contentInput=(EditText)findViewById(R.id.disp_txt);
		anonymousToggle=(ToggleButton)findViewById(R.id.tb_is_anonymous);
	}
	private void setListeners(){
		commitView.setOnClickListener(commitListener);
		anonymousToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					anonymousMode=2;
				}else{
					anonymousMode=1;
				}
				
			}
		});
	}
	public View.OnClickListener backListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Exits early without a connection; empty text only shows a notice and starts no task.
	 */
	public View.OnClickListener commitListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkConnected(SuggestionActivity.this)) {
				showToast(R.string.network_connection_error);
				return;
			}
			suggestion=contentInput.getText().toString();
			if (suggestion.equals("")) {
				showToast(R.string.have_not_write);
			}else{
				SubmitTask asyncNotepad=new SubmitTask();
				asyncNotepad.execute();
			}
		}
	};

	/**
	 * Reads the activity's suggestion and anonymousMode fields, so it sends the values set when
	 * the commit click started it.
	 */
	public class SubmitTask extends AsyncTask<String, Void, StatusInfo>{

		@Override  
	    protected void onPreExecute(){
			// 0 means no network connection
			if(NetworkUtils.getNetworkType(context)==0){
				showToast(R.string.network_connection_error);
				// Cancelling here makes AsyncTask deliver onCancelled rather than onPostExecute,
				// so handleResult does not run, and no progress dialog was started that would need
				// stopping.
				cancel(true);
			}else{
				startProgressDialog(context, R.string.committing);
			}
		}
		@Override
	    protected StatusInfo doInBackground(String... params) {  
	        StatusInfo statusinfo=submit(params);
	        return statusinfo;
	    }

	    @Override
	    protected void onPostExecute(StatusInfo result) {  
	        handleResult(result);
	    } 
	    
	    /**
	     * Any failure, whether in the request or the JSON parsing, makes this return null, so
	     * handleResult can tell it apart from a real server reply.
	     */
	    protected StatusInfo submit(String... params) {
	    	StatusInfo statusinfo=new StatusInfo();
			String json="";
			try {
				json = api.submitSuggestion(loginPrefs.getString("parentsid", ""),loginPrefs.getString("parentspwd", ""),
						loginPrefs.getInt("childrenid", 0)+"", suggestion,anonymousMode);
				JSONObject jsonObject=new JSONObject(json);
				statusinfo.setInfo(jsonObject.getString("info"));
				statusinfo.setStatus(jsonObject.getString("status"));
			} catch (Exception e) {
				return null;
			}
			return statusinfo;
		}

		protected void handleResult(StatusInfo result) {
			// Closes the dialog first, on both the failure path and the reply path.
			stopProgressDialog();
			if (result == null) {
				showToast(R.string.network_connection_error);
				return;
			}
			showToast(result.getInfo());
			// The toast field is re-centred and shown again after showToast.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Only the exact status success closes the screen; any other reply leaves the text in
			// place for editing.
			if (result.getStatus().equals("success")) {
				SuggestionActivity.this.finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	} 

}
