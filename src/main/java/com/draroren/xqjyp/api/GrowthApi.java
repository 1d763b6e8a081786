/*
 * The methods that return a value build an Object-valued form with params and return
 * NetworkUtils.request's text. Comment, like, comment-list and video upload calls build String
 * maps with asyncParams and post through OkHttpUtils, reporting to the caller's callback. All feed
 * lists go through growthList, which adds the child id from the login preferences and adds lastid
 * only when paging. Each alias forwards its arguments unchanged to updateComment, toggleLike or
 * growthList.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

/**
 * 成长记录接口: the class feeds (notices, teaching plans, diet), the baby growth book and the class
 * album, with their comments, likes, pictures and uploads. Screens call the same operations under
 * several names; each name is kept and leads to one request.
 */
public class GrowthApi {

    private static final String HOST = "http://server.example/pmobile.php?s=";

    /**
     * 语言种类
     */
    private String language;

    public GrowthApi(String language) {
        this.language = language;
    }

    /**
     * Object-valued form for NetworkUtils.request, built fresh on every call so per-request fields
     * never leak.
     */
    private HashMap<String, Object> params(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return parp;
    }

    /**
     * Same three fields as params, but typed String, because the OkHttpUtils form builder takes a
     * String map.
     */
    private HashMap<String, String> asyncParams(String parentsId, String parentsPWD) {
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return parp;
    }

    /**
     * Read on every call, so a change to the stored child id applies to the next request; falls
     * back to "0".
     */
    private static String currentChildId() {
        return "" + AppPrefs.loginPrefs.getInt("childrenid", 0);
    }

    /***
     * 动态列表
     * @param classid 班级id, null 为宝宝成长册
     * @param type 1 通知, 2 教学计划, 3 膳食, 4 宝宝成长册
     * @param lastId 最后一条的id, null 为第一页
     */
    private String growthList(String parentsId, String parentsPWD, Integer classid, int type, Integer lastId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        // A null class id, as for the growth book, is sent as an empty string rather than left
        // out.
        parp.put("classid", classid == null ? "" : "" + classid);
        parp.put("childid", currentChildId());
        parp.put("type", "" + type);
        // Example: getCircleList passes null, so lastid is omitted for the first page;
        // getMoreCircleList with lastId 42 sends lastid "42".
        if (lastId != null) {
            parp.put("lastid", "" + lastId);
        }
        return NetworkUtils.request(HOST + "/Growth/growthlist", parp);
    }

    public String getCircleList(String parentsId, String parentsPWD, int classid, int type) {
        return growthList(parentsId, parentsPWD, classid, type, null);
    }

    /**
     * Forwards to growthList with the given lastId, just as loadMoreCircles and getGrowthListMore
     * do.
     */
    public String getMoreCircleList(String parentsId, String parentsPWD, int classid, int type, int lastId) {
        return growthList(parentsId, parentsPWD, classid, type, lastId);
    }

    public String loadMoreCircles(String parentsId, String parentsPWD, int classid, int type, int lastId) {
        return growthList(parentsId, parentsPWD, classid, type, lastId);
    }

    /**
     * Only this method and getMoreGrowthList take an Integer class id, so only they can pass null
     * for the growth book; the other list methods take an int and always send a numeric class id.
     */
    public String getGrowthList(String parentsId, String parentsPWD, Integer classid, int type) {
        return growthList(parentsId, parentsPWD, classid, type, null);
    }

    public String getGrowthListMore(String parentsId, String parentsPWD, int classid, int type, int lastId) {
        return growthList(parentsId, parentsPWD, classid, type, lastId);
    }

    public String getMoreGrowthList(String parentsId, String parentsPWD, Integer classid, int type, int lastId) {
        return growthList(parentsId, parentsPWD, classid, type, lastId);
    }

    /***
     * 班级相册
     * @param albumId 未使用 (调用处都传 null)
     */
    public String getClassGrowth(String parentsId, String parentsPWD, int classId, String albumId) {
        // Delegates with lastId -1, the value that makes getMoreClassGrowth leave lastid out.
        return getMoreClassGrowth(parentsId, parentsPWD, classId, albumId, -1);
    }

    /***
     * 班级相册加载更多
     * @param lastId 最后一条的id, -1 为第一页
     */
    public String getMoreClassGrowth(String parentsId, String parentsPWD, int classId, String albumId, int lastId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("classid", "" + classId);
        parp.put("childid", currentChildId());
        // -1 is the only first-page value; any other id, including 0, is sent as lastid.
        if (lastId != -1) {
            parp.put("lastid", "" + lastId);
        }
        return NetworkUtils.request(HOST + "/Growth/classgrowth", parp);
    }

    /***
     * 评论: 添加 (growthId, content, null) 或 删除 (-1, null, commentId)
     */
    public void updateComment(String parentsId, String parentsPWD, int growthId, String content, String commentId, Callback callback) {
        // growthid is always sent, even as "-1"; content and commentid are added only when
        // non-null, so the form carries just what the caller passed.
        HashMap<String, String> parp = asyncParams(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        if (content != null) {
            parp.put("content", content);
        }
        if (commentId != null) {
            parp.put("commentid", commentId);
        }
        OkHttpUtils.post()
                .url(HOST + "/Growth/comment")
                .params(parp)
                .build()
                .execute(callback);
    }

    /**
     * Forwards unchanged to updateComment, as submitComment and postComment also do.
     */
    public void commentAction(String parentsId, String parentsPWD, int growthId, String content, String commentId, Callback callback) {
        updateComment(parentsId, parentsPWD, growthId, content, commentId, callback);
    }

    public void submitComment(String parentsId, String parentsPWD, int growthId, String content, String commentId, Callback callback) {
        updateComment(parentsId, parentsPWD, growthId, content, commentId, callback);
    }

    public void postComment(String parentsId, String parentsPWD, int growthId, String content, String commentId, Callback callback) {
        updateComment(parentsId, parentsPWD, growthId, content, commentId, callback);
    }

    /***
     * 点赞 / 取消点赞
     */
    public void toggleLike(String parentsId, String parentsPWD, int growthId, Callback callback) {
        // Only growthid is added to the credentials; the form is the same whether the entry is
        // being liked or unliked.
        HashMap<String, String> parp = asyncParams(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        OkHttpUtils.post()
                .url(HOST + "/Growth/like")
                .params(parp)
                .build()
                .execute(callback);
    }

    /**
     * Forwards unchanged to toggleLike, as like and likeGrowth also do.
     */
    public void likeAction(String parentsId, String parentsPWD, int growthId, Callback callback) {
        toggleLike(parentsId, parentsPWD, growthId, callback);
    }

    public void like(String parentsId, String parentsPWD, int growthId, Callback callback) {
        toggleLike(parentsId, parentsPWD, growthId, callback);
    }

    public void likeGrowth(String parentsId, String parentsPWD, int growthId, Callback callback) {
        toggleLike(parentsId, parentsPWD, growthId, callback);
    }

    /***
     * 评论列表
     * @param lastCommentId 最后一条评论的id, null 为第一页
     */
    public void getCommentList(String parentsId, String parentsPWD, int growthId, String lastCommentId, Callback callback) {
        HashMap<String, String> parp = asyncParams(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        // lastid is left out on the first page, when lastCommentId is null.
        if (lastCommentId != null) {
            parp.put("lastid", lastCommentId);
        }
        OkHttpUtils.post()
                .url(HOST + "/Growth/commentlist")
                .params(parp)
                .build()
                .execute(callback);
    }

    /***
     * 成长特写 (文字记事)
     */
    public String saveNote(String parentsId, String parentsPWD, int childId, String content, Integer type) {
        // Here the child id comes from the argument, not from the login preferences.
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("content", content);
        parp.put("type", "" + type);
        return NetworkUtils.request(HOST + "/Growth/addnote", parp);
    }

    /***
     * 把选中的照片添加到宝宝成长册
     * @param picIds 照片id, 逗号分隔
     */
    public String addPicturesToBaby(String parentsId, String parentsPWD, int growthId, int childId, String picIds) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        parp.put("childid", "" + childId);
        // picIds is passed as given, as one comma-separated string, with no splitting or checking
        // here.
        parp.put("picids", picIds);
        return NetworkUtils.request(HOST + "/Growth/addpictobaby", parp);
    }

    /***
     * 删除选中的照片
     * @param picIds 照片id, 逗号分隔
     */
    public String deletePictures(String parentsId, String parentsPWD, int growthId, String picIds) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        parp.put("picids", picIds);
        return NetworkUtils.request(HOST + "/Growth/deletepic", parp);
    }

    /***
     * 删除动态
     */
    public String deleteGrowth(String parentsId, String parentsPWD, int growthId) {
        // Removes the whole entry by growth id, whereas deletePictures removes only the chosen
        // pictures within one entry.
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        return NetworkUtils.request(HOST + "/Growth/deletegrowth", parp);
    }

    /***
     * 把班级动态添加到宝宝成长册
     * @param albumId 未使用 (调用处传 null)
     */
    public String addToBabyNote(String parentsId, String parentsPWD, int growthId, int childId, String albumId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("growthid", "" + growthId);
        parp.put("childid", "" + childId);
        return NetworkUtils.request(HOST + "/Growth/addtobaby", parp);
    }

    /***
     * 上传成长视频
     * @param isOpen 是否公开
     * @param videoPic 封面 (JPEG base64)
     * @param video 视频 (base64)
     */
    public void uploadVideo(String parentsId, String parentsPWD, String nurseryId, int type, int classId, String isOpen,
                            String content, String videoPic, String video, Callback callback) {
        // The cover and the video travel as ordinary base64 form fields in one post. is_open is
        // sent as the caller's string, and the child id comes from the login preferences, as in
        // the list calls.
        HashMap<String, String> parp = asyncParams(parentsId, parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("type", "" + type);
        parp.put("classid", "" + classId);
        parp.put("childid", currentChildId());
        parp.put("is_open", isOpen);
        parp.put("content", content);
        parp.put("videopic", videoPic);
        parp.put("video", video);
        OkHttpUtils.post()
                .url(HOST + "/Growth/uploadvideo")
                .params(parp)
                .build()
                .execute(callback);
    }
}
