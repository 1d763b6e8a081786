// Stand-in for the phone's embedding of activities in an activity (android.app.LocalActivityManager, used by
// TabActivity/TabHost): Robolectric's own TabHost/TabActivity shadows only record the tabs, and its
// ActivityThread cannot launch an embedded activity. With these shadows (robolectric.properties "shadows=")
// the framework's own TabHost and TabActivity code runs, and each tab's activity is created and driven
// through its lifecycle the way the phone drives any activity, with the group as its parent.
package phone;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class EmbeddedActivities {
    /** The framework's TabHost runs as it is. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
        /** An embedded activity's finish() goes to its group's finishFromChild, as the framework's Activity.finish does. */
        @Implementation
        protected boolean isFinishing() {
            Activity child = ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
            if (!super.isFinishing() && child != null && child.isFinishing()) realActivity.finishFromChild(child);
            return super.isFinishing();
        }
    }

    /** The activities embedded in one group, by id. */
    @Implements(LocalActivityManager.class)
    public static class Embedded {
        @RealObject LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private final Map<String, Intent> intents = new LinkedHashMap<>();
        private final java.util.Set<String> stopped = new java.util.HashSet<>();
        private String current;
        private boolean resumed;

        private void resume(String id) {
            if (stopped.remove(id)) started.get(id).restart();
            started.get(id).resume();
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> c = started.get(id);
            // Any intent that is not filterEquals to this id's last one recreates the activity,
            // and its flags are ignored; the framework's manager also weighs the flags, giving a
            // single-top intent to onNewIntent.
            if (c != null && !intent.filterEquals(intents.get(id))) {
                c.destroy();
                stopped.remove(id);
                c = null;
            }
            if (current != null && !current.equals(id) && resumed) started.get(current).pause();
            if (c == null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                c = Robolectric.buildActivity(cls, intent);
                ReflectionHelpers.setField(Activity.class, c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
                c.create().start().postCreate(null);
                started.put(id, c);
                intents.put(id, intent);
            }
            current = id;
            if (resumed) resume(id);
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() { return current == null ? null : started.get(current).get(); }

        @Implementation
        protected String getCurrentId() { return current; }

        @Implementation
        protected Activity getActivity(String id) { return started.containsKey(id) ? started.get(id).get() : null; }

        /**
         * The saved state is ignored in this stub; the framework's manager restores the embedded
         * activities' state from it.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {}

        /**
         * Always null in this stub, so no embedded activity's state is saved; the framework's
         * manager bundles each one's saved state.
         */
        @Implementation
        protected Bundle saveInstanceState() { return null; }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (current != null) resume(current);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed && current != null) started.get(current).pause();
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            for (String id : started.keySet()) if (stopped.add(id)) started.get(id).stop();
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : started.values()) c.destroy();
            started.clear();
            intents.clear();
            stopped.clear();
            current = null;
        }
    }
}
