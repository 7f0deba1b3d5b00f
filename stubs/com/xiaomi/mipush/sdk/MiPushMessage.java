/*
 * Stand-in for the Xiaomi push SDK's message, which no registry serves: a pushed message as the receiver
 * reads it. It travels in an Intent (see PushMessageReceiver), so it is Serializable.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String mContent;
    private final String mTopic;
    private final String mAlias;
    private final boolean mNotified;
    private final HashMap<String, String> mExtra;

    public MiPushMessage(String content, String topic, String alias, boolean notified, Map<String, String> extra) {
        mContent = content;
        mTopic = topic;
        mAlias = alias;
        mNotified = notified;
        mExtra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
    }

    public String getContent() {
        return mContent;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getAlias() {
        return mAlias;
    }

    /** Whether the message was shown as a notification. */
    public boolean isNotified() {
        return mNotified;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + mContent + ", topic=" + mTopic + ", alias=" + mAlias
                + ", notified=" + mNotified + ", extra=" + mExtra + "}";
    }
}
