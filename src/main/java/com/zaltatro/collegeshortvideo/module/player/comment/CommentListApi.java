/*
 * Fetches one page of a video's comments by GET. Also provides JsonResponseCallback, which parses
 * the answer into the type argument its subclass names.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 评论列表
 */
public class CommentListApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.list");

    public CommentListApi(Context context) {
        super(context);
    }

    /**
     * page and pageSize are sent as given; nothing here checks their range.
     */
    public void getCommentList(String videoId, int page, int pageSize, HttpProtocol.ResponseCallback callback) {
        get(commonParams("childrenid", videoId, "page", page, "pagesize", pageSize), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }

    /**
     * Turns the whole answer into T, the type argument of the subclass. An answer that does not
     * parse goes to onFail with 200001.
     */
    public static abstract class JsonResponseCallback<T> extends HttpProtocol.ResponseCallback {

        @Override
        public void onSuccess(String data) {
            T result;
            try {
                // The type is read from the direct superclass, so only a subclass of
                // JsonResponseCallback with a concrete type argument works. A raw subclass fails
                // the cast, which is caught and sent to onFail.
                Type superclass = getClass().getGenericSuperclass();
                Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                result = new Gson().fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, HttpProtocol.DATA_ERROR);
                return;
            }
            // onParsed runs outside the try, so an exception it throws is not turned into onFail.
            // An empty answer parses to null and reaches onParsed.
            onParsed(result);
        }

        public abstract void onParsed(T result);
    }
}
