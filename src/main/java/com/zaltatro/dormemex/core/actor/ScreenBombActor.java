/*
 * Prepares the screen-bomb gift animation for the current gift request and reports how the load
 * went. It looks up the downloaded resource folder, parses and checks config.txt, then hands the
 * config to the ScreenBombDelegate that the constructor passed to the base class. The actor joins
 * the stage only when the delegate accepts. Each outcome is reported through buildGsrApm with a
 * code (0 success, 3 bad config, 6 otherwise), through the optional load monitor, and through the
 * play-status observable.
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
import com.zaltatro.dormemex.core.config.ScreenBombConfig;
import com.zaltatro.dormemex.core.delegate.ScreenBombDelegate;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

public class ScreenBombActor extends BaseSingleFrameAnimActor {

    public ScreenBombActor(Stage stage){
        super(stage,new ScreenBombDelegate());
    }

    @Override
    public void setConfig() {

        // Resets any previous run before loading the new one.
        clear();

        // Captured before any branch nulls curReqGif, so buildGsrApm still receives the request.
        ReqGift tempReqGift = GiftManager.getInstance().curReqGif;
        // The load monitor may be absent, so each use is null-checked.
        IDormeMexAPM gdxGiftResLoadAPM = DormeMexAPMManager.getInstance().gdxGiftResLoadAPM;
        if (gdxGiftResLoadAPM != null) {
            gdxGiftResLoadAPM.start();
        }

        DownloadItem item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
        // Missing resource info is reported with code 6 and failure step 1. No files are removed
        // here because item may be null.
        if (item == null || TextUtils.isEmpty(item.animDirPath) || TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
            buildGsrApm(tempReqGift, 6);
            // sendAnimError is called before curReqGif is cleared so that it receives the live
            // request; the other failure branches keep the same order.
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if (gdxGiftResLoadAPM != null) {
                gdxGiftResLoadAPM.fail("E4", "01", 1);
            }
            //资源解析失败(一般是下载没有成功，报严重错误，开发需排查）
            return;
        }

        String configPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath + File.separator+ GifConfig.INSTANCE.changeResName("config.txt");
        String configContent = FileUtils2.reader(configPath);
        ScreenBombConfig mConfig = JsonUtil.parse(configContent, ScreenBombConfig.class);

        // Each numeric field must be positive and the frame folder must be named. Otherwise the
        // config is rejected with code 3 and failure step 2, and the gift's files are removed.
        if (mConfig == null || mConfig.frameCount <= 0
                || TextUtils.isEmpty(mConfig.frameDirName)
                || mConfig.interval <= 0
                || mConfig.imageWidth <= 0
                || mConfig.imageHeight <= 0
                || mConfig.frameCount <= 0
                || mConfig.dynamicFreq <= 0
                || mConfig.dynamicDuration <= 0
                || mConfig.doubleHitFreq <= 0
                || mConfig.doubleHitDuration <= 0
                || mConfig.singleAnimationDuration <= 0
                ) {
            //E4例外：配置文件有关错误
            buildGsrApm(tempReqGift, 3);
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if (gdxGiftResLoadAPM != null) {
                gdxGiftResLoadAPM.fail("E4", "01", 2,
                        new DormeMexAPMParam("giftid",String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver",String.valueOf(item.giftVersion)));
            }
            return;
        }
        // setAnimConfig decides whether the animation can play, using the parsed config and the
        // gift's folder.
        boolean isCanPlay = ((ScreenBombDelegate)baseFrameAnimDelegate).setAnimConfig(mConfig, GifConfig.INSTANCE.animResRootPath + item.animDirPath);
        if(isCanPlay){
            this.mStage.addActor(this);
            buildGsrApm(tempReqGift,0);
            if (gdxGiftResLoadAPM != null) {
                gdxGiftResLoadAPM.success(new DormeMexAPMParam("giftid",String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver",String.valueOf(item.giftVersion)));
            }

            // Start is signalled only after the actor is on the stage and success has been
            // recorded.
            AnimPlayStatusObservable.getInstance().sendAnimStarInfo(GiftManager.getInstance().curReqGif);
        }else{
            // When the delegate rejects the config, it is reported with code 6 and failure step 3,
            // and the gift's files are removed.
            buildGsrApm(tempReqGift,6);
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if (gdxGiftResLoadAPM != null) {
                gdxGiftResLoadAPM.fail("E4", "01", 3,
                        new DormeMexAPMParam("giftid",String.valueOf(item.giftId)),
                        new DormeMexAPMParam("giftver",String.valueOf(item.giftVersion)));
            }
        }
    }
}
