/*
 * Course list and enrolment requests sent asynchronously with OkHttpUtils. Both start from
 * ParentSessionApi.buildCommonParams and hand the result to the caller's callback.
 */
package com.draroren.xqjyp.api;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

/**
 * 选课接口 (参数取自当前登录的家长, 见 ParentSessionApi)
 */
public class CourseApi {

    /***
     * 可选的课程
     */
    public void getCourses(Callback callback) {
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Course/courselist")
                .params(ParentSessionApi.buildCommonParams())
                .build()
                .execute(callback);
    }

    /***
     * 报名或取消报名
     * @param regState "1" 报名, "0" 取消
     */
    public void getCourseDetails(String courseId, String courseClassId, String regState, Callback callback) {
        // Adds the course id, course class id and registration state to the common fields, then
        // posts them to the register endpoint.
        HashMap<String, String> params = ParentSessionApi.buildCommonParams();
        params.put("courseid", courseId);
        params.put("courseclassid", courseClassId);
        params.put("regstate", regState);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Course/register")
                .params(params)
                .build()
                .execute(callback);
    }
}
