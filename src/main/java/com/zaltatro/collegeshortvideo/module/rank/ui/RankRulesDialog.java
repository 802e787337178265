/*
 * Shows rule text in a dialog built on BaseDialog: views are inflated once in the constructor,
 * setTitle and setContent write into them, and each showDialog call wraps the same view in a newly
 * created dialog.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.modul.mobilelive.follow.dialog.BaseDialog;

public class RankRulesDialog extends BaseDialog {
    private View rootView;
    private TextView titleText, contentText;
    private View closeView;
    /**
     * Holds the dialog from the most recent showDialog call; it stays null until then, so the
     * close view does nothing before the first show.
     */
    private Dialog dialog2;

    public RankRulesDialog(Activity activityContext) {
        super(activityContext);
        // Inflating here means setTitle and setContent work even before the dialog is first shown.
        initViews();
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.aa, null);
        titleText = rootView.findViewById(R.id.gg);
        contentText = rootView.findViewById(R.id.ge);
        closeView = rootView.findViewById(R.id.gd);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog from the latest showDialog call is dismissed here.
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                }
            }
        });
    }

    @Override
    protected View createContentView() {
        return rootView;
    }

    public void showDialog() {
        dialog2 = createDialog(createContentView(), -1, -1, Gravity.CENTER, false, false);
        dialog2.show();
    }
}
