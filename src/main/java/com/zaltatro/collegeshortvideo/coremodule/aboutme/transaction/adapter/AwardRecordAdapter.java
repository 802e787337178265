/*
 * Binds transaction records to list rows in one of two modes, chosen by the viewType given to the
 * adapter rather than the one RecyclerView passes. In income mode, award records show their
 * description and a status label with an icon, and tapping the label can open the shared
 * AwardDetailPopup; all other records go through bindRecord. Outside income mode, a row tap opens
 * a detail screen for the record held in the row's tag, while in income mode a row tap does
 * nothing. Amounts are stored in hundredths and shown with two decimals.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordDetailFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordItemFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionAwardRecord;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionRecord;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class AwardRecordAdapter extends ViewHolderAdapter {

  /**
   * The adapter-wide mode; every holder gets this value, and the viewType argument of
   * onCreateViewHolder is ignored.
   */
  private int viewType;

  public AwardRecordAdapter(int viewType) {
    this.viewType = viewType;
  }

  @Override
  public BaseRecyclerAdapter.BaseViewHolder<TransactionRecord> onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return new AwardRecordAdapter.ViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.cq, parent, false),
        this.viewType);
  }

  @Override
  public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
    holder.bindData(getItem(position));
  }

  public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

    private TextView titleView;
    private TextView timeView;
    private TextView moneyView;
    private TextView statusView;
    private int viewType;

    public ViewHolder(View itemView, int viewType) {
      super(itemView);
      this.viewType = viewType;
      titleView = ViewUtils.findView(itemView, R.id.r3);
      timeView = ViewUtils.findView(itemView, R.id.r4);
      moneyView = ViewUtils.findView(itemView, R.id.r5);
      statusView = ViewUtils.findView(itemView, R.id.r6);

      // Set once per holder, this listener reads the record from the row's tag, which bind
      // refreshes, so it follows recycling without being replaced.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (viewType != TransactionRecordItemFragment.TYPE_INCOME) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_key_object",
                (TransactionRecord) v.getTag());
            SVFragContainerActivity.startFragContainerWithTitle(itemView.getContext(),
                TransactionRecordDetailFragment.class, "交易详情", bundle);
          }
        }
      });
    }

    @Override
    public void bindData(Object data) {
      bind((TransactionRecord) data);
    }

    /**
     * The tag is set first so that the row listener always sees the record currently shown. The
     * award layout is used only when the mode is income and the record is a
     * TransactionAwardRecord; an award record outside income mode goes through bindRecord.
     */
    public void bind(TransactionRecord record) {
      itemView.setTag(record);
      if (viewType == TransactionRecordItemFragment.TYPE_INCOME
          && record instanceof TransactionAwardRecord) {
        bindAward((TransactionAwardRecord) record);
      } else {
        bindRecord(record);
      }
    }

    private void bindAward(TransactionAwardRecord record) {
      // bindAward is only reached in income mode, so this always shows record.desc.
      titleView.setText(
          viewType == TransactionRecordItemFragment.TYPE_INCOME ? record.desc : "提现");
      timeView.setText(record.create_time);
      // For money 1234, the result is 1234 / 100 = 12.34, shown with two decimals after the
      // currency sign.
      moneyView.setText(String.format("￥%.2f", (((float) record.money)) / 100f));
      // Status "0" hides the label; any other value, for example "1", shows the red label with its
      // icon.
      if ("0".equals(record.status)) {
        ViewUtils.hideView(statusView);
      } else {
        statusView.setVisibility(View.VISIBLE);
        // The detail is stored on the status view for the listener to read; a null other_detail
        // fails the instanceof check below, so the tap then does nothing.
        statusView.setTag(record.other_detail);
        statusView.setText(record.getStatusString());
        statusView.setTextColor(Color.parseColor(record.getStatusColor()));
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, record.getStatusDrawableRes(), 0);
        statusView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof TransactionAwardRecord.AwardDetail) {
              TransactionAwardRecord.AwardDetail detail = (TransactionAwardRecord.AwardDetail) tag;
              // desc_type 1 shows the popup below the status label; any other value shows a toast
              // instead.
              switch (detail.desc_type) {
                case 1: {
                  // The popup is shared, so this replaces any detail it showed before.
                  AwardDetailPopup.getInstance().setDetail(detail);
                  AwardDetailPopup.getInstance().showAsDropDown(view);
                }
                break;

                default: {
                  ToastUtils.makeToast(view.getContext(), "暂不支持，请升级app版本查看");
                }
                break;
              }
            }
          }
        });
      }

    }

    private void bindRecord(TransactionRecord record) {
      titleView.setText(
          viewType == TransactionRecordItemFragment.TYPE_INCOME ? record.desc : "提现");
      timeView.setText(record.create_time);
      moneyView.setText(String.format("￥%.2f", (((float) record.money)) / 100f));
      // The label is hidden in income mode or for status "1"; otherwise, for example for "0" or
      // "2", it shows the base record's label and colour.
      if (viewType == TransactionRecordItemFragment.TYPE_INCOME || "1".equals(record.status)) {
        ViewUtils.hideView(statusView);
      } else {
        statusView.setVisibility(View.VISIBLE);
        // The tag and listener are cleared because recycled holders may have been bound by
        // bindAward, and the award tap behaviour would otherwise stay on this row.
        statusView.setTag(null);
        statusView.setText(record.getStatusString());
        statusView.setTextColor(Color.parseColor(record.getStatusColor()));
        statusView.setOnClickListener(null);
      }

    }
  }
}
