/*
 * Runs the static resolver on full URLs, on null, and on rooted and bare paths, then changes the
 * mfx host and checks where /bss/mfx/ paths go.
 */
package com.zaltatro.shortvideo.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A resource path from the server turned into its CDN address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnUrlTest {

    @Test
    public void pathGoesToTheHostItsKindLivesOn() {
        // A full URL passes through unchanged, and null becomes an empty string.
        assertEquals("http://a/x.png", CdnUrl.resolveUrl("http://a/x.png"));
        assertEquals("", CdnUrl.resolveUrl(null));

        // A path with a leading slash goes to the images host; a bare name goes to the static
        // host.
        assertEquals("http://images.cdn.example/v2/pic.jpg", CdnUrl.resolveUrl("/v2/pic.jpg"));
        assertEquals("http://static.cdn.example/pic.jpg", CdnUrl.resolveUrl("pic.jpg"));

        CdnUrl.setMfxHost("http://cdn.test/");
        assertEquals("http://cdn.test/bss/mfx/v2/a.png", CdnUrl.resolveUrl("/bss/mfx/v2/a.png"));
        // Setting an empty host keeps the earlier cdn.test host, as the next assertion shows.
        CdnUrl.setMfxHost("");
        assertEquals("http://cdn.test/bss/mfx/a.png", CdnUrl.resolveUrl("/bss/mfx/a.png"));
    }
}
