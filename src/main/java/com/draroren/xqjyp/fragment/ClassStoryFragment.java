/*
 * Lists the stories of one class in a pull-to-refresh list that loads further pages on scroll,
 * using the credentials and ids stored in AppPrefs.loginPrefs. The class list is the current class
 * plus the classes parsed from the stored otherclass JSON; a switch button, hidden when there is
 * at most one class, lets the user choose another classId and reloads through onRefresh.
 * LoadClassStoriesTask fetches either the first page or the page after lastId and appends the
 * parsed stories to stories itself. A story can be opened in BaseWebViewActivity, or sent to the
 * child's stories by AddStoryTask.
 */
package com.draroren.xqjyp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.StoryAdapter;
import com.draroren.xqjyp.api.ParentApi2;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.xqjyp.activity.BaseWebViewActivity;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private StoryAdapter adapter;
    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<StoryBean> stories;
    private EndlessScrollListener scrollListener;
    /**
     * Filled once by loadOtherClasses during initViews; only its size is used, to decide whether
     * the switch button is shown.
     */
    private List<ClassBean> classes = new ArrayList<ClassBean>();
    private Button switchButton;
    private int lastId;
    private boolean noMoreData = false;
    private ParentApi2 service;
    private LoadClassStoriesTask loadMoreTask;
    /**
     * Class whose stories are requested; it starts as the stored classid and changes when another
     * class is picked in the switch dialog.
     */
    private int classId;
    private Context context5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_story_fragment, container, false);
        service = new ParentApi2(this.getLanguage());
        classId = AppPrefs.loginPrefs.getInt("classid", 0);
        context5 = getActivity();
        initViews(view);
        initListeners();
        onRefresh();
        return view;
    }

    private void initViews(View view) {
        // Created before the adapter below, which is given this list; parseStories and onRefresh
        // change it directly and then notify the adapter.
        stories = new ArrayList<StoryBean>();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_class);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        layoutManager = new LinearLayoutManager(context5);
        recyclerView.setLayoutManager(layoutManager);
        switchButton = (Button) view.findViewById(R.id.btn_switch);
        loadOtherClasses();
        // With no other classes the list holds one entry, and the button is hidden. If otherclass
        // does not parse as a JSON array, nothing is added, not even the current class, and the
        // button is also hidden.
        if(classes.size() <= 1) {
            switchButton.setVisibility(View.GONE);
        }
        ViewUtils.setViewSize(context5, switchButton, 0.127f, 0.127f);
        adapter = new StoryAdapter(context5, stories, 1);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if(!noMoreData && !refreshLayout.isRefreshing()) {
                    loadMoreTask = new LoadClassStoriesTask(1);
                    loadMoreTask.execute();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(new StoryAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context5, BaseWebViewActivity.class);
                // The opened story is read from stories at the tapped position.
                intent.putExtra("url", stories.get(position).getUrl());
                intent.putExtra("title", stories.get(position).getTitle());
                startActivity(intent);
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the prefs on every click, so the dialog shows what is stored at
                // that moment rather than the classes list made in initViews.
                List<ClassBean> classList = new ArrayList<ClassBean>();
                String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
                try {
                    // If this parse throws, the current class is not added either, classList stays
                    // empty, and no dialog is shown.
                    JSONArray jsonClass = new JSONArray(otherClass);
                    ClassBean classBean = new ClassBean();
                    classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
                    classBean.setClassName(AppPrefs.loginPrefs.getString("className", ""));
                    classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", ""));
                    classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
                    classList.add(classBean);
                    for(int i=0; i<jsonClass.length(); i++) {
                        ClassBean bean = new ClassBean();
                        // nurseryid arrives as a number and is stored as a string, the same type
                        // as the current class's nurseryid read from prefs.
                        bean.setNurseryId(jsonClass.optJSONObject(i).optInt("nurseryid") + "");
                        bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
                        bean.setType(jsonClass.optJSONObject(i).optInt("type"));
                        bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
                        bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
                        classList.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(classList.size() > 0) {
                    String[] className = new String[classList.size()];
                    for(int i=0; i<classList.size(); i++) {
                        // The entry matching the active classId is marked with a trailing check
                        // mark; with classId 12 and classes 12 and 30, only the first label gets
                        // it.
                        if(classId == classList.get(i).getClassId()) {
                            className[i] = classList.get(i).getNurseryName() + " " + classList.get(i).getClassName() + "  √";
                        } else {
                            className[i] = classList.get(i).getNurseryName() + " " + classList.get(i).getClassName() + "";

                        }
                    }
                        final DialogPlus dialogPlus = DialogPlus.newDialog(context5)
                            .setAdapter(new ArrayAdapter(context5, R.layout.simple_list_item, className))
                            .setCancelable(true)
                                .setOnItemClickListener(new DialogItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        dialog.dismiss();
                                        // Picking the active class only closes the dialog; any
                                        // other class replaces classId and reloads the list from
                                        // its first page.
                                        if(classId == classList.get(position).getClassId()) {
                                            dialog.dismiss();
                                        } else {
                                            classId = classList.get(position).getClassId();
                                            onRefresh();
                                        }
                                    }
                                }).build();
                    dialogPlus.show();
                }
            }
        });

        adapter.setOnItemDeleteListener(new StoryAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(final int position, int storyId) {
                // Entry 0 adds the story to the child's stories and entry 1 cancels; the handler
                // below checks `which` against this order.
                final String[] deleteArray = {getResources().getString(R.string.add_to_baby_story), getResources().getString(R.string.cancel)};
                DialogPlus dialogPlus = DialogPlus.newDialog(context5)
                        .setAdapter(new ArrayAdapter(context5, R.layout.simple_list_item, deleteArray))
                        .setCancelable(true)
                        .setOnItemClickListener(new DialogItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int which) {
                                // Case 0 falls through to default, which only breaks; every choice
                                // ends by dismissing the dialog.
                                switch (which) {
                                    case 0:
                                        new AddStoryTask(position).execute();
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).build();
                dialogPlus.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pending load-more is cancelled so that AsyncTask skips its onPostExecute and its page
        // is not appended after the list is cleared.
        if(loadMoreTask != null) {
            loadMoreTask.cancel(false);
            loadMoreTask = null;
        }
        stories.clear();
        adapter.notifyDataSetChanged();
        scrollListener.reset(0, true);
        refreshLayout.setRefreshing(true);
        new LoadClassStoriesTask(0).execute();
    }

    private void loadOtherClasses() {
            // Same parsing as the switch button's handler, but it adds into the classes field,
            // which nothing clears, and it runs once from initViews.
            String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
            try {
                JSONArray jsonClass = new JSONArray(otherClass);
                ClassBean classBean = new ClassBean();
                classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
                classBean.setClassName(AppPrefs.loginPrefs.getString("className", ""));
                classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", ""));
                classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
                classes.add(classBean);
                for(int i=0; i<jsonClass.length(); i++) {
                    ClassBean bean = new ClassBean();
                    bean.setNurseryId(jsonClass.optJSONObject(i).optInt("nurseryid") + "");
                    bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
                    bean.setType(jsonClass.optJSONObject(i).optInt("type"));
                    bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
                    bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
                    classes.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    class LoadClassStoriesTask extends AsyncTask<String, Void, String> {

        private int taskType;

        public LoadClassStoriesTask(int type) {
            this.taskType = type;
        }

        @Override
        protected void onPreExecute() {
            // Cancelling here means AsyncTask never calls onPostExecute, so parseStories cannot
            // stop the spinner; it is stopped here instead. A cancelled refresh also never reaches
            // requestStories, so noMoreData keeps its old value.
            if (NetworkUtils.getNetworkType(context5)==0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                this.cancel(true);
            }
        }

        protected String requestStories(String... params) {
            String result = null;
            if(taskType == 0) {
                // The end-of-data flag is reset only when a refresh request actually runs.
                noMoreData = false;
                result = service.classStoryList(AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""),
                        AppPrefs.loginPrefs.getInt("childrenid", 0),
                        classId);

            } else if (taskType ==1) {
                // Load-more sends the current classId together with lastId, so the next page
                // continues the same class.
                result = service.classStoryListLoadMore(AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""),
                        AppPrefs.loginPrefs.getInt("childrenid", 0),
                        classId,
                        lastId);
            }
            return result;
        }

        protected void parseStories(String result) {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // A missing data object is handled like an empty blogs array: paging stops and
                    // the finally block stops the spinner.
                    JSONArray jsonBlogs = data == null ? null : data.optJSONArray("blogs");
                    if(jsonBlogs == null || jsonBlogs.length() == 0) {
                        noMoreData = true;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // getJSONObject throws if an entry is not an object; the catch then keeps the
                    // stories already added and leaves lastId and the adapter as they were.
                    for (int i=0; i<jsonBlogs.length(); i++) {
                        StoryBean story = new StoryBean();
                        story.setId((jsonBlogs.getJSONObject(i)).optInt("id"));
                        story.setTitle((jsonBlogs.getJSONObject(i)).optString("theme"));
                        story.setPid((jsonBlogs.getJSONObject(i)).optInt("pid"));
                        story.setDate((jsonBlogs.getJSONObject(i)).optLong("date"));
                        // picurl is appended to a fixed host prefix to form the image address.
                        story.setImage("http://media.example" + (jsonBlogs.getJSONObject(i)).optString("picurl"));
                        story.setPublisher((jsonBlogs.getJSONObject(i)).optString("pname"));
                        story.setUrl((jsonBlogs.getJSONObject(i)).optString("url"));
                        stories.add(story);
                    }
                    // stories is not empty here because at least one blog was added, so if the
                    // last one added has id 48, the next load-more sends 48.
                    lastId = stories.get(stories.size() - 1).getId();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                // A null reply stops the spinner but leaves noMoreData unchanged, so the next
                // scroll to the end can request the page again.
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestStories(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseStories(result);
        }
    }

    class AddStoryTask extends AsyncTask<String, Void, String>{

        private int position;

        @Override
        protected void onPreExecute() {
            // When offline, the cancel keeps onPostExecute from running, which is why the progress
            // dialog is only shown on the online branch.
            if(NetworkUtils.getNetworkType(context5)==0) {
                showToastRes(R.string.network_connection_error);
                this.cancel(true);
            } else {
                showProgress(context5, R.string.progressing);
            }
        }

        public AddStoryTask(int position) {
            this.position = position;
        }

        protected String requestAdd(String... params) {
            // position comes from the adapter's callback and indexes stories, so a refresh before
            // this runs can make it point at a different story.
            String result = service.addStoryToTree(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""),
                    AppPrefs.loginPrefs.getInt("childrenid", 0),
                    stories.get(position).getId());

            return result;
        }

        /**
         * The info text from the reply is shown; stories and the adapter are left unchanged.
         */
        protected void handleAddResult(String result) {
            dismissProgress();
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    showToast(json.optString("info"));
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestAdd(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAddResult(result);
        }
    }
}
