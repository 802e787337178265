package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.storage.table.MessageTable;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.util.DateTimeUtil;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线消息解析
 *
 */
public class OfflineMessageParser implements MessageParser {

    /**
     * Returns null, never an empty list, unless status is 1 and at least one entry is kept.
     */
    @Override
    public ArrayList<IMSimpleMessage> parse(JSONObject result) {
        ArrayList<IMSimpleMessage> messages = null;
        if (result != null) {
            int status = result.optInt("status");
            if (status == 1) {
                JSONArray msgList = result.optJSONArray("list");
                if (msgList != null && msgList.length() > 0) {
                    for (int i = 0; i < msgList.length(); i++) {
                        final JSONObject msgObject = msgList.optJSONObject(i);
                        if (msgObject != null) {
                            final long uid = msgObject.optLong("uid");
                            // Converted so it can be compared with local message times.
                            final long addtime = DateTimeUtil.toMillis(msgObject.optLong("addtime"));

                            MessageTable messageTable = new MessageTable(ConversationUtils.getConversationIdForUser(uid));
                            // Only the first of the latest 10 local messages is used, as the
                            // newest one.
                            List<IMSimpleMessage> msgs = messageTable.queryLatest(10);
                            if (msgs != null && msgs.size() > 0) {
                                IMSimpleMessage lastMsg = msgs.get(0);
                                if (lastMsg != null) {
                                    LogUtil.logIm(" off last " + lastMsg.getTime2() + "  " + lastMsg.getMessage());
                                    // 已有本地更新的消息时停止解析
                                    if (addtime <= lastMsg.getTime2()) {
                                        // Ends parsing of all remaining entries, not only this
                                        // one, so entries after the first stale one are dropped.
                                        break;
                                    }
                                }
                            } else {
                                LogUtil.logIm(" off last msgs null");
                            }

                            final String tag = msgObject.optString("tag");
                            final String msgid = msgObject.optString("msgid");
                            final JSONObject message = msgObject.optJSONObject("message");
                            if (message != null) {
                                // Own messages are skipped, but only after the time check above,
                                // which may already have ended the loop.
                                if(uid == IMManager.getInstance().getCurrentUser().getUserId()) {
                                    continue;
                                }
                                // 服务端msgtype映射为本地消息类型
                                int msgtype = message.optInt("msgtype");
                                String content = "";
                                if (msgtype == 201) {
                                    msgtype = 0;
                                    content = message.optString("alert");
                                } else if (msgtype == 501) {
                                    msgtype = 6;
                                    content = message.optString("content");
                                } else if (msgtype == 1) {
                                    content = message.optString("content");
                                } else if (msgtype == 502) {
                                    msgtype = 7;
                                    content = message.optString("alert");
                                } else {
                                    content = "[该消息类型不支持，请升级至最新版本]";
                                    msgtype = 0;
                                }
                                IMSimpleMessage msg = new IMSimpleMessage();
                                // Offline entries carry no server id here, so "0" is stored.
                                msg.setMsgIdServer("0");
                                msg.setTuid(IMManager.getInstance().getCurrentUser().getUserId());
                                msg.setTime(addtime);
                                msg.setMsgId(msgid);
                                msg.setUid(uid);
                                msg.setTag(tag);
                                msg.setMessage(content);
                                msg.setMsgType(msgtype);
                                msg.setType(0);
                                msg.setFromType(1);
                                msg.setDeliverStatus(2);
                                msg.setDirect(1);
                                // Created lazily so that null means nothing was parsed.
                                if (messages == null) {
                                    messages = new ArrayList<>();
                                }
                                messages.add(msg);
                            }
                        }
                    }
                }
            }
        }
        return messages;
    }
}
