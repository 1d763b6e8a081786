/*
 * Shows a scrollable, filterable list of knowledge articles for the logged-in parent and child,
 * using login values read from AppPrefs. On create, TypeLoadTask fetches the category list and the
 * server's default category id, labels the title with that category and calls onRefresh, which
 * clears the lists and starts KnowledgeLoadTask in mode 0 for the first page. Scrolling to the end
 * starts mode 2, which asks for the page after lastItemId, and tapping the title opens a picker
 * that changes selectedTypeId and refreshes again. items and rows are filled in step, so a row's
 * adapter position indexes the KnowledgeItem whose id opens KnowledgeDetail.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.KnowledgeAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.EvaluationBean;
import com.draroren.xqjyp.entity.KnowledgeItem;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.draroren.xqjyp.widget.dialog.DialogBackPressListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogDismissListener;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Full parsed articles, kept index-aligned with rows; the click handler looks up items by the
     * adapter position of rows.
     */
    private List<KnowledgeItem> items = new ArrayList<>();
    /**
     * The list the adapter draws, one id/title pair per article; it is handed to the adapter by
     * reference, so it is changed in place and each change is followed by notifyDataSetChanged.
     */
    private List<EvaluationBean> rows = new ArrayList<>();
    private String firstItemId;
    /**
     * Id of the last article received, the cursor sent with mode-2 loads; it keeps its old value
     * when a page comes back empty.
     */
    private String lastItemId;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private MySwipeRefreshLayout swipeRefresh;
    private ParentApi apiClient;
    private RecyclerView recyclerView;
    private KnowledgeAdapter adapter;
    private Context context;
    private String language;

    /**
     * Category sent with every list request: first the server's typeid, "-1" after the first
     * picker entry is chosen, otherwise the picked type's id.
     */
    private String selectedTypeId;
    /**
     * Category list from the last TypeLoadTask; picker position p maps to index p - 1 because
     * entry 0 is the extra "全部" entry.
     */
    private List<EvaluationBean> evaluationTypes;
    private TextView backButton;
    private TextView titleText;
    private String title;
    @Override
    protected void onResume()  {
        super.onResume();
        // Re-read from BaseActivity each time the screen returns to the foreground.
        language = super.getCurrentLanguage();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_knowledge);
        title = getIntent().getStringExtra("title");
        context = this;
        initViews();
        initListeners();
        apiClient = new ParentApi(getCurrentLanguage());
        // The spinner is shown before the category request; onRefresh keeps it on, and parseItems
        // or a failed network check turns it off.
        swipeRefresh.setRefreshing(true);
        // Categories load first so selectedTypeId is known before the first article page is
        // requested.
        new TypeLoadTask().execute(new String[0]);
    }
    private void initViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) findViewById(R.id.knowledge_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        titleText = (TextView) findViewById(R.id.tv_title);
        Drawable downIcon = getResources().getDrawable(R.drawable.knowledge_title_icon);
        // setCompoundDrawables draws the icon with its own bounds, so they must be set here or the
        // arrow is drawn with zero size.
        downIcon.setBounds(0, 0, 38, 38);
        titleText.setCompoundDrawables(null, null, downIcon, null);
        adapter = new KnowledgeAdapter(context, rows);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Each end-of-list event requests the page after lastItemId under the current
                // category.
                new KnowledgeLoadTask(2).execute(new String[0]);
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(this);
        adapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(Knowledge.this, KnowledgeDetail.class);
                // Works because items and rows share indices: the row at position 4 opens
                // items.get(4).
                intent.putExtra("id", items.get(position).getId());
                // Passes on the title this screen was opened with, which the detail screen puts on
                // its back button.
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }
    public class TypeLoadTask extends AsyncTask {
        private EvaluationBean selectedType;

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.loadTypes((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showTypes((List<EvaluationBean>) o);
        }

        @Override
        protected void onPreExecute() {
            // A network type of 0 means no connection; cancelling here means onPostExecute is not
            // delivered, so showTypes and the first onRefresh do not run.
            if (NetworkUtils.getNetworkType(Knowledge.this.context) == 0) {
                showToast(R.string.network_connection_error);
                swipeRefresh.setRefreshing(false);
                super.cancel(true);
            }
        }

        protected List<EvaluationBean> loadTypes(String... params) {
            boolean netStatus = NetworkUtil.isNetworkConnected(Knowledge.this.getApplicationContext());
            // A fresh list is made on every run, so a failed request or parse leaves it empty or
            // holding only the types read before the failure.
            evaluationTypes = new ArrayList<>();
            if (netStatus) {
                String dataString = apiClient.getKnowledgeTypeList(
                        AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""),
                        AppPrefs.loginPrefs.getInt("childrenid", 0));
                try {
                    Log.e("know dataString", dataString +" null");
                    JSONObject jsonObj = new JSONObject(dataString);
                    // optString yields "" when typeid is absent, so no type matches and the title
                    // keeps its layout text.
                    selectedTypeId = jsonObj.optString("typeid");
                    JSONArray jsonArry = jsonObj.getJSONArray("array");
                    for (int i = 0; i < jsonArry.length(); i++) {
                        JSONObject jo = jsonArry.getJSONObject(i);
                        EvaluationBean type = new EvaluationBean();
                        type.setId(jo.getString("id"));
                        type.setName(jo.getString("name"));
                        evaluationTypes.add(type);
                        // Remembers the type whose id equals the server's default so showTypes can
                        // label the title with it.
                        if (selectedTypeId.equals(type.getId())) {
                            selectedType = type;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return evaluationTypes;
        }

        protected void showTypes(final List<EvaluationBean> result) {
            if (selectedType != null) {
                titleText.setText(selectedType.getName());
            }
            // Starts the first article load under the current category, whether or not any types
            // were parsed.
            onRefresh();
            // One slot more than the types: with 3 types arr has 4 entries, "全部" at 0 and the type
            // names at 1 to 3.
            String[] arr = new String[result.size() + 1];
            arr[0] = "全部";
            for (int i = 0; i < result.size(); i++) {
                arr[i + 1] = result.get(i).getName();
            }
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogPlus dialogPlus = DialogPlus.newDialog(Knowledge.this.context).setAdapter(new ArrayAdapter<String>(Knowledge.this.context, R.layout.simple_list_item, arr)).setCancelable(true).setOnItemClickListener(new DialogItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            dialog.dismiss();
                            // Entry 0 selects all categories with id "-1"; picking entry 2 selects
                            // evaluationTypes.get(1).
                            if (position == 0) {
                                selectedTypeId = "-1";
                                titleText.setText("全部");
                            } else {
                                selectedTypeId = evaluationTypes.get(position -1).getId();
                                titleText.setText(evaluationTypes.get(position - 1).getName());
                            }
                            // Reloads from the first page under the new category.
                            onRefresh();
                            dialog.dismiss();

                        }
                    }).setOnDismissListener(new DialogDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {
                        }
                    }).setOnCancelListener(new DialogCancelListener() {
                        @Override
                        public void onCancel(DialogPlus dialog) {
                        }
                    }).setOnBackPressListener(new DialogBackPressListener() {
                        @Override
                        public void onBackPressed(DialogPlus dialogPlus) {

                        }
                    }).build();
                    dialogPlus.show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Refresh items
        scrollListener.reset(0, true);
        swipeRefresh.setRefreshing(true);
        // Both lists are emptied and the adapter is told at once, so no stale row can be tapped
        // while the new page loads.
        items.clear();
        rows.clear();
        adapter.notifyDataSetChanged();
        // With no connection the spinner stops and the lists stay empty until the next pull.
        if (NetworkUtils.getNetworkType(context) == 0) {
            showToast(R.string.network_connection_error);
            swipeRefresh.setRefreshing(false);
        } else {
            // Mode 0 fetches the first page for selectedTypeId and replaces the lists when it
            // arrives.
            new KnowledgeLoadTask(0).execute(new String[0]);
        }
    }

    public class KnowledgeLoadTask extends AsyncTask {
        /**
         * 0 replaces the list with the first page, 2 appends the next page; other values fetch
         * nothing.
         */
        Integer loadStatus = 0;
        boolean offline = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.loadItems((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.parseItems((String) o);
        }

        public KnowledgeLoadTask(int status) {
            loadStatus = status;
        }

        @Override
        protected void onPreExecute() {
            // Same offline check as TypeLoadTask; a load cancelled here leaves both lists
            // unchanged.
            if (NetworkUtils.getNetworkType(Knowledge.this.context) == 0) {
                showToast(R.string.network_connection_error);
                swipeRefresh.setRefreshing(false);
                super.cancel(true);
            }
        }

        protected String loadItems(String... params) {
            boolean netStatus = NetworkUtil.isNetworkConnected(Knowledge.this.getApplicationContext());
            // Stays null when offline or for an unhandled mode, and parseItems then only stops the
            // spinner.
            String dataString = null;
            if (netStatus) {
                // 0 reloads the first page, 2 loads the page after lastItemId
                switch (loadStatus) {

                    case 0: {
                        dataString = apiClient.getKnowledgeList(
                                AppPrefs.loginPrefs.getString("parentsid", ""),
                                AppPrefs.loginPrefs.getString("parentspwd", ""),
                                AppPrefs.loginPrefs.getInt("childrenid", 0),
                                selectedTypeId);
                    }
                    break;
                    case 2: {
                        dataString = apiClient.loadMoreKnowledge(
                                AppPrefs.loginPrefs.getString("parentsid", ""),
                                AppPrefs.loginPrefs.getString("parentspwd", ""),
                                AppPrefs.loginPrefs.getInt("childrenid", 0),
                                lastItemId,
                                selectedTypeId);
                    }
                    break;
                }
            } else {
                offline = true;
                switch (loadStatus) {
                    case -1:
                        break;
                }
            }

            return (String) dataString;
        }

        protected void parseItems(String result) {
            // The spinner stops for every result, including null.
            swipeRefresh.setRefreshing(false);
            if (result != null) {
                JSONObject jsonObj = null;
                List<KnowledgeItem> listNew = new ArrayList<>();
                // Missing fields become "" through optString; a JSONException keeps the articles
                // parsed before it and drops the rest.
                try {
                    jsonObj = new JSONObject(result);
                    if (jsonObj != null) {
                        KnowledgeItem knowledgeItem;
                        JSONArray jsonArray = jsonObj.getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject Obj = (JSONObject) jsonArray.opt(i);
                            knowledgeItem = new KnowledgeItem();
                            knowledgeItem.setId(Obj.optString("id"));
                            knowledgeItem.setTitle(Obj.optString("title"));
                            knowledgeItem.setDetail(Obj.optString("detail"));
                            knowledgeItem.setDate(Obj.optString("date"));
                            knowledgeItem.setChildAudio(Obj.optString("childaudio"));
                            listNew.add(knowledgeItem);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listNew == null || listNew.size() == 0) {
                } else {
                    // The last id becomes the next page cursor: a page with ids 10, 9, 8 sets
                    // lastItemId to "8" and firstItemId to "10".
                    lastItemId = listNew.get(listNew.size() - 1).getId();
                    firstItemId = listNew.get(0).getId();
                }
                // A first-page load replaces the lists, even if an append finished in between;
                // mode 2 adds to what is already shown.
                if (loadStatus == 0) {
                    items.clear();
                    rows.clear();
                }
                for (KnowledgeItem item : listNew) {
                    items.add(item);
                    // Each row copies the article's id and title, keeping rows aligned with items.
                    EvaluationBean row = new EvaluationBean();
                    row.setId(item.getId());
                    row.setName(item.getTitle());
                    rows.add(row);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

}
