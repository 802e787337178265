/*
 * Logging sink with one method per Android log level, each taking a tag and a message.
 */
package com.zaltatro.shortvideo.media.log;

/**
 * 媒体模块的日志输出，由宿主通过 SVLog.registerLogger 注入
 */
public interface ILog {

    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);
}
