/*
 * Process-wide singleton, created lazily through a holder class, that ties a host IMClient to the
 * IM runtime. attach hands the client to the base controller and forces the CacheManager and
 * UnreadManager singletons into existence, which makes CacheManager start listening to
 * MessageManager; detach releases the cache, message, socket and unread singletons, and
 * connectIfNeeded configures the socket only between the two.
 */
package com.zaltatro.college.kugouim;

import com.zaltatro.college.kugouim.socket.ImSocketClient;
import com.zaltatro.college.kugouim.cache.CacheManager;
import com.zaltatro.college.kugouim.cache.CacheManager.CacheListener;
import com.zaltatro.college.kugouim.constract.BaseController;
import com.zaltatro.college.kugouim.constract.unread.UnreadManager;
import com.zaltatro.college.kugouim.global.MessageManager;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * 面向UI，是UI与业务层的交互代理；
 * 提供缓存、连接、用户信息
 */
public class IMManager extends BaseController implements CacheListener {
    boolean attached=false;
    public static IMManager getInstance(){
        
        return Holder.INSTANCE;
    }
    static class Holder{
        static final IMManager INSTANCE=new IMManager();
    }

    public boolean isAttached(){
        return attached;
    }

    /**
     * Releasing only when attached means a repeat detach just keeps the flag false; since
     * CacheManager.release clears its instance, the next attach creates a new cache manager that
     * registers with MessageManager again.
     */
    public void detach(){
        if (isAttached()){
            CacheManager.getInstance().release();
            MessageManager.getInstance().reset();
            ImSocketClient.getInstance().release();
            UnreadManager.getInstance().release();
        }
        attached=false;
    }

    private IMManager(){
    }

    @Override public void attach(IMClient im) {
        super.attach(im);//解除绑定释放，然后绑定过程中初始化
        CacheManager.getInstance();
        UnreadManager.getInstance();
        attached=true;
    }
    public void connectIfNeeded(){
        // Runs only while attached and not already connected, passing the channel id read from
        // SdkFacade.
        if (isAttached() && !ImSocketClient.getInstance().isConnected())
            ImSocketClient.getInstance().configure("YOUR_APP_ID", "YOUR_APP_SECRET", SdkFacade.getChannelId());
    }

    @Override public void onChanged() {
    }
}
