/*
 * Screen that only inflates its layout and sets a fixed title, with no other logic.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

/**
 * 版本更新的页面
 */
public class SettingUpdateActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc);
        setTitle("发现新版本");
    }

}
