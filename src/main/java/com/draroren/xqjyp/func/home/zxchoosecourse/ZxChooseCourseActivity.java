/*
 * Shows a list of courses that is fetched again each time the screen comes to the front. initViews
 * sets the header from the "title" extra and sets up the API, the item list and the adapter,
 * handing the adapter ZxCourseViewProvider for course rows. onResume then calls loadCourses, which
 * shows a progress state, requests the courses and either fills the list or shows a network error.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.CourseApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ZxCourseBean;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.c;

import okhttp3.Call;

public class ZxChooseCourseActivity extends BaseActivity
{
    @BindView(R.id.rv_list)
    SuperRecyclerView mRvList;

    private c         mAdapter;
    private Items     mItems;
    private CourseApi mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_choose_course);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews()
    {
        String title = getIntent().getStringExtra("title");
        setHeaderTitle(title);
        setHeaderLeft("");

        // These objects must exist before loadCourses runs; the Android lifecycle calls onResume
        // only after onCreate has finished.
        mApi = new CourseApi();
        mItems = new Items();
        mAdapter = new c();
        mAdapter.a(ZxCourseBean.Course.class, new ZxCourseViewProvider());
        initRecyclerView(mRvList, null, mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate requests the list again on every return to this
        // screen, for example after ZxCourseDetailActivity closes.
        loadCourses();
    }

    private void loadCourses()
    {
        mRvList.showProgress();
        mApi.getCourses(new GenericsCallback<ZxCourseBean>(new JsonGenericsSerializator()) {
            @Override
            public void onResponse(ZxCourseBean response, int id) {
                handleCourses(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, "请求课程列表出错");
                // mItems is not touched on error, so rows from an earlier load stay on screen;
                // showRecycler only ends the progress state.
                mRvList.showRecycler();
                showToast(R.string.net_error);
            }

            public void handleCourses(ZxCourseBean response, int id) {
                // Clearing first keeps repeated resumes from adding duplicate rows; a null
                // response or null data leaves an empty list, which still replaces the old rows.
                mItems.clear();
                if (response != null && response.getData() != null) {
                    List<ZxCourseBean.Course> courseList = response.getData();
                    mItems.addAll(courseList);
                }
                mAdapter.a(mItems);
                mAdapter.notifyDataSetChanged();
                mRvList.showRecycler();
            }
        });
    }

}
