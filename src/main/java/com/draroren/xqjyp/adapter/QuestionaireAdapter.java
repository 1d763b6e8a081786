/*
 * Lists questionnaires with title, date, answered status and anonymity. setData swaps in a new
 * list, and a null list counts as empty. Each bind casts the holder to QuestionaireViewHolder, the
 * only type onCreateViewHolder creates, and fills it from the bean at that position. Row clicks
 * reach the optional listener with the holder's position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuestionaireListBean;
import com.draroren.xqjyp.util.DateFormatUtil;

import java.util.List;

public class QuestionaireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<QuestionaireListBean.QuestionaireBean> items;
    public QuestionaireAdapter(Context context, List<QuestionaireListBean.QuestionaireBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so RecyclerView never asks to bind one.
        return items == null ? 0 :items.size();
    }

    public void setData(List<QuestionaireListBean.QuestionaireBean> items) {
        // Does not notify the RecyclerView; the caller must call a notify method afterwards for
        // the new rows to appear.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionaireListBean.QuestionaireBean bean = items.get(position);
        QuestionaireViewHolder qHolder =(QuestionaireViewHolder)holder;
        qHolder.title.setText(bean.getWj_name());
        // addtime is treated as seconds. Multiplying by 1000L does the math in long, so
        // 1,500,000,000 becomes 1,500,000,000,000 ms instead of overflowing an int.
        qHolder.time.setText("时间:" + DateFormatUtil.format(bean.getAddtime() * 1000L, "yyyy-MM-dd"));
        // 0 shows "unanswered" and any other value shows "answered". The colour below checks for
        // exactly 1, so a value of 2 reads "answered" but appears in black.
        qHolder.status.setText(bean.getAnswer_status() == 0 ? "未答" : "已答");
        if (bean.getAnswer_status() == 1) {
            qHolder.status.setTextColor(context.getResources().getColor(R.color.header_tab_text_color_n));
        } else {
            qHolder.status.setTextColor(context.getResources().getColor(R.color.black));
        }
        // 0 shows "not anonymous"; any other value shows "anonymous".
        qHolder.anonymous.setText(bean.getIs_anonymous() == 0 ? "不匿名" : "匿名");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        return new QuestionaireViewHolder(LayoutInflater.from(context).inflate(R.layout.quesionaire_rv_item, parent, false));
    }

    public class QuestionaireViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        TextView status;
        TextView time;
        TextView anonymous;
        public QuestionaireViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_questionaire_title);
            status = (TextView) convertView.findViewById(R.id.tv_questionaire_stats);
            time = (TextView) convertView.findViewById(R.id.tv_questionaire_time);
            anonymous = (TextView) convertView.findViewById(R.id.tv_questionaire_aynomous);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }

    private QuestionaireItemClickListener listener;

    public void setOnItemClickListener(QuestionaireItemClickListener listener) {
        this.listener = listener;
    }

    public interface QuestionaireItemClickListener {
        void onItemClick(View view, int position);
    }
}
