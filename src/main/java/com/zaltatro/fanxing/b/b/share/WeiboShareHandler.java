/*
 * Shares to Weibo by building a WeiboMultiMessage from the bundle and handing it to a WeiboHelper
 * created lazily. The message always has a text object and a webpage object carrying the
 * description, link and square thumbnail. It adds an image object when the bundle holds a bitmap.
 * No ShareEvent or statistic is produced here.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.modul.capture.CaptureRenderer;
import com.zaltatro.fanxing.share.thirdparty.WeiboHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHandler extends ShareHandlerBase {
    private WeiboHelper weiboApi = null;

    public WeiboShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.ew;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a30);
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void restoreState(Bundle datas) {
        if (datas != null) {
            if (weiboApi == null) {
                weiboApi = new WeiboHelper(activity);
            }
            WeiboMultiMessage msg = buildWeiboMessage(datas);
            weiboApi.share(msg);
        }
    }

    private WeiboMultiMessage buildWeiboMessage(Bundle datas) {
        String desc = getDescription(datas);
        Bitmap imageBitmap = getImage(datas);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = desc;

        if (imageBitmap != null) {
            Bitmap resultBitmap = imageBitmap;
            try {
                // 超过2M的图片先压缩。
                if (imageBitmap.getByteCount() > 2 * 1024 * 1024) {
                    resultBitmap = CaptureRenderer.scaleToMaxBytes(imageBitmap, 2L * 1024 * 1024, 0.8f);
                }
            } catch (OutOfMemoryError e) {
                ((BaseActivity)activity).showToastShort("内存不足");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If scaling threw an error or exception, resultBitmap is still the original bitmap.
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(resultBitmap);
            weiboMessage.imageObject = imageObject;
        }

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        // The title is left empty; description and defaultText both reuse the description.
        mediaObject.title = "";
        mediaObject.description = desc;
        // getThumbnail runs after the image object is set, and it may recycle the bundle bitmap if
        // that bitmap was already square.
        mediaObject.setThumbImage(getThumbnail(datas));
        mediaObject.actionUrl = getTargetUrl(datas);
        mediaObject.defaultText = desc;

        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = mediaObject;

        return weiboMessage;
    }
}
