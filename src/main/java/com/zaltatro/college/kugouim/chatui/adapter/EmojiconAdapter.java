/*
 * Renders each Emojicon of an ArrayAdapter as a grid cell. The cell layout is picked by the
 * adapter's fixed type whenever a new view is made, so recycled views always share one layout. The
 * shortcut text and image are then filled in for the item at that position.
 */
package com.zaltatro.college.kugouim.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.entities.Emojicon;

import java.util.List;

public class EmojiconAdapter extends ArrayAdapter<Emojicon> {

    private Emojicon.Type type;

    public EmojiconAdapter(Context context, int textViewResourceId,
                           List<Emojicon> objects, Emojicon.Type emojiconType) {
        super(context, textViewResourceId, objects);
        this.type = emojiconType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (type == Emojicon.Type.BIG_EXPRESSION) {
                convertView = View.inflate(getContext(), ResourceIds.Layout2.im_row_big_expression, null);
            } else {
                convertView = View.inflate(getContext(), ResourceIds.Layout2.im_row_expression, null);
            }
        }
        ImageView imageView = (ImageView) convertView.findViewById(ResourceIds.Id.iv_expression);
        TextView textView = (TextView) convertView.findViewById(ResourceIds.Id.tv_name);

        Emojicon emojicon = getItem(position);
        // The text view is looked up by id and may be absent from the chosen layout, so it is
        // skipped, as is a missing shortcut.
        if (textView != null && emojicon.getShortcut() != null) {
            textView.setText(emojicon.getShortcut());
        }

        // The delete key is matched by its emoji text and always shows the delete drawable.
        if ("em_delete_delete_expression".equals(emojicon.getEmojiText())) {
            imageView.setImageResource(ResourceIds.Drawable2.common_delete);
        } else {
            // A bundled icon id wins. A zero id falls back to loading getUnicode through Glide
            // with a placeholder.
            if (emojicon.getIcon() != 0) {
                imageView.setImageResource(emojicon.getIcon());
            } else if (emojicon.getUnicode() != null) {
                Glide.with(getContext()).load(emojicon.getUnicode())
                        .apply(new RequestOptions().placeholder(ResourceIds.Drawable2.ease_default_expression)).into(imageView);
            }
        }
        return convertView;
    }
}
