// Stand-in for the Android support library's android.support.v4.app.FragmentManager: the framework's
// fragment manager of the activity (or of a parent fragment), handling support fragments through their
// framework hosts (see Fragment).
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }

    public boolean executePendingTransactions() { return fm.executePendingTransactions(); }

    public Fragment findFragmentById(int id) {
        // Runs pending transactions first; the support library's lookup does not.
        fm.executePendingTransactions();
        return Fragment.of(fm.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        fm.executePendingTransactions();
        return Fragment.of(fm.findFragmentByTag(tag));
    }

    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        for (android.app.Fragment f : fm.getFragments()) if (Fragment.of(f) != null) list.add(Fragment.of(f));
        return list;
    }

    public void popBackStack() { fm.popBackStack(); }

    public int getBackStackEntryCount() { return fm.getBackStackEntryCount(); }
}
