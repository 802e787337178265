/*
 * Loads one user page's audio entries in pages and passes each page to the list view.
 * receiveBundle must run first: it reads the target id and page type and derives stateFlag.
 * setLoading then asks a lazily built AudioListProtocol for one page. The first page uses an empty
 * cursor; later pages use the audio_id of the last item parsed. The outcome goes back to the view
 * as items, an empty list or an error code.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.JsonArrayCallback;
import com.zaltatro.fanxing.shortvideo.protocol.AudioListProtocol;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListPresenter extends BaseListPresenter<AudioEntity> {


    private long kgId;
    /**
     * 0 when resolveState returns 1 (own page) and 1 otherwise; it is sent with every request and
     * read by isSelf. It stays 0 if no bundle arrives.
     */
    private int stateFlag;
    /**
     * Paging cursor: the audio_id of the final item of the latest non-empty page.
     */
    private String lastId;
    private int pageType;

    private AudioListProtocol protocol;

    public AudioListPresenter(LikeMeContract.ViewContract<AudioEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    public void receiveBundle(Bundle bundle) {
        if (bundle != null) {
            kgId = bundle.getLong("KEY_KG_ID", -1);
            pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            int state = resolveState(kgId, pageType);
            switch (state) {
                case 0:
                    stateFlag = 1;
                    break;
                case 1:
                    stateFlag = 0;
                    break;
            }

        }
        if (kgId == 0 || kgId == -1) {
            view.showItems(true, null);
        }
    }

    /**
     * Returns 1 for the viewer's own page and 0 otherwise. Page type 1 gives 1 directly. Any other
     * type gives 1 only for a positive id equal to UserSession.getKugouId(): id 42 against a
     * session id of 7 gives 0.
     */
    private int resolveState(long kugouId, int pageType) {
        int state;
        if (pageType == 1) {
            state = 1;
        } else {
            if (kugouId > 0) {
                if (kugouId != UserSession.getKugouId()) {
                    state = 0;
                } else {
                    state = 1;
                }
            } else {
                state = 0;
            }
        }
        return state;
    }

    @Override
    public void setLoading(final boolean firstPage) {
        // With no positive id, only a first-page call shows an empty list; later-page calls do
        // nothing.
        if (kgId <= 0) {
            if (firstPage)
                view.showItems(firstPage, null);
        } else {
            if (tryStartLoading() || isViewGone()) {
                return;
            }
            if (protocol == null) {
                protocol = new AudioListProtocol(view.getContext());
            }

            // This call still sends the request, with id 0. Because the field stays 0, later calls
            // take the empty branch above.
            if (pageType == 1 && !UserSession.isLoggedIn()) {
                kgId = 0;
            }
            protocol.requestAudioList(stateFlag, kgId, firstPage ? "" : lastId, new JsonArrayCallback() {
                @Override
                public void onArray(JSONArray json) {
                    resetLoading();
                    List<AudioEntity> audioEntities = null;
                    try {
                        // A null array leaves hasMore unchanged and shows a null list. An empty
                        // array sets hasMore false.
                        if (json != null && json.length() > 0) {
                            hasMore = true;
                            audioEntities = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject object = json.getJSONObject(i);
                                AudioEntity audioEntity = new AudioEntity();
                                audioEntity.audio_id = object.optString("audio_id");
                                audioEntity.audio_name = object.optString("audio_name");
                                audioEntity.cover = object.optString("audio_img");
                                // status falls back to 1 when audio_status is missing. audio_type
                                // and audio_source get the same fixed values for every entry.
                                audioEntity.status = object.optInt("audio_status", 1);
                                audioEntity.likes = object.optString("likes");
                                audioEntity.views = object.optString("views");
                                audioEntity.cites = object.optInt("cites");
                                audioEntity.audio_type = 0;
                                audioEntity.audio_source = 1;
                                audioEntities.add(audioEntity);
                                // Example: items with ids a, b, c leave lastId as c, which the
                                // next non-first request sends as its cursor.
                                if (i == json.length() - 1) {
                                    lastId = audioEntity.audio_id;
                                }

                            }
                        } else if (json != null && json.length() <= 0) {
                            hasMore = false;
                        }
                    } catch (JSONException e) {
                        // After a JSONException the view still gets the items parsed before it,
                        // and lastId keeps its earlier value.
                        e.printStackTrace();
                    }
                    if (!isViewGone()) {
                        view.showItems(firstPage, audioEntities);
                    }
                }

                @Override
                public void onEmpty() {
                    resetLoading();
                    hasMore = false;
                    if (!isViewGone()) {
                        view.showItems(firstPage, null);
                    }
                }

                @Override
                public void onFail(Integer integer, String s) {
                    resetLoading();
                    if (!isViewGone()) {
                        view.showResult(firstPage, integer, s);
                    }
                }

                @Override
                public void onNetworkError() {
                    // Network errors are reported through onFail as code 100000 with an empty
                    // message.
                    onFail(100000, "");
                }

            });

        }
    }

    @Override
    public boolean isSelf() {
        return stateFlag == 0;
    }


}
