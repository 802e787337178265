/*
 * Loads the song category list with no parameters. requestGet gets the inverse of refresh as its
 * first argument: false for a refresh and true otherwise.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class SongCategoryProtocol extends HttpProtocol {

	public SongCategoryProtocol(Context context) {
		super(context, true, false);
	}

	public void loadCategories(boolean refresh, HttpProtocol.ResponseCallback callback) {
		super.requestGet(refresh ? false : true, null, null, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoSingerCatalog;
	}

}
