package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.MessageContent;
import com.zaltatro.college.kugouim.entities.WishMessageContent;

/**
 * A wish card row: the wish's title and its label (in the label's colour when it has a valid
 * one); direct 1 selects the received layout, anything else the sent one.
 */
public class ChatRowWish extends ChatRow {

    private TextView titleView;
    private TextView labelView;

    public ChatRowWish(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_wish
                : ResourceIds.Layout2.im_row_sent_wish, this);
    }

    @Override
    protected void findSubViews() {
        titleView = (TextView) findViewById(ResourceIds.Id.sg_tv_title);
        labelView = (TextView) findViewById(ResourceIds.Id.sg_tv_label);
    }

    @Override
    protected void setupView() {
        MessageContent content = message.createContent();
        if (!(content instanceof WishMessageContent)) {
            titleView.setText(content.getText());
            labelView.setVisibility(View.GONE);
            return;
        }
        WishMessageContent wish = (WishMessageContent) content;
        titleView.setText(wish.getWishTitle());
        if (TextUtils.isEmpty(wish.getLabelName())) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(wish.getLabelName());
            try {
                labelView.setTextColor(Color.parseColor(wish.getLabelColor()));
            } catch (Exception e) {
                labelView.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * A wish card has no action of its own; the screen's bubble listener had its turn first.
     */
    @Override
    protected void onContentClick() {
    }
}
