/*
 * Shared base for AppCompat screens, holding helpers for toasts, a progress dialog, header
 * controls and SuperRecyclerView setup. onCreate registers the activity with the application and
 * onDestroy unregisters it. onResume and onPause report to Umeng analytics. The header helpers
 * look up fixed view ids (tv_title, tv_back, tv_right) and do nothing when the current layout
 * lacks them.
 */
package com.draroren.xqjyp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import me.drakeet.multitype.MultiTypeAdapter;

public class BaseActivity extends AppCompatActivity {
	protected Toast toast;
	protected Context mContext;
	private ProgressDialog progressDialog = null;

	/**
	 * Returns the language stored under "current_language" in the login prefs (default "zh"),
	 * because a system language that differs is replaced by it. For example, system "en" with
	 * stored "zh" gives "zh".
	 */
	protected String getCurrentLanguage() {
        String sysLanguage = getResources().getConfiguration().locale.getLanguage();
        String currentLanguage = AppPrefs.loginPrefs.getString(
                "current_language", "zh");
        if (!sysLanguage.equals(currentLanguage)) {
            sysLanguage = currentLanguage;
        }

        return sysLanguage;
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One Toast is created per activity and reused by both showToast overloads, which only
		// swap its text and show it again.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mContext = this;
		// Registers with the application, and onDestroy removes it again, so the two calls stay
		// paired.
		UerbParentsApplication.addActivity(this);
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed here: it opens MainTabActivity with isShowQuitHints set to
		// false and returns true, so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("isShowQuitHints", false);
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	protected void showToast(String msg) {
		toast.setText(msg);
		toast.show();
	}

	protected void showToast(int resid) {
		toast.setText(resid);
		toast.show();
	}

	protected void startProgressDialog(Context mContext, int resid) {
		// The dialog and its message from resid are built only when no dialog exists. A later call
		// while one is open only shows it again and keeps the first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(resid));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets the next startProgressDialog build a fresh dialog
			// carrying the new message.
			progressDialog = null;
		}
	}

	protected void setHeaderTitle(int titleId) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(titleId);
		}
	}
	protected void setHeaderTitle(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	/**
	 * Shows tv_back with the given text, makes a tap finish the activity, and sizes it through
	 * ViewUtils with the same 0.07 factors as the right header control.
	 */
	protected void setHeaderLeft(int backId) {
		TextView headerLeft = (TextView) findViewById(R.id.tv_back);
		if (headerLeft != null) {
			headerLeft.setText(backId);
			headerLeft.setVisibility(View.VISIBLE);
			headerLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ViewUtils.setViewSize(this, headerLeft, 0.07F, 0.07F);
		}
	}
	protected void setHeaderBackGone() {
		TextView headerLeft = (TextView) findViewById(R.id.tv_back);
		if (headerLeft != null) {
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			headerLeft.setVisibility(View.INVISIBLE);
		}
	}

	protected void setHeaderLeft(String back) {
		TextView headerLeft = (TextView) findViewById(R.id.tv_back);
		if (headerLeft != null) {
			headerLeft.setText(back);
			headerLeft.setVisibility(View.VISIBLE);
			headerLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ViewUtils.setViewSize(this, headerLeft, 0.07F, 0.07F);
		}
	}

	protected android.widget.TextView setHeaderRight(int resId) {
		TextView headerRight = (TextView) findViewById(R.id.tv_right);
		if (headerRight != null) {
			headerRight.setBackgroundResource(resId);
			ViewUtils.setViewSize(this, headerRight, 0.07F, 0.07F);
		}
		// Returns null when the layout has no tv_right, so callers must check before using the
		// result.
		return headerRight;
	}

	protected android.widget.TextView setHeaderRightText(int resId) {
		TextView headerRight = (TextView) findViewById(R.id.tv_right);
		if (headerRight != null) {
			headerRight.setText(resId);
		}
		return headerRight;
	}

	/**
	 * Same as setHeaderRight, except that it also attaches the given click listener.
	 */
	protected android.widget.TextView setHeaderRightImage(int resId,View.OnClickListener onClick) {
		TextView headerRight = (TextView) findViewById(R.id.tv_right);
		if (headerRight != null) {
			headerRight.setBackgroundResource(resId);
			ViewUtils.setViewSize(this, headerRight, 0.07F, 0.07F);
            headerRight.setOnClickListener(onClick);
		}
		return headerRight;
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers the time
        // the screen is in the foreground.
        MobclickAgent.onResume( this );
    }

    @Override
   	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UerbParentsApplication.removeActivity(this);
	}


	protected void initRecyclerView(SuperRecyclerView mRecyclerView,
			SwipeRefreshLayout.OnRefreshListener onRefreshLis,
			MultiTypeAdapter multiTypeAdapter) {
		// Refresh colours are set only together with a listener, so passing null leaves
		// pull-to-refresh unset.
		if (onRefreshLis != null){
			mRecyclerView.setRefreshListener(onRefreshLis);
			mRecyclerView.setRefreshingColorResources(
					android.R.color.holo_orange_light,
					android.R.color.holo_blue_light,
					android.R.color.holo_green_light,
					android.R.color.holo_red_light
			);
		}
		// LinearLayoutManager defaults to a vertical list.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(multiTypeAdapter);
	}
}
