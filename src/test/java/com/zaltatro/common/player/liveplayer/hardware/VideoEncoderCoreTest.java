package com.zaltatro.common.player.liveplayer.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The encoder's parameter sets: an encoder released before any format came answers -1 at once. */
public class VideoEncoderCoreTest {

    @Test
    public void formatInfoAfterReleaseDoesNotWait() throws Exception {
        VideoEncoderCore encoder = new VideoEncoderCore();
        encoder.release();
        long[] info = {0};
        Thread asker = new Thread(() -> info[0] = encoder.getFormatInfo(new byte[64], new byte[64]));
        asker.setDaemon(true);
        asker.start();
        asker.join(2000);
        assertFalse(asker.isAlive());
        assertEquals(-1, info[0]);
    }
}
