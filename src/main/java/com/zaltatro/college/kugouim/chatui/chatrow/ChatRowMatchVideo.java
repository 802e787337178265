/*
 * Chat row for a match card with a video. The constructor parses the MatchBody from the message
 * and asks IMManager for fresh match info for the card's userId; the answer replaces matchBody and
 * redraws the row. matchMessage records which message matchBody belongs to. setupView keeps the
 * fetched info while the row still shows that message and parses the new content otherwise. A
 * click plays the card's video.
 */
package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;
import com.zaltatro.college.kugouim.util.DateTimeUtil;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.college.kugouim.util.ImageLoader;

public class ChatRowMatchVideo extends ChatRow {

    ImageView avatarView2;
    ImageView thumbView;
    TextView usernameView;
    TextView ageView;
    TextView locationView;
    TextView titleView;
    ImageView genderView;
    View locationLayout;

    MatchBody matchBody;
    /**
     * The message that matchBody was taken from, compared by reference in setupView.
     */
    IMSimpleMessage matchMessage;

    long userId;

    public ChatRowMatchVideo(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        if (message != null) {
            matchBody = (MatchBody) message.createContent();
            matchMessage = message;
            if (matchBody != null) {
                userId = matchBody.userId;
                // Match info is requested only here, for the message the row was created with.
                // Rows rebound later show parsed content only.
                loadMatchInfo(userId);
            }
        }
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_match_video
                : ResourceIds.Layout2.im_row_sent_match_video, this);
    }

    private void loadMatchInfo(long userid) {
        // The message is captured at request time, so the answer is tagged with the message it was
        // asked for, not whichever one the row shows when it arrives.
        final IMSimpleMessage requested = message;
        IMManager.getInstance().requestMatchInfo(userid, new ResultCallback<MatchBody>() {
            @Override
            public void onResult(MatchBody entity) {
                matchBody = entity;
                matchMessage = requested;
                // If the row was rebound in the meantime, matchMessage no longer equals message.
                // setupView then discards the fetched info in favour of the current message's
                // content.
                setupView();
            }
        });
    }

    @Override
    protected void findSubViews() {
        thumbView = (ImageView) findViewById(ResourceIds.Id.sg_iv_thumb);
        avatarView2 = (ImageView) findViewById(ResourceIds.Id.iv_userhead);
        usernameView = (TextView) findViewById(ResourceIds.Id.sg_tv_username);
        ageView = (TextView) findViewById(ResourceIds.Id.sg_tv_age);
        locationView = (TextView) findViewById(ResourceIds.Id.sg_tv_location);
        titleView = (TextView) findViewById(ResourceIds.Id.sg_tv_title);
        genderView = (ImageView) findViewById(ResourceIds.Id.sg_iv_gender);
        locationLayout = findViewById(ResourceIds.Id.sg_ll_location);
    }

    @Override
    protected void setupView() {
        // Content is parsed again only when the row shows another message, so the match info
        // loaded for this message stays.
        if (matchMessage != message) {
            matchMessage = message;
            matchBody = (MatchBody) message.createContent();
        }
        bindMatch(matchBody);
    }

    private void bindMatch(MatchBody matchMsg) {
        if (matchMsg != null) {
            if (!TextUtils.isEmpty(matchMsg.thumb)) {
                ImageLoader.loadThumbnail(thumbView, AndroidUtils.dip2px(getContext(), 170), AndroidUtils.dip2px(getContext(), 221), matchMsg.thumb);
            }
            usernameView.setText(matchMsg.nickname);
            // Any gender value other than 1 shows the female icon.
            if (matchMsg.gender == 1) {
                genderView.setImageResource(ResourceIds.Drawable2.im_img_msgmale);
            } else {
                genderView.setImageResource(ResourceIds.Drawable2.im_img_msgfemale);
            }
            ageView.setText(DateTimeUtil.getAge(matchMsg.birthday) + "岁");
            // The location row is hidden only when both parts are empty. Otherwise a null part
            // contributes an empty string, so a set province with a null city shows just the
            // province.
            if (TextUtils.isEmpty(matchMsg.province) && TextUtils.isEmpty(matchMsg.city)) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationView.setText((matchMsg.province == null ? "" : matchMsg.province)
                        + (matchMsg.city == null ? "" : matchMsg.city));
            }
            String songText = "大家聊一聊";
            // The song name, when present, is appended inside 《》 after the fixed prefix.
            if (!TextUtils.isEmpty(matchMsg.songName)) {
                songText += "《" + matchMsg.songName + "》";
            }
            titleView.setText(songText);
        }
    }

    @Override
    protected void onContentClick() {
        // Falls back to parsing the content when no body is held. A parse failure is printed, and
        // the click then does nothing.
        if (matchBody == null) {
            try {
                matchBody = (MatchBody) message.createContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (matchBody != null) {
            VideoMessageContent video = new VideoMessageContent();
            video.thumbnail = matchBody.thumb;
            video.url = matchBody.videoHash;
            video.title = matchBody.title;
            video.duration = matchBody.duration;

            IMManager.getInstance().playVideo(getContext(), video);
        }
    }
}
