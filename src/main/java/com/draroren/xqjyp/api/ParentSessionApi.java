/*
 * Sends the parent app's session-based requests. Static getters cache the logged-in parent,
 * nursery, child and class ids read from AppPrefs.loginPrefs, and buildCommonParams turns them
 * into a fresh request map. Each instance method adds its own fields and sends through OkHttpUtils
 * with a Callback, so every call is asynchronous. The caches persist until clearSession resets
 * them; if it is not called on logout or an account change, later requests keep the old account's
 * values. Language is fixed to zh in this class.
 */
package com.draroren.xqjyp.api;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

/**
 * 家长APP接口
 */
public class ParentSessionApi {

    /**
     * Null until first use. Each getter fills its field from prefs once and then returns it
     * without reading prefs again.
     */
    private static String cachedParentsId = null;
    private static String cachedParentsPwd = null;
    private static String cachedNurseryId = null;
    private static String cachedChildId = null;
    private static String cachedClassId = null;

    /**
     * 获取家长的id
     *
     * @return
     */
    public static String getParentsId() {
        // A null or empty cache falls through to prefs, so a missing login is re-read on each call
        // rather than cached. Once a non-empty id is stored, it is returned until clearSession.
        if (!TextUtils.isEmpty(cachedParentsId)) {
            return cachedParentsId;
        } else {
            cachedParentsId = AppPrefs.loginPrefs.getString("parentsid", "");
            return cachedParentsId;
        }
    }

    /**
     * 获取家长的秘钥
     *
     * @return
     */
    public static String getParentsPwd() {
        // Same caching rule as getParentsId.
        if (!TextUtils.isEmpty(cachedParentsPwd)) {
            return cachedParentsPwd;
        } else {
            cachedParentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
            return cachedParentsPwd;
        }
    }

    /**
     * 获取宝宝id
     *
     * @return
     */
    public static String getChildId() {
        // The default 0 becomes "0", which is non-empty. A missing child id is therefore cached as
        // "0" and not re-read from prefs until clearSession.
        if (!TextUtils.isEmpty(cachedChildId)) {
            return cachedChildId;
        } else {
            cachedChildId = ("" + AppPrefs.loginPrefs.getInt("childrenid", 0));
            return cachedChildId;
        }
    }

    /**
     * 获取家长托儿所id
     *
     * @return
     */
    public static String getNurseryId() {
        // Same caching rule as getParentsId.
        if (!TextUtils.isEmpty(cachedNurseryId)) {
            return cachedNurseryId;
        } else {
            cachedNurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
            return cachedNurseryId;
        }
    }

    /**
     * 获取家长的班级id
     *
     * @return
     */
    public static String getClassId() {
        // Like getChildId: a missing class id is cached as "0" until clearSession.
        if (!TextUtils.isEmpty(cachedClassId)) {
            return cachedClassId;
        } else {
            cachedClassId = "" + AppPrefs.loginPrefs.getInt("classid", 0);
            return cachedClassId;
        }
    }

    /**
     * 清除幼儿宝的session对象
     */
    public static void clearSession() {
        // Setting the fields to null makes each getter read prefs again on its next call.
        Logger.d("退出了!");
        cachedParentsId = null;
        cachedParentsPwd = null;
        cachedChildId = null;
        cachedNurseryId= null;
        cachedClassId = null;
    }

    /**
     * 创建通用的请求参数
     *
     * @return
     */
    public static HashMap<String, String> buildCommonParams() {
        // Returns a new map on each call, so callers can add or override keys without touching the
        // caches. classid is included here along with the other ids.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", getParentsId());
        params.put("parentspwd", getParentsPwd());
        params.put("nurseryid", getNurseryId());
        params.put("childid", getChildId());
        params.put("classid", getClassId());
        // The language is hard-coded rather than taken from a field.
        params.put("language", "zh");
        return params;
    }


    /********************环境记录******************************/
    public void getEnvironmentRecord(String deviceId, Callback callback) {
        // A GET carrying only the device id; no session fields are sent.
        OkHttpUtils.get().url("http://server.example/iot.php?s=/Record/GetEnvironmentRecord")
                .addParams("deviceId", deviceId)
                .build()
                .execute(callback);
    }

    /***********************网站分类******************************/

    /**
     * 获取所有网站的类型
     *
     * @param callback
     */
    public void getTypeList(Callback callback) {
        // Posts with no fields at all, so it does not depend on the session.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Dywebsite/type_list")
                .build().execute(callback);
    }

    /**
     * 获取某类型网站列表
     *
     * @param typeId
     * @param callback
     * @param minId
     */
    public void getWebsiteList(String typeId, Callback callback, String... minId) {
        // size is fixed at 20. minId is an optional vararg: getWebsiteList("3", cb) asks for the
        // first page, getWebsiteList("3", cb, "57") adds minid=57, and any further varargs are
        // ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "20");
        params.put("typeid", typeId);
        if (minId.length > 0) params.put("minid", minId[0]);
        Logger.d(params);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Dywebsite/website_list")
                .params(params)
                .build()
                .execute(callback);
    }


    /*****************假条相关****************/

    /**
     * 获取幼儿宝的请假列表
     */
    public void getLeaveList(String time, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // The time argument is sent unchanged under the month key.
        params.put("month", time);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Childleave/leavelist")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 获取幼儿宝请假详情
     *
     * @param leaveId
     * @param callback
     */
    public void getLeaveDetail(String leaveId, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        params.put("leave_id", leaveId);
        // 日志中不输出密码
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("parentspwd");
        Logger.d(logParams);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Childleave/leave_detail")
                .params(params)
                .build()
                .execute(callback);
    }


    /**
     * 获取所有的假条类型
     *
     * @param callback
     */
    public void getLeaveTypes(Callback callback) {
        // Only the common fields are sent.
        HashMap<String, String> params = buildCommonParams();
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Childleave/type")
                .params(params)
                .build()
                .execute(callback);
    }


    /**
     * 提交新的假条
     *
     * @param map
     * @param callback
     */
    public void submitChildLeave(HashMap map, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // putAll runs after the common fields, so any map entry with the same key, e.g. childid,
        // replaces the stored value in the request.
        params.putAll(map);
        // 日志中不输出密码
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("parentspwd");
        // The password-free copy is logged as JSON via Gson.
        Logger.json(new Gson().toJson(logParams));
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Childleave/childleave")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 撤销假条
     *
     * @param leaveId
     * @param callback
     */
    public void revokeLeave(String leaveId, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // The leave id goes under id here, not leave_id as in getLeaveDetail.
        params.put("id", leaveId);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Childleave/revoke_leave")
                .params(params)
                .build()
                .execute(callback);
    }


    /**
     * 获取卡片列表
     *
     * @param callback
     */
    public void getChildCard(Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Member/child_card")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 添加卡片
     *
     * @param callback
     */
    public void addCard(String cardNumber, String cardType, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // Card number and type are added to the common fields.
        params.put("card_number", cardNumber);
        params.put("card_type", cardType);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Member/card_add")
                .params(params)
                .build()
                .execute(callback);
    }


    /**
     * 删除卡片
     *
     * @param cardNumber
     * @param callback
     */
    public void deleteCard(String cardNumber, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // Only the card number is needed to name the card removed.
        params.put("card_number", cardNumber);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Member/card_del")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 删除回答
     *
     * @param answer_id
     * @param callback
     */
    public void deleteAnswer(String answer_id, Callback callback) {
        HashMap<String, String> params = buildCommonParams();
        // The answer id is added to the common fields.
        params.put("answer_id", answer_id);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/answer_delete")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 获得某个家长的书包列表
     *
     * @param othersId
     * @param callback
     */
    public void getThisParentStoryList(String othersId, Callback callback) {
        HashMap<String, String> parp = buildCommonParams();
        // othersid names the parent whose list is fetched, distinct from the logged-in parentsid.
        parp.put("othersid", othersId);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Story/ThisParentStoryList/")
                .params(parp)
                .build()
                .execute(callback);
    }

    /**
     * 某个家长的书包列表加载更多
     *
     * @param othersId
     * @param min_id
     * @param callback
     */
    public void getThisParentStoryListMore(String othersId, String min_id, Callback callback) {
        HashMap<String, String> parp = buildCommonParams();
        parp.put("othersid", othersId);
        // Same othersid as getThisParentStoryList, plus min_id marking where the next page starts.
        parp.put("min_id", min_id);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Story/ThisParentStoryListMore/")
                .params(parp)
                .build()
                .execute(callback);
    }
}
