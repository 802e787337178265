/*
 * Supplies a RecyclerView with rows for LikeMeUserEntity items, plus two shared sentinel entities
 * that stand for a status header and a footer. getItemViewType tells the sentinels apart by
 * reference, and onCreateViewHolder builds a header, footer or comment holder for each type.
 * showLoading and showLoadError replace the whole list with the header; the header's text and icon
 * come from adapter fields, and a tap on it calls OnHeaderClickListener.onRetryClick. Comment rows
 * open the author's profile from the avatar and toggle likes through CommentManager, updating the
 * entity and views in place. A long press can open a menu whose delete action posts
 * CommentSuccessEvent on success.
 */
package com.zaltatro.collegeshortvideo.module.expression.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.player.widget.ActionMenuPopup;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base class for dataList, getItem, addItem and clear; header and footer are
 * ordinary entries in that same list.
 */
public class LikeMeAdapter extends ViewHolderAdapter {

    /**
     * Sentinels are matched with == everywhere in this class, so only these exact instances count
     * as header or footer. Being static, they are shared by every adapter instance.
     */
    public static final LikeMeUserEntity HEADER_ITEM = new LikeMeUserEntity();
    public static final LikeMeUserEntity FOOTER_ITEM = new LikeMeUserEntity();

    private Context context;

    /**
     * Static so the static nested CommentViewHolder can read them without an adapter reference;
     * every constructor call overwrites them from its own context's resources.
     */
    private static int unlikedColor;
    private static int likedColor;

    private String headerText;
    private int headerIcon;
    private OnHeaderClickListener clickListener;
    private long userId;

    /**
     * Assigned directly to the header's RecyclerView.LayoutParams.topMargin, so the value is in
     * pixels.
     */
    private int topMargin = 40;

    public LikeMeAdapter(Context context) {
        this.context = context;
        unlikedColor = this.context.getResources().getColor(R.color.s4);
        likedColor = this.context.getResources().getColor(R.color.rk);
    }

    /**
     * Copied into each comment holder only when that holder is created, so call this before the
     * list is populated; holders that already exist keep the old id.
     */
    public void setUserId(long id) {
        this.userId = id;
    }

    /**
     * View type 3 is the header, 1 the footer, and 2 every other entity.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == HEADER_ITEM) {
            return 3;
        } else if (item == FOOTER_ITEM) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder;
        if (viewType == 3) {
            // The header's margin is set here at creation and checked again on every bind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.er, parent, false);
            ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin = topMargin;
            return new HeaderViewHolder(view, clickListener);
        } else if (viewType == 1) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.af, parent, false));
        } else {
            // Comment rows inflate with the adapter's own context, while header and footer use the
            // parent's.
            View view = LayoutInflater.from(context).inflate(R.layout.ky, parent, false);
            holder = new CommentViewHolder(view);
            holder.setUserId(userId);
            return holder;
        }
    }

    /**
     * The header margin is reapplied because setTopMargin may change it after the holder was
     * created. Header content comes from the adapter fields, not from the item; footer and comment
     * holders go to the base class.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            if ((((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()))
                    .topMargin != topMargin) {
                ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams())
                        .topMargin = topMargin;
            }
            ((HeaderViewHolder) holder).setHeader(headerText, headerIcon);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * A list holding only one sentinel counts as empty. After showLoading, dataList is
     * [HEADER_ITEM] with size 1, so this returns true; [HEADER_ITEM, FOOTER_ITEM] has size 2 and
     * is not treated as empty here.
     */
    @Override
    public boolean isEmpty() {
        boolean isEmpty = super.isEmpty();
        return isEmpty
                || (dataList.size() == 1
                && (dataList.get(0) == FOOTER_ITEM || dataList.get(0) == HEADER_ITEM));
    }

    /**
     * One listener serves both the base adapter's item clicks and the header's retry clicks.
     */
    @Override
    public BaseRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return clickListener;
    }

    /**
     * The header holder captures this listener when it is built, so set it before the header is
     * first created.
     */
    public void setOnItemClickListener(OnHeaderClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public interface OnHeaderClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onRetryClick();
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Header text and icon are set before the list is rebuilt, so the header bound after addItem
     * shows the new state; any comment rows are discarded.
     */
    public void showLoading() {
        headerText = context.getString(R.string.a6c);
        headerIcon = R.drawable.a_8;
        clear();
        addItem(HEADER_ITEM);
    }

    /**
     * Same sequence as showLoading, with a fixed failure message and a different icon.
     */
    public void showLoadError() {
        headerText = "加载失败,点击重试";
        headerIcon = R.drawable.a_r;
        clear();
        addItem(HEADER_ITEM);
    }

    /**
     * Appends the footer at the end of the list; the contains check means repeated calls add
     * nothing while the footer is present.
     */
    public void showFooter() {
        if (!getDataList().contains(FOOTER_ITEM)) {
            addItem(FOOTER_ITEM);
        }
    }

    /**
     * Binds nothing from the item; its content is pushed in through setHeader by the adapter.
     */
    static final class HeaderViewHolder extends BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity> {

        private OnHeaderClickListener retryListener;
        private ImageView iconView;
        private TextView textView;

        public HeaderViewHolder(View itemView, OnHeaderClickListener itemClickListener) {
            super(itemView);
            this.retryListener = itemClickListener;
            // clickListener is a field initializer, and those run right after super() and before
            // the rest of this constructor body, so it is already non-null here.
            itemView.setOnClickListener(clickListener);
            iconView = (ImageView) itemView.findViewById(R.id.qr);
            textView = (TextView) itemView.findViewById(R.id.qs);
            // Semi-transparent white in ARGB, with alpha 0x73.
            textView.setTextColor(0x73FFFFFF);
            iconView.setPadding(0,
                    AndroidUtils.dpToPx(iconView.getContext(), 20.0F),
                    0, 0);
        }

        @Override
        public void bindData(LikeMeUserEntity data) {
        }

        /**
         * A null listener makes header taps do nothing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetryClick();
                }
            }
        };

        public void setHeader(String text, int srcId) {
            iconView.setImageResource(srcId);
            textView.setText(text);
        }
    }

    static final class FooterViewHolder extends BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity> {

        FooterViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void bindData(LikeMeUserEntity data) {
        }

    }

    /**
     * Each bound view carries its entity in tag R.id.f, so the click, long-click and menu handlers
     * read the entity from the view they receive rather than from holder state.
     */
    static final class CommentViewHolder extends BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity>
            implements View.OnClickListener {

        SVFrescoImageView avatarView;
        TextView nicknameView;
        TextView commentTimeView;
        View likeArea;
        TextView likeCountView;
        ImageView likeIcon;
        TextView contentView;
        View replyContainer;
        TextView replyUserView;
        View replyFirstView, replySecondView;
        TextView replyContentView;
        /**
         * Set through setUserId; when it is positive and equals the session user's id, a long
         * press offers menu type 2.
         */
        long currentUserId;
        View likeButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.am9);
            nicknameView = (TextView) itemView.findViewById(R.id.ada);
            commentTimeView = (TextView) itemView.findViewById(R.id.amf);
            View view = itemView.findViewById(R.id.ama);
            likeArea = view.findViewById(R.id.adb);
            likeCountView = (TextView) itemView.findViewById(R.id.ame);
            likeIcon = (ImageView) itemView.findViewById(R.id.amd);
            contentView = (TextView) itemView.findViewById(R.id.amc);
            replyContainer = itemView.findViewById(R.id.amg);
            View replayContent = itemView.findViewById(R.id.amh);
            // The reply user is looked up inside the amh subtree because nicknameView uses the
            // same id R.id.ada; scoping the search tells the two apart.
            replyUserView = (TextView) replayContent.findViewById(R.id.ada);
            replyFirstView = replayContent.findViewById(R.id.ami);
            replySecondView = replayContent.findViewById(R.id.amj);
            replyContentView = (TextView) itemView.findViewById(R.id.amk);
            likeButton = itemView.findViewById(R.id.amb);

            avatarView.setOnClickListener(this);
            likeButton.setOnClickListener(this);

            // Returns false only when no entity is tagged yet. A logged-out user is sent to login.
            // Otherwise the menu type is chosen: currentUserId 5, session 5 and comment author 5
            // give type 1; comment author 7 gives type 2; currentUserId 0 and author 7 give type
            // 0, so no menu is shown but the press is still consumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LikeMeUserEntity svComment = (LikeMeUserEntity) v.getTag(R.id.f);
                    if (svComment == null) {
                        return false;
                    }
                    // The position from the last layout pass, handed on to the popup as its
                    // selected position.
                    int pos = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition();
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(v.getContext());
                        return true;
                    }

                    int type = 0;
                    if (currentUserId > 0 && currentUserId == UserSession.getKugouId()) {
                        type = 2;
                    }
                    //	评论比较特殊，需要区分一下自己的和其他人
                    if (isSelfComment(svComment)) {
                        type = 1;
                    }
                    if (type > 0) {
                        showMenu(v, pos, type);
                    }
                    return true;
                }
            });
        }

        public void setUserId(long id) {
            currentUserId = id;
        }

        /**
         * Long.parseLong throws NumberFormatException for null, empty or non-numeric input, so
         * every such userid yields false, just as "abc" does.
         */
        boolean isSelfComment(LikeMeUserEntity entity) {
            if (entity == null) {
                return false;
            }
            // The entity's userid must parse as a long. A value that does not parse is not
            // treated as the current user's own comment.
            long cmeUserId;
            try {
                cmeUserId = Long.parseLong(entity.getUserid());
            } catch (NumberFormatException e) {
                return false;
            }
            long me = UserSession.getKugouId();
            if (me == cmeUserId) {
                return true;
            }
            return false;
        }

        @Override
        public void bindData(LikeMeUserEntity data) {
            // Holders are recycled, so these tags are replaced on every bind so that handlers
            // always see the entity currently shown.
            itemView.setTag(R.id.f, data);
            avatarView.setTag(R.id.f, data);
            likeButton.setTag(R.id.f, data);

            // The picture URL is adapted to an 85x85 size and then resolved through CdnUrl before
            // loading as a circle with a placeholder.
            String logoUrl = ImageUrlHelper.adaptLogoUrl(data.getPic(), "85x85");
            DraweeLoader.of(avatarView).setUrl(CdnUrl.resolveUrl(logoUrl)).setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a8x)
                    .load();
            nicknameView.setText(data.getNickname());
            commentTimeView.setText(data.getComment_time());
            likeCountView.setText(NumberFormatter.formatWanCount(data.getLike_count()));
            // Icon tint and count color both follow is_like, and toggleLike updates them the same
            // way.
            if (data.isIs_like()) {
                likeIcon.setColorFilter(likedColor);
                likeCountView.setTextColor(likedColor);
            } else {
                likeIcon.setColorFilter(unlikedColor);
                likeCountView.setTextColor(unlikedColor);
            }
            contentView.setText(data.getComment_content());
            // The reply block is shown only when both puser and pcontent are non-blank after
            // trimming; a puser of " " trims to empty and hides it.
            if (!TextUtils.isEmpty(data.getPuser().trim())
                    && !TextUtils.isEmpty(data.getPcontent().trim())) {
                replyContainer.setVisibility(View.VISIBLE);
                replyUserView.setText(data.getPuser());
                replyContentView.setText(data.getPcontent());
                contentView.setTextColor(itemView.getResources().getColor(R.color.s3));
            } else {
                replyContainer.setVisibility(View.GONE);
                contentView.setTextColor(itemView.getResources().getColor(R.color.s3));
            }
        }

        /**
         * Offsets the popup by the row height minus the reply block. Example: a row at screen y
         * 800 that is 300 tall, with a visible reply container 100 tall and 10 px margins above
         * and below, gives y = 300 - 120 = 180, so the popup is placed at 800 - 180 = 620.
         */
        protected void showMenu(View v, int pos, int actions) {
            ActionMenuPopup menuPopupWindow = createMenu(v, pos, actions);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y = v.getHeight();
            // Looked up from the pressed view rather than the holder field, because only the view
            // is passed in.
            View replyContainer = v.findViewById(R.id.amg);
            if (replyContainer.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) replyContainer.getLayoutParams();
                y -= (replyContainer
                        .getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            menuPopupWindow.setArrowBackground(true);
            menuPopupWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0, location[1] - y);
        }

        /**
         * menuType (1 or 2 from the long press) is passed straight to ActionMenuPopup, together
         * with the anchor and the selected position.
         */
        ActionMenuPopup createMenu(View v, int pos, int menuType) {
            ActionMenuPopup m = new ActionMenuPopup(v.getContext(), menuListener, menuType);
            m.setAnchorView(v);
            m.setSelectedPosition(pos);
            return m;
        }

        /**
         * Reads the entity from the tag of the view passed back by the popup. Item s only shows a
         * toast; item r needs a non-empty comment id before it deletes.
         */
        final MenuItemClickListener menuListener = new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item, int position, View viewHolder) {
                LikeMeUserEntity comment = (LikeMeUserEntity) viewHolder.getTag(R.id.f);
                if (comment != null) {
                    int menuId = item.getItemId();
                    if (menuId == R.id.s) {
                        ToastUtils.makeToast(viewHolder.getContext(), "举报", Toast.LENGTH_SHORT);
                    } else if (menuId == R.id.r) {
                        if (TextUtils.isEmpty(comment.getComment_id())) {
                            ToastUtils.makeToast(viewHolder.getContext(), "该评论暂不支持此操作", Toast.LENGTH_SHORT);
                            return;
                        }
                        deleteComment(viewHolder.getContext(), comment);
                    }
                }
            }
        };

        @Override
        public void onClick(View v) {
            // Handles only the avatar and like button, the two views registered in the
            // constructor, and only when an entity is tagged.
            int id = v.getId();
            LikeMeUserEntity comment = (LikeMeUserEntity) v.getTag(R.id.f);
            if (comment != null) {
                if (id == R.id.am9) {
                    // The avatar uses the slower click guard and needs a non-empty author id
                    // before opening the profile.
                    if (!ClickDelayHelper.allowSlowClick() || TextUtils.isEmpty(comment.getUserid())) {
                        return;
                    }
                    AppNavigator.openMineHome(v.getContext(), Long.parseLong(comment.getUserid()), "");
                } else if (id == R.id.amb) {
                    // Like taps pass the click guard first, then the login check, and only then
                    // reach the server.
                    if (!ClickDelayHelper.allowClick()) {
                        return;
                    }
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(v.getContext());
                        return;
                    }
                    toggleLike(v, comment);
                }
            }
        }

        /**
         * The server's islike value decides the new state, and local state changes only when it
         * differs, so a repeated response does not count twice. Example: count 9, not liked,
         * islike 1 gives count 10, liked. The clamps keep the count at least 1 after a like and at
         * least 0 after an unlike, so 0 minus 1 becomes 0. An empty response changes nothing and
         * shows no toast.
         */
        private void toggleLike(View view, final LikeMeUserEntity comment) {
            CommentManager manager = CommentManager.getInstance(view.getContext());
            manager.likeComment(comment.getVideo_id(), comment.getComment_id(), new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int err_code = jsonObject.optInt("err_code");
                            int islike = jsonObject.optInt("islike");
                            if (err_code == 0) {
                                if (islike == 1 && !comment.isIs_like()) {
                                    comment.setLike_count(comment.getLike_count() + 1);
                                    if (comment.getLike_count() < 1) {
                                        comment.setLike_count(1);
                                    }
                                    comment.setIs_like(true);
                                    likeIcon.setColorFilter(likedColor);
                                    likeCountView.setTextColor(likedColor);
                                }
                                if (islike == 0 && comment.isIs_like()) {
                                    comment.setLike_count(comment.getLike_count() - 1);
                                    if (comment.getLike_count() < 0) {
                                        comment.setLike_count(0);
                                    }
                                    comment.setIs_like(false);
                                    likeIcon.setColorFilter(unlikedColor);
                                    likeCountView.setTextColor(unlikedColor);
                                }
                                likeCountView.setText(NumberFormatter.formatWanCount(comment.getLike_count()));
                            } else {
                                ToastUtils.showShort("操作失败");
                            }
                        } catch (JSONException e) {
                            // A parse failure takes the same path as a server failure and shows
                            // the same toast.
                            onFail(0, "parse json failed");
                        }
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    ToastUtils.showShort("操作失败");
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.showShort("网络问题");
                }
            });
        }

        /**
         * Success needs status 1; it then posts CommentSuccessEvent on the default EventBus and
         * shows a toast. This adapter does not remove the row itself. Any other status, or an
         * empty response, shows nothing.
         */
        private void deleteComment(Context context, final LikeMeUserEntity likeMeUserEntity) {
            CommentManager manager = CommentManager.getInstance(context);
            manager.deleteComment(likeMeUserEntity.getVideo_id(), likeMeUserEntity.getComment_id(), new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                EventBus.getDefault().post(new CommentSuccessEvent());
                                ToastUtils.makeToast(SdkFacade.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    ToastUtils.makeToast(SdkFacade.getApplication(), "删除评论失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkError() {
                    // The network error text comes from a string resource instead of a literal.
                    ToastUtils.makeText(SdkFacade.getApplication(), SdkFacade.getApplication().getResources().getString(R.string.vw));
                }
            });
        }

    }
}
