/*
 * Supplies the list row for one Website. createViewHolder inflates item_website and ButterKnife
 * fills the holder. bindWebsite then writes the date and title, starts an image load, and sets a
 * click handler that opens WebsiteDetailActivity with the item's url and title. The context given
 * to the constructor is used both for Picasso and to start that activity.
 */
package com.draroren.xqjyp.func.home.website;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.Website;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.b;

public class WebsiteViewProvider extends b<Website, WebsiteViewProvider.ViewHolder> {
    /**
     * Used for image loads and for startActivity; WebsiteFragment passes its activity here.
     */
    private Context context;

    @Override
    protected void onBindViewHolder(ViewHolder holder, Website item) {
        bindWebsite(holder, item);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }
    public WebsiteViewProvider(Context context) {
        this.context = context;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_webnews_time)
        TextView mTvWebnewsTime;
        @BindView(R.id.tv_webnews_title)
        TextView mTvWebnewsTitle;
        @BindView(R.id.iv_webnews_image)
        ImageView mIvWebnewsImage;
        @BindView(R.id.rl_webnews_item)
        RelativeLayout mRlWebnewsItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to parent itself.
        View root = inflater.inflate(R.layout.item_website, parent, false);
        return new ViewHolder(root);
    }


    protected void bindWebsite(ViewHolder holder, final Website website) {
        // The picture path from the Website is appended to a fixed host prefix.
        Picasso.with(context).load("http://media.example" + website.getPicurl()).into(holder.mIvWebnewsImage);
        holder.mTvWebnewsTime.setText(website.getDate());
        holder.mTvWebnewsTitle.setText(website.getTitle());
        // The listener is replaced on every bind and captures this website, so a recycled row
        // opens the item it now shows.
        holder.mRlWebnewsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webintent = new Intent(context, WebsiteDetailActivity.class);
                webintent.putExtra("url", website.getUrl());
                webintent.putExtra("title", website.getTitle());
                context.startActivity(webintent);
            }
        });
    }
}
