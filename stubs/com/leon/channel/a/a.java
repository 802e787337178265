// Stand-in for the channel reader (com.leon.channel, under the shortened names the code calls),
// which no registry serves: reads the install channel written into the APK. This build carries
// no channel, so it returns none and the caller falls back to its default.
package com.leon.channel.a;

import android.content.Context;

public final class a {
    private a() {
    }

    /** The install channel of the app, or null when the package carries none. */
    public static String a(Context context) {
        return null;
    }
}
