/*
 * Shows a centered dialog asking the viewer to follow the current video's author, with the
 * author's avatar. show builds the dialog on first use through createDialog, which reuses the view
 * inflated once in createView and wraps it with createWindowDialog. onOpusInfoLoaded stores the
 * new info and sets needsLoad, so the next show reloads the avatar. The follow button needs a
 * logged-in user; it then closes the dialog, follows the author and reports the click. The other
 * button only closes the dialog.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class FollowGuideDialog extends EmptyVideoDelegate implements View.OnClickListener {
    private ImageView avatarView;
    private TextView messageView;
    private View rootView;
    private Dialog dialog;
    /**
     * True until loadAvatar actually sets an image; set again whenever new opus info arrives, so
     * show knows the avatar may be out of date.
     */
    private boolean needsLoad = false;
    private OpusInfo opusInfo;

    public FollowGuideDialog(Activity activity) {
        super(activity);
        needsLoad = true;
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        super.onOpusInfoLoaded(opusInfo);
        this.opusInfo = opusInfo;
        needsLoad = true;
    }

    public void show() {
        if (dialog == null) {
            // Width is 275 dp converted to pixels and height wraps the content; the window is
            // dimmed and keeps its normal background.
            dialog = createDialog(AndroidUtils.dpToPx(getActivity(), 275.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true,
                    false);
        }
        if (needsLoad) {
            loadAvatar();
        }
        // The show statistic is reported only when the dialog goes from hidden to shown.
        if (!dialog.isShowing()) {
            dialog.show();
            StatEvents.reportEvent(getActivity(), "fx_short_video_play_guide_follow_dialog_show");
        }
    }

    public void loadAvatar() {
        // Skipped when there is no info, no image URL or no inflated view, leaving needsLoad set
        // so a later call retries.
        if (opusInfo != null && !TextUtils.isEmpty(opusInfo.getImg()) && avatarView != null) {
            needsLoad = false;
            // URLs containing this path use a bundled drawable; other URLs are resized through
            // ImageUrlHelper to "200x200" and loaded with a placeholder drawable.
            if (opusInfo.getImg().contains("/fxusercmdavata/system.gif")) {
                avatarView.setImageResource(R.drawable.a8x);
            } else {
                String url = ImageUrlHelper.adaptImageUrl(opusInfo.getImg(), "200x200");
                SdkFacade.getImageLoader().loadImage(url, avatarView, R.drawable.xd);
            }
        }
    }

    public View createView() {
        // Inflated only once; later calls return the same view, which createDialog detaches from
        // any old parent before reuse.
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            rootView = inflater.inflate(R.layout.jt, null);
            avatarView = (ImageView) rootView.findViewById(R.id.afq);
            messageView = (TextView) rootView.findViewById(R.id.afr);
            loadAvatar();
            messageView.setText("既然这么喜欢我，关注我嘛");
            rootView.findViewById(R.id.afs).setOnClickListener(this);
            rootView.findViewById(R.id.aft).setOnClickListener(this);
        }
        return rootView;
    }

    protected Dialog createDialog(int width, int height, boolean dimBehind, boolean transparent) {
        return createDialog(width, height, dimBehind, transparent, false);
    }

    protected Dialog createDialog(int width, int height, boolean dimBehind, boolean transparent, boolean isAddCache) {
        // Any earlier dialog has its listeners removed and is dismissed before a new one replaces
        // it.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        View rootView = createView();
        // An Android view can have only one parent, so the cached root view must be removed from
        // the old dialog before it is added to a new one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        dialog = createWindowDialog(rootView, width, height, Gravity.CENTER, dimBehind, transparent);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });
        // When isAddCache is true, the added dismiss and show listeners do nothing.
        if (isAddCache) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {

                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {

                }
            });
        }
        return dialog;
    }

    /**
     * 只创建,不显示
     */
    protected Dialog createWindowDialog(View rootView, int width, int height, int gravity, boolean dimBehind, boolean transparent) {
        Dialog d = new Dialog(activity, R.style.d6);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(rootView);
        Window window = d.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dimming uses a 0.25 amount; otherwise the dim flag is cleared from the window
        // attributes.
        if (dimBehind) {
            window.setDimAmount(0.25f);
        } else {
            wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        wl.gravity = gravity;
        wl.width = width;
        wl.height = height;
        window.setAttributes(wl);
        if (transparent) {
            // A color of 0 gives a fully transparent window background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return d;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.afs) {// 关注
            if (opusInfo != null) {
                // Without login the user is sent to the login page and the dialog stays open.
                if (!UserSession.isLoggedIn()) {
                    AppNavigator.openLoginPage(activity);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                String videoId = "";
                if (opusInfo != null) {
                    // Follows the author of the current video; the click is reported with that
                    // video's id, or "" when none is set.
                    FollowHelper.follow(getActivity(), opusInfo.getUser_id(), true);
                    videoId = opusInfo.getId();
                }
                StatEvents.reportEventWithValue(getActivity(), "fx_short_video_play_guide_follow_click", videoId);
            }
        } else if (id == R.id.aft) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
