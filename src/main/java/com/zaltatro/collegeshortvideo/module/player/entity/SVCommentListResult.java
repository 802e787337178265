/*
 * Initable result of a comment list request, holding paging and status fields plus the raw
 * SVComment list. getList converts that list lazily into LikeMeUserEntity items and caches them in
 * newList, so the conversion runs at most once while the cache is non-empty.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表类型
 */

public class SVCommentListResult implements Initable {

	public int current_page;
	public int status;
	public String msg;
	public String childrenid;
	public List<SVComment> list;
	public List<LikeMeUserEntity> newList;
	public int count;

	/**
	 * 把评论列表转换为 LikeMeUserEntity 列表并缓存
	 * @return 点赞、评论列表
     */
	public List<LikeMeUserEntity> getList(){
		// A non-empty cached newList is returned as is, so later changes to list are not
		// reflected.
		if (newList != null && newList.size() > 0) {
			return newList;
		}
		// With a null or empty list and no cache, the method returns newList unchanged, which can
		// be null or an empty list.
		if(list != null && list.size() != 0){
			newList = new ArrayList<LikeMeUserEntity>();
			for (SVComment temp : list) {
				LikeMeUserEntity viewInfo = new LikeMeUserEntity();
				// Integer ids become strings by concatenation: user_id 42 gives "42", and pid 0
				// gives "0".
				viewInfo.setUserid("" + temp.user_id);
				viewInfo.setComment_id(temp.id);
				viewInfo.setNickname(temp.user_name);
				viewInfo.setComment_content(temp.content);
				viewInfo.setComment_time(temp.addtime);
				viewInfo.setVideo_id(temp.special_child_id);
				viewInfo.setPic(temp.user_pic);
				viewInfo.setVideo_img(temp.video_cover);
				viewInfo.setComment_pid(""+temp.pid);
				viewInfo.setPuser(temp.puser);
				viewInfo.setPuserId(temp.puser_id);
				viewInfo.setPcontent(temp.pcontent);
				// The like count and flag are copied only when a like object exists; otherwise the
				// entity keeps its own defaults.
				if (temp.like != null) {
					viewInfo.setLike_count(temp.like.count);
					viewInfo.setIs_like(temp.like.haslike);
				}

				newList.add(viewInfo);
			}
		}
		return newList;
	}
}
