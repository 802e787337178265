/*
 * Backs a ListView of replies under a video. Each row shows an avatar, a nickname, a time, a like
 * count with its liked state, the content, and an optional quoted parent comment. A row tap checks
 * login, calls OnReplyClickListener and reports a statistics event. The like button asks
 * CommentManager to toggle the like and updates the entity and views from the server reply. A long
 * press picks a menu type from ownership and shows an ActionMenuPopup, whose callback can delete
 * the comment, lower the cached comment count and post EventBus events. PlayerCache supplies the
 * video id, the statistics source, the opus info and the author id. Each row keeps its
 * ReplyCommentHolder as the view tag, and the menu callback depends on that to recover the entity.
 */
package com.zaltatro.collegeshortvideo.module.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.player.widget.ActionMenuPopup;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复列表
 */
public class ReplyListAdapter extends BaseListAdapter<LikeMeUserEntity> {
	private Context context;
	private OnReplyClickListener clickListener;
	private PlayerCache cacheService;
    protected int selectedPosition = 0;
    /**
     * Resolved once in the constructor and reused by bind and toggleLike to tint the like icon and
     * the count text.
     */
    private int unlikedColor;
    private int likedColor;

	public interface OnReplyClickListener {
		void onReplyClick(LikeMeUserEntity comment);
	}

	public void setOnItemClickListener(
			OnReplyClickListener onItemClickListener) {
		this.clickListener = onItemClickListener;
	}

	public ReplyListAdapter(Context context,PlayerCache cacheService) {
		this.context = context;
		this.cacheService=cacheService;
        unlikedColor = this.context.getResources().getColor(R.color.s4);
        likedColor = this.context.getResources().getColor(R.color.rk);
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReplyCommentHolder viewHolder;
        // Rows are reused: a new row stores its ReplyCommentHolder as the view tag, which both
        // this method and menuCallback read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ky, null);
            viewHolder = new ReplyCommentHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReplyCommentHolder) convertView.getTag();
        }
        final LikeMeUserEntity svComment = this.dataList.get(position);
        if (svComment != null) {
            viewHolder.bind(svComment);
            // Listeners are set again on every call so they capture the item and position of the
            // current binding, not those of a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // allowClick throttles repeated taps; a signed-out user is sent to login and
                    // the listener is not called.
                    if (!ClickDelayHelper.allowClick()) {
                        return;
                    }
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(context);
                        return;
                    }

                    if (clickListener != null) {
                        clickListener.onReplyClick(svComment);
                    }
                    // The statistics event is sent after the listener; concatenating with an empty
                    // string turns the source value into a string.
                    String videoId = cacheService.getVideoId();
                    String url = cacheService.getStatisticsFrom() + "";
                    StatEvents.reportEventWithTwoValues(v.getContext(), "fx3_short_video_play_comment_reply_click",videoId,url);
                }
            });

            // This replaces the listener the holder set on the same avatar view in bindListeners,
            // so avatar taps open the home page here rather than through the holder's onClick.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Integer.parseInt throws NumberFormatException on a user id that is empty or
                    // not numeric; ids of zero or below open nothing.
                    if (Integer.parseInt(svComment.getUserid()) > 0) {
                        AppNavigator.openMineHome(context,
                                Integer.parseInt(svComment.getUserid()), "播放页-评论");
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(context);

                        // Returning true consumes the long press, so no click is delivered after
                        // it.
                        return true;
                    }
                    //设置删除权限
                    int menuType = 0;
                    // Ownership comes from the cached OpusInfo when present, and otherwise from
                    // the cached author id.
                    OpusInfo opusInfo =  cacheService.getOpusInfo();
                    if (opusInfo != null) {
                        if (opusInfo.getKugou_id() == UserSession.getKugouId()){
                            menuType = 2;//帖子为本人
                        }
                    } else {
                        long ownerId = cacheService.getAuthorKugouId(); //视频作者id
                        if (ownerId == UserSession.getKugouId()) {
                            menuType = 2;
                        }
                    }
                    if (isSelfComment(svComment)) {//是自己的评论
                        menuType = 1;
                    }
                    // With menuType 0 no menu appears, but the long press is still consumed.
                    if (menuType > 0) {
                        showMenu(v, position, svComment, menuType);
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

	@Override
	public int getCount() {

		// A null list counts as empty.
		return this.dataList == null ? 0 : this.dataList.size();
	}

	
	/**
	 * Caches the row's child views and serves as click listener for the avatar and the like
	 * button; comment points at the entity last passed to bind.
	 */
	public class ReplyCommentHolder implements View.OnClickListener {
		public LikeMeUserEntity comment;
		public SVFrescoImageView avatar;
        View likeButton;
        TextView nameText;
		TextView contentText;
		TextView timeText;
		TextView replyUserText;
		TextView replyContentText;
		TextView likeCountText;
		View replyLayout;
        View replyBar;
        View replyMarkView;
        View replyBadge;
        ImageView likeIcon;

		public ReplyCommentHolder(View view) {
			avatar = (SVFrescoImageView) view.findViewById(R.id.am9);
            nameText = (TextView) view.findViewById(R.id.ada);
			timeText = (TextView) view.findViewById(R.id.amf);
            replyBar = view.findViewById(R.id.ama).findViewById(R.id.adb);
            likeCountText = (TextView) view.findViewById(R.id.ame);
            likeButton=view.findViewById(R.id.amb);
            likeIcon = (ImageView) view.findViewById(R.id.amd);
            contentText = (TextView) view.findViewById(R.id.amc);

			replyLayout = view.findViewById(R.id.amg);
			// replyUserText is searched inside the quoted-reply container because id ada also
			// names nameText, and a lookup from the row root returns the first match, which is the
			// author name.
			View replayContainer = view.findViewById(R.id.amh);
            replyUserText = (TextView) replayContainer.findViewById(R.id.ada);
            replyMarkView = replayContainer.findViewById(R.id.ami);
            replyBadge = replayContainer.findViewById(R.id.amj);
			replyContentText = (TextView) view.findViewById(R.id.amk);
			
			bindListeners(view);
		}

        public void bindListeners(View view){
            view.findViewById(R.id.am9).setOnClickListener(this);
            view.findViewById(R.id.amb).setOnClickListener(this);
        }
        
		public void bind(LikeMeUserEntity svComment) {
            this.comment = svComment;
            // The avatar loads as an 85x85 variant, cropped to a circle, with a local placeholder.
            String userUrl = ImageUrlHelper.adaptLogoUrl(
                    svComment.getPic(), "85x85");
            DraweeLoader.of(avatar).setUrl(CdnUrl.resolveUrl(userUrl)).setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a8x).load();
			nameText.setText(svComment.getNickname());
			timeText.setText(svComment.getComment_time());
			likeCountText.setText(NumberFormatter.formatWanCount(svComment.getLike_count()));
            // Liked rows show the like button fully opaque in likedColor; unliked rows show it at
            // half opacity in unlikedColor.
            if(svComment.isIs_like()){
                likeButton.setAlpha(1);
                likeIcon.setColorFilter(likedColor);
                likeCountText.setTextColor(likedColor);
            }else{
                likeButton.setAlpha(0.5f);
                likeIcon.setColorFilter(unlikedColor);
                likeCountText.setTextColor(unlikedColor);
            }
			contentText.setText(svComment.getComment_content());
			// The quoted parent block shows only when both parent user and parent content are
			// non-blank; both getters must return non-null because trim is called on them.
			if (TextUtils.isEmpty(svComment.getPuser().trim()) || TextUtils.isEmpty(svComment.getPcontent().trim())) {
				replyLayout.setVisibility(View.GONE);
				contentText.setTextColor(context.getResources().getColor(R.color.s3));
			} else {
				replyLayout.setVisibility(View.VISIBLE);
                replyUserText.setText(svComment.getPuser());
				replyContentText.setText(svComment.getPcontent());
				contentText.setTextColor(context.getResources().getColor(R.color.s3));
			}
		}

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Reached only while the listener from bindListeners is still on the avatar.
            if (id == R.id.am9) { //跳转至用户详情页
                if (!ClickDelayHelper.allowSlowClick()) {
                    return;
                }
                if(comment==null|| TextUtils.isEmpty(comment.getUserid())){
                    return;
                }
                AppNavigator.showUserPhotoPage(context, Integer.parseInt(comment.getUserid()), 0, false);
            } else if (id == R.id.amb) { //点赞
                // Liking needs a throttle pass and a signed-in user; otherwise the login page
                // opens.
                if (!ClickDelayHelper.allowClick()) {
                    return;
                }

                if (!UserSession.isLoggedIn()) {
                    AppNavigator.openLoginPage(context);

                    return;
                }
                toggleLike(v);
                // Reported as soon as the request is issued, before any server answer.
                String videoId = cacheService.getVideoId();
                String url = cacheService.getStatisticsFrom() + "";
                StatEvents.reportEventWithTwoValues(v.getContext(), "fx3_short_video_play_comment_like_click",videoId,url);
            }

        }

        private void toggleLike(final View view){
            // The server reply, not the tap, decides the new state; views change only in
            // onSuccess.
            CommentManager.getInstance(context.getApplicationContext()).likeComment(comment.getVideo_id(), comment.getComment_id(),new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String jsonStr) {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(jsonStr);
                            // optInt yields 0 for a missing key, so a reply lacking err_code
                            // counts as success, and one lacking islike counts as unliked.
                            int err_code = obj.optInt("err_code");
                           int islike = obj.optInt("islike");
                            if (err_code == 0) {
                                // The count moves only when the reply differs from the local flag,
                                // so a repeated reply does not count twice. Example: 5 likes while
                                // unliked, plus islike 1, gives 6 and liked. A stored -1 would
                                // become 0 and then be raised to 1.
                                if (islike == 1 && comment.isIs_like() == false) {
                                    comment.setLike_count(comment.getLike_count() + 1);
                                    if (comment.getLike_count() < 1) {
                                        comment.setLike_count(1);
                                    }
                                    comment.setIs_like(true);
                                    likeButton.setAlpha(1);
                                    likeIcon.setColorFilter(likedColor);
                                    likeCountText.setTextColor(likedColor);
                                }
                                if (islike == 0 && comment.isIs_like() == true) {
                                    comment.setLike_count(comment.getLike_count() - 1);
                                    // Clamped so a stale count of 0 cannot drop to -1.
                                    if (comment.getLike_count() < 0) {
                                        comment.setLike_count(0);
                                    }
                                    comment.setIs_like(false);
                                    likeButton.setAlpha(0.5f);
                                    likeIcon.setColorFilter(unlikedColor);
                                    likeCountText.setTextColor(unlikedColor);
                                }
                                likeCountText.setText(NumberFormatter.formatWanCount(comment.getLike_count()));
                                // Posted after every reply with err_code 0, carrying the video id
                                // from PlayerCache, the comment id and islike as a string.
                                EventBus.getDefault().post(new UserEvent(23,cacheService.getVideoId(),comment.getComment_id(),String.valueOf(islike)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onNetworkError() {
                    // Network errors and server failures show the same toast and leave the entity
                    // untouched.
                    ToastUtils.makeToast(FxApplication.appContext, "点赞失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    ToastUtils.makeToast(FxApplication.appContext, "点赞失败", Toast.LENGTH_SHORT);
                }
            });
        }

	}

    /**
     * Lowers the cached comment count for the video, clamped at zero, and posts a UserEvent of
     * type 11 with the opus id. Example: 0 becomes -1 and then 0. Nothing happens without a cache
     * or a cached OpusInfo.
     */
    private void decrementCommentCount(String videoId){
        if(cacheService!=null){
            OpusInfo opusInfo=cacheService.getOpusInfo(videoId);
            if(opusInfo!=null){
                opusInfo.comments--;
                opusInfo.comments=Math.max(0,opusInfo.comments);
                EventBus.getDefault().post(new UserEvent(11,
                        opusInfo.getId()));
            }
        }
    }
    /**
     * Only a reply with status 1 counts as deleted. In that case the count is lowered,
     * CommentSuccessEvent is posted and a toast is shown. Other statuses and unparsable replies
     * change nothing.
     */
    private void deleteComment(final LikeMeUserEntity svComment){
        CommentManager.getInstance(context.getApplicationContext()).deleteComment(svComment.getVideo_id(),svComment.getComment_id(),new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        if (status == 1) {
                            decrementCommentCount(svComment.getVideo_id());
                            EventBus.getDefault().post(new CommentSuccessEvent());
                            ToastUtils.makeToast(SdkFacade.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNetworkError() {
                ToastUtils.makeText(SdkFacade.getApplication(), SdkFacade.getApplication().getResources().getString(R.string.vw));
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                ToastUtils.makeToast(SdkFacade.getApplication(), "删除评论失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares the comment's user id, parsed as a long, with the signed-in user's id. A null
     * entity gives false, and a non-numeric id throws NumberFormatException.
     */
    protected boolean isSelfComment(LikeMeUserEntity entity) {
        return entity == null ? false : (Long.parseLong(entity.getUserid()) == UserSession.getKugouId() ? true : false);
    }

    /**
     * Places the popup above the row: its y is the row's screen top minus the row height. When the
     * quoted block is visible, its height and vertical margins are subtracted from the row height
     * first. Example: a row top of 800, a height of 300, and a quote of 100 with margins 10 and 10
     * give a height of 180 and a y of 620.
     */
    protected void showMenu(View v, int position, LikeMeUserEntity data, int menuType) {
        ActionMenuPopup pop = createMenu(v, position, data, menuType);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int height = v.getHeight();

        View atView = v.findViewById(R.id.amg);
        if (atView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) atView.getLayoutParams();
            height = height - (params.topMargin + params.bottomMargin + atView.getMeasuredHeight());
        }
        pop.setArrowBackground(true);
        pop.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - height);
    }

    protected ActionMenuPopup createMenu(View v, int position,
                                         LikeMeUserEntity data, int menuType) {
        // The popup gets menuCallback and this row as anchor; the callback later reads the holder
        // back from the anchor's tag.
        ActionMenuPopup pop = new ActionMenuPopup(context, menuCallback, menuType);
        pop.setAnchorView(v);
        pop.setSelectedPosition(position);//代表第几个位置显示menu界面

        return pop;
    }
    protected final MenuItemClickListener menuCallback = new MenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View anchor) {
            // The tag was set in getView, so the holder, and through it the entity bound last, is
            // recovered from the anchor row.
            final ReplyCommentHolder vh = (ReplyCommentHolder) anchor.getTag();
            final LikeMeUserEntity entity = vh.comment;
            if (entity != null) {
                int id = item.getItemId();
                // The report item only shows a toast. Delete needs a comment id and otherwise
                // shows an unsupported-operation notice.
                if (id == R.id.s) { //举报
                    ToastUtils.makeToast(context, "举报", Toast.LENGTH_SHORT);
                } else if (id == R.id.r) { //删除
                    if (TextUtils.isEmpty(entity.getComment_id())) {
                        ToastUtils.makeToast(context, "该评论暂不支持此操作", Toast.LENGTH_SHORT);
                    } else {
                        deleteComment(entity);
                    }
                }
            }
        }
    };


}
