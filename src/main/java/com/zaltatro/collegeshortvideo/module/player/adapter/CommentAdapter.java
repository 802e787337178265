/*
 * Feeds a RecyclerView with comment rows, each an avatar and a line of text taken from a list of
 * LikeMeUserEntity items. When more than three comments are held, it reports Integer.MAX_VALUE
 * items and maps each position back into the list with a modulo, so the rows repeat endlessly
 * while scrolling. A row tap goes to the registered OnCommentClickListener. An avatar tap opens
 * that user's home page and reports a statistics event built from the video id and source held in
 * PlayerCache.
 */
package com.zaltatro.collegeshortvideo.module.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter{
    private List<LikeMeUserEntity> comments;
    private Context context;
    private OnCommentClickListener clickListener;
    private PlayerCache cacheService;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made.
        bindHolder((UserCommentHolder) holder,position);
    }

    public interface  OnCommentClickListener{
        void onItemClick(LikeMeUserEntity item,int position);
    }
    public CommentAdapter(Context context,PlayerCache cacheService){
        this.context=context;
        this.cacheService=cacheService;
    }

    /**
     * The list is kept by reference and read at bind time; nothing here calls
     * notifyDataSetChanged, so the caller must refresh the adapter after replacing it.
     */
    public void setComments(List<LikeMeUserEntity> list){
        comments=list;
    }

    public void setClickListener(OnCommentClickListener listener){
        clickListener=listener;
    }

    static class UserCommentHolder extends RecyclerView.ViewHolder{
        private TextView commentText;
        private SVFrescoImageView avatar;
        private View rootView;

        public UserCommentHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            commentText=(TextView)itemView.findViewById(R.id.am2);
            avatar=(SVFrescoImageView)itemView.findViewById(R.id.am1);
        }
    }

    public UserCommentHolder createHolder(ViewGroup parent,int viewType){
        // Inflating with a null parent means the layout_ attributes on the row's root element in
        // the XML are ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.kv, null);
        return new UserCommentHolder(view);
    }

    public void bindHolder(final UserCommentHolder holder, final int position) {
        if (comments != null && !comments.isEmpty()) {
            //为了可以无线向下循环获取数据
            final LikeMeUserEntity item = comments.get(position % comments.size());
            // An empty picture and the system default gif both fall back to the local placeholder;
            // any other picture loads as a 45x45 variant cropped to a circle.
            if (!TextUtils.isEmpty(item.getPic())
                    && !item.getPic().contains("/fxusercmdavata/system.gif")) {
                String userUrl = ImageUrlHelper.adaptLogoUrl(item.getPic(),
                        "45x45");
                DraweeLoader.of(holder.avatar).setUrl(CdnUrl.resolveUrl(userUrl))
                        .setRoundingParams(RoundingParams.asCircle()).setPlaceholder(R.drawable.a8x).load();
            } else {
                // Set explicitly because holders are recycled and would otherwise keep the
                // previous row's avatar; the empty text below is set for the same reason.
                holder.avatar.setImageResource(R.drawable.a8x);
            }
            if (!TextUtils.isEmpty(item.getComment_content())) {
                holder.commentText.setText(item.getComment_content());
            } else {
                holder.commentText.setText("");
            }
            //设置条目点击事件
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener!=null){
                        // Passes the raw adapter position, not the wrapped list index.
                        clickListener.onItemClick(item,position);
                    }
                }
            });
            //设置头像点击事件
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (v.getId() == R.id.am1) {
                        if (ClickDelayHelper.allowSlowClick()) {
                            if (item != null && !TextUtils.isEmpty(item.getUserid())) {
                                AppNavigator.openMineHome(context,
                                        Integer.parseInt(item.getUserid()), "评论");
                                String videoId = cacheService.getVideoId();
                                String url = cacheService.getStatisticsFrom() + "";
                                StatEvents.reportEventWithTwoValues(context, "fx3_short_video_play_click_comment_userinfo", videoId, url);
                            }
                        }
                    }
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        int realCount=getCommentCount();
        // Example: 4 comments report Integer.MAX_VALUE and loop; 3 comments report exactly 3 and
        // do not loop.
        if(realCount>3){
            return Integer.MAX_VALUE;
        }else{
            return realCount;
        }
    }

    public int getCommentCount(){
        return comments==null||comments.size()==0?0:comments.size();
    }
}
