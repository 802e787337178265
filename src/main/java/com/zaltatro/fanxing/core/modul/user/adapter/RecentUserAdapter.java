/*
 * Feeds a list widget with recent users, each row showing a username and an avatar. getView reuses
 * convertView and caches its two child views in a holder kept in the view's tag. The avatar
 * carries its RecentUserInfo as a tag, so the shared click listener can tell which user was
 * tapped.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;

import java.util.List;

public class RecentUserAdapter extends BaseListAdapter<RecentUserInfo> {

    LayoutInflater inflater;
    
    /**
     * Shared by all avatars and read on each getView call, so rows built before it is set keep the
     * older value until they are bound again.
     */
    View.OnClickListener itemClickListener;

    public RecentUserAdapter(Context context,int resource, List<RecentUserInfo> userList) {
        super(userList);
        inflater = LayoutInflater.from(context);
    }
    
    public RecentUserAdapter(Context context,List<RecentUserInfo> list) {
        this(context,0, list);
    }

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentUserViewHolder holder;
        // A new row inflates the layout once and stores its looked-up views in the tag; recycled
        // rows read them back instead of searching again.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.fy,parent,false);
            holder = new RecentUserViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.a3v);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.a2q);
            convertView.setTag(holder);
        }else{
            holder = (RecentUserViewHolder)convertView.getTag();
        }
        RecentUserInfo info = getItem(position);
        holder.nameView.setText(info.getUsername());
        // The click listener recovers the user through v.getTag().
        holder.avatarView.setTag(info);
        holder.avatarView.setOnClickListener(itemClickListener);
        return convertView;
    }
    
    static class RecentUserViewHolder{
        TextView   nameView;
        ImageView  avatarView;
    }
}
