/*
 * Stand-in for the RongCloud call kit's call action, which no registry serves.
 */
package io.rong.callkit;

public enum RongCallAction {
    ACTION_OUTGOING_CALL("outgoing");

    private final String mName;

    RongCallAction(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
