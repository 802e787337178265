/*
 * Runs the topic collection page. The constructor registers an in-memory cache as a service, and
 * attachView adds the head view and starts the load; the answer to the topic request is stored in
 * that cache and shown on the head. Every tap handler reads the head back from the cache, so the
 * follow, share, originator and link taps do nothing until a load succeeds. The follow button's
 * state lives in the following field and is set only through showFollowState, from the load result
 * and from follow events for the topic's originator. onDestroy also marks the page destroyed so
 * that late answers are dropped.
 */
package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.common.facade.PageFacade;
import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.collegeshortvideo.module.topiccollection.request.TopicDetailRequest;
import com.zaltatro.collegeshortvideo.module.topiccollection.service.TopicCollectionCache;
import com.zaltatro.collegeshortvideo.module.topiccollection.service.TopicCollectionCacheService;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;

import org.json.JSONObject;

/**
 * Facade of the topic collection page. It owns the cache service, puts the head view into the
 * container it is given, loads the topic head and answers the head's taps.
 */
public class TopicCollectionPresenter extends NetworkFacade implements PageFacade, TopicHeaderContract.Presenter {

    /**
     * The page's one cache. It is registered in the constructor, before any load can write to it.
     */
    private final TopicCollectionCacheService cache = new TopicCollectionCache();
    private TopicHeaderView headerView;
    /**
     * Mirrors what the head's follow button shows; onFollowClick reads it to choose between follow
     * and unfollow.
     */
    private boolean following;
    /**
     * Set in onDestroy before the facade's own destroy, so a request answer that arrives
     * afterwards sees isPageDestroyed as true and leaves the view alone.
     */
    private boolean destroyed;

    public TopicCollectionPresenter(Activity activity) {
        super(activity);
        provideService(cache);
    }

    /**
     * The service registered under the given interface, or null.
     */
    public <T extends Service2> T getComponent(Class<T> serviceClass) {
        return getService(serviceClass);
    }

    public void onCreate() {
        onCreate2();
    }

    /**
     * Adds the head view to the container (a ViewGroup; anything else only gets the view event)
     * and starts loading the topic.
     */
    public void attachView(View container) {
        // The head view is created once and later calls reuse it. The parent check keeps it from
        // being added to a container twice, but every call still dispatches the view event and
        // reloads the topic.
        if (headerView == null) {
            headerView = new TopicHeaderView(activity, this, this);
        }
        if (container instanceof ViewGroup && headerView.getParent() == null) {
            ((ViewGroup) container).addView(headerView);
        }
        dispatchViewEvent(container);
        loadTopicDetail();
    }

    public void onResume() {
        onResume2();
    }

    public void onPause() {
        onPause2();
    }

    public void onDestroy() {
        destroyed = true;
        onDestroy2();
    }

    @Override
    public boolean isPageDestroyed() {
        return destroyed || isFinishing();
    }

    /**
     * Without a topic id nothing is requested. A failed request leaves the head as it was.
     */
    private void loadTopicDetail() {
        String topicId = cache.getTopicId();
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        new TopicDetailRequest(activity).requestDetail(topicId, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObject(JSONObject object) {
                // The answer can arrive after the page is gone; returning here keeps it from
                // touching the cache and the page's view.
                if (isPageDestroyed()) {
                    return;
                }
                // The head is cached before it is shown, so tap handlers that run next see the
                // same data. If fromJson gives null, the cached head becomes null too and the taps
                // do nothing.
                TopicDetailListEntity entity = TopicDetailListEntity.fromJson(object);
                cache.setTopicDetail(entity);
                if (headerView != null) {
                    headerView.showTopicDetail(entity);
                }
                // The follow state is set only when the head names an originator id above zero. A
                // logged-out user always sees not followed; a logged-in user sees whatever
                // FollowUidCache holds for that id.
                if (entity != null && entity.getKugou_id() > 0) {
                    showFollowState(UserSession.isLoggedIn()
                            && FollowUidCache.getInstance().containsUid(entity.getKugou_id()));
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * The only writer of following and of the button's follow state, which keeps the two equal.
     */
    private void showFollowState(boolean follow) {
        following = follow;
        if (headerView != null) {
            headerView.setFollowState(follow);
        }
    }

    /**
     * Follow events for the originator keep the button in step; state 1 means followed.
     */
    public void onEventMainThread(FollowStateEvent event) {
        TopicDetailListEntity entity = cache.getTopicDetail();
        // Events for other users, or events that arrive before any head is loaded, are ignored;
        // any state other than 1 shows not followed.
        if (event != null && entity != null && event.userId == entity.getKugou_id()) {
            showFollowState(event.state == 1);
        }
    }

    @Override
    public void onFollowClick() {
        TopicDetailListEntity entity = cache.getTopicDetail();
        // With no head, or with an originator id of zero or below, there is no one to follow.
        if (entity == null || entity.getKugou_id() <= 0) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(activity);
        } else if (following) {
            FollowHelper.unfollow(activity, entity.getKugou_id(), true);
        } else {
            FollowHelper.follow(activity, entity.getKugou_id(), true);
        }
    }

    /**
     * Shares the title and link as plain text through the system chooser.
     */
    @Override
    public void onShareClick() {
        TopicDetailListEntity entity = cache.getTopicDetail();
        if (entity == null) {
            return;
        }
        // For a title abc and no link the text is #abc; with a link it becomes #abc, then a space,
        // then the link.
        String text = "#" + entity.getTitle() + (TextUtils.isEmpty(entity.getLink()) ? "" : " " + entity.getLink());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享话题"));
    }

    /**
     * The title does nothing on this page.
     */
    @Override
    public void onTitleClick() {
    }

    @Override
    public void onOriginatorClick() {
        TopicDetailListEntity entity = cache.getTopicDetail();
        if (entity != null && entity.getKugou_id() > 0) {
            AppNavigator.openMineHome(activity, entity.getKugou_id(), "话题");
        }
    }

    @Override
    public void onLinkClick() {
        TopicDetailListEntity entity = cache.getTopicDetail();
        // Only a non-empty link opens a page, and the topic title is passed along with it.
        if (entity != null && !TextUtils.isEmpty(entity.getLink())) {
            AppNavigator.openWebPage(activity, entity.getTitle(), entity.getLink());
        }
    }
}
