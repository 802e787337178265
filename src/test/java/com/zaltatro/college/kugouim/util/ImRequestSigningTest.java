/*
 * Checks how IM requests are signed and how query values are encoded. SignUtil.sign hashes the
 * parameters in key order, then the key, then the body, as an MD5 hex string. UrlUtil.urlEncode
 * percent-encodes values, with a space written as %20.
 */
package com.zaltatro.college.kugouim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;
import java.util.Map;

/**
 * The IM connection's query is signed (parameters in key order, the app key, the body: MD5)
 * and its values URL-encoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImRequestSigningTest {

    @Test
    public void signIsMd5OfSortedParamsKeyAndBody() {
        // A Hashtable's iteration order is unspecified, so the expected hash only matches if sign
        // sorts the keys itself.
        Map<String, Object> params = new Hashtable<String, Object>();
        params.put("ver", 7);
        params.put("uid", 42L);
        params.put("appid", "app1");
        // "Z9" sorts before "appid" because uppercase letters come before lowercase in char order;
        // its empty value still adds the key to the hashed text.
        params.put("Z9", "");
        // md5("Z9" + "" + "appid" + "app1" + "uid" + "42" + "ver" + "7" + "secret" + "body")
        assertEquals("fcf0c167b5d7926ee20136094823f528", SignUtil.sign("secret", params, "body"));
    }

    @Test
    public void emptyBodyIsLeftOutAndAnyChangeChangesTheSign() {
        Map<String, Object> params = new Hashtable<String, Object>();
        params.put("appid", "app1");
        params.put("uid", 0);
        params.put("chl", 3);
        String sign = SignUtil.sign("secret", params, "");
        assertEquals("e96ceec335e97567ff4a42c8f49bc66e", sign);
        // An empty body and a null body give the same sign; either way nothing is appended after
        // the key.
        assertEquals(sign, SignUtil.sign("secret", params, null));

        params.put("chl", 4);
        // Changing a single value, chl from 3 to 4, changes the sign.
        assertNotEquals(sign, SignUtil.sign("secret", params, null));
    }

    @Test
    public void queryValuesAreEncodedWithSpacesAsPercent20() {
        // A space becomes %20 rather than +, and +, & and = are escaped, so they cannot be
        // mistaken for query separators.
        assertEquals("a%20b%2Bc%26d%3D", UrlUtil.urlEncode("a b+c&d="));
        // A non-ASCII character becomes its UTF-8 bytes, each one percent-escaped.
        assertEquals("%E5%90%8D", UrlUtil.urlEncode("名"));
        // null encodes to an empty string rather than throwing.
        assertEquals("", UrlUtil.urlEncode(null));
    }
}
