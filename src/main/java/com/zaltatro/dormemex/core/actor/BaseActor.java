/*
 * Base class for gift animation actors. setConfig clears the actor, stores the request, takes the
 * resource-load and render reporters from DormeMexAPMManager, starts the load timer and looks up
 * the current download item. A subclass then calls one result hook. onSuccess reports both
 * reporters and sends the start event; each failure hook reports a status code and sends an error
 * event. All events go through AnimPlayStatusObservable with the stored request.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.DormeMexAPMManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.ReqGift;

/**
 * 动画类型的基类
 */
public class BaseActor extends Actor {

    protected DownloadItem item;
    protected ReqGift reqGift;
    protected IDormeMexAPM gdxGiftResLoadAPM;
    protected IDormeMexAPM gdxGsrApm;

    public void setConfig(ReqGift reqGift) {
        // clear() runs first, so an override that also empties a stage does so before the new
        // request is stored.
        clear();
        this.reqGift = reqGift;
        gdxGiftResLoadAPM = DormeMexAPMManager.getInstance().gdxGiftResLoadAPM;
        gdxGsrApm = DormeMexAPMManager.getInstance().gdxGsrApm;
        if (gdxGiftResLoadAPM != null) {
            gdxGiftResLoadAPM.start();
        }
        // May be null; the hooks that attach gift id and version check it first.
        item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
    }

    /**
     * Disposes of the region's texture; a null region or texture is skipped.
     */
    protected void disposeRegion(TextureRegion region) {
        if (region != null && region.getTexture() != null) {
            region.getTexture().dispose();
        }
    }

    /**
     * 加载资源的时候找不到资源的时候，上报相关错误码
     */
    protected void onDownloadConfigFail() {
        // This load report does not need item; render reports need reqGift. Every failure path ends in
        // onAnimError, so observers always get a final event.
        if (gdxGiftResLoadAPM != null) {
            // The third argument marks the failure kind: 1 here, 2 in onParseConfigFail, 3 in
            // onLoadResFail.
            gdxGiftResLoadAPM.fail("E4", "01",1);
        }
        buildGsrApm(3);
        onAnimError();
    }

    /**
     * 解析本地配置文件的时候出错，上报相关错误码
     */
    protected void onParseConfigFail(){
        // Without an item, the load reporter gets no failure here.
        if (gdxGiftResLoadAPM != null && item != null) {
            gdxGiftResLoadAPM.fail("E4", "01",2,new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
        }
        buildGsrApm(3);
        onAnimError();
    }

    /**
     * Render status is 3 for config failures and 6 for a resource load failure; nothing is sent
     * without a reporter or request.
     */
    private void buildGsrApm(int renderStatus) {
        if (gdxGsrApm != null && reqGift != null) {
            gdxGsrApm.fail(null,null,renderStatus,new DormeMexAPMParam("fxReqNo",reqGift.fxReqNo));
        }
    }

    /**
     * 上报礼物加载成功
     */
    protected void onSuccess(){
        if (gdxGiftResLoadAPM != null && item != null) {
            gdxGiftResLoadAPM.success(new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
        }
        if (gdxGsrApm != null) {
            gdxGsrApm.success(new DormeMexAPMParam("fxReqNo",reqGift.fxReqNo));
        }
        // The start event follows both reports.
        onAnimStar();
    }

    /**
     * 上报加载资源失败
     */
    protected void onLoadResFail(){
        if (gdxGiftResLoadAPM != null && item != null) {
            gdxGiftResLoadAPM.fail("E4", "01",3,new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
        }
        buildGsrApm(6);
        onAnimError();
    }

    /**
     * 礼物动画开始
     */
    public void onAnimStar() {
        AnimPlayStatusObservable.getInstance().sendAnimStarInfo(reqGift);
    }

    /**
     * 礼物动画结束
     */
    public void onAnimEnd() {
        AnimPlayStatusObservable.getInstance().sendAnimEndInfo(reqGift);
    }

    /**
     * 礼物动画出错结束
     */
    public void onAnimError() {
        AnimPlayStatusObservable.getInstance().sendAnimError(reqGift);
    }


}
