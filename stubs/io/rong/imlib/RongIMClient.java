/*
 * Stand-in for the RongCloud IM library's client, which no registry serves: the listener type the app
 * implements.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    public interface OnReceiveMessageListener {
        /** A message arrived; left is how many more are waiting. */
        boolean onReceived(Message message, int left);
    }
}
