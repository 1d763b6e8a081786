// Stand-in for the RongIM chat SDK (io.rong.imkit.RongIM): a small working replacement with no chat
// server. connect() accepts a token of the form "rong-<user id>" (as the web-service stand-in hands
// them out) and signs that user in; any other token is reported as incorrect. Conversations
// and the messages sent in them are kept in memory for the app's run; the conversation fragments show
// them. Private chats open as the SDK does: a VIEW intent for rong://<package>/conversation/private.
package io.rong.imkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    private static final String TOKEN_PREFIX = "rong-";
    private static final RongIM INSTANCE = new RongIM();
    private static String currentUserId;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private static ConversationBehaviorListener behaviorListener;
    private static final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private static final Map<String, List<Message>> messages = new HashMap<>();
    private static final List<Runnable> changeListeners = new ArrayList<>();

    public static RongIM getInstance() { return INSTANCE; }

    /** Connects with the token; the callback is told on the main thread, as the SDK does. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null token, one without the prefix or the bare prefix gives onTokenIncorrect.
                // onError is never called here, while the SDK checks the token with its server and
                // reports connection failures through onError.
                if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
                    if (callback != null) callback.onTokenIncorrect();
                    return;
                }
                currentUserId = token.substring(TOKEN_PREFIX.length());
                if (callback != null) callback.onSuccess(currentUserId);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        userInfoCache.clear();
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!found.isEmpty()) {
            intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        }
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ----- used by the conversation fragments -----

    public static String getCurrentUserId() { return currentUserId; }

    public static ConversationBehaviorListener getConversationBehaviorListener() { return behaviorListener; }

    public static UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        if (cacheUserInfo && userInfoCache.containsKey(userId)) return userInfoCache.get(userId);
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (cacheUserInfo && info != null) userInfoCache.put(userId, info);
        return info;
    }

    /** Conversations belong to the signed-in user. */
    private static String key(Conversation.ConversationType type, String targetId) {
        // The signed-in user's id leads each key, so after connect with another token the earlier
        // user's conversations stay stored but are not shown. For example, user 7 chatting
        // privately with user 9 is kept under "7/private/9".
        return currentUserId + "/" + type.getName() + "/" + targetId;
    }

    /** Sends (keeps) a message from the signed-in user and tells the screens that show messages. */
    public static Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = new Message(type, targetId, currentUserId, content, System.currentTimeMillis());
        String key = key(type, targetId);
        List<Message> list = messages.get(key);
        if (list == null) messages.put(key, list = new ArrayList<>());
        list.add(message);
        Conversation conversation = conversations.remove(key);
        if (conversation == null) conversation = new Conversation(type, targetId);
        conversation.setLatestMessage(message);
        conversations.put(key, conversation);
        // Listeners are run on a copy of the list, so a fragment can add or remove itself while
        // being told of the change.
        for (Runnable listener : new ArrayList<>(changeListeners)) listener.run();
        return message;
    }

    public static List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** The conversations of the given types, latest first. */
    public static List<Conversation> getConversationList(List<Conversation.ConversationType> types) {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
            if (entry.getKey().startsWith(currentUserId + "/") && types.contains(entry.getValue().getConversationType())) {
                list.add(0, entry.getValue());
            }
        }
        return list;
    }

    public static void addChangeListener(Runnable listener) { changeListeners.add(listener); }

    public static void removeChangeListener(Runnable listener) { changeListeners.remove(listener); }
}
