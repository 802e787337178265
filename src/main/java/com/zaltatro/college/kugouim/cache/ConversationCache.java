/*
 * Holds one conversation's messages in time order in memory and coordinates them with the database
 * worker and the message sender. The constructor immediately asks DbMessageWorker for the newest
 * page; loaded pages come back through onMessagesLoaded and are merged by insertSorted, while
 * outgoing, incoming and updated messages are inserted first and then handed to the worker or
 * sender. Every load result, load failure and delivery outcome is forwarded to the registered
 * Callbacks as onProgress or onChanged.
 */
package com.zaltatro.college.kugouim.cache;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.global.DbMessageWorker;
import com.zaltatro.college.kugouim.global.DeliverCallback;
import com.zaltatro.college.kugouim.global.MessageCallback;
import com.zaltatro.college.kugouim.global.MessageSender;
import com.zaltatro.college.kugouim.storage.table.MessageTable;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个会话的消息内存缓存
 */
public class ConversationCache extends  BoundedSortedList<IMSimpleMessage> implements MessageCallback,DeliverCallback {
    private ArrayList<Callback> callbacks;
    private final int defaultPageSize=20;
    int pageSize=defaultPageSize;
    /**
     * True when the last load of the current loadType returned at least pageSize entries; read
     * through hasFullPage.
     */
    boolean fullPage;
    /**
     * Only a load result whose task equals this value updates fullPage.
     */
    int loadType=1;//1：加载最新，2：加载历史
    long lastTime=-1;
    public interface Callback{
        public void onProgress(int task,int size);
        public void onChanged();
    }
    int pendingTasks=0;
    private String conversationId;
    public ConversationCache(String key){
        super(key);
        conversationId=key;
        loadLatest();
    }
    /**
     * Ignored unless the message is addressed to the current user; it is visible in memory before
     * MessageSender finishes, with this cache as the sender callback.
     */
    public void addIncoming(IMSimpleMessage message){
        if (ConversationUtils.isSentToMe(message)){
            insertSorted(message);//先插入内存
            MessageSender.getInstance().send(message,this);
        }
    }
    /**
     * Puts a message that failed back in and sends it again.
     */
    public void putCache(IMSimpleMessage message){
        if (message!=null){
            insertSorted(message);
            MessageSender.getInstance().send(message,this);
        }
    }
    public void addOutgoing(IMSimpleMessage im){
        if (im!=null){
            insertSorted(im);
            // The worker reports back through onDeliverSuccess or onDeliverFailed, and both lead
            // to onChanged, so listeners refresh either way.
            DbMessageWorker.getInstance().deliverMessage(this, im);
        }

    }
    /*库中没有则写进内存，再写库*/
    public void updateMessage(IMSimpleMessage message){
        if (ConversationUtils.isSentByMe(message) || ConversationUtils.isSentToMe(message)){
            LogUtil.logIm("MessageCache:"+conversationId+";"+message.getMessage());
            MessageTable table=DbMessageWorker.getInstance().getConversation(conversationId);
            if (table!=null){
                // The msgid lookup keeps a message that is already stored from being inserted into
                // memory again; the message is delivered to the worker in both cases.
                List<IMSimpleMessage> list=table.getOperator().queryByField("msgid", message.getMsgId());
                if (list==null || list.size()<=0){//数据库中找不到，则放入内存中
                    insertSorted(message);
                }
                DbMessageWorker.getInstance().deliverMessage(this,message);//写完库再回调
            }
        }
    }
    public void loadLatest(){
        loadLatest(defaultPageSize);
    }
    public void loadLatest(int pageSize){
        this.pageSize=pageSize;
        this.loadType=1;
        DbMessageWorker.getInstance().loadLatest(conversationId, pageSize, this);
    }
    public void loadOlder(){
        loadOlder(defaultPageSize);
    }
    public void loadOlder(int pageSize){
        this.pageSize=pageSize;
        this.loadType=2;
        if (items.size() > 0) {
            // The oldest held message's timestamp bounds the history query; with nothing held the
            // request falls back to a latest-page load.
            long loadTime = getFirst().getTimestamp();
            DbMessageWorker.getInstance().loadHistory(conversationId, loadTime, 0,pageSize, this);
        } else {
            DbMessageWorker.getInstance().loadLatest(conversationId, pageSize, this);
        }
    }
    /**
     * The newest message held, or null.
     */
    public IMSimpleMessage getLastMessage() {
        return items.size() > 0 ? getLast() : null;
    }

    public List<IMSimpleMessage> getMessages() {
        return toList();
    }

    public boolean hasFullPage(){
        return fullPage;
    }
    @Override
    public List<IMSimpleMessage> toList() {
        return super.toList();
    }
    public void addAll(List<IMSimpleMessage> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                super.insertSorted(list.get(i));
            }
        }
    }
    @Override
    public void onMessagesLoaded(int task, List<IMSimpleMessage> entities) {
        if (task == loadType) {
            // With pageSize 20, a page of 20 sets fullPage and a page of 7 clears it; the entities
            // are merged whatever the task.
            if (entities != null && entities.size() >= pageSize) {
                fullPage = true;
            } else {
                fullPage = false;
            }
        }
        addAll(entities);
        notifyProgress(task, entities.size());
    }

    @Override public void onMessageLoaded(int task, IMSimpleMessage entity) {
        notifyChanged();
    }

    @Override public void onLoadFailed(int task) {
        // Only tasks 1, 2 and 3 are reported, as progress of size 0, so a waiting caller still
        // hears back after a failure.
        if (task!=3 && task!=1 && task!=2){
            return;
        }
        notifyProgress(task,0);//抛出异常 也会返回
    }

    public void release(){
        // These shut down the shared sender and worker singletons, and CacheManager.release calls
        // this for every cache it holds.
        MessageSender.getInstance().shutdown();
        DbMessageWorker.getInstance().shutdown();
        callbacks.clear();
        items.clear();
    }
    private void notifyChanged(){
        if (callbacks!=null && callbacks.size()>0){
            for (Callback cb:callbacks){
                cb.onChanged();
            }
        }
    }
    private void notifyProgress(int task,int size){
        if (callbacks!=null && callbacks.size()>0){
            for (Callback cb:callbacks){
                cb.onProgress(task,size);
            }
        }
    }

    @Override public void onDeliverSuccess(long msgid) {
        notifyChanged();
    }

    @Override public void onDeliverFailed(long msgid) {
        notifyChanged();
    }

    public void addCallback(Callback cb){
        if (callbacks==null){
            callbacks=new ArrayList<>();
        }
        callbacks.add(cb);
    }
}
