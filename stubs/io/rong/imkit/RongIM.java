/*
 * Stand-in for the RongCloud IM kit, which no registry serves: written from the app's calls. Nothing is
 * sent anywhere; a conversation that is started is recorded (getStartedConversations) and shown in a toast
 * naming whom it is with.
 */
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static final List<Conversation> sStarted = new ArrayList<Conversation>();
    private static Context sContext;
    private static RongIMClient.OnReceiveMessageListener sReceiveListener;
    private static UserInfoProvider sUserInfoProvider;

    /** Answers the user info for an id, as the app knows it. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    /** The provider is kept; the cache flag has no effect here, since the provider is asked each time. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        String name = TextUtils.isEmpty(title) ? nameOf(targetId) : title;
        sStarted.add(new Conversation(type, targetId, name));
        Toast.makeText(context, "会话：" + name, Toast.LENGTH_SHORT).show();
    }

    /** The conversations started so far, oldest first. */
    public static List<Conversation> getStartedConversations() {
        return sStarted;
    }

    /** The name the user info provider gives for an id, or the id itself. */
    public static String nameOf(String userId) {
        UserInfo info = sUserInfoProvider == null ? null : sUserInfoProvider.getUserInfo(userId);
        return info == null || TextUtils.isEmpty(info.getName()) ? userId : info.getName();
    }
}
