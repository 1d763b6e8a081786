/*
 * Lets the user pick one child from the list saved under "other_children" in the login
 * preferences, and shows that list as a two-column grid. initViews parses the stored JSON array
 * into Children objects and hands the list to the adapter. setItemClickListener needs that
 * adapter, so onCreate must call initViews first. A tap writes the chosen child's name, avatar
 * path, ids, class type and job name back into the same preferences, opens MainTabActivity and
 * closes this screen.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.adapter.BabyChooseAdapter;
import com.draroren.xqjyp.entity.Children;
import com.draroren.xqjyp.prefs.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBabyActivity extends BaseActivity {
    private TextView   titleView;
    private RecyclerView recyclerView;
    private Context    context;
    private GridLayoutManager layoutManager;
    private BabyChooseAdapter adapter;
    private ArrayList<Children> children = new ArrayList<Children>();
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_baby);
        context = this;
        initViews();
        setItemClickListener();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.choose_baby);
        setHeaderBackGone();

        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_baby);
        //设置布局管理器
        layoutManager=new GridLayoutManager(context,2);
        recyclerView.setLayoutManager(layoutManager);
        //JSON解析
        try {
            // A missing key falls back to "", which JSONArray rejects, so the catch below runs and
            // the grid stays empty. A bad entry part-way through also ends the loop, keeping only
            // the children parsed before it.
            JSONArray jsonChild=new JSONArray(AppPrefs.loginPrefs.getString("other_children", ""));
            for (int i=0;i<jsonChild.length();i++){
                JSONObject Obj =(JSONObject) jsonChild.opt(i);
                Children child =new Children();
                    // id, classid, childname and food are required, because getInt and getString
                    // throw when they are absent. classtype and jobname fall back to empty text
                    // through optString.
                    child.setChildID(Obj.getInt("id"));
                    child.setClassId(Obj.getInt("classid"));
                child.setChildName(Obj.getString("childname"));
                // A null or absent avatar becomes an empty string, so later string use never sees
                // null.
                String s = "";
                if (!Obj.isNull("childavatar")) {
                    s = Obj.getString("childavatar");
                }
                child.setChildAvatarUrl(s);
                child.setFood(Obj.getInt("food"));
                child.setClassType(Obj.optString("classtype"));
                // The displayed avatar address is the fixed media prefix plus the stored path;
                // only the bare path is saved to preferences when a child is chosen.
                child.setChildAvatar("http://media.example"  + s);
                child.setJobName(Obj.optString("jobname"));
                children.add(child);
            }
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        // The adapter gets the same list instance that the click handler reads by position.
        adapter=new BabyChooseAdapter(context,children);
                recyclerView.setAdapter(adapter);
    }

    private void setItemClickListener(){
        adapter.setOnItemClickListener(new BabyChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each value is written and applied in its own edit. position indexes the same
                // children list that the grid shows.
                AppPrefs.loginPrefs.edit().putString("childrenname",children.get(position).getChildName()).apply();
                AppPrefs.loginPrefs.edit().putString("childavatar",children.get(position).getChildAvatarUrl()).apply();
                AppPrefs.loginPrefs.edit().putInt("childrenid", children.get(position).getChildID()).apply();
                AppPrefs.loginPrefs.edit().putInt("classid", children.get(position).getClassId()).apply();
                AppPrefs.loginPrefs.edit().putString("classType", children.get(position).getClassType()).apply();
                AppPrefs.loginPrefs.edit().putString("dynamic_username", children.get(position).getJobName()).apply();
                // Calling finish after starting the main screen removes this chooser from the back
                // stack, so Back does not return to it.
                Intent come=new Intent(context, MainTabActivity.class);
                startActivity(come);
                finish();
            }
        });

    }
}
