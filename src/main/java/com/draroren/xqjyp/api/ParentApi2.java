/*
 * Requests for the nursery's activity list and for baby and class stories. Each call starts from
 * params, adds its ids as decimal strings, and returns the text NetworkUtils.request gives back.
 * Every list has a first-page method and a LoadMore twin that posts to the same endpoint with an
 * added lastid.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.util.NetworkUtils;

import java.util.HashMap;

/**
 * 活动分享和宝宝/班级故事接口
 */
public class ParentApi2 {

    private static final String HOST = "http://server.example/pmobile.php?s=";

    /**
     * 语言种类
     */
    private String language;

    public ParentApi2(String language) {
        this.language = language;
    }

    /**
     * A fresh map on each call, so fields added for one request never carry over to the next.
     */
    private HashMap<String, Object> params(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return parp;
    }

    /***
     * 幼儿园的活动列表
     */
    public String activityList(String parentsId, String parentsPWD, String nurseryId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("nurseryid", nurseryId);
        // There is no first-page marker value: the first page is a separate method that sends no
        // lastid, and each LoadMore method always sends one.
        return NetworkUtils.request(HOST + "/Activity/activitylist", parp);
    }

    /***
     * 活动列表加载更多
     * @param lastId 最后一条的id
     */
    public String activityListLoadMore(String parentsId, String parentsPWD, String nurseryId, int lastId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("lastid", "" + lastId);
        return NetworkUtils.request(HOST + "/Activity/activitylist", parp);
    }

    /***
     * 宝宝的故事
     */
    public String storyList(String parentsId, String parentsPWD, int childId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        return NetworkUtils.request(HOST + "/BabyStory/storylist", parp);
    }

    /**
     * Posts to the same story list endpoint as storyList, with lastid added to the child id.
     */
    public String storyListLoadMore(String parentsId, String parentsPWD, int childId, int lastId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("lastid", "" + lastId);
        return NetworkUtils.request(HOST + "/BabyStory/storylist", parp);
    }

    /***
     * 删除宝宝的故事
     */
    public String deleteStory(String parentsId, String parentsPWD, int childId, int storyId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        // Sends the child id along with the story id.
        parp.put("storyid", "" + storyId);
        return NetworkUtils.request(HOST + "/BabyStory/deletestory", parp);
    }

    /***
     * 班级的故事
     */
    public String classStoryList(String parentsId, String parentsPWD, int childId, int classId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        // Sends both the child id and the class id, so the list is requested for that child within
        // that class.
        parp.put("classid", "" + classId);
        return NetworkUtils.request(HOST + "/BabyStory/classstorylist", parp);
    }

    public String classStoryListLoadMore(String parentsId, String parentsPWD, int childId, int classId, int lastId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("classid", "" + classId);
        parp.put("lastid", "" + lastId);
        return NetworkUtils.request(HOST + "/BabyStory/classstorylist", parp);
    }

    /***
     * 把班级故事添加到宝宝的故事
     */
    public String addStoryToTree(String parentsId, String parentsPWD, int childId, int storyId) {
        HashMap<String, Object> parp = params(parentsId, parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("storyid", "" + storyId);
        // Posts to the addstory endpoint with the same two ids that deleteStory sends.
        return NetworkUtils.request(HOST + "/BabyStory/addstory", parp);
    }
}
