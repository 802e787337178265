/*
 * Process-wide singleton that fronts the comment network calls and reads their replies. Each
 * request method creates its API helper on first use with the stored context, reuses it afterwards
 * and passes the caller's callback through unchanged. handleResponse parses a JSON reply: err_code
 * 0 posts CommentSuccessEvent on the default EventBus and shows the success tip, while any other
 * code shows the server message or, when that is empty, a fixed tip from showErrorTip.
 */
package com.zaltatro.collegeshortvideo.module.player.helper2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.module.player.comment.AddCommentApi;
import com.zaltatro.collegeshortvideo.module.player.comment.CommentListApi;
import com.zaltatro.collegeshortvideo.module.player.comment.DeleteCommentApi;
import com.zaltatro.collegeshortvideo.module.player.comment.LikeCommentApi;
import com.zaltatro.collegeshortvideo.module.player.comment.ReplyCommentApi;
import com.zaltatro.collegeshortvideo.module.player.helper.CommentSender;
import com.zaltatro.collegeshortvideo.module.player.entity.CommentSuccessEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论api
 */

public class CommentManager {
	private static CommentManager instance;
	private Context context;

	/**
	 * Only the context passed on the very first call is stored; contexts passed on later calls are
	 * ignored.
	 */
	public static CommentManager getInstance(Context context){
		if(instance == null)
			instance = new CommentManager(context);
		return instance;
	}

	private CommentManager(Context context) {
		this.context = context;
	}


	//加载评论数据
	private CommentListApi commentListLoader;
	//发表评论api
	private AddCommentApi commentPublisher;
	//回复评论api
	private ReplyCommentApi replyPublisher;

	//删除评论接口
	private DeleteCommentApi commentDeleter;

	//点赞或者取消点赞
	private LikeCommentApi commentLiker;

	/**
	 * 统一的处理服务器返回的错误码
	 * @param data
	 * @param successTip
	 */
	public boolean handleResponse(String data, String successTip) {
		// Delegates with type 2 and, through the next overload, a null videoId.
		return handleResponse(2, data, successTip);
	}

	public boolean handleResponse(int type, String data, String successTip) {
		return handleResponse(type, null, data, successTip);
	}
	public boolean handleResponse(int type, String videoId, String data, String successTip) {
		boolean success = false;
		// Empty or null data returns false without showing any toast.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// optInt yields 0 when err_code is missing or not a number, so such a reply is
				// treated as success.
				int err_code = jsonObject.optInt("err_code");
				String message = jsonObject.optString("message");
				if (err_code == 0) {
					// The success event is posted before the success tip is shown, and both happen
					// only for err_code 0.
					EventBus.getDefault().post(new CommentSuccessEvent());
					ToastUtils.makeToast(context, successTip, Toast.LENGTH_SHORT);
					success = true;
				} else {
					if(TextUtils.isEmpty(message)){
						// getInstance returns this same singleton here, so the tip uses the stored
						// context.
						getInstance(context).showErrorTip(err_code);
					}else{
						ToastUtils.makeToast(context, message, Toast.LENGTH_SHORT);
					}
				}
			} catch (JSONException e) {
				// Unparseable JSON leaves success false and shows no toast.
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 *  展示errorTip
	 * @param err_code
	 */
	public void showErrorTip(int err_code) {
		String errorTip;
		// Known server codes map to fixed tip texts; some different codes share the same text.
		switch (err_code) {
			case 10000:
				 errorTip = "未登录";
				break;
			case 10013:
				 errorTip = "视频不存在";
				break;
			case 10003:
				 errorTip = "字数不够";
				break;
			case 10004:
				 errorTip = "评论过于简单";
				break;
			case 10005:
				 errorTip = "ip被禁止";
				break;
			case 10006:
				 errorTip = "评论内容包含敏感关键词";
				break;
			case 10007:
				 errorTip = "你被屏蔽";
				break;
			case 10008:
				 errorTip = "评论过于频繁";
				break;
			case 10014:
				 errorTip = "ip访问频繁";
				break;
			case 10009:
				 errorTip = "短时间内内容重复";
				break;
			case 10017:
				 errorTip = "频繁评论";
				break;
			case 10018:
				 errorTip = "请输入多于12个字";
				break;
			case 10021:
				 errorTip = "你被屏蔽";
				break;
			// Unknown codes show nothing.
			default:
				return;
		}

		ToastUtils.makeToast(context, errorTip, Toast.LENGTH_SHORT);
	}

	/**
	 * 1.获取评论列表
	 * @param videoId
	 * @param page
	 * @param pagesize
	 * @param callback
	 */
	public void loadComments(String videoId, int page, int pagesize, HttpProtocol.ResponseCallback callback) {
		// Each API helper is built once with the stored context and then reused for every later
		// request of its kind.
		if(commentListLoader == null)
			commentListLoader = new CommentListApi(context);
		commentListLoader.getCommentList(videoId, page, pagesize, callback);
	}

	/**
	 * 2.发评论
	 * @param videoId
	 * @param content
	 * @param extData
	 * @param callback
	 */
	public void publishComment(String videoId, String content, String extData, HttpProtocol.ResponseCallback callback){
		if(commentPublisher == null)
			commentPublisher = new AddCommentApi(context);
		commentPublisher.addComment(videoId, content, extData, callback);
	}

	/**
	 * 3.回复评论
	 * @param videoId
	 * @param content
	 * @param extData
	 * @param replyId
	 * @param commentId
	 * @param callback
	 */
	public void replyComment(String videoId, String content, String extData, String replyId, String commentId,
								   HttpProtocol.ResponseCallback callback){
		if(replyPublisher == null)
			replyPublisher = new ReplyCommentApi(context);
		replyPublisher.replyComment(videoId, content, extData, replyId, commentId, callback);
	}

	public void submitComment(String videoId, String content, int type, long replyId, HttpProtocol.ResponseCallback callback){
		// Unlike the other requests, a new CommentSender is built for every call and is not kept.
		CommentSender sender = new CommentSender(videoId, content, type, replyId, callback);
		sender.send();
	}

	/**
	 * 4.删除评论
	 * @param videoId
	 * @param commentId
	 * @param callback
	 */
	public void deleteComment(String videoId, String commentId, HttpProtocol.ResponseCallback callback) {
		if (commentDeleter == null)
			commentDeleter = new DeleteCommentApi(context);
		commentDeleter.deleteComment(videoId, commentId, callback);
	}

	/**
	 * 5.点赞或取消点赞
	 * @param videoId
	 * @param cid
	 * @param callback
	 */
	public void likeComment(String videoId, String cid, HttpProtocol.ResponseCallback callback) {
		if(commentLiker == null)
			commentLiker = new LikeCommentApi(context);
		commentLiker.likeComment(videoId, cid, callback);
	}
}
