/*
 * Builds the form for one growth note upload from the caller's credentials and content, plus the
 * child id saved at login. It sends the form through NetworkUtils.request and returns that call's
 * response text.
 */
package com.draroren.xqjyp.api;

import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;

import java.util.HashMap;

/**
 * 上传宝宝成长记录 (文字和照片)
 */
public class ApiClient {

    /**
     * 语言种类
     */
    private String language;

    public ApiClient(String language) {
        this.language = language;
    }

    /***
     * 上传一条成长记录或其中的一张照片
     * @param type 4 宝宝成长册
     * @param isOpen 是否公开
     * @param diary 文字
     * @param childPic base64 照片 + "<=(@_@)=>" + 本批次的时间(秒), 纯文字时为 null
     */
    public String uploadGrowthNote(String parentsId, String parentsPWD, String nurseryId, int type, int classId,
                                   int isOpen, String diary, String childPic) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("nurseryid", nurseryId);
        parp.put("type", "" + type);
        parp.put("classid", "" + classId);
        // The child id comes from the login preferences, not from a parameter; if none was saved
        // it is sent as "0".
        parp.put("childid", "" + AppPrefs.loginPrefs.getInt("childrenid", 0));
        parp.put("is_open", "" + isOpen);
        parp.put("content", diary);
        // Text-only notes leave the pic field out entirely rather than sending a null value.
        if (childPic != null) {
            parp.put("pic", childPic);
        }
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Growth/uploadnote", parp);
    }
}
