package com.zaltatro.fanxing.modul.listplaygif.callback;

import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;

import java.util.List;

/**
 * The list page that ListPlayGifPresenter plays for: hands over the cells now on screen.
 */
public interface GifPlayListener {

    /**
     * The visible cells whose covers may play; null or empty when there are none.
     */
    List<PlayGifItem> getPlayGifItems();
}
