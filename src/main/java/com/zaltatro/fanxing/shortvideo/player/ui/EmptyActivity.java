/*
 * Displays layout R.layout.jg after BaseUIActivity's onCreate has run, adding no state, logic or
 * other lifecycle handling.
 */
package com.zaltatro.fanxing.shortvideo.player.ui;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

public class EmptyActivity extends BaseUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg);
    }
}
