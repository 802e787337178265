/*
 * Turns a pushed JSON payload into IMSimpleMessage objects for the current user. Only payloads
 * whose "_t" is 2 and whose "uid" equals the current user's id are read. Each entry in "messages"
 * is checked against the first locally stored message of the sender's conversation, acknowledged
 * or pulled where needed, mapped to a local message type and appended. The result is null when no
 * entry produced a message, never an empty list.
 */
package com.zaltatro.college.kugouim.global.parser;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.storage.table.MessageTable;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.socket.ImSocketClient;
import com.zaltatro.college.kugouim.util.DateTimeUtil;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅消息解析
 *
 */
public class PushMessageParser implements MessageParser {

    @Override
    public ArrayList<IMSimpleMessage> parse(JSONObject result) {
        ArrayList<IMSimpleMessage> messages = null;
        if (result != null) {
            int type = result.optInt("_t");
            final long tuid = result.optLong("uid");
            if (type == 2 && tuid == IMManager.getInstance().getCurrentUser().getUserId()) {

                JSONArray messageArray = result.optJSONArray("messages");
                if (messageArray != null) {
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject jsonObject = messageArray.optJSONObject(i);
                        final String id = jsonObject.optString("id");
                        JSONObject m = jsonObject.optJSONObject("m");
                        if (m != null) {
                            // Converted once and used both for the comparison with the stored
                            // message and as the time saved on the new message.
                            final long addtime = DateTimeUtil.toMillis(m.optLong("addtime"));
                            final long uid = m.optLong("uid");
                            // Messages sent by the current user are acknowledged by server id
                            // right away; other senders' entries are acknowledged only in the
                            // stale case below.
                            if(uid == IMManager.getInstance().getCurrentUser().getUserId()) {
                                ImSocketClient.getInstance().sendAck(id);
                            }

                            MessageTable messageTable = new MessageTable(ConversationUtils.getConversationIdForUser(uid));
                            // Only the first of the up to 10 returned messages is used, as the
                            // reference point for staleness.
                            List<IMSimpleMessage> msgs = messageTable.queryLatest(10);
                            if (msgs != null && msgs.size() > 0) {
                                IMSimpleMessage lastMsg = msgs.get(0);
                                if (lastMsg != null) {
                                    LogUtil.logIm(" push last " + lastMsg.getTime2() + "  " + lastMsg.getMessage());
                                    // 已有本地更新的消息时确认并停止解析
                                    if (addtime <= lastMsg.getTime2()) {
                                        ImSocketClient.getInstance().sendAck(id);
                                        // break ends the whole loop, not just this entry: with a
                                        // stored time of 80 and entries at 100, 50 and 200, the
                                        // first is added, the second is acknowledged and the third
                                        // is never read, while messages already added are still
                                        // returned.
                                        break;
                                    }
                                }
                            }

                            final String tag = m.optString("tag");
                            // A pull request is sent with the server id, and the entry is still
                            // converted below.
                            if (tag.equals("offpull")) {
                                ImSocketClient.getInstance().pullMessage(id);
                            }

                            final String msgid = m.optString("msgid");
                            JSONObject message = m.optJSONObject("message");
                            if (message != null) {
                                // 服务端msgtype映射为本地消息类型
                                int msgtype = message.optInt("msgtype");
                                String content = "";
                                // For example 201 becomes 0 with the "alert" text, 501 becomes 6
                                // and 502 becomes 7, 1 stays 1, and any other code becomes 0 with
                                // a fixed text telling the user to upgrade.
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
                                msg.setMsgIdServer(id);
                                msg.setTuid(tuid);
                                msg.setTime(addtime);
                                msg.setMsgId(msgid);
                                msg.setUid(uid);
                                msg.setTag(tag);
                                msg.setMsgType(msgtype);
                                msg.setMessage(content);
                                // These three values are the same for every pushed message; own
                                // messages set delivery status 2 again below.
                                msg.setType(0);
                                msg.setFromType(1);
                                msg.setDeliverStatus(2);

                                if (uid != IMManager.getInstance().getCurrentUser().getUserId()) {
                                    msg.setDirect(1);
                                } else {
                                    msg.setDirect(2);
                                    msg.setDeliverStatus(2);

                                    // 自己发出的消息，从tag中取出对方的uid
                                    try {
                                        // tuid starts as the current user, so the peer is the
                                        // first id after the colon that differs from it: tag
                                        // "x:12_34" with tuid 12 sets tuid to 34. A tag without a
                                        // colon or with a non-numeric id throws, is caught, and
                                        // leaves tuid as the current user.
                                        String tagids = tag.split(":")[1];
                                        String[] userIds = tagids.split("_");
                                        for (String userId : userIds) {
                                            if (Long.parseLong(userId) != tuid) {
                                                msg.setTuid(Long.parseLong(userId));
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Created lazily, which is what makes the method return null when
                                // nothing was added.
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
