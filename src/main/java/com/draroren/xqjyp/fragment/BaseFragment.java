/*
 * Base fragment with helpers shared by the story fragments: a reusable Toast and Context set in
 * onCreate, the locale language code for API clients, a lazily built progress dialog, and a
 * routine that wires a SuperRecyclerView with a refresh listener, colours, a linear layout and an
 * adapter.
 */
package com.draroren.xqjyp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.Locale;

import me.drakeet.multitype.MultiTypeAdapter;

public class BaseFragment extends Fragment{

    /**
     * Null means no dialog is showing; showProgress creates it and dismissProgress resets it to
     * null.
     */
    private ProgressDialog progressDialog = null;
    protected Toast toast;
    protected Context context;
    protected int flags = 0;

    protected String getLanguage() {
        // Returns the language code of the current configuration's locale, for example "en" for an
        // English locale.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Toast is built here and reused by both show methods, so neither may be called before
        // onCreate has run.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        this.context = getActivity();
    }

    protected void showToast(String msg) {
        toast.setText(msg);
        toast.show();
    }

    protected void showToastRes(int resid) {
        toast.setText(resid);
        toast.show();
    }

    protected void showProgress(Context mContext, int resid) {
        // The message is set only when the dialog is created, so a second call with another
        // resource id before dismissProgress keeps the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(resid));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a new dialog with its own
            // message.
            progressDialog = null;
        }
    }

    protected void setupRecyclerView(SuperRecyclerView rv, SwipeRefreshLayout.OnRefreshListener onRefresh, MultiTypeAdapter adapter) {
        rv.setRefreshListener(onRefresh);
        rv.setRefreshingColorResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);
    }
}
