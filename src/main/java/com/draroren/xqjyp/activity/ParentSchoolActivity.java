/*
 * Hosts one SpecialLessonFragment in the fl_content container and shows the guidance header with
 * the back control hidden. It also publishes the launching intent's "title" extra through a static
 * field.
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.SpecialLessonFragment;

public class ParentSchoolActivity extends BaseFragmentActivity {

    public static String title;

    private SpecialLessonFragment lessonFragment;

    public static ParentSchoolActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_school);
        // The field is static, so each new launch overwrites the value. It is null when the intent
        // has no "title" extra.
        title = getIntent().getStringExtra("title");
        lessonFragment = new SpecialLessonFragment();

        initViews();
        initData();
    }

    private void initViews() {
        setHeaderTitle(R.string.tab_guidance);
        showFragment();
    }

    private void showFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.a(R.id.fl_content, lessonFragment).b(lessonFragment);
        ft.b();
    }

    private void initData() {
        setHeaderBackGone();
    }
}
