/*
 * Shows one transaction record passed in through the fragment arguments. The view references are
 * looked up first and then filled from the record. The amount, order number, time and status are
 * taken from the record, but the label is a fixed string.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionRecord;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class TransactionRecordDetailFragment extends DelegateFragment {
    private TextView moneyView;
    private TextView statusView;
    private TextView labelView;
    private TextView orderNoView;
    private TextView timeView;
    private TransactionRecord record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindRecord();
    }

    private void bindRecord() {
        // Needs non-null arguments; if no record is stored under the key, the views keep their
        // layout text.
        record = getArguments().getParcelable("extra_key_object");
        if (record != null) {
            // The amount is kept in hundredths, so 1234 is shown as ￥12.34.
            moneyView.setText(String.format("￥%.2f", record.money / 100f));
            orderNoView.setText(record.orderno);
            timeView.setText(record.create_time);
            labelView.setText("提现");
            statusView.setText(record.getStatusString());
            // Color.parseColor throws IllegalArgumentException if getStatusColor returns text it
            // cannot parse.
            statusView.setTextColor(Color.parseColor(record.getStatusColor()));
        }

    }

    private void bindViews(View view) {
        moneyView = ViewUtils.findView(view, R.id.qx);
        statusView = ViewUtils.findView(view, R.id.qy);
        labelView = ViewUtils.findView(view, R.id.qz);
        orderNoView = ViewUtils.findView(view, R.id.r1);
        timeView = ViewUtils.findView(view, R.id.r0);
    }
}
