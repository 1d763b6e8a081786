// Stand-in for the Android support library's android.support.v4.app.FragmentActivity: a framework
// Activity whose support fragment manager is its framework fragment manager. A <fragment> tag naming a
// support fragment becomes a FrameLayout with the tag's id, holding that fragment. Support fragments
// are not restored from saved state; the activity's code makes them again.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FragmentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The support fragments are made again by the activity's own code, so the framework is not
        // asked to bring back their hosts (which would come back without their support fragments).
        if (savedInstanceState != null) savedInstanceState.remove("android:fragments");
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String className = attrs.getAttributeValue(null, "class");
            if (className == null) className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            try {
                Class<?> type = className == null ? null : Class.forName(className, true, getClassLoader());
                if (type != null && Fragment.class.isAssignableFrom(type)) {
                    FrameLayout container = new FrameLayout(context, attrs);
                    // A <fragment> without an id gets a generated one here; the support library
                    // throws unless it has an id, a tag or a parent id.
                    if (container.getId() == View.NO_ID) container.setId(View.generateViewId());
                    Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
                    getFragmentManager().beginTransaction().add(container.getId(), fragment.host).commit();
                    return container;
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot make fragment " + className, e);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
