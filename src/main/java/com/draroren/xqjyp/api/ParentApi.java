/*
 * Wraps the parent-side server endpoints, one method per call. Each method builds a map of form
 * fields with the login credentials, and usually this instance's language code, then posts it to a
 * fixed endpoint. Methods that return String either pass the map to NetworkUtils.request or run an
 * OkHttpUtils post on the calling thread and return the body text. Void methods take a Callback
 * and let OkHttpUtils deliver the result asynchronously. Credentials come either from the caller's
 * arguments or, through buildCommonParams and the private static getters, from AppPrefs.loginPrefs
 * read at call time. Paging pairs each list method with a load-more method that resends the same
 * fields plus an id marking where the next page starts.
 */
package com.draroren.xqjyp.api;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;

public class ParentApi {

    /**
     * Language code copied into the language field by most methods; there is no setter, so it
     * stays fixed for the life of the instance.
     */
    private String language;

    /**
     * Hold the last values the private getters read. Each getter overwrites its field on every
     * call instead of returning a stored copy, so a value changed in AppPrefs.loginPrefs reaches
     * the very next request.
     */
    private static String cachedParentsId = null;
    private static String cachedParentsPwd = null;
    private static String cachedChildId = null;
    private static String cachedNurseryId = null;

    /**
     * The language is stored as given and is not checked.
     */
    public ParentApi(String language) {
        this.language = language;
    }

    /**
     * Sends the passed credentials rather than the stored ones, plus the child id and the
     * language.
     */
    public String getKnowledgeTypeList(String parentsId, String parentsPWD, int childId) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        // String concatenation turns the int into its decimal text, e.g. 7 becomes "7".
        parp.put("childid", "" + childId);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Knowledge/newknowledgetypelist", parp);
    }

    /**
     * Same fields as getKnowledgeTypeList plus typeid, which picks the category whose first page
     * is requested.
     */
    public String getKnowledgeList(String parentsId, String parentsPWD, int childId, String typeId) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("typeid", typeId);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Knowledge/knowledgelist", parp);
    }

    /**
     * Like getKnowledgeList with an added minid field, which the caller supplies to mark where the
     * next page starts.
     */
    public String loadMoreKnowledge(String parentsId, String parentsPWD, int childId, String minId, String typeId) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("childid", "" + childId);
        parp.put("minid", minId);
        parp.put("typeid", typeId);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Knowledge/knowledgeloadmore/", parp);
    }

    /**
     * Fetches one item by id; unlike the list calls, no child id is sent.
     */
    public String getKnowledgeDetail(String parentsId, String parentsPWD, String id) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("id", id);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Knowledge/knowledgedetail/", parp);
    }

    /**
     * Only credentials and language are sent; there is no child or nursery field.
     */
    public String getQuestionClassList(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/question_class", parp);
    }

    /**
     * @param parentsId
     * @param parentsPWD
     * @param question_class 问题的分类id
     * @param parentsname    问题提出者名称
     * @param parentsavatar  问题提出者头像
     * @param title          问题标题
     * @param content        问题描述
     * @return
     */
    public String addQuestion(String parentsId, String parentsPWD, String question_class, String parentsname, String parentsavatar, String title, String content) {
        // buildCommonParams supplies parentsid, parentspwd, nurseryid, childid and language from
        // the stored login data. The question fields are then added on top.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("question_class", question_class);
        parp.put("parentsname", parentsname);
        parp.put("parentsavatar", parentsavatar);
        parp.put("title", title);
        parp.put("content", content);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/question_add", parp);
    }

    /**
     * 课堂提问列表
     *
     * @param parentsId
     * @param parentsPWD
     * @param question_class
     * @return
     */
    public String getQuestionList(String parentsId, String parentsPWD, String question_class) {
        HashMap<String, Object> parp = buildCommonParams();
        // A null class leaves the key out entirely rather than putting a null value into the map,
        // so the request carries no question_class field at all.
        if (question_class != null) {
            parp.put("question_class", question_class);
        }
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/questionlist", parp);
    }


    /**
     * 课题提问加载更多
     *
     * @param parentsId
     * @param parentsPWD
     * @param question_class
     * @param question_id
     * @return
     */
    public String loadMoreQuestions(String parentsId, String parentsPWD, String question_class, String question_id) {
        // The class filter is optional, as in getQuestionList, but question_id is always put, even
        // when null, to ask for the page after that question.
        HashMap<String, Object> parp = buildCommonParams();
        if (question_class != null) {
            parp.put("question_class", question_class);
        }
        parp.put("question_id", question_id);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/questionloadmore", parp);
    }


    /**
     * 我的提问列表
     *
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getMyQuestionList(String parentsId, String parentsPWD) {
        // The common fields alone select the list; no extra filter is added.
        HashMap<String, Object> parp = buildCommonParams();
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/myquestionlist", parp);
    }

    /**
     * 我的提问列表加载更多
     *
     * @param parentsId
     * @param parentsPWD
     * @param question_id 该列表id
     * @return
     */
    public String loadMoreMyQuestions(String parentsId, String parentsPWD, String question_id) {
        // Adds question_id to the common fields to ask for the page after that question.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("question_id", question_id);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/myquestionloadmore", parp);
    }


    /**
     * 小视频的分类列表
     *
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getVideoClassList(String parentsId, String parentsPWD) {
        // Only the common fields are sent.
        HashMap<String, Object> parp = buildCommonParams();
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Video/videoclasslist", parp);
    }

    /**
     * 某个小视频分类的视频列表
     *
     * @param parentsId
     * @param parentsPWD
     * @param class_id   该分类id
     * @return
     */
    public String getVideoDataList(String parentsId, String parentsPWD, String class_id) {
        // class_id is put even when null, unlike the optional fields in addVideoComment.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("class_id", class_id);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Video/videodatalist", parp);
    }

    /**
     * 小视频的数据信息
     *
     * @param parentsId
     * @param parentsPWD
     * @param videoId    视频id
     * @return
     */
    public String getVideoData(String parentsId, String parentsPWD, String videoId) {
        // The video id goes under the plain key id, not video_id as in loadMoreVideoData.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("id", videoId);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Video/videodata", parp);
    }

    /**
     * 某个小视频分类的视频列表加载更多
     *
     * @param parentsId
     * @param parentsPWD
     * @param class_id   该分类id
     * @param videoId    从该视频前加载数据
     * @return
     */
    public String loadMoreVideoData(String parentsId, String parentsPWD, String class_id, String videoId) {
        // Both keys are always put. videoId names the video before which the next page is loaded.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("class_id", class_id);
        parp.put("video_id", videoId);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Video/videodatalistmore", parp);
    }

    /**
     * 添加小视频评论
     *
     * @param parentsId
     * @param parentsPWD
     * @param mid
     * @param parentsname
     * @param question_class
     * @param parentsavatar
     * @param news_id
     * @param content
     * @param audio
     * @param pic
     * @param answer_uid     回复该用户的id
     * @return
     */
    public String addVideoComment(String parentsId, String parentsPWD, String mid, String parentsname, String question_class, String parentsavatar, String news_id, String content, String audio, String pic, String answer_uid) {
        // Built on the common fields. mid, parentsname, parentsavatar, question_class and content
        // are always put; the other fields are put only when non-null.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("mid", mid);
        parp.put("parentsname", parentsname);
        parp.put("parentsavatar", parentsavatar);
        parp.put("question_class", question_class);//类型
        // answer_uid and news_id are added only when given. A comment with neither is sent without
        // those keys, while a non-null answer_uid marks it as a reply to that user.
        if (answer_uid != null) parp.put("answer_uid", answer_uid);
        if (news_id != null) parp.put("news_id", news_id);
        parp.put("content", content);//评论内容
            // audio and pic are optional attachments; a null leaves its key out of the request.
            if(audio!=null)parp.put("audio", audio);
            if(pic!=null)parp.put("pic", pic);

        return NetworkUtils.request("http://server.example/pmobile.php?s=/VideoCom/addComment", parp);
    }

    /**
     * 评论列表
     * @param parentsId
     * @param parentsPWD
     * @param videoId
     * @return
     */
    public String getVideoComments(String parentsId, String parentsPWD, String videoId) {
        // The video id goes under videoid here, a different key from the id used by getVideoData.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("videoid", videoId);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/VideoCom/listComment", parp);
    }

    /**
     * min_id continues the comment list that getVideoComments started for the same videoid.
     */
    public String loadMoreVideoComments(String parentsId, String parentsPWD, String videoId, String minId) {
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("videoid", videoId);
        parp.put("min_id", minId);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/VideoCom/moreComment", parp);
    }
    /**
     * 我的专家详情
     * @param parentsId
     * @param parentsPWD
     * @param expertid
     * @return
     */
    public String getExpertInfo(String parentsId, String parentsPWD,String expertid) {
        // The expert id is added to the common fields.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("expertid", expertid);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/expertinfo", parp);
    }

    /**
     * 某个专家的回答列表加载更多
     * @param parentsId
     * @param parentsPWD
     * @param expertid
     * @param questionId
     * @return
     */
    public String getExpertInfoMore(String parentsId, String parentsPWD,String expertid,String questionId) {
        // question_id tells the server where the next page of that expert's answers begins.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("expertid", expertid);
        parp.put("question_id", questionId);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Question/expertinfomore", parp);
    }
    /**
     * 书包的种类列表
     *
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getStoryClassList(String parentsId, String parentsPWD) {
        // Only the common fields are sent.
        HashMap<String, Object> parp = buildCommonParams();
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/StoryClasslist", parp);
    }

    /**
     * 书包列表
     *
     * @param parentsId
     * @param parentsPWD
     * @param class_id   书包分类的id
     * @return
     */
    public String getStoryList(String parentsId, String parentsPWD, String class_id) {
        // class_id picks the category whose first page is returned.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("class_id", class_id);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/listStory", parp);
    }

    /**
     * 书包列表加载更多
     *
     * @param parentsId
     * @param parentsPWD
     * @param class_id   书包分类的id
     * @param min_id     从改书包id开始加载
     * @return
     */
    public String loadMoreStories(String parentsId, String parentsPWD, String class_id, String min_id) {
        // Same class_id as getStoryList, plus min_id marking where the next page starts.
        HashMap<String, Object> parp = buildCommonParams();
        parp.put("class_id", class_id);
        parp.put("min_id", min_id);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/morelistStory", parp);
    }


    /**
     * 添加宝贝书包
     *
     * @param parentsId
     * @param parentsPWD
     * @param story_id   书包id
     * @param audio      音频
     * @return
     */
    public String addStory(String parentsId, String parentsPWD, String story_id, String audio) {
        // Builds its own map instead of using buildCommonParams, so only the passed credentials,
        // story_id and the optional audio are sent. There is no nursery, child or language field,
        // and a null audio leaves its key out.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("story_id", story_id);
        if(audio!=null)parp.put("audio", audio);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/addStory", parp);
    }

    /**
     *我的书包列表
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getMyStoryList(String parentsId, String parentsPWD){
        // Only the common fields are sent.
        HashMap<String,Object> parp=buildCommonParams();
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/MyStoryList",parp);
    }

    /**
     *  我的书包列表加载更多
     * @param parentsId
     * @param parentsPWD
     * @param min_id 从该书包id向前加载数据
     * @return
     */
    public String loadMoreMyStories(String parentsId, String parentsPWD,String min_id){
        // Uses the passed credentials and the language, with no nursery or child field.
        // getMyStoryList, by contrast, sends the stored common fields.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("min_id", min_id);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/MyStoryListMore", parp);
    }


    /**
     * 成长评估的种类列表
     *
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getGrowthEvaluationClassList(String parentsId, String parentsPWD) {
        // Only credentials and language are sent.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/GrowthEvaluation/ClassList", parp);
    }

    /**
     * Mixes sources: the credentials come from the arguments, while nurseryid is read from
     * AppPrefs.loginPrefs, falling back to the prefs default when nothing is stored.
     */
    public String getStoryParentTop(String parentsId, String parentsPWD) {
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("language", language);
        parp.put("nurseryid", AppPrefs.loginPrefs.getString("nurseryid", ""));
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Story/StoryParentTop/", parp);
    }

    /**
     * 成长评估
     *
     * @param parentsId
     * @param parentsPWD
     * @return
     */
    public String getAssessList(String parentsId, String parentsPWD, String classId, String nurseryid) {
        // Everything comes from the arguments, including nurseryid, so the caller chooses the
        // nursery.
        HashMap<String, Object> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("classid", classId);
        parp.put("nurseryid", nurseryid);
        parp.put("language", language);
        return NetworkUtils.request("http://server.example/pmobile.php?s=/Assess/assesslist/", parp);
    }

    /**
     * Re-reads the stored parent id on every call; the default is used when no login value is
     * stored.
     */
    private static String getParentsId() {
        cachedParentsId = AppPrefs.loginPrefs.getString("parentsid", "");

        return cachedParentsId;
    }

    /**
     * Re-reads the stored password on every call, like getParentsId.
     */
    private static String getParentsPwd() {
        cachedParentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        return cachedParentsPwd;
    }

    /**
     * childrenid is stored as an int and sent as text. With nothing stored, the default 0 becomes
     * "0".
     */
    private static String getChildId() {
        cachedChildId = ("" + AppPrefs.loginPrefs.getInt("childrenid", 0));
        return cachedChildId;
    }

    /**
     * Re-reads the stored nursery id on every call.
     */
    private static String getNurseryId() {
        cachedNurseryId=AppPrefs.loginPrefs.getString("nurseryid", "");
        return cachedNurseryId;
    }

    ;

    /**
     * Field set used by the question, video, expert and story list methods. A new map is built on
     * each call, so callers can add keys without affecting other requests. Because the getters
     * re-read the login prefs each time, the values stay current after a new login.
     */
    private HashMap<String, Object> buildCommonParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentsid", getParentsId());
        params.put("parentspwd", getParentsPwd());
        params.put("nurseryid", getNurseryId());
        params.put("childid", getChildId());
        // Only the language comes from this instance; the other four fields are stored login
        // values.
        params.put("language", language);
        return params;
    }


    /**
     * 主题列表
     *
     * @param parentsid
     * @param parentspwd
     * @param childid
     * @param nurseryid
     * @return
     * @throws IOException
     */
    public String getThemeStoryList(String parentsid, String parentspwd, String childid, String nurseryid) throws IOException {
        // Runs the post synchronously and reads the whole body as text. Both execute and string
        // can throw IOException, which passes straight to the caller. No language field is sent
        // here.
        String json = OkHttpUtils.post().url("http://server.example/pmobile.php?s=/ThemeStory/StoryList")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("childid", childid)
                .addParams("nurseryid", nurseryid)
                .build().execute().body().string();
        return json;
    }

    /**
     * 主题列表加载更多
     *
     * @param parentsid
     * @param parentspwd
     * @param childid
     * @param nurseryid
     * @param min_id
     * @return
     * @throws IOException
     */
    public String loadMoreThemeStories(String parentsid, String parentspwd, String childid, String nurseryid, String min_id) throws IOException {
        // Same endpoint and fields as getThemeStoryList; only the extra min_id asks for a later
        // page.
        String json = OkHttpUtils.post().url("http://server.example/pmobile.php?s=/ThemeStory/StoryList")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("childid", childid)
                .addParams("nurseryid", nurseryid)
                .addParams("min_id", min_id)
                .build().execute().body().string();
        return json;
    }


    /**
     * 删除主题内容
     *
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param storyid
     * @param callback
     */
    public void deleteThemeStory(String parentsid, String parentspwd, String nurseryid, String storyid, Callback callback) {
        // Asynchronous: the call returns at once, and the result or failure reaches the caller
        // only through callback.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/ThemeStory/DeleteStory")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .addParams("storyid", storyid)
                .build().execute(callback);
    }


    /**
     * 获取新课堂提问类型
     * @param parentsid
     * @param parentspwd
     * @param callback
     */
    public void getQuestionNewClassList(String parentsid, String parentspwd, Callback callback) {
        // Sends only the credentials; the reply arrives through callback.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/question_class")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .build().execute(callback);
    }

    /**
     * 课堂提问列表
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param class_id
     */
    public String getQuestionNewList(String parentsid, String parentspwd, String nurseryid, String class_id) throws IOException {
        // Synchronous, like getThemeStoryList. loadMoreQuestionNew posts to this same endpoint,
        // adding min_id and using a callback.
        String json = OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/questionlist")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .addParams("class_id", class_id)
                .build().execute().body().string();
        return json;
    }

    /**
     * 课堂提问列表加载更多
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param class_id
     * @param minid
     * @param callback
     */
    public void loadMoreQuestionNew(String parentsid,String parentspwd,String nurseryid,String class_id,String minid,Callback callback){
        // Same endpoint and fields as getQuestionNewList, plus min_id, but delivered
        // asynchronously through callback.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/questionlist")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .addParams("class_id", class_id)
                .addParams("min_id", minid)
                .build().execute(callback);
    }

    /**
     * 问题的回答列表
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param class_id 问题所属的分类Id
     * @param question_id 问题
     * @param callback
     */
    public void getAnswerList(String parentsid,String parentspwd,String nurseryid,String class_id,String question_id,Callback callback){
        // class_id and question_id together pick the question whose answers are listed.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/answerlist")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .addParams("class_id", class_id)
                .addParams("question_id",question_id)
                .build().execute(callback);
    }

    /**
     * 添加新的回答
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param class_id
     * @param question_id
     * @param answer_content
     * @param callback
     */
    public void addAnswer(String parentsid,String parentspwd,String nurseryid,String class_id,String question_id,String answer_content,Callback callback){
        // Posts the answer text under the question given by class_id and question_id.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/QuestionNew/answer_add")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .addParams("class_id", class_id)
                .addParams("question_id", question_id)
                .addParams("answer_content", answer_content)
                .build().execute(callback);
    }

    /**
     * 午餐列表(营养表)
     * @param parentsid
     * @param parentspwd
     * @param nurseryid
     * @param callback
     */
    public void getNutritionList(String parentsid,String parentspwd,String nurseryid,Callback callback){
        // Logs the two ids only; the password argument is kept out of the log.
        Logger.d("parentsid: "+parentsid+"nurseryid: "+nurseryid, new Object[0]);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=Food/NutritionList")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("nurseryid", nurseryid)
                .build()
                .execute(callback);
    }

    /**
     * 获取校验码
     * @param parentsid
     * @param parentspwd
     * @param client_id
     * @param callback
     */
    public void getAuthCode(String parentsid,String parentspwd,String client_id,Callback callback){
        // client_id is passed through as given alongside the credentials.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Oauth/MGetAuthCode")
                .addParams("parentsid",parentsid)
                .addParams("parentspwd",parentspwd)
                .addParams("client_id",client_id)
                .build()
                .execute(callback);
    }

    /**
     * 获取卡的编号
     * @param parentsid
     * @param parentspwd
     * @param childid
     * @return
     */
    public String getCardNumber(String parentsid,String parentspwd,String childid) throws IOException {
        // Synchronous; any IOException from execute or string goes to the caller.
        String json=OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Member/get_card_number")
                .addParams("parentsid", parentsid)
                .addParams("parentspwd", parentspwd)
                .addParams("childid",childid)
                .build()
                .execute().body().string();;
        return json;
    }

    /**
     *我的书包详情
     * @param parentsId
     * @param parentsPWD
     * @param story_id 书包id
     */
    public void getStoryInfo(String parentsId, String parentsPWD,String story_id,Callback callback){
        // Callback form that adds language, unlike the theme and QuestionNew calls above.
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Story/StoryInfo")
                .addParams("parentsid", parentsId)
                .addParams("parentspwd", parentsPWD)
                .addParams("story_id",story_id)
                .addParams("language", language)
                .build()
                .execute(callback);
    }

    /**
     *书包的星等级评分
     * @param parentsId
     * @param parentsPWD
     * @param storyId 书包id
     * @param storyParentId 发布书包的家长id
     * @param rateScore 等级
     */
    public void rateStory(String parentsId, String parentsPWD, String storyId,String storyParentId,String rateScore,Callback callback){
        // Uses a HashMap<String, String> because it is handed to OkHttpUtils params. rateScore is
        // sent under number_id and storyParentId under story_parent_id.
        HashMap<String, String> parp = new HashMap<>();
        parp.put("parentsid", parentsId);
        parp.put("parentspwd", parentsPWD);
        parp.put("story_id", storyId);
        parp.put("story_parent_id", storyParentId);
        parp.put("number_id", rateScore);
        parp.put("language", language);
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Story/addStoryXing/")
                .params(parp)
                .build()
                .execute(callback);
    }


    /**
     * 获取健康数据
     */
    public void getHealthData(Callback callback,String... minid) throws Exception{
        // Credentials, child and nursery ids are read from stored login data, not from arguments.
        // minid is an optional vararg: getHealthData(cb) asks for the first page,
        // getHealthData(cb, "42") adds minid=42, and any values after minid[0] are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", getParentsId());
        params.put("parentspwd", getParentsPwd());
        params.put("childid",getChildId());
        params.put("nurseryid", getNurseryId());
        if(minid.length!=0 ){
            params.put("minid",minid[0]);
        }
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Health/health_data")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 健康详情
     */
    public void getHealthDetail(String healthId,Callback callback) throws Exception{
        // Same stored fields as getHealthData, plus healthid for the record to fetch.
        HashMap<String, String> params = new HashMap<>();
        params.put("parentsid", getParentsId());
        params.put("parentspwd", getParentsPwd());
        params.put("childid", getChildId());
        params.put("nurseryid", getNurseryId());
        params.put("healthid", healthId);
        // 日志中不输出密码
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("parentspwd");
        Logger.d(logParams.toString());
        OkHttpUtils.post().url("http://server.example/pmobile.php?s=/Health/health_detail")
                .params(params)
                .build()
                .execute(callback);
    }
}
