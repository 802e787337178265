/*
 * Shows a sign-in task dialog. On show it reads the user's cached sign info, passes it to
 * SignInfoView, records the open time, marks completion once the count reaches 3, and fills in the
 * activity date range. When SignInfoView finishes animating, it reports a count that sets the task
 * button's text and enabled state and decides whether a tap opens the wallet. Both the close view
 * and the task button dismiss the dialog.
 */
package com.zaltatro.collegeshortvideo.module.homepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.SignInfoEntity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.SignInfoView;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.common.utils.UserCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SignInDialog extends Dialog implements View.OnClickListener {

    private TextView taskButton;
    private SignInfoView signInView;
    private TextView activityTimeText;  // 活动时间

    /**
     * Not cancelable, so it closes only through its buttons; the background is set only when a
     * window exists.
     */
    public SignInDialog(Context context) {
        super(context, R.style.d5);
        View contentView = LayoutInflater.from(context).inflate(R.layout.c4, null);
        bindViews(contentView);
        setContentView(contentView);

        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.si);
        }
    }

    private void bindViews(View contentView) {
        taskButton = (TextView) ViewUtils.findView(contentView, R.id.pk);

        signInView = (SignInfoView) ViewUtils.findView(contentView, R.id.pj);
        signInView.setOnSignInfoAnimateListener(new SignInfoView.OnSignInfoAnimateListener() {
            @Override
            public void onAnimateFinish(int signInCount) {
                taskButton.setVisibility(View.VISIBLE);
                // A count of 0 disables the button, 1 or 2 shows a plain acknowledgement, and 3 or
                // more sets taskCompleted so a tap opens the wallet.
                if (signInCount == 0) {
                    taskButton.setEnabled(false);
                    taskButton.setText("很遗憾，任务失败");
                } else {
                    taskButton.setEnabled(true);
                    if (signInCount >= 3) {
                        taskCompleted = true;
                        taskButton.setText("任务达成，去领钱");
                    } else {
                        taskButton.setText("好的");
                    }
                }
            }
        });
        activityTimeText = (TextView) ViewUtils.findView(contentView, R.id.pi);
        contentView.findViewById(R.id.pl).setOnClickListener(this);
        contentView.findViewById(R.id.pk).setOnClickListener(this);
    }

    /**
     * Stays false until an animation reports 3 or more, and nothing in this class resets it.
     */
    private boolean taskCompleted = false;

    @Override
    public void show() {
        // The cache key is the user's id followed by "sign_info". A null result skips both the
        // completion flag and the date text.
        SignInfoEntity signInfoEntity = SignInfoEntity.parse(JsonCache.get(getContext())
                .getAsJSONObject(UserSession.getKugouId() + "sign_info"));
        signInView.setSignInfoEntity(signInfoEntity);
        UserCache cache = UserCache.getInstance(getContext(), UserSession.getKugouId());
        cache.putLong("last_sign_info_dialog_open", System.currentTimeMillis());
        if (signInfoEntity != null) {
            if (signInfoEntity.getCount() >= 3) {
                cache.putBoolean("sign_info_complete", true);
            }
            // Month without padding and a two-digit day, in the default locale.
            SimpleDateFormat format = new SimpleDateFormat("M月dd日", Locale.getDefault());
            activityTimeText.setText(String.format("活动时间：%s-%s",
                    format.format(signInfoEntity.getStartDate()),
                    format.format(signInfoEntity.getEndDate())));
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pl:
                dismiss();
                break;
            case R.id.pk:
                // The wallet opens only after a completed task; both outcomes dismiss the dialog.
                if (taskCompleted) {
                    AppNavigator.openWalletPage(getContext(), true);
                }
                dismiss();
                break;
        }
    }
}
