/*
 * Shows the child's leave requests in a pull-to-refresh list and lets the parent open one or
 * revoke it. onRefresh reloads the whole list from the server into leaves, which the adapter reads
 * directly. It runs on start, on pull, after AddLeaveActivity reports success and after a
 * successful revoke. A row tap goes to showDetail, which fetches that request again and builds a
 * dialog. The dialog's revoke button appears only for status "1" and calls revoke, which refreshes
 * the list when the server answers "success".
 */
package com.draroren.xqjyp.func.home.leave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The child's leave requests. The header "+" opens AddLeaveActivity for a new request; a row
 * shows the request's detail, and a request still waiting for approval can be revoked there.
 */
public class AskForLeaveActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code that onActivityResult matches to know that the add screen has finished.
     */
    private static final int ADD_LEAVE_REQUEST = 1;

    private SuperRecyclerView leaveList;
    private ParentSessionApi api;
    private LeaveAdapter adapter;
    /**
     * Raw JSON objects, one per request, read by the adapter by position. Each successful response
     * replaces the whole list.
     */
    private List<JSONObject> leaves = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_leave);
        api = new ParentSessionApi();
        String title = getIntent().getStringExtra("title");
        setHeaderTitle(title == null ? "" : title);
        setHeaderLeft("");
        setHeaderRightImage(R.drawable.btn_header_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AskForLeaveActivity.this, AddLeaveActivity.class), ADD_LEAVE_REQUEST);
            }
        });

        leaveList = (SuperRecyclerView) findViewById(R.id.rv_leave_list);
        leaveList.setLayoutManager(new LinearLayoutManager(this));
        leaveList.setRefreshListener(this);
        leaveList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        adapter = new LeaveAdapter();
        leaveList.setAdapter(adapter);
        leaveList.showProgress();
        // Called directly for the first load. onRefresh calls showRecycler in every branch, so the
        // showProgress above always ends.
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished add with RESULT_OK reloads the list. Backing out of the add screen
        // leaves the list as it is.
        if (requestCode == ADD_LEAVE_REQUEST && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // With a network type of 0, a toast is shown and the request is skipped. showRecycler
        // still stops the refresh spinner.
        if (NetworkUtils.getNetworkType(this) == 0) {
            showToast(R.string.network_connection_error);
            leaveList.showRecycler();
            return;
        }
        // no month: every request of the child
        api.getLeaveList("", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(R.string.net_error);
                leaveList.showRecycler();
            }

            @Override
            public void onResponse(String response, int id) {
                // The list is cleared before parsing, so a malformed response empties it instead
                // of keeping stale rows.
                leaves.clear();
                try {
                    JSONArray data = new JSONObject(response).optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            leaves.add(data.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. Rows added before the error stay in the list
                    // and are shown.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                leaveList.showRecycler();
            }
        });
    }

    /**
     * Maps the server's status code to its label. Any code other than "1", "2" or "3" gives an
     * empty label.
     */
    private static String statusText(String status) {
        switch (status) {
            case "1":
                return "待审批";
            case "2":
                return "已批准";
            case "3":
                return "已撤销";
            default:
                return "";
        }
    }

    /**
     * Start and end come in seconds and are multiplied by 1000 for formatMillis; for example, 90
     * seconds becomes 90000 milliseconds. A missing field reads as 0.
     */
    private static String timeRange(JSONObject leave) {
        return DateUtils.formatMillis(leave.optLong("start_time") * 1000L, "yyyy-MM-dd HH:mm") + " 至 "
                + DateUtils.formatMillis(leave.optLong("end_time") * 1000L, "yyyy-MM-dd HH:mm");
    }

    /**
     * Fetches the request by id instead of reusing the row's data, so the dialog shows the
     * server's current status.
     */
    private void showDetail(String leaveId) {
        api.getLeaveDetail(leaveId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(R.string.net_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    final JSONObject leave = obj.optJSONObject("data");
                    // Without a data object, the server's info text is shown as a toast instead of
                    // a dialog.
                    if (leave == null) {
                        showToast(obj.optString("info"));
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(AskForLeaveActivity.this)
                            .setTitle(leave.optString("type_name"))
                            .setMessage(timeRange(leave) + "\n" + leave.optString("content") + "\n" + statusText(leave.optString("status")))
                            .setNegativeButton(R.string.cancel, null);
                    // Only status "1" gets the revoke button; every other request shows just the
                    // cancel button.
                    if ("1".equals(leave.optString("status"))) {
                        builder.setPositiveButton(R.string.revoke_leave, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                revoke(leave.optString("id"));
                            }
                        });
                    }
                    builder.create().show();
                } catch (JSONException e) {
                    showToast(R.string.net_error);
                }
            }
        });
    }

    /**
     * The server's info text is always shown. The list reloads only when status is "success", so a
     * refused revoke leaves the rows untouched.
     */
    private void revoke(String leaveId) {
        api.revokeLeave(leaveId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(R.string.net_error);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    showToast(obj.optString("info"));
                    if ("success".equals(obj.optString("status"))) {
                        onRefresh();
                    }
                } catch (JSONException e) {
                    showToast(R.string.net_error);
                }
            }
        });
    }

    /**
     * Reads leaves directly, so every change to that list must be followed by notifyDataSetChanged
     * on this adapter.
     */
    class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveHolder> {
        @Override
        public LeaveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LeaveHolder(LayoutInflater.from(AskForLeaveActivity.this).inflate(R.layout.item_leave, parent, false));
        }

        @Override
        public void onBindViewHolder(LeaveHolder holder, int position) {
            // The click listener captures this row's JSON object, so a tap opens the request that
            // was bound at that moment.
            final JSONObject leave = leaves.get(position);
            holder.typeText.setText(leave.optString("type_name"));
            holder.timeText.setText(timeRange(leave));
            holder.contentText.setText(leave.optString("content"));
            holder.statusText.setText(statusText(leave.optString("status")));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail(leave.optString("id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return leaves.size();
        }

        /**
         * Holds the four text views, looked up once per inflated row so that binding does not
         * search the layout again.
         */
        class LeaveHolder extends RecyclerView.ViewHolder {
            TextView typeText, timeText, contentText, statusText;

            LeaveHolder(View itemView) {
                super(itemView);
                typeText = (TextView) itemView.findViewById(R.id.tv_leave_type);
                timeText = (TextView) itemView.findViewById(R.id.tv_leave_time);
                contentText = (TextView) itemView.findViewById(R.id.tv_leave_content);
                statusText = (TextView) itemView.findViewById(R.id.tv_leave_status);
            }
        }
    }
}
