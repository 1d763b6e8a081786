/*
 * Lists relation entries, each with an avatar, the parent name followed by a second name in
 * parentheses, an account number and a delete button. Each bind takes the RelationDetailBean at
 * that position and loads the avatar with Picasso from the host plus its path. The delete button
 * is shown for every entry whose list_order is not 1. A delete tap passes the bound entity itself,
 * not a position, to the RelationDeleteListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.RelationListBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RelationListBean.RelationDetailBean> entities;
    private List<RelationListBean.RelationDetailBean> items = new ArrayList<RelationListBean.RelationDetailBean>();
    private RelationDeleteListener listener;

    public RelationAdapter(Context context, List<RelationListBean.RelationDetailBean> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so an id changes when rows move or are removed.
        return position;
    }

    public void setOnDeleteListener(RelationDeleteListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        final RelationListBean.RelationDetailBean entity = entities.get(position);
        RelationViewHolder relationHolder = (RelationViewHolder)holder;
        relationHolder.account.setText("账号:"+entity.getParentstel());
        // Concatenation turns the parsed HTML into plain text, so entities are decoded but styling
        // is dropped; e.g. A&amp;B and X give A&B(X).
        relationHolder.name.setText(Html.fromHtml(entity.getParentsname()) + "(" + entity.getName() + ")");
        Picasso.with(context).load("http://app.example" + entity.getParentsavatar())
                .placeholder(R.drawable.default_avatar)
                .into(relationHolder.avatar);
        // The entry with list_order 1 offers no delete button; the button is hidden rather than
        // disabled.
        if (entity.getList_order() == 1) {
            relationHolder.deleteButton.setVisibility(View.GONE);
        } else {
            relationHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        relationHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnDeleteListener is called.
                if (listener != null) {
                    listener.onDelete(v, entity);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelationViewHolder(LayoutInflater.from(context).inflate(R.layout.relation_rv_item, parent, false));
    }

    public static class RelationViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView account;
        ImageView avatar;
        Button deleteButton;

        public RelationViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.tv_relation_name);
            account = (TextView) convertView.findViewById(R.id.tv_relation_account);
            avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
        }
    }

    // for Item Delete operation
    public interface RelationDeleteListener {
        /**
         * Receives the entity captured at bind time, so the handler gets that entry even if
         * positions have shifted since.
         */
        void onDelete(View view, RelationListBean.RelationDetailBean entity);
    }
}
