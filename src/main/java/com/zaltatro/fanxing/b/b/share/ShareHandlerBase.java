/*
 * Base for share targets run as Tasks. It holds the activity, reads the common share fields out of
 * a Bundle by fixed keys, prepares square thumbnails and JPEG bytes, and records share statistics.
 * Subclasses override getId, getName, getVersion and restoreState, then use these getters to build
 * platform messages and call reportShare from their callbacks.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.core.task.Task;

import java.io.ByteArrayOutputStream;

public abstract class ShareHandlerBase implements Task {
    protected Activity activity;

    public ShareHandlerBase(Activity activity) {
        this.activity = activity;
    }

    /* 分享链接。*/
    protected String getTargetUrl(Bundle datas) {
        return datas.getString("url");
    }

    protected String getTitle(Bundle datas) {
        String title = datas.getString("title");
        // A null or empty title is replaced by a fixed default, so this never returns empty.
        if (TextUtils.isEmpty(title)) {
            title = "我很喜欢，你觉得呢？";
        }
        return title;
    }

    protected String getDescription(Bundle datas) {
        return datas.getString("desc");
    }

    protected String getImageUrl(Bundle datas) {
        return datas.getString("imgUrl");
    }

    protected String getImagePath(Bundle datas) {
        return datas.getString("imgPath");
    }

    /* 略缩图。*/
    protected Bitmap getThumbnail(Bundle datas) {
        Bitmap thumb = null;
        // Only the bitmap under image is used; a share without one falls through to the default
        // resource.
        Bitmap originBitmap = getImage(datas);

        if (originBitmap != null && !originBitmap.isRecycled()) {
            // 需要保证是正方形，so开始调整。
            if (originBitmap.getHeight() != originBitmap.getWidth()) {
                // Centre crop: a 300x200 image gives size 200 and a crop starting at x 50, y 0.
                int size = Math.min(originBitmap.getWidth(), originBitmap.getHeight());
                originBitmap = Bitmap.createBitmap(originBitmap, (originBitmap.getWidth() - size) / 2,
                        (originBitmap.getHeight() - size) / 2, size, size);
            }
            // 缩小略缩图到100*100。
            thumb = Bitmap.createScaledBitmap(originBitmap, 100, 100, true);
            // 缩放得到新图时才回收原图。
            if (thumb != originBitmap) {
                try {
                    originBitmap.recycle();
                } catch (Exception e) { }
            }
        }

        // 替换为默认略缩图
        if (thumb == null) {
            // Also reached when the image is missing or already recycled.
            thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ro);
        }

        return thumb;
    }

    /* 分享图片。如果分享类型是图片的话。*/
    protected Bitmap getImage(Bundle datas) {
        return (Bitmap) datas.getParcelable("image");
    }

    protected int getShareType(Bundle datas) {
        return datas.getInt("type");
    }

    protected static byte[] toJpegBytes(Bitmap bmp, boolean needRecycle) {
        return toJpegBytes(bmp, 100, needRecycle);
    }

    protected static byte[] toJpegBytes(Bitmap bmp, int quality, boolean needRecycle) {
        byte[] bs = null;

        if (bmp != null && !bmp.isRecycled()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // compress writes every byte before the optional recycle, so the array read afterwards
            // is complete.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            if (needRecycle) {
                bmp.recycle();
            }
            bs = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when the bitmap is null or already recycled.
        return bs;
    }

    /**
     * 上报分享点击统计。
     * 1 QQ好友
     * 2 QQ空间
     * 3 微信好友
     * 4 微信朋友圈
     * 5 新浪微博
     * 10 复制链接
     */
    public void reportShare(int type, String status) {
        // Types 1 to 5 log the status with the event, type 10 logs without a status, and any other
        // type logs nothing.
        switch (type) {
            case 1:
                StatEvents.onEvent(activity, "fx2_liveroom_share_to_qq_friend_click", status);
                break;
            case 2:
                StatEvents.onEvent(activity, "fx2_liveroom_share_to_qq_zone_click", status);
                break;
            case 5:
                StatEvents.onEvent(activity, "fx2_liveroom_share_to_sina_friend_click", status);
                break;
            case 3:
                StatEvents.onEvent(activity, "fx2_liveroom_share_to_weixin_friend_click", status);
                break;
            case 4:
                StatEvents.onEvent(activity, "fx2_liveroom_share_to_weixin_friend_circle_click", status);
                break;
            case 10:
                StatEvents.onEvent(activity, "fx2_liveroom_copy_share_url_click");
                break;
        }
    }
}
