/*
 * Progress dialog with a circular progress view, a percent label and a hint line, built from one
 * inflated layout. The constructor wires the views, shows 10% and turns off dismissal by touching
 * outside; callers then update it through setProgress and setHint.
 */
package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.widget.CircleProgress;

public class LoadingDialog extends Dialog {
    private CircleProgress progressBar;
    private TextView percentText;
    private TextView hintText;

    public LoadingDialog(Context context) {
        super(context, R.style.d7);

        View contentView = LayoutInflater.from(context).inflate(R.layout.j1, null);
        progressBar = (CircleProgress) contentView.findViewById(R.id.acz);
        percentText = (TextView) contentView.findViewById(R.id.ad0);
        hintText = (TextView) contentView.findViewById(R.id.ad1);
        setContentView(contentView);
        // Starts at the floor, so the dialog never shows 0%.
        setProgress(10);
        setCanceledOnTouchOutside(false);
    }

    // Progress is shown with a minimum of 10%
    public void setProgress(int progress) {
        if(percentText!=null) {
            // Values above 100 pass through unchanged; for example, 45 shows "45%", while 3 or a
            // negative value shows "10%".
            percentText.setText(String.valueOf(progress>10?progress:10)+"%");
            progressBar.setProgress(progress>10?progress:10);
        }
    }

    public void setHint(String hint) {
        // A null or empty hint keeps the current text instead of clearing it.
        if(hintText!=null&&!TextUtils.isEmpty(hint)){
            hintText.setText(hint);
        }
    }
}
