/*
 * Stand-in for the RongCloud IM library's conversation, which no registry serves: its type, with whom,
 * and its title.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE("private");

        private final String mName;

        ConversationType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private final ConversationType mType;
    private final String mTargetId;
    private final String mTitle;

    public Conversation(ConversationType type, String targetId, String title) {
        mType = type;
        mTargetId = targetId;
        mTitle = title;
    }

    public ConversationType getConversationType() {
        return mType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getConversationTitle() {
        return mTitle;
    }
}
