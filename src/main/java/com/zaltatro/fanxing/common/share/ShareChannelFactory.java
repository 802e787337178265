/*
 * Maps integer channel ids to share handler tasks bound to one activity. getAll asks getItemsByIds
 * for eight fixed ids in display order, which calls getItem for each id and skips those with no
 * handler.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;

import com.zaltatro.fanxing.b.b.share.CopyLinkShareHandler;
import com.zaltatro.fanxing.b.b.share.DownloadShareHandler;
import com.zaltatro.fanxing.b.b.share.QqShareHandler;
import com.zaltatro.fanxing.b.b.share.QzoneShareHandler;
import com.zaltatro.fanxing.b.b.share.VideoShareHandler;
import com.zaltatro.fanxing.b.b.share.WeiboShareHandler;
import com.zaltatro.fanxing.b.b.share.WeixinSessionShareHandler;
import com.zaltatro.fanxing.b.b.share.WeixinTimelineShareHandler;
import com.zaltatro.shortvideo.core.task.Task;
import com.zaltatro.shortvideo.core.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelFactory implements TaskManager {

	private Activity activity;

	public ShareChannelFactory(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isReady() {
		// Reports ready unconditionally; handlers are built on demand rather than loaded ahead.
		return true;
	}

	@Override
	public List<Task> getItemsByIds(int... args) {
		List<Task> list = new ArrayList<Task>();
		if (args != null) {
			for (int type : args) {
				Task item = getItem(type);
				if (item != null)
					list.add(item);
			}
		}
		return list;
	}

	@Override
	public List<Task> getAll() {
		return getItemsByIds(3, 4, 1, 2, 5, 10, 13, 12);
	}

	@Override
	public Task getItem(int type) {
		// Every call builds a new handler; an id without a case leaves item null.
		Task item = null;

		switch (type) {
		case 3:
			item = new WeixinTimelineShareHandler(activity);
			break;
		case 4:
			item = new WeixinSessionShareHandler(activity);
			break;
		case 1:
			item = new QqShareHandler(activity);
			break;
		case 2:
			item = new QzoneShareHandler(activity);
			break;
		case 5:
			item = new WeiboShareHandler(activity);
			break;
		case 10:
			item = new CopyLinkShareHandler(activity);
			break;
		case 13:
			item = new VideoShareHandler(activity);
			break;
		case 12:
			item = new DownloadShareHandler(activity);
			break;
		}

		return item;
	}

}
