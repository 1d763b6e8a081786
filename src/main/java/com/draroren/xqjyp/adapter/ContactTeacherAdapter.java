/*
 * Adapter that turns a list of ContactTeacherBean entries into contact rows for a RecyclerView.
 * Each row shows the teacher's avatar, name, nursery, phone, WeChat and email, plus a chat button
 * and a dial button. onCreateViewHolder inflates contact_rv_item, and ContactViewHolder looks up
 * the child views once per row. onBindViewHolder fills those views from the bean at the position
 * and attaches listeners that capture that bean. The list passed to the constructor is kept by
 * reference, so binding and getItemCount read whatever it holds at the time they run.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ContactTeacherBean;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.RoundCornerImageView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

/**
 * 联系老师界面
 */
public class ContactTeacherAdapter extends RecyclerView.Adapter<ContactTeacherAdapter.ContactViewHolder> {
    /**
     * Used to inflate rows, look up strings, load images with Picasso and start the chat and
     * dialer screens.
     */
    private Context context;
    private ArrayList<ContactTeacherBean> dataList;

    public ContactTeacherAdapter(Context context, ArrayList<ContactTeacherBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_rv_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final ContactTeacherBean bean = dataList.get(position);
        // The default avatar is shown while the teacher's image loads.
        Picasso.with(context)
                .load(bean.getTeacherAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatar);
        // childName holds the teacher name and parentsName holds the nursery name.
        holder.childName.setText(bean.getTeacherName());
        holder.parentsName.setText(bean.getNurseryName());
        // The label is the make_call string followed directly by the number, with no separator
        // added here.
        holder.telText.setText(context.getResources().getString(R.string.make_call) + bean.getTeacherTel());
        holder.weixinText.setText(bean.getTeacherWeixin());
        holder.emailText.setText(bean.getTeacherEmail());

        // A user type of 0 hides the chat button, and any other value shows it. Setting both cases
        // matters because a recycled row may still have the button hidden from an earlier bind.
        if (bean.getUserType() == 0) {
            holder.sendMsgButton.setVisibility(View.GONE);// 无法发送消息
        } else {
            holder.sendMsgButton.setVisibility(View.VISIBLE);
        }
        // 设置按下变色
        ViewUtils.setViewSize(context, holder.sendMsgButton, 0.06f, 0.06f);
        ViewUtils.setViewSize(context, holder.phoneButton, 0.06f, 0.06f);

        // 跳转到与教师聊天的聊天界面
        holder.sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If RongIM has no instance, the tap does nothing. Otherwise a private chat opens
                // with the target id "t" plus the bean id, titled with the teacher name.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(context, "t" + bean.getId(), bean.getTeacherName());
                }
            }
        });
        holder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + bean.getTeacherTel()));
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The new-task flag lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public RoundCornerImageView avatar;
        public ImageView sendMsgButton;
        public ImageView phoneButton;
        public TextView childName;
        public TextView parentsName;
        public TextView telText;
        public TextView weixinText;
        public TextView emailText;

        /**
         * Each child view is found once per inflated row, so binding only sets values.
         */
        public ContactViewHolder(View view) {
            super(view);
            avatar = (RoundCornerImageView) view.findViewById(R.id.iv_avatar);
            sendMsgButton = (ImageView) view.findViewById(R.id.iv_send_msg);
            phoneButton = (ImageView) view.findViewById(R.id.iv_phone);
            childName = (TextView) view.findViewById(R.id.tv_child_name);
            parentsName = (TextView) view.findViewById(R.id.tv_parents);
            telText = (TextView) view.findViewById(R.id.tv_tel);
            weixinText = (TextView) view.findViewById(R.id.tv_weixin);
            emailText = (TextView) view.findViewById(R.id.tv_email);
        }
    }
}
