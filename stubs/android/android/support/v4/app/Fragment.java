// Stand-in for the Android support library's android.support.v4.app.Fragment. Each support fragment is
// hosted by a framework fragment (Host, an android.app.Fragment) that the framework's fragment manager
// runs through the real lifecycle; the host hands every callback on to its support fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    final Host host = new Host(this);

    /** The framework fragment that carries a support fragment through its lifecycle. */
    public static class Host extends android.app.Fragment {
        Fragment owner;

        public Host() { }

        Host(Fragment owner) { this.owner = owner; }

        @Override public void onAttach(Context context) { super.onAttach(context); if (owner != null) owner.onAttach(context); }
        @Override public void onCreate(Bundle state) { super.onCreate(state); if (owner != null) owner.onCreate(state); }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return owner == null ? null : owner.onCreateView(inflater, container, state);
        }
        @Override public void onViewCreated(View view, Bundle state) { super.onViewCreated(view, state); if (owner != null) owner.onViewCreated(view, state); }
        @Override public void onActivityCreated(Bundle state) { super.onActivityCreated(state); if (owner != null) owner.onActivityCreated(state); }
        @Override public void onStart() { super.onStart(); if (owner != null) owner.onStart(); }
        @Override public void onResume() { super.onResume(); if (owner != null) owner.onResume(); }
        @Override public void onPause() { super.onPause(); if (owner != null) owner.onPause(); }
        @Override public void onStop() { super.onStop(); if (owner != null) owner.onStop(); }
        @Override public void onDestroyView() { super.onDestroyView(); if (owner != null) owner.onDestroyView(); }
        @Override public void onDestroy() { super.onDestroy(); if (owner != null) owner.onDestroy(); }
        @Override public void onDetach() { super.onDetach(); if (owner != null) owner.onDetach(); }
        @Override public void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); if (owner != null) owner.onSaveInstanceState(out); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { if (owner != null) owner.onActivityResult(requestCode, resultCode, data); }
        @Override public void onHiddenChanged(boolean hidden) { if (owner != null) owner.onHiddenChanged(hidden); }
    }

    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).owner : null;
    }

    /**
     * These callbacks do nothing, and nothing checks that an override calls super, whereas the
     * library's Fragment throws SuperNotCalledException when an override of, say, onCreate or
     * onResume skips super.
     */
    public void onAttach(Context context) { }
    public void onCreate(Bundle savedInstanceState) { }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onViewCreated(View view, Bundle savedInstanceState) { }
    public void onActivityCreated(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroyView() { }
    public void onDestroy() { }
    public void onDetach() { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onHiddenChanged(boolean hidden) { }

    public final FragmentActivity getActivity() {
        Activity activity = host.getActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
    public Context getContext() { return host.getContext(); }
    public final Resources getResources() { return host.getResources(); }
    public final String getString(int resId) { return host.getString(resId); }
    public final String getString(int resId, Object... args) { return host.getString(resId, args); }
    public final CharSequence getText(int resId) { return host.getText(resId); }
    public void setArguments(Bundle args) { host.setArguments(args); }
    public final Bundle getArguments() { return host.getArguments(); }
    public View getView() { return host.getView(); }
    public final int getId() { return host.getId(); }
    public final String getTag() { return host.getTag(); }
    public final boolean isAdded() { return host.isAdded(); }
    public final boolean isVisible() { return host.isVisible(); }
    public final boolean isResumed() { return host.isResumed(); }
    public final boolean isHidden() { return host.isHidden(); }
    public final boolean isDetached() { return host.isDetached(); }
    public final boolean isRemoving() { return host.isRemoving(); }
    /**
     * Each call wraps the framework manager in a new FragmentManager, unlike the library, where a
     * fragment's getFragmentManager gives the same object each time; compare managers by what they
     * hold, not with ==.
     */
    public final FragmentManager getFragmentManager() { return new FragmentManager(host.getFragmentManager()); }
    public final FragmentManager getChildFragmentManager() { return new FragmentManager(host.getChildFragmentManager()); }
    public final Fragment getParentFragment() { return of(host.getParentFragment()); }
    public void startActivity(Intent intent) { host.startActivity(intent); }
    public void startActivity(Intent intent, Bundle options) { host.startActivity(intent, options); }
    public void startActivityForResult(Intent intent, int requestCode) { host.startActivityForResult(intent, requestCode); }
    public void setHasOptionsMenu(boolean hasMenu) { host.setHasOptionsMenu(hasMenu); }
    public void setRetainInstance(boolean retain) { host.setRetainInstance(retain); }
}
