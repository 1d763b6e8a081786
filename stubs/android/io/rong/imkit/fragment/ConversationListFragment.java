// Stand-in for the RongIM chat SDK (io.rong.imkit.fragment.ConversationListFragment): the list of
// conversations kept by RongIM, of the types named as query parameters of setUri
// (rong://<package>/conversationlist?private=false&group=true...). Each row shows the other side's name
// and the latest message; tapping it opens the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private LinearLayout list;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() { refresh(); }
    };

    public void setUri(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) types.add(type);
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setId(android.R.id.list);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        RongIM.addChangeListener(refresher);
        refresh();
        return scroll;
    }

    @Override
    public void onResume() { refresh(); }

    @Override
    public void onDestroyView() {
        RongIM.removeChangeListener(refresher);
        list = null;
    }

    private void refresh() {
        if (list == null) return;
        list.removeAllViews();
        List<Conversation> conversations = RongIM.getConversationList(types);
        if (conversations.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText("暂无会话");
            list.addView(empty);
        }
        for (final Conversation conversation : conversations) {
            UserInfo user = RongIM.getUserInfo(conversation.getTargetId());
            final String name = user != null ? user.getName() : conversation.getTargetId();
            // Rows show only the name and the latest message summary, while the SDK's list also
            // shows portrait, time and unread count.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16, 16, 16, 16);
            TextView nameView = new TextView(getContext()), latestView = new TextView(getContext());
            nameView.setText(name);
            latestView.setText(conversation.getLatestMessage().getContent().getSummary());
            row.addView(nameView);
            row.addView(latestView);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startConversation(v.getContext(), conversation.getConversationType(),
                            conversation.getTargetId(), name);
                }
            });
            list.addView(row);
        }
    }
}
