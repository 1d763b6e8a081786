package com.draroren.xqjyp;

import android.content.Intent;

import com.draroren.xqjyp.activity.BaseWebViewActivity;

/**
 * One event of the nursery's activity sharing: its web page (extras "url", "title"), where the
 * event and its enrolment are shown. Started for a result by ActionShareActivity, which gets the
 * event's count back in "cnt" (result code 0).
 */
public class ActionDetailActivity extends BaseWebViewActivity {

    @Override
    public void finish() {
        // Returns the "cnt" extra this screen was started with, or 0 when it had none; nothing on
        // this screen changes it.
        Intent data = new Intent();
        data.putExtra("cnt", getIntent().getIntExtra("cnt", 0));
        setResult(0, data);
        super.finish();
    }
}
