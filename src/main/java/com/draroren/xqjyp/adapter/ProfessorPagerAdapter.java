/*
 * Pages professor fragments for a ViewPager with an indicator, one page per ProfessorBean. Each
 * page is a ProfessorFragment built from that professor's id and picture, and is titled with the
 * professor's name.
 */
package com.draroren.xqjyp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.fragment.ProfessorFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class ProfessorPagerAdapter extends android.support.v4.app.u_2 implements IconPagerAdapter {
    private List<ProfessorBean> professors;

    public ProfessorPagerAdapter(FragmentManager fm, List<ProfessorBean> professors) {
        super(fm);
        this.professors = professors;
    }


    @Override
    public Fragment a(int position) {
        // Indices wrap with modulo, e.g. 3 professors and position 4 give professor 1. An empty
        // list returns null before any division by zero can happen.
        return (professors.size() != 0) ?
                ProfessorFragment.newInstance(professors.get(position%professors.size()).id,
                        professors.get(position%professors.size()).professorPic)
                :
                null;
    }

    @Override
    public int getCount() {
        return professors.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return professors.get(position%professors.size()).professorName;
    }

    @Override
    public int getIconResId(int index) {
        // Every page reports 0, meaning no icon resource.
        return 0;
    }
}
