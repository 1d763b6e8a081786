/*
 * Shows the parent's contacts, nursery entries followed by teachers, fetched through
 * KindergartenApi on an AsyncTask. onCreate and each swipe-to-refresh start a LoadContactsTask.
 * The task checks the network and requests the list with the login values saved in AppPrefs. Back
 * on the UI thread it parses the JSON into the shared contacts list that ContactTeacherAdapter
 * renders. The adapter is attached to the list only after the first successful parse.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ContactTeacherAdapter;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teachers extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private TextView rightButton;
    private SuperRecyclerView contactList;
    private Context context;
    private ArrayList<ContactTeacherBean> contacts = new ArrayList<>();
    private ContactTeacherAdapter contactAdapter;
    private KindergartenApi contactApi;
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_teacher);
        language = getCurrentLanguage();
        context = this;
        // The API is built with the current app language, read once when the screen is created.
        contactApi = new KindergartenApi(language);
        initViews();
        initListeners();
        titleView.setText(R.string.tab_contacts);
        onRefresh();
    }

    private void initViews() {
        setHeaderLeft("");
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setBackgroundResource(R.drawable.write_to_kindergarten);
        // The header button is hidden, so its click handler cannot be reached from the screen as
        // laid out here.
        rightButton.setVisibility(View.INVISIBLE);
        ViewUtils.setViewSize(context, rightButton, (float) 0.07, (float) 0.07);
        contactList = (SuperRecyclerView) findViewById(R.id.rv_contacts);
        layoutManager = new LinearLayoutManager(context);
        contactList.setLayoutManager(layoutManager);
        // Created here but not attached; parseContacts attaches it once data has arrived.
        contactAdapter = new ContactTeacherAdapter(Teachers.this, contacts);
    }

    private void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SuggestionActivity.class);
                startActivity(intent);
            }
        });
        contactList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        contactList.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // loadStatus 0 makes the parse replace the list rather than append to it.
        new LoadContactsTask(0).execute();
    }

    public class LoadContactsTask extends AsyncTask<String, Integer, String> {

        /**
         * 0 clears contacts before the parsed entries are added; any other value appends to the
         * existing list.
         */
        Integer loadStatus = 0;
        boolean started = false;

        public LoadContactsTask(int m_loadStatus) {
            loadStatus = m_loadStatus;
        }

        @Override
        protected void onPreExecute() {
            // Network type 0 is treated as no connection; cancelling here means onPostExecute, and
            // so parseContacts, is not called.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                contactList.setRefreshing(false);
                this.cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchContacts(params);
        }

        protected String fetchContacts(String... params) {
            // Missing saved values fall back to an empty string and a child id of 0.
            String result = contactApi.teacherList(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""),
                    AppPrefs.loginPrefs.getInt("childrenid", 0));
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            parseContacts(result);
        }

        protected void parseContacts(String result) {
            // A null response leaves the list and adapter unchanged.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray jsonNursery = json.optJSONArray("nursery");
                    if (loadStatus == 0) {
                        // The list is cleared whether or not the "nursery" array is present.
                        contacts.clear();
                    }
                    if (jsonNursery != null) {
                        // Nursery entries get user type 0, a fixed avatar string and the nursery
                        // name as teacher name, with the id read as an int.
                        for (int i = 0; i < jsonNursery.length(); i++) {
                            ContactTeacherBean teach = new ContactTeacherBean();
                            teach.setId(jsonNursery.getJSONObject(i).optInt("id"));
                            teach.setNurseryName(jsonNursery.getJSONObject(i).optString("nurseryname"));
                            teach.setTeacherAvatar("lalal");
                            teach.setTeacherEmail(jsonNursery.getJSONObject(i).optString("nurseryemail"));
                            teach.setTeacherName(jsonNursery.getJSONObject(i).optString("nurseryname"));
                            teach.setTeacherTel(jsonNursery.getJSONObject(i).optString("nurserytel"));
                            teach.setTeacherWeixin(jsonNursery.getJSONObject(i).optString("nurseryweixin"));
                            teach.setUserType(0);
                            contacts.add(teach);
                        }
                    }
                    JSONArray jsonArray = json.optJSONArray("array");
                    if (jsonArray != null) {
                        // The raw teacher array is saved under "contact_info" before parsing,
                        // overwriting any earlier copy.
                        AppPrefs.loginPrefs.edit().putString("contact_info", jsonArray.toString()).commit();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Teacher entries get user type 1, an id read as a long, and an avatar
                            // built by putting a fixed host in front of "teacheravatar".
                            ContactTeacherBean teach = new ContactTeacherBean();
                            teach.setId(jsonArray.getJSONObject(i).optLong("id"));
                            teach.setNurseryName(jsonArray.getJSONObject(i).optString("nurseryname"));
                            teach.setTeacherAvatar("http://host.example" + jsonArray.getJSONObject(i).optString("teacheravatar"));
                            teach.setTeacherEmail(jsonArray.getJSONObject(i).optString("teacheremail"));
                            teach.setTeacherName(jsonArray.getJSONObject(i).optString("teachername"));
                            teach.setTeacherTel(jsonArray.getJSONObject(i).optString("teachertel"));
                            teach.setTeacherWeixin(jsonArray.getJSONObject(i).optString("teacherweixin"));
                            teach.setUserType(1);
                            contacts.add(teach);
                        }
                    }
                    contactAdapter.notifyDataSetChanged();
                    // The adapter is attached on the first parse and only notified on later ones.
                    if (contactList.getAdapter() == null) {
                        contactList.setAdapter(contactAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
