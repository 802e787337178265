/*
 * Loads the config for the currently requested gift and hands it to a DanceDelegate, reporting the
 * outcome both to play-status listeners and to gdxGiftResLoadAPM. setConfig first resets the
 * actor, then finds the download item, parses its config and asks the delegate whether it can
 * play. Success adds this actor to the stage and sends start info. Each failure sends an error for
 * the current request, clears curReqGif, and reports a fail whose third argument (1, 2 or 3) tells
 * the paths apart.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.DormeMexAPMManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.DanceConfig;
import com.zaltatro.dormemex.core.delegate.DanceDelegate;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

public class DanceActor extends BaseSingleFrameAnimActor {

    public DanceActor(Stage stage) {
        super(stage,new DanceDelegate());
    }

    @Override
    public void setConfig() {
        clear();
        // The request is captured at entry so buildGsrApm still gets it on paths that set
        // curReqGif to null.
        ReqGift tempReqGift = GiftManager.getInstance().curReqGif;
        IDormeMexAPM gdxGiftResLoadAPM = DormeMexAPMManager.getInstance().gdxGiftResLoadAPM;
        if(gdxGiftResLoadAPM != null){
            gdxGiftResLoadAPM.start();
        }
        DownloadItem item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
        // Without an item there is no gift id, so this path removes no resources.
        if (item == null || TextUtils.isEmpty(item.animDirPath) || TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
            buildGsrApm(tempReqGift,6);
            // sendAnimError runs before curReqGif is nulled so that listeners receive the request.
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if(gdxGiftResLoadAPM != null){
                gdxGiftResLoadAPM.fail("E4", "01", 1);
            }
            return;
        }
        String mAnimRoot = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
        // The config name goes through changeResName, matching how frame files are named.
        String configPath = mAnimRoot + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
        DanceConfig config = JsonUtil.parse(FileUtils2.reader(configPath), DanceConfig.class);
        // Only frameCount and frameDirName are validated here; anything further is left to the
        // delegate.
        if (config == null || config.frameCount <= 0 || TextUtils.isEmpty(config.frameDirName)) {
            buildGsrApm(tempReqGift,3);
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if(gdxGiftResLoadAPM != null){
                gdxGiftResLoadAPM.fail("E4", "01", 2,
                new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
            }
            return;
        }
        // The cast holds because the constructor always passes a DanceDelegate.
        boolean isCanPlay = ((DanceDelegate)baseFrameAnimDelegate).setAnimConfig(config,mAnimRoot);
        if (isCanPlay) {
            mStage.addActor(this);
            buildGsrApm(tempReqGift,0);
            if(gdxGiftResLoadAPM != null){
                gdxGiftResLoadAPM.success(new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
            }
            AnimPlayStatusObservable.getInstance().sendAnimStarInfo(GiftManager.getInstance().curReqGif);
        } else {
            buildGsrApm(tempReqGift,6);
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if(gdxGiftResLoadAPM != null){
                gdxGiftResLoadAPM.fail("E4", "01", 3,
                        new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
            }
        }
    }
}
