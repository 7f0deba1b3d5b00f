/*
 * Stand-in for the Xiaomi push SDK's logger type, which no registry serves: where the push client's log
 * lines go.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
