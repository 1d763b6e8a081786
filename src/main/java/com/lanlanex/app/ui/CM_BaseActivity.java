package com.lanlanex.app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the monitoring screens: a plain framework Activity, so the screens can ask for no
 * title bar and turn the screen themselves.
 */
public class CM_BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds nothing. Subclasses call requestWindowFeature before setContentView, as the
		// framework requires.
		super.onCreate(savedInstanceState);
	}
}
