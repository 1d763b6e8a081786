/*
 * Shows question categories as clickable rows with an icon, name and description. Rows come from
 * question_cate_rv_item, and the holder registers itself as the row's click handler. Each bind
 * fills the texts from the QuestionCateBean at that position and loads its icon through Picasso,
 * with default_avatar as the placeholder. Clicks go, with the holder's position, to the listener
 * set through setOnItemClickListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuestionCateAdapter extends RecyclerView.Adapter<QuestionCateAdapter.QuestionCateViewHolder> {
    private Context context;
    private List<QuestionCateBean> cates;
    private QuestionCateItemClickListener listener;

    public QuestionCateAdapter(Context context, List<QuestionCateBean> cates) {
        this.context = context;
        this.cates = cates;
    }

    @Override
    public int getItemCount() {
        return cates.size();
    }

    @Override
    public void onBindViewHolder(QuestionCateViewHolder holder, int position) {
        QuestionCateBean cate = cates.get(position);
        holder.description.setText(cate.getClassInfo());
        holder.name.setText(cate.getClassName());
        // getClassPic must not be null, since equals is called on it. A non-empty path is appended
        // to the host to form the icon URL.
        if (!cate.getClassPic().equals("")) {
            Picasso.with(context).load("http://app.example" + cate.getClassPic())
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.icon);
        } else {
            // An empty path loads a fixed literal instead of a server URL, using the same
            // placeholder.
            Picasso.with(context).load("lalslsl")
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.icon);
        }
    }

    @Override
    public QuestionCateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.question_cate_rv_item, parent, false);
        return new QuestionCateViewHolder(rootView);
    }

    class QuestionCateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView icon;
        public TextView name;
        public TextView description;

        public QuestionCateViewHolder(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.iv_cate);
            name = (TextView) convertView.findViewById(R.id.tv_cate_title);
            description = (TextView) convertView.findViewById(R.id.tv_cate_descrip);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so one must be set before any row can
            // be clicked.
            listener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(QuestionCateItemClickListener listener) {
        this.listener = listener;
    }

    public interface QuestionCateItemClickListener {
        void onItemClick(View view, int position);
    }
}
