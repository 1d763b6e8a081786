/*
 * Wraps the nursery service's pmobile.php endpoints as Java calls, one method per endpoint, each
 * building a parameter map of account credentials, request fields and the language chosen at
 * construction. Most methods pass the map to NetworkUtils.request and return its string result,
 * login posts through OkHttpUtils and reads the body itself with readStream, and the relation and
 * guardian methods post asynchronously and hand the outcome to a caller-supplied Callback. Those
 * asynchronous methods read childid and nurseryid from AppPrefs.loginPrefs, so those prefs need to
 * be filled before the calls or the defaults 0 and "" are sent. Logging goes through login's own
 * log line or logRequest, both of which strip parentspwd from a copy first.
 */
package com.draroren.xqjyp.api;

import android.text.TextUtils;
import android.util.Log;

import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Api for loading data from server for manage module.
 */
public class KindergartenApi {


    /**
     *语言种类
     */
    private  String language;

    /**
     * The language given here is kept for the life of the instance and added under the key
     * "language" to every request map built below.
     */
    public KindergartenApi(String language) {
        this.language = language;
    }


    /**
     * Sends the parent id, password and nursery id to Login/appmodule; the nuseryId argument is
     * stored under the correctly spelled key "nurseryid".
     */
    public String appModuleLogin(String parentsId, String parentsPWD, String nuseryId) {
        HashMap<String, Object> parmms = new HashMap<>();
        parmms.put("parentsid", parentsId);
        parmms.put("parentspwd", parentsPWD);
        parmms.put("nurseryid", nuseryId);
        parmms.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Login/appmodule", parmms);
    }


    /***
     * 用户登录接口
     * @param parentsId  家长电话
     * @param parentsPWD  家长密码
     */
    public String userLogin(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=Login/user_login", parp);

    }


    /**
     *  幼儿考勤详情
     */
    public String attendanceDetail(String parentsId, String parentsPWD, int childId,String nurseryid,String attendtime) {
        HashMap<String, Object> para = new HashMap<>();
        para.put("parentsid", parentsId);
        para.put("parentspwd", parentsPWD);
        // Integer ids are turned into text by string concatenation, so a childId of 7 is sent as
        // "7".
        para.put("childid",""+childId);
        // Concatenating with "" leaves a non-null nurseryid unchanged, but a null one becomes the
        // four-character text "null" instead of a null map value.
        para.put("nurseryid", ""+nurseryid);
        para.put("attendtime", attendtime);
        para.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Attendance/attendetail_822/", para);

    }

    /***
     * 加载首页接口
     */
    public String loadMain(String parentsId, String parentsPWD) {
        HashMap<String, Object> para = new HashMap<>();
        para.put("parentsid", parentsId);
        para.put("parentspwd", parentsPWD);
        // A fresh Math.random() value such as "0.4271..." is sent under "r", so two loadMain calls
        // with the same account never carry identical parameters.
        para.put("r",""+Math.random());
        para.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Main/main/", para);

    }


    /***
     * 老师列表
     * @param parentsId 家长id
     * @param parentsPWD 家长密码
     * @param childid 参数为宝贝id
     */
    public String teacherList(String parentsId, String parentsPWD, int childid) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        // childid arrives as an int and is sent as its decimal text, e.g. 12 becomes "12".
        parp.put("childid", "" + childid);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Teacher/teacherlist_30", parp);

    }


    /**
     * 登录
     *
     * @param parentsName 登录账号
     * @param parentsPWD  密码
     */
    public String login(String parentsName, String parentsPWD) throws IOException {
        // This map is typed String to String because OkHttpUtils' params(...) takes string values,
        // unlike the Object maps handed to NetworkUtils.request.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsemail", parentsName);
        params.put("parentspwd", parentsPWD);
        params.put("language", language);

        if (!TextUtils.isEmpty("")) {
            params.put("login_name", "");
        }
        // the password is left out of the logged parameters
        HashMap<String, String> loggedParams = new HashMap<>(params);
        // The password is removed from a copy, not from params, because params is still posted
        // below and must keep it.
        loggedParams.remove("parentspwd");
        com.orhanobut.logger.Logger.d("http://app.nursery-service.example/pmobile.php?s=/Login/login/" + loggedParams);
        // Calling execute() without a callback hands back the Response directly on the calling
        // thread, and any IOException from the call reaches the caller through this method's
        // throws clause.
        Response response = OkHttpUtils.post()
                .url("http://app.nursery-service.example/pmobile.php?s=/Login/login/")
                .params(params)
                .build()
                .execute();

        // The whole body is copied into a string before close(), since the byte stream cannot be
        // read after the body is closed.
        ResponseBody body = response.body();
        String bodyInfo = readStream(body.byteStream());
        body.close();
        return bodyInfo;

    }


    /**
     * Copies the stream into memory in chunks of up to 4096 bytes and decodes the result with the
     * platform default charset; an empty stream gives "". The stream itself is not closed here, so
     * the caller keeps ownership of it, as login does with body.close().
     */
    public String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 only at end of stream; each pass writes exactly the n bytes just read,
        // so a short final read of, say, 100 bytes adds no stale data from earlier passes.
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }




    /***
     * 提交用户意见
     * @param parentsId 家长电话的uid
     * @param parentsPWD  家长密码
     * @param classid  班级id
     * @param content 意见内容
     * @param isOpen 是否公开
     */
    public String submitFeedback(String parentsId, String parentsPWD, String classid, String content, int isOpen) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("classid", classid);
        parp.put("content", content);
        // isOpen is sent as text under "is_open", e.g. 1 becomes "1".
        parp.put("is_open", "" + isOpen);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Feedback/feedback/", parp);

    }




    /***
     * 给幼儿园提建议
     * @param childid 宝宝id
     * @param content 建议内容
     * @param anonymous 2 匿名, 1 实名
     */
    public String submitSuggestion(String parentsId, String parentsPWD, String childid, String content, int anonymous) {
        // Posts to the same Feedback/feedback path as submitFeedback; the two requests differ only
        // in their fields, childid and anonymous here versus classid and is_open there.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", childid);
        parp.put("content", content);
        // anonymous is sent as its text, "2" or "1" as the documented values go.
        parp.put("anonymous", "" + anonymous);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Feedback/feedback/", parp);
    }


    /***
     * 提交APP意见
     * @param parentsId 家长电话的uid
     * @param parentsPWD  家长密码
     * @param content 意见内容
     */
    public String submitAppFeedback(String parentsId, String parentsPWD, String content) {
        // Only the account, the content and the language are sent; no class or child id goes with
        // this request, and it uses the separate APPfeedback path.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("content", content);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Feedback/APPfeedback/", parp);

    }


    /**
     * 修改密码
     *
     * @param parentsId 家长电话的uid
     * @param parentsPWD 家长密码
     * @param oldPass 旧密码
     * @param newPass 新密码
     */
    public String modifyPassword(String parentsId, String parentsPWD, String oldPass, String newPass) {
        // The map carries parentspwd as the account credential in addition to oldpass and newpass,
        // so all three password values go out in the one request.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("oldpass", oldPass);
        parp.put("newpass", newPass);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Person/modifypassword", parp);

    }



    /**
     * 注册
     *
     * @param parentstel  电话号码
     * @param parentspwd  密码
     * @param parentsname  名字
     */
    public String register(String parentstel, String parentspwd, String parentsname) {
        // No parentsid is sent here; the account is described by parentstel, parentspwd and
        // parentsname instead.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentstel", parentstel);
        parp.put("parentspwd", parentspwd);
        parp.put("parentsname", parentsname);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Register/register", parp);

    }




    /**
     * 根据Uid，获取属于该用户的基本信息
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     */
    public String loadMemberInfo(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        // The map is logged before it is sent; logRequest strips the password only from its own
        // copy, so parp still reaches NetworkUtils.request with it.
        logRequest("http://app.nursery-service.example/pmobile.php?s=/Member/MemberInfo", parp);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/MemberInfo", parp);

    }


    /**
     * 编辑基本资料
     * @param parentsId 家长电话的uid
     * @param parentsPWD 密码
     * @param name  修改的姓名
     * @param sex  性别
     * @param weixin 微信
     * @param email 邮箱
     */
    public String editMember(String parentsId, String parentsPWD, String name, String sex,String weixin,String email) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("name", name);
        parp.put("sex", sex);
        parp.put("weixin", weixin);
        parp.put("email", email);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/EditMember", parp);

    }



    /***
     * 编辑头像
     * @param parentsId  家长电话的uid
     * @param parentsPWD  家长密码
     * @param nurseryId  幼儿园id
     * @param avatar  头像
     */
    public String editAvatar(String parentsId, String parentsPWD, String nurseryId, String avatar) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("avatar", avatar);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/EditAvatar", parp);

    }


    /**
     * 加载幼儿资料
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     * @param childid  幼儿id
     */
    public String loadChildInfo(String parentsId, String parentsPWD,String childid) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", childid);
        parp.put("language", language);
        // Same log-then-send order as loadMemberInfo, with the password kept out of the log line
        // only.
        logRequest("http://app.nursery-service.example/pmobile.php?s=/Member/ChildInfo", parp);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/ChildInfo", parp);

    }


    /**
     * 编辑幼儿资料
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     * @param childid   幼儿id
     * @param relationid   与孩子关系
     * @param name   孩子的姓名
     * @param sex   孩子的性别
     * @param birthday    孩子生日
     * @param cardNo    证件号码
     * @param cardType   证件类型
     */
    public String editChild(String parentsId, String parentsPWD,String childid,String relationid,String name,String sex,String birthday,String cardNo,String cardType) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", childid);
        parp.put("relationid", relationid);
        parp.put("name", name);
        parp.put("sex", sex);
        parp.put("birthday", birthday);
        // The cardNo argument is sent under "card_number" and cardType under "card_type"; put
        // order does not matter in a HashMap.
        parp.put("card_number", cardNo);
        parp.put("language", language);
        parp.put("card_type", cardType);
        // Logged in full except for parentspwd, so the child's name, birthday and card fields do
        // appear in the log line.
        logRequest("http://app.nursery-service.example/pmobile.php?s=/Member/EditChild", parp);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/EditChild", parp);

    }



    /**
     * 编辑幼儿头像
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     * @param nurseryId   幼儿园id
     * @param childid   幼儿id
     * @param avatar   幼儿头像
     */
    public String editChildAvatar(String parentsId, String parentsPWD, String nurseryId,String childid, String avatar) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("childid", childid);
        parp.put("avatar", avatar);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Member/EditChildAvatar", parp);

    }


    /**
     * 幼儿考勤
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     * @param nurseryId   幼儿园id
     * @param childid  幼儿id
     * @param time  考勤日期
     */
    public String attendanceChild(String parentsId, String parentsPWD, String nurseryId,String childid, long time) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("childid", childid);
        // The long time value is sent as its decimal text, e.g. 1700000000 becomes "1700000000";
        // no unit conversion is done here.
        parp.put("time", "" + time);
        parp.put("language", language);
        return NetworkUtils.request("http://app.nursery-service.example/pmobile.php?s=/Attendance/Child", parp);

    }

    /**
     * 列出要申请关系的班级列表
     *
     * @param parentsId  家长电话的uid
     * @param parentsPWD  密码
     */
    public void loadRelationClasses(String parentsId, String parentsPWD,Callback callback) {
        // Unlike the methods above, this returns nothing: execute(callback) queues the post and
        // the reply or failure arrives only through callback.
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        // With no stored "childrenid" the default 0 is sent as "0", and a missing "nurseryid" is
        // sent as an empty string.
        parp.put("childid",""+AppPrefs.loginPrefs.getInt("childrenid",0));
        parp.put("nurseryid",AppPrefs.loginPrefs.getString("nurseryid",""));
        parp.put("language", language);
        OkHttpUtils.post()
                .url("http://app.nursery-service.example/pmobile.php?s=/Member/relation_class")
                .params(parp)
                .build()
                .execute(callback);

    }
    /***
     * 发送关系申请
     */
    public void sendRelationRequest(String parentsId, String parentsPWD,String parentstel,int cprelation,Callback callback) {
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("parentstel", parentstel);
        // The relation code is appended to "" so the string-only params map accepts it, e.g. 3
        // becomes "3".
        parp.put("cprelation", cprelation+"");
        // childid and nurseryid come from the stored login prefs rather than from arguments, so
        // this request always targets the child currently saved there.
        parp.put("childid",""+AppPrefs.loginPrefs.getInt("childrenid",0));
        parp.put("nurseryid",AppPrefs.loginPrefs.getString("nurseryid",""));
        parp.put("language", language);
        OkHttpUtils.post()
                .url("http://app.nursery-service.example/pmobile.php?s=/Member/request")
                .params(parp)
                .build()
                .execute(callback);
    }


    /***
     * 加载幼儿所有监护人
     */
    public void loadChildCpList(String parentsId, String parentsPWD,Callback callback) {
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        // Same prefs-derived child and nursery fields as the other relation calls, with the list
        // delivered asynchronously to callback.
        parp.put("childid",""+AppPrefs.loginPrefs.getInt("childrenid",0));
        parp.put("nurseryid",AppPrefs.loginPrefs.getString("nurseryid",""));
        parp.put("language", language);
        OkHttpUtils.post()
                .url("http://app.nursery-service.example/pmobile.php?s=/Member/child_cp_list")
                .params(parp)
                .build()
                .execute(callback);
    }


    /***
     * 删除监护人
     */
    public void deleteCp(String parentsId, String parentsPWD,String deleteId,Callback callback) {
        // deleteId is sent as given under "deleteid"; the child and nursery still come from
        // loginPrefs, so the deletion is tied to the stored child.
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("deleteid", deleteId);
        parp.put("childid",""+AppPrefs.loginPrefs.getInt("childrenid",0));
        parp.put("nurseryid",AppPrefs.loginPrefs.getString("nurseryid",""));
        parp.put("language", language);
        OkHttpUtils.post()
                .url("http://app.nursery-service.example/pmobile.php?s=/Member/delete_cp")
                .params(parp)
                .build()
                .execute(callback);

    }


    /**
     * Takes a raw HashMap so it accepts the Object-valued maps built above; it writes at error
     * level under the tag "KindergartenNetApi" as the tag argument, four spaces and the map's
     * text.
     */
    private void logRequest(String tag,HashMap parp){
        // the password is left out of the log
        HashMap loggedParams = new HashMap(parp);
        // Removing from the copy instead of parp matters: callers send parp right after logging,
        // and removing the key there would drop the password from the real request.
        loggedParams.remove("parentspwd");
        Log.e("KindergartenNetApi",tag+"    "+loggedParams.toString());
    }

}
