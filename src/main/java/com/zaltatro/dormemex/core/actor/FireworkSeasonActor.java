/*
 * Sets up the firework gift animation: setConfig finds the current gift's download item, parses
 * its config.txt into FireworkSeasonConfig, and hands it with the gift directory to
 * FireworkSeasonDelegate, which decides whether play can start. On success the actor joins the
 * stage and a start event is sent. Each of the three failure branches sends an error, clears the
 * current request and records an APM result with its own code. The APM load monitor is started
 * before any check, and each of the four branches closes it with success or fail when the monitor
 * exists.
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
import com.zaltatro.dormemex.core.config.FireworkSeasonConfig;
import com.zaltatro.dormemex.core.delegate.FireworkSeasonDelegate;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * 烟火动画Actor
 * 它是一种特殊的序列帧动画，继承自BaseSingleFrameAnimActor，主要处理了总体配置文件的解析，
 * 其余显示逻辑则在FireworkSeasonDelegate中进行。
 */
public class FireworkSeasonActor extends BaseSingleFrameAnimActor {
    public FireworkSeasonActor(Stage stage) {
        // setConfig casts baseFrameAnimDelegate to FireworkSeasonDelegate, the type constructed
        // here.
        super(stage, new FireworkSeasonDelegate());
    }

    @Override
    public void setConfig() {
        clear();
        // The request is captured before any branch nulls curReqGif, so buildGsrApm still receives
        // it.
        ReqGift tempReqGift = GiftManager.getInstance().curReqGif;
        /*------------------APM监控相关代码------------------*/
        IDormeMexAPM gdxGiftResLoadAPM = DormeMexAPMManager.getInstance().gdxGiftResLoadAPM;
        if (null != gdxGiftResLoadAPM) {
            gdxGiftResLoadAPM.start();
        }
        /*-------------------------------------------------*/
        DownloadItem item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
        // A null item or an empty path lands in the last branch, which removes no resources and
        // reports APM code 1 without gift parameters, since item may be null.
        if (item != null && !TextUtils.isEmpty(item.animDirPath) && !TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
            //总体配置文件中的各种信息在FireworkSeasonConfig中
            String giftPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            FireworkSeasonConfig config = JsonUtil.parse(FileUtils2.reader(giftPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt")), FireworkSeasonConfig.class);
            // frameDirName must be non-empty and every listed count, size, frequency and duration
            // must be positive. Otherwise resources are removed, buildGsrApm gets 3 and the APM
            // fail code is 2.
            if (config != null && config.frameCount > 0 && !TextUtils.isEmpty(config.frameDirName) && config.interval > 0
                    && config.imageWidth > 0 && config.imageHeight > 0 && config.frameCount > 0
                    && config.dynamicFreq>0&& config.dynamicDuration>0 && config.doubleHitFreq>0
                    && config.doubleHitDuration>0 && config.singleAnimationDuration>0
            ) {
                //显示逻辑由FireworkSeasonDelegate进行
                boolean isCanPlay = ((FireworkSeasonDelegate) baseFrameAnimDelegate).setAnimConfig(config, giftPath);
                if(isCanPlay ) {
                    mStage.addActor(this);
                    /*---------------------------APM监控-----------------------------*/
                    buildGsrApm(tempReqGift, 0);
                    if (null != gdxGiftResLoadAPM) {
                        gdxGiftResLoadAPM.success(new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                                new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                    }
                    /*--------------------------------------------------------------*/
                    AnimPlayStatusObservable.getInstance().sendAnimStarInfo(GiftManager.getInstance().curReqGif);
                } else {
                    /*---------------------------APM监控-----------------------------*/
                    buildGsrApm(tempReqGift, 6);
                    // When the delegate refuses, buildGsrApm gets 6 and the APM fail code is 3.
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    // The error is sent before curReqGif is nulled, so observers receive the
                    // failing request.
                    AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
                    GiftManager.getInstance().curReqGif = null;
                    if (null != gdxGiftResLoadAPM) {
                        gdxGiftResLoadAPM.fail("E4", "01", 3,
                                new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                                new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                    }
                }
            } else {
                    /*---------------------------APM监控-----------------------------*/
                    buildGsrApm(tempReqGift, 3);
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
                    GiftManager.getInstance().curReqGif = null;
                    if (null != gdxGiftResLoadAPM) {
                        gdxGiftResLoadAPM.fail("E4", "01", 2,
                                new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
                                new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                    }
            }
        } else {
            /*---------------------------APM监控-----------------------------*/
            buildGsrApm(tempReqGift, 6);
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if (null != gdxGiftResLoadAPM) {
                gdxGiftResLoadAPM.fail("E4", "01", 1
                );
            }
        }
    }
}
