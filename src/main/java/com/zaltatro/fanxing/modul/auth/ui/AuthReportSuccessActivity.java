/*
 * Shows the screen for a successful verification report and adjusts its two tips from the extras
 * set by createIntent. When is_have_opus_id is false, the first tip is replaced and the second is
 * hidden. When audio_source is 1, the title and both tips are replaced with manual-review text.
 * That branch runs second, so its text wins for the first tip, and the second tip stays hidden if
 * the first branch already hid it.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

public class AuthReportSuccessActivity extends BaseUIActivity {
    private int audioSource = -1;
    private String message = "";

    /**
     * Builds the only intent shape onCreate reads. All three extras are always set, so the
     * getters' defaults matter only for intents built some other way.
     */
    public static Intent createIntent(Context context, String msg, boolean isHaveOpusId, int audioSource) {
        Intent intent = new Intent(context, AuthReportSuccessActivity.class);
        intent.putExtra("is_have_opus_id", isHaveOpusId);
        intent.putExtra("audio_source", audioSource);
        intent.putExtra("msg", msg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.e5);
        findViewAndClick(R.id.wm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthReportSuccessActivity.this.finish();
            }
        });
        TextView tip1 = (TextView) findView(R.id.wp);
        TextView tip2 = (TextView) findView(R.id.wq);
        // Defaults to true, so when the extra is missing the layout's own tip text stays as it is.
        boolean isHaveOpusId = getIntent().getBooleanExtra("is_have_opus_id", true);
        if (!isHaveOpusId) {
            tip1.setText("自助认证通过");
            tip2.setVisibility(View.GONE);
        }
        // Any value other than 1, including the default -1, leaves the title and the tips
        // unchanged.
        this.audioSource = getIntent().getIntExtra("audio_source", -1);
        this.message = getIntent().getStringExtra("msg");
        if (1 == this.audioSource) {
            setTitle("提交成功");
            tip1.setText("你已提交身份资料人工审核，请精心等待");
            tip2.setText("审核预计需要3个工作日");
        }
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }
}
