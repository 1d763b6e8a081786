// Stand-in for the RongIM chat SDK (io.rong.imkit.fragment.ConversationFragment): one conversation,
// named by setUri(rong://<package>/conversation/<type>?targetId=<id>). Shows the messages kept by
// RongIM for it, sends typed text ("发送") and a picked picture ("图片"), and tells the
// conversation behaviour listener of clicks on a sender or a message.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {
    private static final int REQUEST_IMAGE = 41;

    private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private LinearLayout messageList;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() { refresh(); }
    };

    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    /**
     * The view is built in code as a scrolling message list over a text field and two buttons. The
     * SDK's fragment inflates its own layout, with voice, emoji and plugin input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        messageList = new LinearLayout(getContext());
        messageList.setId(android.R.id.list);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setId(android.R.id.edit);
        input.setHint("请输入消息");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button image = new Button(getContext());
        image.setText("图片");
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        inputBar.addView(image);
        Button send = new Button(getContext());
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.isEmpty() || targetId == null) return;
                RongIM.sendMessage(type, targetId, TextMessage.obtain(text));
                input.setText("");
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RongIM.addChangeListener(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIM.removeChangeListener(refresher);
        messageList = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null && targetId != null) {
            // The picked picture's Uri is passed as both thumbnail and original in this stub; the
            // SDK makes a separate compressed thumbnail before sending.
            RongIM.sendMessage(type, targetId, ImageMessage.obtain(data.getData(), data.getData()));
        }
    }

    private void refresh() {
        if (messageList == null || targetId == null) return;
        messageList.removeAllViews();
        // Every refresh rebuilds the whole list from RongIM's stored messages.
        for (final Message message : RongIM.getMessages(type, targetId)) {
            final UserInfo sender = RongIM.getUserInfo(message.getSenderUserId());
            TextView name = new TextView(getContext());
            name.setText(sender != null ? sender.getName() : message.getSenderUserId());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    // The listener's return value is ignored here; in the SDK a true return stops
                    // its default handling of the click.
                    if (listener != null) listener.onUserPortraitClick(v.getContext(), type, sender);
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(v.getContext(), type, sender);
                }
            });
            messageList.addView(name);
            View content;
            if (message.getContent() instanceof ImageMessage) {
                ImageView picture = new ImageView(getContext());
                picture.setImageURI(((ImageMessage) message.getContent()).getThumUri());
                picture.setContentDescription(message.getContent().getSummary());
                content = picture;
            } else {
                TextView text = new TextView(getContext());
                text.setText(message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent() : message.getContent().getSummary());
                content = text;
            }
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) listener.onMessageClick(v.getContext(), v, message);
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onMessageLongClick(v.getContext(), v, message);
                }
            });
            messageList.addView(content);
        }
    }
}
