/*
 * Backs a RecyclerView list of expression posts and mixes real entries with two shared sentinel
 * entities, which render as an empty-state header row and a no-more footer row. Real rows are
 * built as an ExpressionViewHolder delegate inside an ExpressionViewHolder2. The adapter supplies
 * their click handling: opening a user page, toggling the love state, opening the detail page and
 * confirming deletion. Changes made from a row are posted as UserEvent on EventBus, and the
 * adapter's own onEventMainThread handlers apply them back to the list as love state and likes,
 * comment counts, or removal. The list-changing methods number a themePos on each entry, and
 * onStart and onDestroy bracket the EventBus registration and release row resources.
 */
package com.zaltatro.collegeshortvideo.module.expression.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.manager.LifecycleListener;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.module.player.helper.ViewAnimations;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionCollectRequest;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionDetailRequest;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionAdapter extends ViewHolderAdapter<ExpressionEntity, BaseViewHolder<ExpressionEntity>> implements LifecycleListener, FragmentProvider {

    private final Fragment fragment;
    public ExpressionAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Optional, and only onDestroy reads it, to walk the attached rows and release their
     * delegates; without setRecyclerView that release is skipped.
     */
    private RecyclerView recyclerView;
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        ExpressionEntity data = getItem(position);
        // Sentinels are matched by identity, so only the static emptyEntity and noMoreEntity
        // instances get types 3 and 1; any other entity, even one with equal fields, is a normal
        // row of type 2.
        return data == emptyEntity ? 3 : data == noMoreEntity ? 1 : 2;
    }

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder<ExpressionEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Type 3 gets the empty-state header bound to the current itemClickListener and type 1 the
     * footer. Every other type gets a fresh ExpressionViewHolder wrapped as the only delegate of
     * an ExpressionViewHolder2, whose action listener closes over this adapter's fragment and
     * shared delete dialog.
     */
    public BaseViewHolder<ExpressionEntity> createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<ExpressionEntity> holder;
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.er, parent, false);
            // When headerHeight is set, the empty marker's row height is set to it, overriding
            // the inflated layout's height.
            if (headerHeight > 0) {
                view.getLayoutParams().height = headerHeight;
            }
            holder = new HeaderHolder(view, itemClickListener);
        } else if (viewType == 1) {
            holder = new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.af, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ar, parent, false);
            List<AdapterDelegate<ExpressionEntity>> viewHolderDelegates = new ArrayList<>();
            ExpressionViewHolder v = new ExpressionViewHolder(this, view);
            v.setListener(new ExpressionViewHolder.OnExpressionActionListener() {
                @Override
                public void onUserClick(final long uid) {
                    // Ids of zero or below are ignored, so no profile page opens for them.
                    if (uid > 0) {
                        AppNavigator.openMineHome(getFragment().getActivity(), uid, "");
                    }
                }

                @Override
                public void onReplyClick(ExpressionEntity data, View b) {
                    // The love state is toggled only with a network connection and non-null data;
                    // a logged-out user is sent to the login page instead and nothing changes.
                    if (NetworkUtils.checkNetwork(getFragment().getActivity()) && data != null) {
                        if (!UserSession.isLoggedIn()) {
                            AppNavigator.openLoginPage(getFragment().getActivity());
                            return;
                        }

                        // The icon is looked up inside b, so a view that is not a group ends the
                        // toggle before any request or state change.
                        if (!(b instanceof ViewGroup)) return;

                        ImageView icon = (ImageView) ViewUtils.findView(b, R.id.im);
                        ExpressionCollectRequest request = new ExpressionCollectRequest(getFragment().getActivity());
                        // The local state flips at once and the request gets a null callback, so
                        // the row shows the new state without waiting for, or learning of, the
                        // server's answer.
                        if (StatusBits.hasFirstFlag(data.is_love)) {
                            request.removeCollect(data.expression_id, null);
                            data.is_love = 0;
                            ViewAnimations.pulseScale(icon);
                        } else {
                            BiController.getInstance().track(new ItemStatEvent(b.getContext(), TrackEvent.event14102).setSvar1Value("列表页"));
                            request.addCollect(data.expression_id, null);
                            data.is_love = 1;
                            ViewAnimations.elasticScale(icon);
                        }
                        // Likes are not touched here. While the adapter is registered, this post
                        // reaches its own UserEvent handler (type 10, value "3"), which sets
                        // is_love from the extra and moves likes by one and redraws the row; for
                        // example, is_love 0 and likes 5 become 1 and 6.
                        EventBus.getDefault().post(new UserEvent(10, "3", data.expression_id, String.valueOf(data.is_love)));
                    }
                }

                @Override
                public void onLikeClick(ExpressionEntity data) {
                    BiController.getInstance().dispatch(TrackEvent.event14100);
                    AppNavigator.openExpressionDetail(fragment.getActivity(), data, true);
                }

                @Override
                public void onDeleteClick(ExpressionEntity data) {
                    // The confirmation dialog is built once and reused for every row, so its
                    // button listener is shared. Because of that, each click below stores the
                    // row's entity on the decor view tag, and the positive button reads whichever
                    // entity was stored last.
                    if(deleteDialog == null) {
                        deleteDialog = DialogUtils.buildCustomViewDialog((Context) getFragment().getActivity(), (View) null, null,
                                "确认删除表白吗?",
                                "删除", "取消", true, false, new DialogUtils.SimpleDialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                        // the entity to delete is handed over through the dialog's decor view tag
                                        ExpressionEntity entity = null;
                                        // Any failure while reading the tag leaves entity null,
                                        // and the click then only closes the dialog.
                                        try {
                                            entity = (ExpressionEntity)deleteDialog.getWindow().getDecorView().getTag();
                                        } catch (Exception ignore) {
                                        }
                                        if(entity != null) {
                                            ExpressionDetailRequest expressionDetailRequest = new ExpressionDetailRequest(getFragment().getActivity());
                                            final ExpressionEntity finalEntity = entity;
                                            // The deletion is sent through loadExpression with the
                                            // entity's id, and a reply whose status is 1 counts as
                                            // success.
                                            expressionDetailRequest.loadExpression(entity.expression_id,
                                                    new HttpProtocol.RawStringCallback() {
                                                        @Override
                                                        public void onSuccess(String string) {
                                                            try {
                                                                JSONObject result = new JSONObject(string);
                                                                if(result.optInt("status") == 1) {
                                                                    // Success is applied through this adapter's
                                                                    // UserEvent handler, which removes the row whose
                                                                    // expression_id matches.
                                                                    EventBus.getDefault().post(new UserEvent(19, finalEntity.expression_id));
                                                                } else {
                                                                    ToastUtils.showShort("删除失败");
                                                                }
                                                            } catch (JSONException e) {
                                                                // A body that is not valid JSON only prints the
                                                                // stack trace, with no toast and no removal.
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onNetworkError() {
                                                            ToastUtils.showShort("删除失败");
                                                        }

                                                        @Override
                                                        public void onFail(Integer errorCode, String errorMessage) {
                                                            ToastUtils.showShort("删除失败");
                                                        }
                                                    }
                                            );
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog) {
                                    }
                                });
                    }
                    // The tag is refreshed on every click so that a reused dialog deletes the
                    // entity of the row just tapped, not an earlier one.
                    if(deleteDialog.getWindow() != null) {
                        deleteDialog.getWindow().getDecorView().setTag(data);
                    }
                    // This avoids calling show again on a dialog that is already visible.
                    if(!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }

            }).setHideDelete(alwaysHiddenDelete);
            viewHolderDelegates.add(v);
            // The delegate list holds just this one ExpressionViewHolder, and onDestroy finds it
            // again by class through findDelegate.
            holder = new ExpressionViewHolder2(view, viewHolderDelegates);
        }
        return holder;
    }

    private Dialog deleteDialog;
    /**
     * It is read only when a row holder is created, so changing it later does not affect rows
     * already built.
     */
    private boolean alwaysHiddenDelete;
    public void setAlwaysHiddenDelete(boolean alwaysHiddenDelete) {
        this.alwaysHiddenDelete = alwaysHiddenDelete;
    }

    @Override
    public boolean isEmpty() {
        boolean empty = super.isEmpty();
        // A list holding only one sentinel also counts as empty, so [noMoreEntity] is empty while
        // [noMoreEntity, item] is not.
        return empty || (dataList.size() == 1 && (dataList.get(0) == noMoreEntity || dataList.get(0) == emptyEntity));
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    private ItemClickListener itemClickListener;
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * Both getters return the same listener; getOnItemClickListener hands it out as the base
     * OnItemClickListener type.
     */
    public ItemClickListener getOnItemClickListener2() {
        return itemClickListener;
    }

    @Override
    public OnItemClickListener getOnItemClickListener() {
        return getOnItemClickListener2();
    }

    /**
     * The footer sentinel is appended at most once. Because it goes through addItem below, the
     * shared sentinel's themePos is overwritten with the next number.
     */
    public void addNoMoreItem() {
        List<ExpressionEntity> dataList = getDataList();
        if(!dataList.contains(noMoreEntity)) {
            addItem(noMoreEntity);
        }
    }

    @Override
    public void setData(List<ExpressionEntity> data) {
        // Replacing the list numbers themePos from zero in list order, counting virtual entries in
        // data too, so three entries get 0, 1 and 2.
        int i = 0;
        for(ExpressionEntity expressionEntity : data) {
            expressionEntity.setThemePos(i++);
        }
        super.setData(data);
    }
    @Override
    public void addData(List<ExpressionEntity> data) {
        // Numbering continues after the last non-virtual entry already present, found by scanning
        // from the end so that trailing virtual rows are skipped. If the last real entry has
        // themePos 4, two new entries get 5 and 6; with no real entry they start at 0.
        int themePos = 0;
        for(int i = getItemCount() - 1; i >= 0; i--) {
            ExpressionEntity expressionEntity = getItem(i);
            if(!expressionEntity.isVirtual) {
                themePos = expressionEntity.getThemePos() + 1;
                break;
            }
        }
        for(ExpressionEntity expressionEntity : data) {
            expressionEntity.setThemePos(themePos++);
        }
        super.addData(data);
    }

    @Override
    public void addItem(ExpressionEntity item) {
        // The search is the same as in addData: the single item takes the last real entry's
        // themePos plus one, or 0 when no non-virtual entry exists.
        int themePos = 0;
        for(int i = getItemCount() - 1; i >= 0; i--) {
            ExpressionEntity expressionEntity = getItem(i);
            if(!expressionEntity.isVirtual) {
                themePos = expressionEntity.getThemePos() + 1;
                break;
            }
        }
        item.setThemePos(themePos);
        super.addItem(item);
    }

    @Override
    public void insertItem(int position, ExpressionEntity item) {
        // The item takes one less than the themePos of the entry it goes in front of, so inserting
        // before themePos 0 gives -1. It stays 0 at the end of the list or before a virtual entry,
        // and existing entries are not renumbered.
        int themePos = 0;
        if(position < getItemCount()) {
            ExpressionEntity expressionEntity = getItem(position);
            if(!expressionEntity.isVirtual) {
                themePos = expressionEntity.getThemePos() - 1;
            }
        }
        item.setThemePos(themePos);
        super.insertItem(position, item);
    }

    @Override
    public void insertItems(int position, List<ExpressionEntity> items) {
        // The first non-virtual entry at or after position is found, and the new items are
        // numbered backwards from one below its themePos so that they end just before it. With a
        // next themePos of 3, three items get 0, 1 and 2; with no such entry the last item gets 0
        // and earlier ones go negative.
        int themePos = 0;
        for(int i = position; i < getItemCount(); i++) {
            ExpressionEntity expressionEntity = getItem(i);
            if(!expressionEntity.isVirtual) {
                themePos = expressionEntity.getThemePos() - 1;
                break;
            }
        }
        for(int i = items.size() - 1; i >= 0; i--) {
            ExpressionEntity expressionEntity = items.get(i);
            expressionEntity.setThemePos(themePos--);
        }
        super.insertItems(position, items);
    }

    private CommentDialog commentPopup;
    private ShareController commentPlayer;

    /**
     * The popup's dismiss listener is detached before the popup is closed.
     */
    public void dismissPopup() {
        if(commentPopup != null) {
            commentPopup.setOnDismissListener(null);
            commentPopup.dismiss();
        }
    }

    public void stopPlayer() {
        if(commentPlayer != null){
            commentPlayer.dismissShareDialog();
        }
    }

    @Override
    public void onStart() {
        // Registration is undone only in onDestroy, since onStop does nothing, so the adapter
        // keeps receiving UserEvent and ReportEvent posts while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        dismissPopup();
        stopPlayer();
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt == null) continue;
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childAt);
                if (viewHolder == null) continue;
                if (viewHolder instanceof ExpressionViewHolder2) {
                    ExpressionViewHolder2 v = (ExpressionViewHolder2) viewHolder;
                    ExpressionViewHolder delegate = v.findDelegate(ExpressionViewHolder.class);
                    if (delegate != null) {
                        delegate.release();
                    }
                }
            }
        }
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus calls this on the main thread. Types 10 and 11 with value "3" update the first
     * entry whose expression_id equals event.id and redraw it. Type 19 removes the entry whose id
     * is in event.value, and every other event changes nothing.
     */
    public void onEventMainThread(UserEvent event) {
        int position = -1;
        if (event.type == 10 && "3".equals(event.value)) {
            try {
                String expressionId = event.id;
                // A non-numeric extra throws before any change and is swallowed, so the event is
                // dropped.
                int isLove = Integer.parseInt(event.extra);
                for (int i = 0; i < getItemCount(); i++) {
                    ExpressionEntity item = getItem(i);
                    if (item.expression_id.equals(expressionId)) {
                        item.is_love = isLove;
                        if(isLove == 1) {
                            item.likes++;
                        } else {
                            // Unliking never takes the count below zero, so likes of 0 stay 0.
                            item.likes = Math.max(0, item.likes - 1);
                        }
                        position = i;
                        break;
                    }
                }
            } catch (Exception ignore){}
        } else if (event.type == 11 && "3".equals(event.value)) {
            try {
                String expressionId = event.id;
                // The extra is the new total, not a delta, and it replaces the stored comment
                // count.
                int commentCount = Integer.parseInt(event.extra);
                for (int i = 0; i < getItemCount(); i++) {
                    ExpressionEntity item = getItem(i);
                    if (item.expression_id.equals(expressionId)) {
                        item.comment = commentCount;
                        position = i;
                        break;
                    }
                }
            } catch (Exception ignore){}
        } else if(event.type == 19) {
            String expressionId = event.value;
            for (int i = 0; i < getItemCount(); i++) {
                ExpressionEntity item = getItem(i);
                if (item.expression_id.equals(expressionId)) {
                    position = i;
                    break;
                }
            }
            // Removal takes the place of the change notification, so the method returns before
            // notifyItemChanged.
            removeItemAt(position);
            return;
        }
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Comment-count reports of type "3" give the reported count to the first entry whose
     * expression_id matches videoId and redraw it; an empty or null id is ignored.
     */
    public void onEventMainThread(ReportEvent event) {
        String type = event.type;
        String id = event.videoId;
        int count = event.count;
        if(!TextUtils.isEmpty(id)) {
            int position = -1;
            for (int i = 0; i < getItemCount(); i++) {
                ExpressionEntity item = getItem(i);
                if (type.equals("3") && id.equals(item.expression_id)) {
                    position = i;
                    item.comment = count;
                    break;
                }
            }
            if (position > -1) {
                notifyItemChanged(position);
            }
        }
    }

    private int localCount;
    /**
     * isLocal entries are recounted from scratch on each call, so the result matches the list only
     * at the moment of the call.
     */
    public void updateLocalCount() {
        localCount = 0;
        for (int i = 0; i < getItemCount(); i++) {
            ExpressionEntity item = getItem(i);
            if (item.isLocal) {
                localCount++;
            }
        }
    }

    /**
     * Adds the no-argument callback that is called when the empty-state header row is tapped.
     */
    public interface ItemClickListener extends OnItemClickListener {
        void onItemClick();
    }

    private int headerHeight;
    /**
     * The footer only sets its background and binds no data, so every footer row looks the same.
     */
    private static class FooterHolder extends BaseViewHolder<ExpressionEntity> {

        FooterHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundResource(R.color.rv);
        }

        @Override
        public void bindData(ExpressionEntity data) {

        }
    }

    public static class HeaderHolder extends BaseViewHolder<ExpressionEntity> {

        private ImageView icon;
        private TextView label;

        private ItemClickListener itemClickListener2;
        /**
         * The listener is copied once here, so setItemClickListener must be called before the
         * header row is created and must be non-null when it is tapped; a later change does not
         * reach an existing header.
         */
        public HeaderHolder(View itemView, ItemClickListener onItemClickListener) {
            super(itemView);
            itemClickListener2 = onItemClickListener;
            // clickListener is an instance field initializer, which runs before this constructor
            // body, so it is already set when used here.
            itemView.setOnClickListener(clickListener);
            icon = (ImageView) itemView.findViewById(R.id.qr);
            label = (TextView) itemView.findViewById(R.id.qs);
            label.setTextColor(0x73ffffff);
            icon.setPadding(0, AndroidUtils.dpToPx(icon.getContext(), 20), 0, 0);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener2.onItemClick();
            }
        };

        @Override
        public void bindData(ExpressionEntity data) {

        }
    }

    /**
     * These static sentinels are shared by all adapter instances, and because getItemViewType
     * compares by identity, these exact objects must be added to show the header or the footer.
     */
    public static ExpressionEntity emptyEntity = new ExpressionEntity("empty", true);
    public static ExpressionEntity noMoreEntity = new ExpressionEntity("nomore", true);
}
