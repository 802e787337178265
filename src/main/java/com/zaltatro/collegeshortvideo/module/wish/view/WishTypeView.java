/*
 * Shows the wish labels as tappable text views and edits one WishEntity in place. Tapping a label
 * copies its label fields into that entity, and typing in the title box writes wish_title. init
 * must run before setData because setData uses the container and the edit box; refreshSelection
 * then marks the label whose id matches the entity's.
 */
package com.zaltatro.collegeshortvideo.module.wish.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.wish.core.contract.WishTypeContract;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;

import java.util.List;

/**
 * Wish type picker and title input of the wish-video publish page.
 */
public class WishTypeView implements WishTypeContract.IView, View.OnClickListener {
    private Activity activity;
    private ViewGroup typeContainer;
    private EditText titleEdit;
    private WishEntity wish;

    @Override
    public void init(Activity activity, View root) {
        this.activity = activity;
        typeContainer = (ViewGroup) root.findViewById(R.id.wish_type_container);
        titleEdit = (EditText) root.findViewById(R.id.wish_title_edit);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the setText call in setData, writes the whole text into
                // the current wish. Before setData there is no wish, so typed text is not kept.
                if (wish != null) {
                    wish.wish_title = s.toString();
                }
            }
        });
    }

    @Override
    public void setData(List<WishEntity> types, WishEntity wish) {
        // The wish is stored before setText, so the watcher that setText fires writes into this
        // wish and not the previous one.
        this.wish = wish;
        // A wish with an empty title leaves the box's current text in place.
        if (wish != null && !TextUtils.isEmpty(wish.wish_title)) {
            titleEdit.setText(wish.wish_title);
        }
        // Old labels are removed first, so calling setData again replaces the list; with null
        // types the container stays empty.
        typeContainer.removeAllViews();
        if (types == null) return;
        for (WishEntity type : types) {
            TextView label = (TextView) LayoutInflater.from(activity).inflate(R.layout.d2, typeContainer, false);
            label.setTextColor(Color.WHITE);
            label.setText(type.label_name);
            // The tag carries the label's WishEntity; onClick and refreshSelection read it back
            // from here.
            label.setTag(type);
            label.setOnClickListener(this);
            typeContainer.addView(label);
        }
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof WishEntity) || wish == null) return;
        WishEntity type = (WishEntity) tag;
        // Only the label fields are copied, so the wish_title and wish_options the user set stay
        // as they were.
        wish.label_id = type.label_id;
        wish.label_name = type.label_name;
        wish.label_type = type.label_type;
        wish.label_color = type.label_color;
        wish.action_name = type.action_name;
        refreshSelection();
    }

    private void refreshSelection() {
        for (int i = 0; i < typeContainer.getChildCount(); i++) {
            View child = typeContainer.getChildAt(i);
            WishEntity type = (WishEntity) child.getTag();
            // Labels are matched by label_id, so a label reloaded from the server as a new object
            // still shows as selected.
            child.setSelected(wish != null && type != null && TextUtils.equals(type.label_id, wish.label_id));
        }
    }
}
