/*
 * Lists recommended users with avatar, nickname, signature and a follow button. Each follow-button
 * tap is reported to one registered ItemClickListener, together with the entity and its adapter
 * position at tap time. The adapter does not change follow state on a tap itself;
 * updateFollowState later finds the user by id, updates the stored entity and redraws only that
 * row. Both onBindViewHolder overloads route to bindUserViewHolder.
 */
package com.zaltatro.collegeshortvideo.module.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.UserRecommendEntity;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

import java.util.ArrayList;

public class UserRecommendAdapter extends ViewHolderAdapter
{
    private Context context;
    private ItemClickListener itemClickListener;
    protected LayoutInflater inflater;

    public UserRecommendAdapter(Activity activity)
    {
        // Only the application context is kept, for drawables, so the adapter holds no reference
        // to the activity; the inflater is built from the activity itself.
        context = activity.getApplicationContext();
        inflater = LayoutInflater.from(activity);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener)
    {
        // Only one listener is kept; a later call replaces it, and passing null turns click
        // reporting off.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindUserViewHolder((UserViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        bindUserViewHolder((UserViewHolder)holder, position);
    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.da, parent, false);
        return new UserViewHolder(itemView);
    }

    public void bindUserViewHolder(final UserViewHolder holder, final int position)
    {
        // The item must be a UserRecommendEntity with a non-null image URL, because endsWith is
        // called on that URL directly.
        final UserRecommendEntity data = (UserRecommendEntity) getItem(position);
        // GIF avatars are not loaded from their URL; a local drawable is shown instead, through a
        // res: URI whose path is the drawable's resource id.
        if(data.getImg().endsWith(".gif"))
        {
            holder.avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.a8x)).build());
        }
        else
        {
            holder.avatar.setImageURI(data.getImg());
        }
        holder.nickName.setText(data.getNick_name());
        holder.signature.setText(data.getSign());
        // Follow state decides whether the follow icon is shown and what the button text says:
        // '已关注' when already followed, '关注' otherwise.
        if (data.isFollow())
        {
            holder.followIcon.setVisibility(View.GONE);
            holder.followText.setText("已关注");
            holder.followButton.setBackground(context.getResources().getDrawable(R.drawable.cb));
        } else
        {
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followText.setText("关注");
            holder.followButton.setBackground(context.getResources().getDrawable(R.drawable.cb));
        }
        holder.followButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time, so a listener set after binding still
                // receives taps. holder.getAdapterPosition is used instead of the bound position,
                // so the reported index follows later moves.
                if (itemClickListener != null)
                {
                    itemClickListener.onItemClick(data, holder.getAdapterPosition());
                }
            }
        });
    }

    public void updateFollowState(long userId, boolean isfollow)
    {
        ArrayList<UserRecommendEntity> list = getDataList();
        int index = -1;
        // A linear search by user id: the first match gets the new flag and the loop stops. For
        // example, a match at index 3 sets the entity's flag, breaks the loop and redraws row 3.
        // With no match, index ends at -1 and nothing is redrawn.
        for (int i = 0; i < list.size(); i++)
        {
            UserRecommendEntity entity = list.get(i);
            if (entity.getUser_id() == userId)
            {
                entity.setFollow(isfollow);
                index = i;
                break;
            } else
            {
                index = -1;
            }
        }
        // The check against getItemCount keeps the notify within the adapter's current range.
        if (index >= 0 && index < getItemCount())
            notifyItemChanged(index);
    }

    @Override
    public int getItemCount()
    {
        // A null dataList counts as empty and gives 0 rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Views are looked up once in the constructor. bindData and bindEntity do nothing, so rows are
     * filled only by bindUserViewHolder.
     */
    class UserViewHolder extends BaseViewHolder
    {
        public SimpleDraweeView avatar;
        public TextView nickName;
        public TextView signature;
        public View followButton, followIcon;
        public TextView followText;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.ty);
            nickName = (TextView) itemView.findViewById(R.id.u1);
            signature = (TextView) itemView.findViewById(R.id.u2);
            followButton = itemView.findViewById(R.id.u0);
            followIcon = itemView.findViewById(R.id.u3);
            followText = (TextView) itemView.findViewById(R.id.u4);
        }

        @Override
        public void bindData(Object item)
        {
            bindEntity((UserRecommendEntity) item);
        }

        public void bindEntity(final UserRecommendEntity data)
        {
        }
    }

    /**
     * Receives the tapped entity and its adapter position at the moment of the tap.
     */
    public interface ItemClickListener
    {
        void onItemClick(UserRecommendEntity data, int position);
    }
}
