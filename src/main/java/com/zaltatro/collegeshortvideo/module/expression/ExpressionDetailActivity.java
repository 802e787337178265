/*
 * Uses SVCommonFragmentActivity as is and adds only a fixed page name.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;

/**
 * Description:表白详情页
 */

public class ExpressionDetailActivity extends SVCommonFragmentActivity {
    @Override
    protected String getPageName() {
        return "表白详情";
    }
}
