// Stand-in for the Android support library's FragmentStatePagerAdapter (obfuscated name
// android.support.v4.app.v): each page is a fragment from getItem(int), added to the ViewPager through
// the fragment manager and removed when the page leaves the pager's window.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class v extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public v(FragmentManager fm) { fragmentManager = fm; }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position && fragments.get(position) != null) return fragments.get(position);
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        Fragment fragment = getItem(position);
        while (fragments.size() <= position) fragments.add(null);
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        if (position < fragments.size()) fragments.set(position, null);
        // Unlike the library's FragmentStatePagerAdapter, no saved state is kept for the removed
        // fragment, so a page scrolled back to gets a fresh getItem fragment with nothing
        // restored.
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            FragmentTransaction t = transaction;
            transaction = null;
            t.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return ((Fragment) object).getView() == view; }
}
