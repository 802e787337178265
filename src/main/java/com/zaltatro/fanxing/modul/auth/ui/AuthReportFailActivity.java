/*
 * Shows the screen for a failed verification report. Its button with id wm just finishes the
 * activity, and onSetActivityAnimal replaces the transition with the anim resources x and y.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

public class AuthReportFailActivity extends BaseUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.e4);
        findViewAndClick(R.id.wm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthReportFailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }
}
