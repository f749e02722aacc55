// Stand-in for the Xiaomi push SDK (MiPush), which is not served here.
package com.xiaomi.channel.commonutils.logger;

/**
 * Where the push SDK writes its log.
 */
public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
