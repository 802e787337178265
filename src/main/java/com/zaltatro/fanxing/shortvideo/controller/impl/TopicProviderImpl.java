/*
 * Fetches topic lists over HTTP and turns each JSON array into TopicEntity objects, each with an
 * optional list of audio id and hash pairs, then passes them to a TopicListener. loadTopics parses
 * inline and keeps the last result in the topics field, which becomes null after any failure.
 * searchTopics relies on TopicResultCallback, which parses the same way and routes to its own
 * listener methods, which the anonymous subclass forwards to the caller. An empty body or empty
 * array yields an empty list; malformed JSON or an entry without id, title or mark reports failure
 * with code -1 and an empty message.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.TopicLoader;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicItemsProtocol;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicSearchProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicProviderImpl implements TopicLoader {

	/**
	 * Holds the last loaded list: empty after an empty response, null after a failure.
	 */
	private List<TopicEntity> topics;

	@Override
	public void loadTopics(int audioId, final TopicListener callback) {

		new TopicItemsProtocol(SdkFacade.getApplication()).loadItems(true, audioId, new HttpProtocol.ResponseCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					// An empty body counts as success with no topics, not as an error.
					if (TextUtils.isEmpty(response)) {
						topics = new ArrayList<>();
					} else {
						JSONArray arr = new JSONArray(response);
						if (arr.length() == 0) {
							topics = new ArrayList<>();
						} else {
							List<TopicEntity> retsult = new ArrayList<>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject json = arr.getJSONObject(i);
								// Stays null when "audios" is absent or an empty array, so such an
								// entity gets a null list rather than an empty one.
								List<TopicEntity.AudioInfo> audios = null;
								JSONArray audioJsonArr = json.optJSONArray("audios");
								if (audioJsonArr != null) {
									for (int j = 0; j < audioJsonArr.length(); j++) {
										JSONObject audio = audioJsonArr.getJSONObject(j);
										// optInt and optString fall back to 0 and an empty string
										// when a key is missing, so a partial audio entry is still
										// kept.
										TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(audio.optInt("audio_id"), audio.optString("hash"));
										if (audios == null) {
											audios = new ArrayList<>();
										}
										audios.add(audioInfo);
									}
								}
								// getString throws when any of the three keys is missing, which
								// abandons the whole response, including entries already parsed.
								TopicEntity entity = new TopicEntity(json.getString("id"), json.getString("title"),json.getString("mark"),audios);
								retsult.add(entity);
							}
							topics = retsult;
						}
					}
					FxLogger.debug("ITopicProvider", "LOAD SUCCEED . notify.");
					if (callback != null) {
						callback.onSuccess(topics);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Turns a parse error into the failure path: topics becomes null and the
					// listener gets an empty message.
					onFail(-1, "");
				}
			}

			@Override
			public void onNetworkError() {
				// Null here, unlike the empty list on success, lets a reader of topics tell a
				// failed load from an empty one.
				topics = null;
				FxLogger.debug("ITopicProvider", "LOAD FAILED(onNetworkError) . notify.");
				if (callback != null) {
					callback.onError("网络连接错误");
				}
			}

			@Override
			public void onFail(Integer errorCode, String errorMsg) {
				topics = null;
				FxLogger.debug("ITopicProvider", "LOAD FAILED(" + errorMsg + ") . notify.");
				if (callback != null) {
					callback.onError(errorMsg);
				}
			}
		});
	}

	@Override
    public void searchTopics(String searchText, int audioId, final TopicListener callback) {
	    // Results are not stored in the topics field; they pass straight from the shared parser to
	    // the caller's listener.
	    new TopicSearchProtocol(SdkFacade.getApplication()).searchTopics(searchText, audioId, new TopicResultCallback() {
		    @Override
		    public void onSuccess(List<TopicEntity> result) {
			    if (callback != null) {
				    callback.onSuccess(result);
			    }
		    }

			@Override
			public void onError(String msg) {
				if (callback != null) {
					callback.onError(msg);
				}
			}
	    });

    }


	/**
	 * Shared parsing for search results. Subclasses supply the TopicListener methods: success
	 * calls onSuccess, and network or server failure calls onError.
	 */
	static abstract class TopicResultCallback extends HttpProtocol.ResponseCallback implements  TopicListener {

		@Override
		public void onSuccess(String response) {
			try {
				List<TopicEntity> result = null;
				if (TextUtils.isEmpty(response)) {
					result = new ArrayList<>();
				} else {
					JSONArray arr = new JSONArray(response);
					if (arr.length() == 0) {
						result = new ArrayList<>();
					} else {
						List<TopicEntity> retsult = new ArrayList<>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = arr.getJSONObject(i);
							List<TopicEntity.AudioInfo> audios = null;
							JSONArray audioJsonArr = json.optJSONArray("audios");
							if (audioJsonArr != null) {
								for (int j = 0; j < audioJsonArr.length(); j++) {
									JSONObject audio = audioJsonArr.getJSONObject(j);
									TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(audio.optInt("audio_id"), audio.optString("hash"));
									if (audios == null) {
										audios = new ArrayList<>();
									}
									audios.add(audioInfo);
								}
							}
							TopicEntity entity = new TopicEntity(json.getString("id"), json.getString("title"),json.getString("mark"),audios);
							retsult.add(entity);
						}
						result = retsult;
					}
				}
				// Because the argument is a List, this resolves to the TopicListener overload and
				// not back into this String method.
				onSuccess(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error reaches onError through onFail with an empty message.
				onFail(-1, "");
			}
		}

		@Override
		public void onNetworkError() {
			FxLogger.debug("ITopicProvider", "LOAD FAILED(onNetworkError) . notify.");
			// Network errors reach subclasses as a fixed message rather than a code.
			onError("网络连接错误");
		}

		@Override
		public void onFail(Integer errorCode, String errorMsg) {
			FxLogger.debug("ITopicProvider", "LOAD FAILED(" + errorMsg + ") . notify.");
			onError(errorMsg);
		}
	}
}
