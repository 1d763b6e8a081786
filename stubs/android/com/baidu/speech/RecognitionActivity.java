// Stand-in for the Baidu speech SDK's recognition dialog (the activity answering the intent action
// "com.baidu.action.RECOGNIZE_SPEECH"): plain, no speech engine here; it returns at once, cancelled.
package com.baidu.speech;

import android.app.Activity;
import android.os.Bundle;

public class RecognitionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns cancelled at once; Baidu's dialog would listen and return text.
        setResult(RESULT_CANCELED);
        finish();
    }
}
