/*
 * Shows an account balance taken from the fragment arguments and offers three taps: transaction
 * records, a withdrawal web page and a grant web page. The balance is an integer in hundredths
 * under KEY_BALANCE. onEventMainThread writes each new Balance into the arguments before
 * redrawing, so the arguments bundle is the only source of the displayed text. Each tap dispatches
 * its own tracking event before navigating.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Balance;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordMainFragment;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;

import java.util.Locale;

/**
 * 账户余额
 */
public class SVMineAccountBalanceFragment extends DelegateFragment implements View.OnClickListener {
    private TextView balanceText;
    private View withdrawView, fundView;

    public SVMineAccountBalanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        balanceText = (TextView) view.findViewById(R.id.q0);
        withdrawView = view.findViewById(R.id.q1);
        fundView = view.findViewById(R.id.q2);
        balanceText.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        fundView.setOnClickListener(this);

        // Must run after the views are bound, because updateBalance writes into balanceText.
        updateBalance();
    }

    private void updateBalance() {
        // A missing key gives -1 and shows dashes, and 0 is still formatted. Example: 1234 is
        // shown as ¥12.34元 (decimal separator per default locale).
        int balance = getArguments().getInt("KEY_BALANCE", -1);
        if (balance >= 0) {
            balanceText.setText(String.format(Locale.getDefault(), "¥%.2f元", balance / 100d));
        } else {
            balanceText.setText("----");
        }
    }

    public void onEventMainThread(Balance balance) {
        // Requires non-null arguments; a fragment created without them throws here and in
        // updateBalance.
        getArguments().putInt("KEY_BALANCE", balance.balance);
        updateBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.q0:
                BiController.getInstance().dispatch(TrackEvent.event14015);
                // Opens TransactionRecordMainFragment inside a container activity with an empty
                // bundle.
                SVFragContainerActivity.startFragContainer(getActivity(), TransactionRecordMainFragment.class, new Bundle());
                break;
            case R.id.q1:
                BiController.getInstance().dispatch(TrackEvent.event14016);
                AppNavigator.openWebPage(getActivity(), "提现", "https://h5.app.example/withdraw/html/about.html");
                break;
            case R.id.q2:
                BiController.getInstance().dispatch(TrackEvent.event14017);
                AppNavigator.openWebPage(getActivity(), "领取助学金", "https://activity.app.example/schoolMatchShare/about.html");
                break;
        }
    }


}
