/*
 * Loads and starts the love-rocket gift animation. setConfig resets the actor, finds the download
 * item for the current gift, parses its JSON config and hands the love and rocket parts to
 * LoveRocketDelegate. Each outcome is reported three ways: a code through buildGsrApm, an
 * AnimPlayStatusObservable event, and the resource-load APM result. Every failure clears
 * GiftManager.curReqGif.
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
import com.zaltatro.dormemex.core.config.LoveRocketConfig;
import com.zaltatro.dormemex.core.delegate.LoveRocketDelegate;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

// 爱心火箭
public class LoveRocketActor extends BaseSingleFrameAnimActor {

    public LoveRocketActor(Stage stage) {
        super(stage, new LoveRocketDelegate());
    }

    @Override
    public void setConfig() {
        clear();
        // Captured before any branch clears the shared field, so every buildGsrApm call below
        // receives the original request.
        final ReqGift tempReqGift = GiftManager.getInstance().curReqGif;
        final IDormeMexAPM gdxGiftResLoadAPM = DormeMexAPMManager.getInstance().gdxGiftResLoadAPM;
        if (gdxGiftResLoadAPM != null) {
            gdxGiftResLoadAPM.start();
        }
        DownloadItem item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
        // A missing item, animation directory or root path reports code 6 and APM reason 1; no
        // resources are removed, because item may be null here.
        if ((item == null || TextUtils.isEmpty(item.animDirPath)) || TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
            // 资源找不到
            buildGsrApm(tempReqGift, 6);
            // The error event is sent before curReqGif is nulled, so listeners still receive the
            // failing request.
            AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
            GiftManager.getInstance().curReqGif = null;
            if (gdxGiftResLoadAPM != null) {
                gdxGiftResLoadAPM.fail("E4", "01", 1);
            }
        } else {
            final String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            // The config name is mapped through changeResName rather than used as plain
            // "config.txt".
            final String filePath = animDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
            String fileContent = FileUtils2.reader(filePath);
            LoveRocketConfig loveRocketConfig = JsonUtil.parse(fileContent, LoveRocketConfig.class);
            // Both the love and the rocket sections need a positive frame count and a frame
            // directory name; otherwise code 3 is reported, the gift's resources are removed and
            // APM reason 2 carries the gift id and version.
            if (loveRocketConfig == null
                    || loveRocketConfig.love == null || loveRocketConfig.love.frameCount <= 0 || TextUtils.isEmpty(loveRocketConfig.love.frameDirName)
                    || loveRocketConfig.rocket == null || loveRocketConfig.rocket.frameCount <= 0 || TextUtils.isEmpty(loveRocketConfig.rocket.frameDirName)

                    ) {// 配置文件有异常
                buildGsrApm(tempReqGift, 3);
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
                GiftManager.getInstance().curReqGif = null;
                if (gdxGiftResLoadAPM != null) {
                    gdxGiftResLoadAPM.fail("E4", "01", 2, new DormeMexAPMParam("giftid", String.valueOf(item.giftId)), new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                }
            } else {
                // The delegate decides whether the frames can be played; a false result is
                // reported like missing resources (code 6), but the resources are removed and APM
                // reason 3 is used.
                boolean isCanPlay = ((LoveRocketDelegate) baseFrameAnimDelegate).setAnimConfig(loveRocketConfig, animDirAbsolutePath);
                if (isCanPlay) {
                    // The actor is added to the stage only on success, and curReqGif is left set
                    // while the animation runs.
                    mStage.addActor(this);
                    buildGsrApm(tempReqGift, 0);
                    if (gdxGiftResLoadAPM != null) {
                        gdxGiftResLoadAPM.success(new DormeMexAPMParam("giftid", String.valueOf(item.giftId)), new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                    }
                    AnimPlayStatusObservable.getInstance().sendAnimStarInfo(GiftManager.getInstance().curReqGif);
                } else {
                    buildGsrApm(tempReqGift, 6);
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    AnimPlayStatusObservable.getInstance().sendAnimError(GiftManager.getInstance().curReqGif);
                    GiftManager.getInstance().curReqGif = null;
                    if (gdxGiftResLoadAPM != null) {
                        gdxGiftResLoadAPM.fail("E4", "01", 3, new DormeMexAPMParam("giftid", String.valueOf(item.giftId)), new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
                    }
                }
            }
        }
    }
}
