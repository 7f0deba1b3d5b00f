/*
 * Stand-in for the RongCloud IM library's message, which no registry serves: a message and its content.
 */
package io.rong.imlib.model;

public class Message {
    private final Object mContent;

    public Message(Object content) {
        mContent = content;
    }

    public Object getContent() {
        return mContent;
    }
}
