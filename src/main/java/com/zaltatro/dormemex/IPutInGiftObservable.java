package com.zaltatro.dormemex;

/**
 * Told when a gift request joins the queue and when the count of the playing gift changes.
 */
public interface IPutInGiftObservable {

    void onPutToQueue();

    void onModifyGiftCount();
}
