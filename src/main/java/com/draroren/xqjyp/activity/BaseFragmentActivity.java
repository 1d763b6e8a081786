/*
 * Base for FragmentActivity screens, with a toast helper, search-key handling and header helpers
 * over the fixed ids tv_title, tv_back and tv_right. onCreate registers the activity with the
 * application and onDestroy unregisters it. Subclasses call the header helpers after
 * setContentView, since each one looks its view up in the inflated layout and silently skips it
 * when the view is absent. Unlike BaseActivity, it has no progress dialog, no analytics calls and
 * no int overload of setHeaderLeft.
 */
package com.draroren.xqjyp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.util.ViewUtils;

import java.util.Locale;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Toast toast;

    /**
     * Reads the system locale only, unlike BaseActivity.getCurrentLanguage, which prefers the
     * stored language preference.
     */
    protected String getLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

	@Override
    protected void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single Toast per activity is reused by both showToast overloads, which replace its
        // text before showing it.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Paired with removeActivity in onDestroy.
        UerbParentsApplication.addActivity(this);
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed: it opens MainTabActivity with isShowQuitHints set to false
        // and returns true.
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
     * Makes tv_back visible with the given text, finishes the activity on tap, and sizes the view
     * with 0.07 factors through ViewUtils.
     */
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
        // Returns null when the layout has no tv_right, so callers must check the result.
        return headerRight;
    }

    protected android.widget.TextView setHeaderRightText(int resId) {
        TextView headerRight = (TextView) findViewById(R.id.tv_right);
        if (headerRight != null) {
            headerRight.setText(resId);
        }
        return headerRight;
    }

    protected void setHeaderBackGone(){
        TextView headerLeft = (TextView) findViewById(R.id.tv_back);
        if (headerLeft != null) {
            // INVISIBLE keeps the back control's space in the layout, unlike GONE.
            headerLeft.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UerbParentsApplication.removeActivity(this);
    }

}
