package com.zaltatro.college.kugouim.chatui.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

/**
 * A text message row (also the row of any message the screen has no row of its own for);
 * direct 1 selects the received layout, anything else the sent one.
 */
public class ChatRowText extends ChatRow {

    private TextView contentView;

    public ChatRowText(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.getDirect() == 1 ? ResourceIds.Layout2.im_row_received_message
                : ResourceIds.Layout2.im_row_sent_message, this);
    }

    @Override
    protected void findSubViews() {
        contentView = (TextView) findViewById(ResourceIds.Id.tv_chatcontent);
    }

    @Override
    protected void setupView() {
        contentView.setText(message.createContent().getText());
    }

    /**
     * A text has no action of its own; the screen's bubble listener had its turn first.
     */
    @Override
    protected void onContentClick() {
    }
}
