/*
 * Lists label categories, each row holding a title and a wrapping grid of checkable label chips
 * built in code. The selection lives in selectedLabels, shared by all rows: chips read it for
 * their checked state when created, update it when tapped, and then report the change to
 * OnLabelSelectedListener. A tap may add a label only while fewer than three labels of the same
 * category are selected, and unchecking is always allowed.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DynamicGridLayout;
import com.zaltatro.fanxing.core.modul.user.entity.LabelCategoryEntity;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LabelAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final OnLabelSelectedListener listener;
    private final Context context;
    private List<LabelCategoryEntity> categories = new ArrayList<>();
    /**
     * Membership checks go through contains, so they depend on UserLabelEntity's equals.
     */
    private ArrayList<UserLabelEntity> selectedLabels = new ArrayList<>();
    /**
     * Horizontal chip padding of 12dp, converted to pixels once in the constructor.
     */
    private final int padding;

    public interface OnLabelSelectedListener {
        void onLabelSelected(View v, boolean checked, UserLabelEntity label);
    }

    public LabelAdapter(Context context, OnLabelSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        padding = AndroidUtils.dpToPx(this.context, 12f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLabel((LabelViewHolder) holder, position);
    }

    public LabelViewHolder createLabelViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.cr, parent, false));
    }

    public void bindLabel(LabelViewHolder holder, int position) {
        LabelCategoryEntity data = getCategory(position);
        holder.title.setText(data.getName());
        // One LayoutParams object, wrap-content wide, 29dp tall, with 5dp top and bottom and 10dp
        // right margins, is passed to every chip in the row.
        DynamicGridLayout.LayoutParams lp = new DynamicGridLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AndroidUtils.dpToPx(context, 29f));
        lp.topMargin = AndroidUtils.dpToPx(context, 5f);
        lp.bottomMargin = AndroidUtils.dpToPx(context, 5f);
        lp.rightMargin = AndroidUtils.dpToPx(context, 10f);
        // Holders are reused across categories, so the old chips must be dropped before the new
        // ones are added.
        holder.labelsLayout.removeAllViews();
        for (UserLabelEntity hobby : data.getDetails()) {
            View child = createLabelView(context, hobby);
            child.setPadding(padding, 0, padding, 0);
            holder.labelsLayout.addView(child, lp);
        }
    }

    private View createLabelView(Context context, UserLabelEntity hobby) {
        final CheckedTextView tv = new CheckedTextView(context);
        tv.setBackgroundResource(R.drawable.b4);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tv.setTextColor(Color.WHITE);
        tv.setText(hobby.getName());
        tv.setTag(hobby);
        // The checked state comes from the shared selection, so chips rebuilt on rebind keep their
        // state.
        tv.setChecked(selectedLabels.contains(hobby));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView check = (CheckedTextView) v;
                UserLabelEntity hobby = (UserLabelEntity) v.getTag();
                // 相同type checkbox最多3个
                boolean canAdd = true;
                // Finds the category whose name equals the label's type and counts how many of its
                // labels are selected; if no category matches, canAdd stays true and no limit
                // applies.
                for (int i = 0; i < getItemCount(); i++) {
                    LabelCategoryEntity category = getCategory(i);
                    if (category.getName().equals(hobby.getType())) {
                        int cnt = 0;
                        for (UserLabelEntity label : category.getDetails()) {
                            if (selectedLabels.contains(label)) {
                                cnt++;
                            }
                        }
                        // Example: three labels of that category already selected gives cnt 3, so
                        // a fourth cannot be added.
                        if (cnt >= 3) {
                            canAdd = false;
                        }
                        break;
                    }
                }

                // The limit only blocks checking; a chip that is already checked still toggles
                // off, because isChecked is true.
                if (!canAdd && !check.isChecked()) {
                    ToastUtils.makeToast(v.getContext(), String.format(Locale.getDefault(), "同类型最多可选%d个标签", 3));
                } else {
                    // toggle flips the view first, so the new state is read back from isChecked to
                    // decide between add and remove.
                    check.toggle();
                    if (check.isChecked()) {
                        selectedLabels.add(hobby);
                    } else {
                        selectedLabels.remove(hobby);
                    }
                    if (listener != null) {
                        listener.onLabelSelected(v, check.isChecked(), hobby);
                    }
                }
            }
        });
        return tv;
    }

    public LabelCategoryEntity getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Copies the given items into the existing list, and a null list throws. No notify is sent, so
     * visible chips change only when rows are rebound.
     */
    public void setSelectedLabels(List<UserLabelEntity> list) {
        selectedLabels.clear();
        selectedLabels.addAll(list);
    }

    /**
     * Returns the live list, so changes made by the caller alter the adapter's selection.
     */
    public ArrayList<UserLabelEntity> getSelectedLabels() {
        return selectedLabels;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(List<LabelCategoryEntity> list) {
        // Null leaves the current categories in place.
        if (list != null) {
            categories.clear();
            categories.addAll(list);
            notifyDataSetChanged();
        }
    }

    static final class LabelViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        DynamicGridLayout labelsLayout;

        public LabelViewHolder(View itemView) {
            super(itemView);
            title = ViewUtils.findView(itemView, R.id.de);
            labelsLayout = ViewUtils.findView(itemView, R.id.r7);
        }
    }
}
