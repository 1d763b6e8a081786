// Stand-in for the Android support library's FragmentPagerAdapter (obfuscated name
// android.support.v4.app.u_2): each page is a fragment, added to the ViewPager through the fragment
// manager and detached (kept) when the page leaves the pager's window. Subclasses give the page's
// fragment by overriding either getItem(int) or its obfuscated name a(int).
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class u_2 extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public u_2(FragmentManager fm) { fragmentManager = fm; }

    public Fragment getItem(int position) { return a(position); }

    public Fragment a(int position) { return null; }

    public long getItemId(int position) { return position; }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        String name = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // Unlike the support library, a found fragment whose view sits in another parent is
        // removed and made again.
        if (fragment != null && fragment.getView() != null && fragment.getView().getParent() != container) {
            // The page was made for another pager with this id (e.g. a list row made again).
            transaction.remove(fragment);
            fragment = null;
        }
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, name);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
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
