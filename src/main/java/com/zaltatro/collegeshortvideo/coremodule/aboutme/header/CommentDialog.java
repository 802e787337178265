/*
 * Bottom-anchored dialog for typing and sending either a new comment on a video or a reply to an
 * existing comment. showForVideo or showForReply sets replyMode, the target video id and an
 * optional PlayerCache, then shows the dialog with the keyboard. The send button dispatches on
 * replyMode to sendComment or sendReply. Both paths cut the text with ConvertUtil.truncateBytes,
 * queue the request through CommentManager and close the dialog at once. The success callback
 * reports statistics and, when CommentManager handles the response, records the text and bumps the
 * cached comment count.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.header;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class CommentDialog extends Dialog implements View.OnClickListener {
    private View dialogView;
    private View replyLayout;
    private TextView nicknameView;
    private TextView contentView;
    private SVFrescoImageView avatarView;

    private EditText commentEditText;
    private View sendButton;
    /**
     * Starts as STATE_COMMENT. Only showForVideo and showForReply change it, and onClick reads it
     * to pick the send path.
     */
    private int replyMode = 1;
    /**
     * The values 2 and 1 select different stat event names in onCommentPosted and onReplyPosted;
     * any other value reports none. setSource should therefore run before a send.
     */
    private int playerFrom;

    /**
     * 评论
     */
    private final int STATE_COMMENT = 1;
    /**
     * 回复
     */
    private final int STATE_REPLY = 2;
    private int statisticsFrom;
    private int fromSource = 2;

    private String videoId;
    /**
     * Null when the reply path is opened without a player, as CommentDialogPresenter does. The
     * reply code checks it before each use, but sendComment reads it directly, so showForVideo
     * needs a non-null cache.
     */
    private PlayerCache playerService;
    /**
     * Set only by showForReply, which rejects null. sendReply relies on it being set.
     */
    private LikeMeUserEntity replyEntity;


    public CommentDialog(Context context) {
        super(context, R.style.d5);
        dialogView = LayoutInflater.from(context).inflate(R.layout.nw, null);
        setContentView(dialogView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.dj);
            // The attribute object is edited in place: full width, content height, pinned to the
            // bottom.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            lp.gravity = Gravity.BOTTOM;
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public CommentDialog(Context context, int fromSource) {
        this(context);
        this.fromSource = fromSource;
    }

    public void setSource(int playerFrom, int statisticsFrom) {
        this.playerFrom = playerFrom;
        this.statisticsFrom = statisticsFrom;
    }

    public void showForVideo(PlayerCache playerService, String videoId) {
        // A null or empty videoId returns without showing anything or changing state.
        if (!TextUtils.isEmpty(videoId)) {
            this.playerService = playerService;
            replyLayout.setVisibility(View.GONE);
            replyMode = STATE_COMMENT;
            commentEditText.setHint("输入评论");
            showInput(videoId);
        }
    }

    public void showForReply(PlayerCache playerService, LikeMeUserEntity entity) {
        if (entity != null) {
            this.playerService = playerService;
            replyLayout.setVisibility(View.VISIBLE);
            contentView.setText(entity.getComment_content());
            nicknameView.setText(entity.getNickname());
            // The avatar URL is first adapted to a 45x45 logo size, then resolved through CdnUrl,
            // and loaded as a circle.
            String url = ImageUrlHelper.adaptLogoUrl(entity.getPic(), "45x45");
            url = CdnUrl.resolveUrl(url);
            DraweeLoader.of(avatarView)
                    .setUrl(url)
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a4m)
                    .load();
            replyMode = STATE_REPLY;
            replyEntity = entity;
            commentEditText.setHint("回复" + entity.getNickname() + ":");
            // The video id comes from the entity, so on the reply path the videoId field equals
            // replyEntity.getVideo_id().
            showInput(entity.getVideo_id());
        }
    }

    private void showInput(String videoId) {
        this.videoId = videoId;
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        // Focus and the soft input mode are set before super.show(), so the keyboard opens
        // together with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    private void initViews() {
        commentEditText = (EditText) dialogView.findViewById(R.id.am3);
        sendButton = dialogView.findViewById(R.id.am4);
        sendButton.setOnClickListener(this);
        // The send button starts at 30% alpha, the look for empty input. It stays clickable, and
        // the send methods reject empty text themselves.
        sendButton.setAlpha(0.3f);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.abl);
        drawable.setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        commentEditText.setCompoundDrawables(drawable, null, null, null);
        commentEditText.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "  hi " gives orginStr "hi". If truncateBytes returns it
                // unchanged, the button turns opaque and no toast appears.
                String orginStr = s.toString().trim();
                String content = orginStr;
                try {
                    content = ConvertUtil.truncateBytes(content, "GBK",
                            140, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    content = "";
                }
                if (!TextUtils.isEmpty(orginStr) && orginStr.length() > 0) {
                    sendButton.setAlpha(1.0f);
                } else {
                    sendButton.setAlpha(0.3f);
                }

                // When truncation shortened the trimmed text, the field is replaced with the cut
                // text and the cursor moved to its end. setText fires this watcher again on the
                // new text.
                if (!TextUtils.isEmpty(orginStr) && orginStr.length() > content.length()) {
                    ToastUtils.makeToast(getContext(), "评论太长了哦", Toast.LENGTH_SHORT);
                    commentEditText.setText(content);
                    commentEditText.setSelection(commentEditText.length());
                }
            }
        });
        replyLayout = findViewById(R.id.avl);
        replyLayout.setVisibility(View.GONE);
        contentView = (TextView) findViewById(R.id.avo);
        nicknameView = (TextView) findViewById(R.id.avn);
        avatarView = (SVFrescoImageView) findViewById(R.id.avm);
    }

    @Override
    public void onClick(View v) {
        // Sending runs only when ClickDelayHelper.allowShortClick() returns true. A replyMode
        // other than the two states does nothing.
        if (v.getId() == R.id.am4) {
            if (ClickDelayHelper.allowShortClick()) {
                switch (replyMode) {
                    case STATE_COMMENT:
                        sendComment();
                        break;
                    case STATE_REPLY:
                        sendReply();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shared tail of both success paths. It clears the input and, if the cache holds an OpusInfo
     * for videoId, increments its comments counter and posts UserEvent 11 with the opus id.
     */
    private void onCommentSent() {
        commentEditText.setText("");
        if (playerService != null) {
            OpusInfo info = playerService.getOpusInfo(videoId);
            if (info != null) {
                info.comments++;
                EventBus.getDefault().post(
                        new UserEvent(11, info.getId()));
            }
        }
    }

    private void sendComment() {
        // Only comment mode checks the network here; sendReply sends without this check.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.makeText(getContext(), getContext().getResources().getString(R.string.vw));
            return;
        }
        // The field text is sent untrimmed, unlike in the watcher. If the encoding throws, the
        // untruncated text is kept.
        String content = commentEditText.getText().toString();
        try {
            content = ConvertUtil.truncateBytes(content, "GBK",
                    140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only an empty result is rejected; whitespace-only text passes this check.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeToast(getContext(), "请输入评论内容", Toast.LENGTH_SHORT);
            return;
        }
        // Final copy for the callback, so onCommentPosted records exactly the text that was sent.
        final String contentStr = content;
        String extData = DeviceUtils.buildExtData(playerService.getExtraInfo());
        CommentManager.getInstance(getContext().getApplicationContext()).publishComment(
                videoId,
                content,
                extData,
                new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Statistics and UserEvent 17 go out on every success response, before
                        // handleResponse decides whether the response counts as posted.
                        reportCommentEvent();
                        EventBus.getDefault()
                                .post(new UserEvent(17,
                                        String.valueOf(playerService.getFrom()),
                                        playerService.getExtraInfo(),
                                        videoId));
                        boolean handled = CommentManager.getInstance(getContext())
                                .handleResponse(1, videoId, response,
                                        "评论成功");
                        // Only a response that CommentManager reports as handled updates local
                        // state.
                        if (handled) {
                            onCommentPosted(videoId, contentStr);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.makeText(getContext(), getContext().getResources().getString(R.string.vw));
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        ToastUtils.makeToast(getContext(), "发表评论失败", Toast.LENGTH_SHORT);
                    }
                });
        // Runs right after queuing, not in the callback, so the dialog is closed and the keyboard
        // hidden before the response arrives.
        dismiss();
    }

    /**
     * Picks an event by playerService.getFrom(). 137 dispatches one event; 138 and 139 send the
     * same tracked event with different svar1 values. Other values, or a null cache, report
     * nothing.
     */
    private void reportCommentEvent() {
        if (playerService != null) {
            int from = playerService.getFrom();
            switch (from) {
                case 137:
                    BiController.getInstance().dispatch(TrackEvent.event14156);
                    break;
                case 138:
                    BiController.getInstance().trackSync(new ItemStatEvent(getContext(), TrackEvent.event13948)
                            .setSvar1Value("主态"));
                    break;
                case 139:
                    BiController.getInstance().trackSync(new ItemStatEvent(getContext(), TrackEvent.event13948)
                            .setSvar1Value("客态"));
                    break;
            }
        }
    }

    /**
     * atKugouId is the replied-to user's id, or 0 when that id is not a decimal long.
     */
    private void onReplyPosted(String videoId, String content, long atKugouId) {
        if (playerFrom == 2) {
            StatEvents.reportEventWithTwoValues(getContext(), "fx3_short_video_play_comment_reply_success",
                    videoId, statisticsFrom + "");
        } else if (playerFrom == 1) {
            StatEvents.reportEventWithTwoValues(getContext(), "fx3_short_video_play_comment_scroll_reply_su",
                    videoId, statisticsFrom + "");
        }
        // Reply mode submits 0 and the replied-to id, where comment mode submits 1 and 0.
        CommentManager.getInstance(getContext()).submitComment(videoId, content,
                0, atKugouId, null);
        onCommentSent();
    }

    private void onCommentPosted(String videoId, String content) {
        if (!TextUtils.isEmpty(videoId)) {
            // Carries 1 when playerFrom is 2 and 4 for every other value. It is skipped for an
            // empty videoId.
            EventBus.getDefault().post(
                    new ShortVideoEvent(videoId, playerFrom == 2 ? 1 : 4));
        }
        String from = statisticsFrom + "";
        if (playerFrom == 2) {
            StatEvents.reportEventWithTwoValues(getContext(), "fx3_short_video_play_comment_success",
                    this.videoId, from);
        } else if (playerFrom == 1) {
            StatEvents.reportEventWithTwoValues(getContext(), "fx3_short_video_click_comment_reply_click_su",
                    this.videoId, from);
        }
        CommentManager.getInstance(getContext()).submitComment(this.videoId, content,
                1, 0, null);
        onCommentSent();
    }

    /**
     * Uses the same truncation as comment mode, with no network check. The replied-to text is
     * appended after truncation, so the limit covers only the typed part.
     */
    private void sendReply() {
        String content = commentEditText.getText().toString();
        try {
            content = ConvertUtil.truncateBytes(content, "GBK",
                    140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeToast(getContext(), "请输入回复内容", Toast.LENGTH_SHORT);
            return;
        }
        final String contentStr = content;
        // 从消息中心回复时没有播放器缓存
        String extData = playerService != null ? DeviceUtils.buildExtData(playerService.getExtraInfo()) : "";
        // Example: typed "ok", nickname "Ann" and original "hi" send "ok//@Ann:hi", while
        // contentStr keeps "ok" for local recording.
        content = content + "//@" + replyEntity.getNickname() + ":" + replyEntity.getComment_content();
        CommentManager.getInstance(getContext()).replyComment(
                replyEntity.getVideo_id(),
                content,
                extData,
                replyEntity.getComment_pid(),
                replyEntity.getComment_id(),
                new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        reportCommentEvent();
                        // Only the UserEvent needs the player cache; statistics and response
                        // handling run without it.
                        if (playerService != null) {
                            EventBus.getDefault()
                                    .post(new UserEvent(17,
                                            String.valueOf(playerService.getFrom()),
                                            playerService.getExtraInfo(),
                                            replyEntity.getVideo_id()));
                        }
                        boolean handled = CommentManager.getInstance(getContext())
                                .handleResponse(response, "回复成功");
                        if (handled) {
                            // A getUserid() that is not a decimal long is passed as 0, the same
                            // value comment mode uses for no replied-to user.
                            long atKugouId = 0;
                            try {
                                atKugouId = Long.parseLong(replyEntity.getUserid());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            onReplyPosted(videoId, contentStr, atKugouId);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.makeText(getContext(), getContext().getResources().getString(R.string.vw));
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        ToastUtils.makeToast(getContext(), "回复评论失败", Toast.LENGTH_SHORT);
                    }
                });
        dismiss();
    }


    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }

    public void hideKeyboard() {
        AndroidUtils.hideSoftInput(getContext(), commentEditText);
    }

}
