/*
 * Tracks the steps of entering and starting a live room, with one enum constant per step. Each
 * constant holds its own timing, result, done flag and retry count, and toString formats these as
 * a text report. Because the constants are process-wide singletons, their state is shared by every
 * caller until reset clears it.
 */
package com.zaltatro.fanxing.modul.mobilelive.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OperationTracker {

    public enum OP {
        // 进入直播间
        OP_CLICK_ENTER_ROOM("进入直播间"),
        // 获取拉流地址
        OP_GET_STREAM_URL("获取拉流地址"),
        // 获取房间信息
        OP_GET_ROOM_INFO("获取房间信息"),
        // 获取socket信息
        OP_GET_SOCKET_INFO("获取socket连接信息"),
        // 获取用户信息
        OP_GET_USER_INFO("获取用户关系信息"),

        // 开始拉流 到 拉到第一帧
        OP_VIDEO_RENDER("开始拉流到拉到第一帧"),

        OP_SOCKET_CONNECTED("socket连接成功"),

        OP_REQUEST_BEGIN_LIVE("请求开播"),
        OP_PUSH_STREAM_SUCCESS("开始推流到成功");

        private final String name;
        /**
         * Milliseconds since the epoch, as Date(long) reads them; for example, start 1000 and end
         * 1450 give a cost of 450.
         */
        private long startTime, endTime;
        private boolean success, done;
        private int retryTimes;

        OP(String name) {
            this.name = name;
        }

        public long getCostTime() {
            return endTime - startTime;
        }

        public String getStartTime() {
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between callers.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            return format.format(new Date(startTime));
        }

        public String getEndTime() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            return format.format(new Date(endTime));
        }

        /**
         * Returns the step to its initial state so it can be timed again.
         */
        public void reset() {
            startTime = 0;
            endTime = 0;
            success = false;
            done = false;
            retryTimes = 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // While the step is not done, the result is blank and both end time and cost print -1;
            // a start time of 0 prints as the epoch in the local time zone.
            builder.append("动作: ").append(name).append("\n")
                    .append("状态: ").append(done ? "已完成" : "执行中...").append("\n")
                    .append("结果: ").append(done ? (success ? "成功" : "失败") : "").append("\n")
                    .append("开始时间: ").append(getStartTime()).append("\n")
                    .append("结束时间: ").append(done ? getEndTime() : -1).append("\n")
                    .append("耗时: ").append(done ? getCostTime() : -1).append("\n")
                    .append("重试次数: ").append(retryTimes)
                    .append("\n==============================\n\n");
            return builder.toString();
        }
    }
}
