/*
 * Lazily created singleton that receives every batch of messages from MessageManager, files each
 * one into a per-conversation ConversationCache keyed by conversation id, and relays the caches'
 * change and progress callbacks to its own CacheListeners. Each cache it creates gets this manager
 * as its callback, so UI listeners hear about any cache through one onChanged. release
 * unregisters, empties every cache and clears the instance, after which getInstance builds and
 * registers a new manager.
 */
package com.zaltatro.college.kugouim.cache;

import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.global.MessageManager;
import com.zaltatro.college.kugouim.global.listener.MessageListener;
import com.zaltatro.college.kugouim.util.LogUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * DCL单例：监听消息，管理全局的内存缓存ConversationCache，缓存变化时通知监听者。
 */
public class CacheManager implements ConversationCache.Callback, MessageListener {
    /**
     * volatile lets the double-checked getInstance publish a fully built manager to other threads.
     */
    private static volatile CacheManager instance;
    public ArrayList<CacheListener> listeners;
    private ArrayList<Long> pendingIds=new ArrayList<>();
    /**
     * Keys are conversation ids such as t_msg_42 built by ConversationUtils.
     */
    Hashtable<String,ConversationCache> caches=new Hashtable<>();
    private CacheManager(){
        MessageManager.getInstance().addListener(this);
    }
    public static CacheManager getInstance(){
        if (instance==null){
            synchronized (CacheManager.class){
                if (instance==null){
                    instance=new CacheManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns null for an empty key, or for a missing key when createIfNotExist is false. A new
     * cache starts loading its latest page from its constructor before this manager is added as
     * its callback.
     */
    public ConversationCache getCache(String key, boolean createIfNotExist){
        ConversationCache conversationCache=null;
        if (!TextUtils.isEmpty(key)){
            if (!caches.containsKey(key)){
                if (createIfNotExist){
                    conversationCache=new ConversationCache(key);
                    conversationCache.addCallback(this);
                    putCache(conversationCache);
                }
            }else {
                conversationCache=caches.get(key);
            }
        }
        return conversationCache;
    }
    public void putCache(ConversationCache cache){
        if (cache!=null){
            caches.put(cache.getKey(),cache);
        }
    }
    public void release(){
        if (listeners!=null){
            listeners.clear();
        }
        MessageManager.getInstance().removeListener(this);
        if (caches != null && caches.size() > 0) {//移除所有存在内存中的单聊记录
            Enumeration<String> keys = caches.keys();
            while (keys.hasMoreElements()) {
                String cacheId = keys.nextElement();
                ConversationCache cache = caches.remove(cacheId);
                cache.release();
            }
        }
        caches = null;
        instance = null;
    }
    @Override
    public void onMessagesReceived(List<IMSimpleMessage> messages) {
        LogUtil.logIm("CacheManager.onNewMessage size:" + messages.size());
        if (messages != null && messages.size() > 0) {
            for (IMSimpleMessage message : messages) {
                if (message!=null && message.createContent()!=null){
                    LogUtil.logIm("CacheManager.onNewMessage:"+message.createContent().getText());
                }else {
                    LogUtil.logIm("CacheManager.onNewMessage:"+(message==null)+(message.createContent()==null));
                }

                // The key is null for a message the current user neither sent nor received, and
                // such a message is not cached.
                String key = ConversationUtils.getConversationId(message);
                if (!TextUtils.isEmpty(key)) {
                    ConversationCache cache = getCache(key, true);//不存在时创建
                    if (cache != null)
                        cache.updateMessage(message);//写库，写完回调
                }
                // A sender with a non-zero uid that is not in the local contact table gets a
                // conversation opened; the contact table is queried again for each message.
                if (message.getUid() != 0 && !ConversationUtils.getLocalContactUserIds().contains(message.getUid())){//增加会话
                    IMManager.getInstance().openConversation(message.getUid());
                }
            }
        }
    }

    /**
     * Both cache callbacks collapse into the same onChanged, so listeners cannot tell a load
     * result from a delivery update.
     */
    @Override public void onChanged() {
        notifyListeners();
    }

    @Override public void onProgress(int task, int size) {
        notifyListeners();
    }

    public interface CacheListener{
        public void onChanged();
    }
    public void addListener(CacheListener cacheListener){
        if (listeners==null){
            listeners=new ArrayList<>();
        }
        listeners.add(cacheListener);
    }
    /**
     * Listeners run synchronously on whatever thread delivered the cache callback.
     */
    public void notifyListeners(){
        if (listeners!=null && listeners.size()>0){
            for (CacheListener listener:listeners){
                listener.onChanged();
            }
        }
    }
}
