/*
 * Binds photo comment entries to list rows that show an avatar, a nickname, a formatted time and
 * HTML-rendered content. getView reuses recycled rows through a ViewHolder kept as the row's tag.
 * It sets new click and long-click handlers on every call, so they carry the row's current
 * position. Both handlers forward to optional AdapterView listeners set through the setters,
 * passing null for the parent and view arguments.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 相片评论列表适配器
 */
public class PhotoCommentAdapter extends BaseListAdapter<PhotoCommentInfo> {
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * Both listeners may stay null; each row handler checks for null before forwarding.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public PhotoCommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the tagged holder then saves
        // the findViewById lookups on every later reuse.
        if (convertView == null) {
            // Inflating with a null root means the layout_ attributes on the layout's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.gn, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.a5t);
            holder.nickName = (TextView) convertView.findViewById(R.id.a5u);
            holder.time = (TextView) convertView.findViewById(R.id.a2l);
            holder.content = (TextView) convertView.findViewById(R.id.a5v);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoCommentInfo bean = getItem(pos);
        // The logo URL is adapted to the 85x85 size before loading.
        String avatarPath = ImageUrlHelper.adaptLogoUrl(bean.userLogo, "85x85");

        SdkFacade.getImageLoader().displayImage(avatarPath, holder.avatar, R.drawable.xd);
        holder.nickName.setText(bean.nickName);
        // The time is shown as yyyy-MM-dd HH:mm:ss in the device's default locale.
        holder.time.setText(formatTime(bean.addTime));

        // Content is parsed as HTML, so markup tags become styling and entities are decoded
        // instead of shown literally.
        holder.content.setText(Html.fromHtml(bean.content));
        final int position = pos;
        // The handlers are replaced on each bind, so a recycled row reports its new position
        // rather than the one it had when first created.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, null, position, getItemId(position));
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only when a listener is set; returning false
                // otherwise lets the press fall through to normal click handling.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(null, null, position, getItemId(position));
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView time;

        TextView content;
    }

    /**
     * A new formatter is built on each call, so no formatter instance is shared between calls.
     */
    private String formatTime(long time) {
        return ConvertUtil.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()), time);
    }
}
