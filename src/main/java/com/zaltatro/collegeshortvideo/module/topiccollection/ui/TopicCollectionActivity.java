/*
 * Hosts the topic collection page. It reads a topic id string from the launching intent and stores
 * it in the presenter's cache service before calling the presenter's onCreate, then attaches the
 * layout's content view. Lifecycle callbacks and facade events are all forwarded to that same
 * presenter, which also serves as this host's page facade.
 */
package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.PageFacade;
import com.zaltatro.collegeshortvideo.module.topiccollection.service.TopicCollectionCacheService;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

public class TopicCollectionActivity extends BaseUIActivity implements FacadeHost {
    private TopicCollectionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp);
        // The id is passed on unchanged, so it is null when the launcher did not supply this
        // extra.
        String entityString = getIntent().getStringExtra("key.topic.collection.id");
        presenter = new TopicCollectionPresenter(this);
        // The id is stored before presenter.onCreate() runs, and the view is attached only after
        // that call.
        TopicCollectionCacheService topicCollectionCacheService = presenter.getComponent(TopicCollectionCacheService.class);
        topicCollectionCacheService.setTopicId(entityString);
        presenter.onCreate();
        presenter.attachView(findView(R.id.amg));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public PageFacade getFacade() {
        // Callers of getFacade receive the same presenter that gets every lifecycle and dispatched
        // event from this activity.
        return presenter;
    }

    @Override
    public void dispatchEvent(int code, Bundle bundle) {
        presenter.dispatchEvent(code, bundle);
    }
}
