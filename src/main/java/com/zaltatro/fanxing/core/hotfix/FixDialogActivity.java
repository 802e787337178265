/*
 * Shows a restart prompt after a hot fix, with its form chosen by the integer "level" extra. Level
 * 1 or below, including a missing extra, finishes at once. Level 2 offers restart or wait, level 3
 * forces a restart with a dialog that cannot be cancelled, and any higher level gets only the
 * restart button with no message. Restarting schedules SplashActivity through AlarmManager two
 * seconds later, then posts AppRestartEvent on the EventBus. Every cancel path of the dialog
 * finishes the activity.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.modul.user.model.AppRestartEvent;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import de.greenrobot.event.EventBus;

/**
 * 修复问题的对话框
 * level:
 * 1:无修改
 * 2：有修复
 * 3：必须重启
 */
public class FixDialogActivity extends BaseActivity {
    /**
     * Comes from the "level" extra in onCreate and defaults to 0 when absent, which closes the
     * activity immediately.
     */
    private int level;
    /**
     * Built once and reused if showRestartDialog runs again; it is cleared in onDestroy.
     */
    private AlertDialog dialog;

    /**
     * Writes the same "level" key that onCreate reads.
     */
    public static Intent createIntent(Context context, int level) {
        Intent intent = new Intent(context, FixDialogActivity.class);
        intent.putExtra("level", level);
        return intent;
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank view is used as content, so only the dialog is visible.
		setContentView(new View(this));
        level = getIntent().getIntExtra("level", 0);
        showRestartDialog();
	}

    public void showRestartDialog() {
        if(level <= 1) {
            finish();
            return;
        }
        if(dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("重启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(FixDialogActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Uses the application context so the pending intent does not depend on this
                    // activity, which may be finished when the alarm fires. FLAG_ONE_SHOT lets the
                    // intent be sent only once.
                    PendingIntent restartIntent = PendingIntent.getActivity(
                            SdkFacade.getApplication(), 0,
                            intent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) SdkFacade.getApplication().getSystemService(Context.ALARM_SERVICE);
                    //2秒钟后重启应用
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
                    // Cancelling triggers the cancel listener set below, which finishes this
                    // activity.
                    dialog.cancel();
                    // Subscribers receive this only after the relaunch alarm is already set.
                    EventBus.getDefault().post(new AppRestartEvent());
                }
            });
            if(level == 2) {
                builder.setMessage("已经紧急修复一个严重问题，是否重启应用?");
                builder.setNegativeButton("先等会", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });

            } else if (level == 3) {
                builder.setMessage("已经紧急修复一个严重问题，需要立即重启应用");
                // With no negative button and back-press cancelling turned off, restarting is the
                // only way out.
                builder.setCancelable(false);
            }
            dialog = builder.create();
            // Handles back-press at level 2 and the cancel call in the restart handler; both end
            // the activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        if(dialog != null) {
            // Closes the dialog so it does not outlive the destroyed activity's window.
            dialog.cancel();
            dialog = null;
        }
        super.onDestroy();
    }
}
