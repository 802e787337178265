/*
 * Drives GiftDownloadManager against a temporary resource root. It first installs a kept list of
 * two big gifts, neither with an unpacked directory. handleZipResFile then unpacks
 * "<root><animDirPath>.zip" into the matching directory and deletes the zip. It stores a.png and
 * config.txt under the MD5 of their names, and records the animation type, duration and SVGA path
 * in the gift's list entry. A pack whose config.txt is not JSON leaves its gift unrecorded.
 */
package com.zaltatro.dormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.DownloadList;
import com.zaltatro.dormemex.util.MD5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A big gift's downloaded resource pack: unpacked, its files renamed as the player looks them
 * up, its animation type and SVGA files recorded in the kept gift list; a pack without a readable
 * config is thrown away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftDownloadManagerTest {

    /**
     * JUnit creates and deletes a fresh folder around each test, so packs and directories never
     * carry over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void zip(File zip, String[][] entries) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String[] entry : entries) {
            out.putNextEntry(new ZipEntry(entry[0]));
            out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
    }

    private static DownloadItem item(int giftId, String dir) {
        DownloadItem item = new DownloadItem();
        item.giftId = giftId;
        // Every item shares version 3, the same as the kept list's maxVersion.
        item.giftVersion = 3;
        item.animDirPath = dir;
        return item;
    }

    @Test
    public void downloadedPackIsUnpackedAndRecorded() throws Exception {
        String root = folder.getRoot().getAbsolutePath();
        GifConfig.INSTANCE.animResRootPath = root;
        GiftDownloadManager manager = GiftDownloadManager.getInstance();
        DownloadList kept = new DownloadList();
        kept.maxVersion = 3;
        kept.bigGiftList = new ArrayList<DownloadItem>();
        kept.bigGiftList.add(item(940, null));
        kept.bigGiftList.add(item(941, null));
        manager.setLocalDownloadList(kept);
        assertFalse(manager.isHasGiftRes(940));
        // With neither gift unpacked, the max version reads 0 rather than the list's 3.
        assertEquals(0, manager.getAnimResMaxVerson());

        zip(new File(root, "tesla.zip"), new String[][]{
                {"config.txt", "{\"animationType\":18,\"duration\":3.5,\"imageNameList\":[\"a.png\",\"../b.png\"]}"},
                {"a.png", "png"},
                {"data.svga", "svga"}});
        // The item's animDirPath "/tesla" is appended to the root, so the zip looked for is
        // root/tesla.zip and the target directory is root/tesla.
        manager.handleZipResFile(item(940, "/tesla"));

        File dir = new File(root, "tesla");
        assertFalse(new File(root, "tesla.zip").exists());
        // a.png is found under the MD5 of its name, as is config.txt, while data.svga keeps its
        // own name.
        assertTrue(new File(dir, MD5Utils.getMd5("a.png")).isFile());
        assertTrue(new File(dir, MD5Utils.getMd5("config.txt")).isFile());
        assertTrue(new File(dir, "data.svga").isFile());

        // Index 0 is gift 940, the first one added to the kept list.
        DownloadItem recorded = manager.getLocalDownLoadList().bigGiftList.get(0);
        assertEquals("/tesla", recorded.animDirPath);
        assertEquals(18, recorded.animationType);
        assertEquals(new File(dir, "data.svga").getAbsolutePath(), recorded.svgaConfigModel.data.svgaFilePath);
        assertEquals(3.5f, recorded.svgaConfigModel.duration, 0f);
        assertTrue(manager.isHasGiftRes(940));
        assertEquals(18, manager.getGiftTypeId(940));
        // not every gift has its pack yet
        assertEquals(0, manager.getAnimResMaxVerson());

        // a pack whose config cannot be read is removed and not recorded
        zip(new File(root, "ship.zip"), new String[][]{{"config.txt", "not json"}});
        manager.handleZipResFile(item(941, "/ship"));
        // Passes if root/ship is gone or left empty.
        assertFalse(new File(root, "ship").exists() && new File(root, "ship").list().length > 0);
        // Entry 1, gift 941, keeps the null directory it was given, so nothing is recorded for it.
        assertNull(manager.getLocalDownLoadList().bigGiftList.get(1).animDirPath);
        assertFalse(manager.isHasGiftRes(941));
    }
}
