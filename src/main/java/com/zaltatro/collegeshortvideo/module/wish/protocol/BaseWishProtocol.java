package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;

import com.zaltatro.collegeshortvideo.module.player.comment.BaseCommentApi;

/**
 * Base of the wish and scrip requests: they go to the same app service as the comment calls, with
 * the same common fields and config URL; they hand on only the answer's data field.
 */
abstract class BaseWishProtocol extends BaseCommentApi {

    BaseWishProtocol(Context context) {
        super(context);
    }
}
