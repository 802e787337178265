package com.zaltatro.dormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * At its start the app asks the stand-in for the big gifts' list (bigGiftVersion_v2), downloads
 * each gift's package and unpacks it under the animation folder, where the animations look their
 * files up; once every package is there, the list's version is the one the app holds.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftPackagesTest {

    @Test
    public void theStartDownloadsAndUnpacksTheGiftPackages() throws Exception {
        GiftDownloadManager gifts = GiftDownloadManager.getInstance();
        for (int i = 0; i < 200 && gifts.getAnimResMaxVerson() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(3, gifts.getAnimResMaxVerson());
        assertTrue(gifts.isHasGiftRes(940));
        assertEquals(7, gifts.getGiftTypeId(940));
        assertEquals(8, gifts.getGiftTypeId(941));
        DownloadItem tesla = gifts.getDownloadItem(940);
        File dir = new File(GifConfig.INSTANCE.animResRootPath + tesla.animDirPath);
        assertTrue(new File(dir, MD5Utils.getMd5("car.png")).isFile());
        assertTrue(new File(dir, MD5Utils.getMd5("config.txt")).isFile());
    }
}
