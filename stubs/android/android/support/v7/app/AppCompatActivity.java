// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a
// FragmentActivity (the app uses no action bar or compat theme features).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
