/*
 * Requests for the teacher comments on a child. Each call builds the shared fields with params,
 * adds its own, and returns the text that NetworkUtils.request gives back.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.util.NetworkUtils;

import java.util.HashMap;

/**
 * 老师评语接口
 */
public class CommentApi {

    private static final String HOST = "http://server.example/pmobile.php?s=";

    /**
     * 语言种类
     */
    private String language;

    public CommentApi(String language) {
        this.language = language;
    }

    /**
     * Builds a new map on each call, so fields added for one request never carry into another; the
     * child id is sent as its decimal string.
     */
    private HashMap<String, Object> params(String parentsId, String parentsPWD, int childId) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("language", language);
        return parp;
    }

    /***
     * 老师对宝宝的评语
     */
    public String getComments(String parentsId, String parentsPWD, int childId) {
        return NetworkUtils.request(HOST + "/Comment/commentlist", params(parentsId, parentsPWD, childId));
    }

    /***
     * 评语加载更多
     * @param lastCommentId 最后一条评语的id
     */
    public String getMoreComments(String parentsId, String parentsPWD, int childId, String lastCommentId) {
        // Same endpoint as the first page; the form differs only by the added lastid field.
        HashMap<String, Object> parp = params(parentsId, parentsPWD, childId);
        parp.put("lastid", lastCommentId);
        return NetworkUtils.request(HOST + "/Comment/commentlist", parp);
    }

    /***
     * 删除评语
     */
    public String deleteComment(String parentsId, String parentsPWD, int childId, String commentId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD, childId);
        parp.put("commentid", commentId);
        return NetworkUtils.request(HOST + "/Comment/deletecomment", parp);
    }
}
