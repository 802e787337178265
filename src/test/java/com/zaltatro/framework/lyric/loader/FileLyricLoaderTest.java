/*
 * Writes LRC text to temporary files in a chosen charset, loads each through a fresh
 * FileLyricLoader, and checks the LyricInfo it returns. On good input that means tags, rows sorted
 * by time, and each character as a word with its offset and duration. On bad input it means the
 * error flag, the message and the failing row.
 */
package com.zaltatro.framework.lyric.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A song's lyric file (LRC, UTF-8 or GBK) read into timed rows, each character a word sharing
 * its row's time; what goes wrong is reported with the line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLyricLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes the text with the given charset, so the loader reads the raw bytes a song file would
     * hold; newFile picks a new name on each call, so one test can write several files.
     */
    private String file(String text, String charset) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void lrcBecomesTimedRowsOfWords() throws Exception {
        // Tag lines and the blank line make no rows; only the two timed lines do, hence 2 rows.
        String lrc = "[ti:晴天]\r\n[ar:周杰伦]\r\n\r\n[00:01.50]故事的\r\n[00:04.50]小黄花\r\n";
        LyricInfo info = new FileLyricLoader().load(file(lrc, "UTF-8"));
        assertFalse(info.hasError);
        LyricData data = info.lyricData;
        assertEquals("晴天", data.getTags().get("ti"));
        assertEquals("周杰伦", data.getTags().get("ar"));
        assertEquals(2, data.getWords().length);
        assertArrayEquals(new String[]{"故", "事", "的"}, data.getWords()[0]);
        // [00:01.50] is 1 s plus 50 hundredths, so 1500 ms.
        assertEquals(1500L, data.getRowBeginTime()[0]);
        assertEquals(4500L, data.getRowBeginTime()[1]);
        // a row lasts until the next; the last one 10 s
        assertEquals(3000L, data.getRowDelayTime()[0]);
        assertEquals(10000L, data.getRowDelayTime()[1]);
        // Word start offsets are relative to the row and step by 1000 ms; each word lasts 1000 ms.
        assertArrayEquals(new long[]{0, 1000, 2000, 3000}, data.getWordBeginTime()[0]);
        assertEquals(1000L, data.getWordDelayTime()[0][1]);
    }

    @Test
    public void byteOrderMarkAndMillisecondStamps() throws Exception {
        // The leading byte order mark must not stick to the first tag's key. A three-digit
        // fraction is read as milliseconds, so .500 gives the same 1500 as .50 does.
        LyricData data = new FileLyricLoader().load(file("\uFEFF[ti:晴天]\n[00:01.500]故事的\n", "UTF-8")).lyricData;
        assertEquals("晴天", data.getTags().get("ti"));
        assertEquals(1500L, data.getRowBeginTime()[0]);
    }

    @Test
    public void gbkFileAndRowsOutOfOrder() throws Exception {
        // [00:09] has no fraction and is 9000 ms; [00:02.05] is 2050 ms. The rows come back in
        // time order, not in file order, and the GBK bytes decode to the right characters.
        String lrc = "[00:09]二\n[00:02.05]一\n";
        LyricData data = new FileLyricLoader().load(file(lrc, "GBK")).lyricData;
        assertEquals("一", data.getWords()[0][0]);
        assertEquals("二", data.getWords()[1][0]);
        assertEquals(2050L, data.getRowBeginTime()[0]);
        assertEquals(9000L, data.getRowBeginTime()[1]);
    }

    @Test
    public void missingOrUnreadableLyricIsAnError() throws Exception {
        LyricInfo missing = new FileLyricLoader().load(new File(folder.getRoot(), "none.lrc").getPath());
        assertTrue(missing.hasError);
        // A missing file reports this exact message, and an empty path is also an error.
        assertEquals("lyric file not exists", missing.errorInfo);
        assertTrue(new FileLyricLoader().load("").hasError);

        // Text with no timestamp at all is an error and leaves lyricData null.
        LyricInfo untimed = new FileLyricLoader().load(file("just words\n", "UTF-8"));
        assertTrue(untimed.hasError);
        assertNull(untimed.lyricData);

        // "[00:5]" has a one-digit seconds field and is rejected; errorRow counts from 1, so 2
        // points at that second line.
        LyricInfo broken = new FileLyricLoader().load(file("[00:01.00]a\n[00:5]b\n", "UTF-8"));
        assertTrue(broken.hasError);
        assertEquals(2, broken.errorRow);
    }
}
