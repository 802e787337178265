/*
 * Reads the bound number from the arguments, builds a plain column in code showing it masked, and
 * on the button opens SVCommonFragmentActivity with SVGetValidateCodeFragment's class name, a
 * title and the number as extras. When that activity comes back with RESULT_OK, this screen's
 * activity finishes too.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * First step of changing the bound phone: shows the number now bound and leads on to verifying
 * it by SMS code (SVGetValidateCodeFragment), after which the new number is bound.
 */
public class SVPreUpdatePhoneFragment extends BaseFragment {

    /**
     * Stays empty, not null, when no number was passed, so maskPhone shows nothing.
     */
    private String phoneNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The same key carries the number on to the verification screen in openVerifyOldPhone.
            phoneNumber = bundle.getString("KEY_USER_PHONE", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        root.setPadding(padding, dp(48), padding, padding);

        TextView tip = new TextView(getActivity());
        tip.setText("当前绑定的手机号");
        tip.setTextColor(0xFF999999);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(tip);

        TextView phone = new TextView(getActivity());
        // Masked so only the first three and last four digits show.
        phone.setText(maskPhone(phoneNumber));
        phone.setTextColor(0xFF333333);
        phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        phone.setPadding(0, dp(8), 0, dp(32));
        root.addView(phone);

        Button change = new Button(getActivity());
        change.setText("更换手机号");
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerifyOldPhone();
            }
        });
        root.addView(change, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        return root;
    }

    private void openVerifyOldPhone() {
        // SVCommonFragmentActivity is told which fragment to show by class name and which title to
        // use through extras.
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVGetValidateCodeFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "验证原手机号");
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        // Request code 1; onActivityResult acts on the result code alone, not on this code.
        startActivityForResult(intent, 1);
    }

    /**
     * 验证原手机号 sets RESULT_OK as it opens the new number's page; this step closes with it, so
     * back from that page leads to 账号与安全.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the verification, keeps this screen open.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * 13812345678 shows as 138****5678; other lengths are shown as they are.
     */
    private static String maskPhone(String phone) {
        // Only 11-character numbers are masked; empty or other lengths return unchanged, and null
        // returns as empty.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone == null ? "" : phone;
        }
        // Keeps characters 0 to 2 and 7 to 10, replacing the four in between.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Converts dp to whole pixels for this screen's density, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
