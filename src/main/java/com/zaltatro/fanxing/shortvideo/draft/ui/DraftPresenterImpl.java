/*
 * Runs the draft screen's work against DraftManager and reports back through the DraftView.
 * Loading reads the drafts on an I/O thread, orders them in the mapping step and hands the flat
 * list to the view on the main thread. Deleting and clearing are asynchronous DraftManager calls
 * wrapped in a loading dialog, shown before the call and hidden in the completion callback.
 * Editing is refused during an upload; otherwise the presenter restores the draft's recording
 * session or asks the view to offer deleting a broken draft.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DraftPresenterImpl extends BaseCommonPresenter<DraftContract.DraftView>
        implements DraftContract.DraftPresenter {

    /**
     * Shared DraftManager singleton, fetched once when the presenter is built.
     */
    private DraftManager draftManager = DraftManager.getInstance();

    public DraftPresenterImpl(DraftContract.DraftView commonView) {
        super(commonView);
    }

    @Override
    public void loadDrafts() {
        // The draft read runs inside the observable so that subscribeOn below moves it onto an I/O
        // thread rather than the caller's.
        Observable<List<VideoDraft>> observable = Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                List<VideoDraft> result = draftManager.getDrafts();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });

        observable.map(new Func1<List<VideoDraft>, List<VideoDraft>>() {
            @Override
            public List<VideoDraft> call(List<VideoDraft> videoDrafts) {
                List<VideoDraft> result = new ArrayList<>();
                // Groups drafts by their session's audio name, sorts each group newest first, then
                // orders the groups by their newest draft. Drafts with a null session are left
                // out. Example: A(audio x, time 5), B(x, 9) and C(y, 7) give groups x=[B, A] and
                // y=[C]. Group x leads because 9 > 7, so the result is [B, A, C].
                if (videoDrafts != null && videoDrafts.size() > 0) {
                    Map<String, List<VideoDraft>> groupMap = new HashMap<>();
                    for (int i = 0; i < videoDrafts.size(); i++) {
                        VideoDraft draft = videoDrafts.get(i);
                        RecordSession session = draft.getSession();
                        if (session != null) {
                            // HashMap accepts a null key, so drafts whose audio name is null still
                            // form a group of their own.
                            if (groupMap.containsKey(session.getAudioName())) {
                                groupMap.get(session.getAudioName()).add(draft);
                            } else {
                                List<VideoDraft> group = new ArrayList<>();
                                group.add(draft);
                                groupMap.put(session.getAudioName(), group);
                            }
                        }
                    }
                    for (Map.Entry<String, List<VideoDraft>> entry : groupMap.entrySet()) {
                        Collections.sort(entry.getValue(), new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                VideoDraft draft1 = (VideoDraft) o1;
                                VideoDraft draft2 = (VideoDraft) o2;
                                // Returning 1 when the first draft is older sorts by create time
                                // in descending order; equal times compare as 0, and the stable
                                // sort keeps their input order.
                                return draft1.getCreateTime() < draft2.getCreateTime() ? 1 :
                                        (draft1.getCreateTime() == draft2.getCreateTime() ? 0 : -1);
                            }
                        });
                    }
                    List<Map.Entry<String, List<VideoDraft>>> tempList = new ArrayList<>(groupMap.entrySet());
                    Collections.sort(tempList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Map.Entry<String, List<VideoDraft>> entry1 = (Map.Entry<String, List<VideoDraft>>) o1;
                            Map.Entry<String, List<VideoDraft>> entry2 = (Map.Entry<String, List<VideoDraft>>) o2;
                            // Every group was created holding one draft and was sorted newest
                            // first above, so get(0) is never out of range and is the group's
                            // newest draft.
                            VideoDraft draft1 = entry1.getValue().get(0);
                            VideoDraft draft2 = entry2.getValue().get(0);
                            return draft1.getCreateTime() < draft2.getCreateTime() ? 1 :
                                    (draft1.getCreateTime() == draft2.getCreateTime() ? 0 : -1);
                        }
                    });

                    for (int i = 0; i < tempList.size(); i++) {
                        VideoDraftAdapter.GroupInfo head = new VideoDraftAdapter.GroupInfo();
                        Map.Entry<String, List<VideoDraft>> entry = tempList.get(i);
                        head.setGroupTitle(entry.getKey());
                        head.setType(VideoDraftAdapter.GroupInfo.TYPE_TITLE);
                        result.addAll(entry.getValue());
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<VideoDraft>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            // observeOn puts this on the main thread, so the view can be updated directly.
            @Override
            public void onNext(List<VideoDraft> drafts) {
                deliverDrafts(drafts);
            }

            private void deliverDrafts(List<VideoDraft> drafts) {
                getCommonView().showDrafts(drafts);
            }
        });
    }

    @Override
    public void deleteDraft(final VideoDraft draft) {
        // The dialog is hidden in the callback whatever the outcome, but the view hears of the
        // deletion only on success. It is given the draft passed in here, not the one the callback
        // reports.
        getCommonView().showLoading("正在删除");
        draftManager.deleteDraftAsync(draft, new DraftManager.DraftListenerAdapter() {
            @Override
            public void onDraftDeleted(boolean success, VideoDraft videoDraft) {
                super.onDraftDeleted(success, videoDraft);
                getCommonView().hideLoading();
                if (success) {
                    getCommonView().onDraftDeleted(draft);
                }
            }
        });
    }

    @Override
    public void editDraft(Context context, final VideoDraft draft) {
        // An ongoing upload blocks editing entirely and only shows a toast.
        if (VideoUploader.getInstance().isUploading()) {
            ToastUtils.makeText(context, "请等待当前视频上传完成再编辑哦");
        } else {
            final RecordSession session = draft.getSession();
            if (SessionManager.getInstance().isSessionValid(session)) {
                // context must be an Activity here, since recovering the session casts it.
                SessionManager.getInstance().recoverSession((Activity) context, session);
            } else {
                getCommonView().showBrokenDraftDialog(draft);
            }
        }
    }

    @Override
    public void clearAll() {
        getCommonView().showLoading("正在清除");
        draftManager.clearDraftsAsync(new DraftManager.DraftListenerAdapter() {
            @Override
            public void onDraftsCleared(boolean success) {
                super.onDraftsCleared(success);
                // The view is reset to its empty state after clearing, whether or not success is
                // true.
                getCommonView().hideLoading();
                getCommonView().showEmpty();
            }
        });
    }
}
