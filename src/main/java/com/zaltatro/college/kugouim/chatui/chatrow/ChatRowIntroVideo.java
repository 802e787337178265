/*
 * Chat row for a video introduction card that shows the card's thumbnail and title. A click turns
 * the card into a VideoMessageContent and plays it through IMManager.
 */
package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.VideoIntroContent;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.college.kugouim.util.ImageLoader;

public class ChatRowIntroVideo extends ChatRow {

    ImageView thumbView;
    TextView titleView;
    VideoIntroContent introBody;

    public ChatRowIntroVideo(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        // introBody is parsed here, after initViews, and parsed again by setupView on each bind.
        if (message != null) {
            introBody = (VideoIntroContent) message.createContent();
        }
    }

    @Override
    protected void inflateLayout() {
        // Direction 1 selects the received layout and any other value the sent one. This runs
        // inside the base constructor, where message is already set.
        inflater.inflate(message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_introvideo
                : ResourceIds.Layout2.im_row_sent_introvideo, this);
    }

    @Override
    protected void findSubViews() {
        thumbView = (ImageView) findViewById(ResourceIds.Id.sg_iv_introvideo_thumb);
        titleView = (TextView) findViewById(ResourceIds.Id.sg_tv_introvideo_title);
    }

    @Override
    protected void setupView() {
        // Parsed anew on each bind so that a recycled row reflects its current message. A null
        // message clears introBody and leaves the views as they were.
        introBody = message != null ? (VideoIntroContent) message.createContent() : null;
        if (introBody != null) {
            String videotitle = introBody.title;
            String videothumb = introBody.thumb;
            if (!TextUtils.isEmpty(videothumb)) {
                // The thumbnail is requested at 170 by 221 dp, converted to pixels for the current
                // screen density.
                ImageLoader.loadThumbnail(thumbView, AndroidUtils.dip2px(getContext(), 170), AndroidUtils.dip2px(getContext(), 221), videothumb);
            }
            if (!TextUtils.isEmpty(videotitle)) {
                titleView.setText(videotitle);
            }
        }
    }

    @Override
    protected void onContentClick() {
        if (introBody != null) {
            String videotitle = introBody.title;
            String videothumb = introBody.thumb;
            String videoHash = introBody.videoHash;
            // The card's videoHash becomes the url of the playable content, with thumb and title
            // copied across.
            VideoMessageContent video = new VideoMessageContent();
            video.url = videoHash;
            video.thumbnail = videothumb;
            video.title = videotitle;

            IMManager.getInstance().playVideo(getContext(), video);
        }
    }
}
