/*
 * Shows a header titled with the about string and one text line built from the app name, the
 * version label and the installed package's version name.
 */
package com.draroren.xqjyp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.draroren.xqjyp.activity.BaseActivity;

/**
 * "关于": the app's name and version.
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setHeaderLeft("");
        setHeaderTitle(R.string.about);
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // Stays empty if the package lookup fails, so the line then ends with the version label.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText(getString(R.string.app_name) + " " + getString(R.string.version) + versionName);
    }
}
