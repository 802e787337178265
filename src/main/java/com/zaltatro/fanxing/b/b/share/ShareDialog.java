/*
 * Dialog base that, on show, subscribes itself to the default EventBus, fills longUrl from the
 * subclass once, and asks ShortUrlApi for a short form. Dismissing it also dismisses parentDialog
 * and unsubscribes. The registered flag keeps register and unregister paired across repeated show
 * and dismiss calls.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.protocol.shorturl.ShortUrlApi;
import com.zaltatro.shortvideo.core.task.TaskManager;

import de.greenrobot.event.EventBus;

/**
 * 分享弹窗基类。显示时获取短链接，收到分享事件时关闭父弹窗。
 */
public abstract class ShareDialog extends Dialog {
    protected Dialog parentDialog;

    private TaskManager shareCallback;

    private boolean registered;

    /* 长链接。 */
    protected String longUrl;

    /* 短链接。 */
    protected String shortUrl;
    protected boolean fetching;

    protected ShareDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // EventBus rejects a second registration of the same subscriber, so this flag guards
        // against repeated show calls.
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }

        if (TextUtils.isEmpty(longUrl)) {
            longUrl = getLongUrl();
        }

        // The request is repeated on each show until a non-empty short link has been stored.
        if (TextUtils.isEmpty(shortUrl)) {
            fetchShortUrl();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissParent();

        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    protected void dismissParent() {
        if (parentDialog != null) {
            parentDialog.dismiss();
        }
    }

    protected void fetchShortUrl() {
        fetching = true;
        ShortUrlApi.shortenUrl(longUrl, new ShortUrlApi.ShortUrlCallback() {
            @Override
            public void onResult(final String url) {
                // fetching is cleared and shortUrl is overwritten with whatever url the API passes
                // back.
                ShareDialog.this.fetching = false;
                ShareDialog.this.shortUrl = url;
            }
        });
    }

    protected abstract String getLongUrl();

    /**
     * 收到分享事件时关闭父弹窗。
     * @param event
     */
    public void onEventMainThread(ShareEvent event) {
        // Any non-null share event closes the parent.
        if (event != null) {
            dismissParent();
        }
    }
}
