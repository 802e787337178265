/*
 * Represents one chat message as it is stored, cached and passed between Android components:
 * sender and receiver ids, time, body text, delivery and read state, and a server id. The body is
 * a raw string whose meaning depends on msgType, and createContent turns it into a fresh
 * MessageContent subclass on each call. The class is parcelable, gives its time to the TimedItem
 * cache, and reports transfer progress through an optional listener. Two messages are equal only
 * when they share a non-null msgId, while isDuplicate compares text, receiver and time instead.
 */
package com.zaltatro.college.kugouim.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.cache.TimedItem;
import com.zaltatro.college.kugouim.constract.listener.ProgressListener;
import com.zaltatro.college.kugouim.http.HttpEntity;
import com.zaltatro.college.kugouim.imdb.BaseEntity;
import com.zaltatro.college.kugouim.util.LogUtil;

public class IMSimpleMessage extends BaseEntity implements Parcelable, TimedItem {

    public static final Creator<IMSimpleMessage> CREATOR = new Creator() {
        @Override
        public IMSimpleMessage createFromParcel(Parcel source) {
            return createMessage(source);
        }

        @Override
        public IMSimpleMessage[] newArray(int size) {
            return newMessageArray(size);
        }

        public IMSimpleMessage createMessage(Parcel source) {
            return new IMSimpleMessage(source);
        }

        public IMSimpleMessage[] newMessageArray(int size) {
            return new IMSimpleMessage[size];
        }
    };
    String msgId;
    int direct;
    int isRead;
    int type;
    String message;
    long uid;
    long tuid;
    long time;
    int deliverStatus = 0;
    HttpEntity sendResp;
    String msgIdServer;
    String tag;
    int fromType;
    int msgType;

    /**
     * A percentage from 0 to 100 written by updateProgress. Neither it nor progressListener is
     * parceled, so a copy rebuilt from a Parcel starts at 0 with no listener.
     */
    public float progress;

    private ProgressListener progressListener;

    /**
     * Reports the message time for TimedItem, the same value getTime returns.
     */
    @Override
    public long getTimestamp() {
        return time;
    }

    public IMSimpleMessage() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both sides must change together
     * or every later field is misread.
     */
    protected IMSimpleMessage(Parcel in) {
        type = in.readInt();
        uid = in.readLong();
        tuid = in.readLong();
        time = in.readLong();
        msgId = in.readString();
        direct = in.readInt();
        isRead = in.readInt();
        message = in.readString();
        deliverStatus = in.readInt();
        sendResp = in.readParcelable(HttpEntity.class.getClassLoader());
        msgIdServer = in.readString();
        tag = in.readString();
        fromType = in.readInt();
        msgType = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTuid() {
        return tuid;
    }

    public void setTuid(long tuid) {
        this.tuid = tuid;
    }

    public long getTime() {
        return time;
    }

    /**
     * The message time in milliseconds, as the parsers compare it with server times.
     */
    public long getTime2() {
        return time;
    }

    /**
     * The message's content (see createContent).
     */
    public MessageContent getContent() {
        // Builds a new content object on each call from the current message and msgType.
        return createContent();
    }

    /**
     * The kind of chat: 0 a chat between two users.
     */
    public int getChatType() {
        return type;
    }

    public String getBody() {
        return message;
    }

    public long getFromUid() {
        return uid;
    }

    public long getToUid() {
        return tuid;
    }

    /**
     * The id the server pushed the message under (the server message id).
     */
    public String getPushId() {
        return msgIdServer;
    }

    /**
     * How the message came: the direction (2: one I sent, echoed back to me).
     */
    public int getOpType() {
        return direct;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgid) {
        this.msgId = msgid;
    }

    public int getMsgType(){
        return msgType;
    }

    public void setMsgType(int msgType){
        this.msgType = msgType;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isread) {
        this.isRead = isread;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public void setSendResp(HttpEntity sendResp) {
        this.sendResp = sendResp;
    }

    public String getMsgIdServer() {
        return msgIdServer;
    }

    public void setMsgIdServer(String msgidServer) {
        this.msgIdServer = msgidServer;
    }

    public String getTag() {
        return tag;
    }


    public void setTag(String tag) {
        this.tag = tag;

    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isDuplicate(TimedItem entity) {
        if (entity instanceof IMSimpleMessage) {
            IMSimpleMessage item = (IMSimpleMessage) entity;
            if (item.getMessage() != null && this.message != null
                    && this.message.equals(item.getMessage())
                    && item.getTuid() == tuid
                    && item.getTime() == time) {
                return true;
            }
        }
        return false;
    }

    public MessageContent createContent() {
        MessageContent c;
        // msgType 7 yields a big expression, 6 parses wish JSON, 1 parses picture JSON, and anything
        // else is plain text.
        if (!TextUtils.isEmpty(message)) {
            switch (msgType) {
                case 1:
                    c = new ImageMessageContent().parse(message);
                    break;
                case 7:
                    c = new BigExpressionContent().setText(message);
                    break;
                case 6:
                    c = new WishMessageContent().parse(message);
                    break;
                default:
                    c = new TextMessageContent().setText(message);
                    break;
            }
        } else {
            LogUtil.logIm("IMSimpleMessage:" + uid + ";" + tuid);
            c = new TextMessageContent()
                    .setText(message);
        }

        return c;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(uid);
        dest.writeLong(tuid);
        dest.writeLong(time);
        dest.writeString(msgId);
        dest.writeInt(direct);
        dest.writeInt(isRead);
        dest.writeString(message);
        dest.writeInt(deliverStatus);
        // sendResp is written as a nested Parcelable with the same flags and may be null; the
        // reader rebuilds it with HttpEntity's class loader.
        dest.writeParcelable(sendResp, flags);
        dest.writeString(msgIdServer);
        dest.writeString(tag);
        dest.writeInt(fromType);
        dest.writeInt(msgType);
    }

    /**
     * Sets progress before notifying; for example, total 200 and dealed 50 give 25.0 and
     * onProgress(200, 50). The finish check runs first, so dealed equal to total reports onFinish
     * even when total is 0. A negative result, such as one from a negative dealed, reports
     * onError(-1, "") instead of progress.
     */
    public void updateProgress(long total, long dealed) {
        // With total 0 the float division gives infinity or NaN rather than throwing.
        progress = 100f * dealed / total;
        if(progressListener != null) {
            if(dealed >= total){
                progressListener.onFinish();
                return;
            }

            if (progress < 0) {
                progressListener.onError(-1,"");
                return;
            }

            progressListener.onProgress(total, dealed);
        }
    }

    /**
     * Only one listener is held, so setting another replaces it; with null, progress still updates
     * but no callbacks fire.
     */
    public void setProgressListener(ProgressListener listener){
        progressListener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMSimpleMessage)) {
            return false;
        }
        IMSimpleMessage msg = (IMSimpleMessage) o;
        if(msg == null) {
            return false;
        }
        return this.getMsgId() != null && this.getMsgId().equals(msg.getMsgId());
    }
}
