/*
 * Chat row for a plain video message; the sent or received layout is chosen by direction. Each
 * bind shows a rounded thumbnail from the video URL, or a default image when the URL is empty. A
 * click plays the video through IMManager.
 */
package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;
import com.zaltatro.college.kugouim.util.ImageLoader;

public class ChatRowCommonVideo extends ChatRow {
    private VideoMessageContent body;
    ImageView thumbView;

    public ChatRowCommonVideo(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_common_video
                : ResourceIds.Layout2.im_row_sent_common_video, this);
    }

    @Override
    protected void findSubViews() {
        thumbView = (ImageView) findViewById(ResourceIds.Id.sg_iv_thumb);
    }

    @Override
    protected void setupView() {
        // The cast assumes the row is bound only to messages whose content is a
        // VideoMessageContent. body is kept for the click handler.
        body = (VideoMessageContent) message.createContent();
        loadThumb(body);
    }

    private void loadThumb(VideoMessageContent msgBody) {
        if (!TextUtils.isEmpty(msgBody.url)) {
            ImageLoader.loadRounded(thumbView, msgBody.url, 34);
        } else {
            ImageLoader.loadResourceRounded(thumbView, ResourceIds.Drawable2.im_img_userheader_default, 34);
        }
    }


    @Override
    protected void onContentClick() {
        // Plays the body parsed on the most recent bind.
        IMManager.getInstance().playVideo(getContext(), body);
    }
}
