package com.zaltatro.collegeshortvideo;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's OpenGL ES, which a phone's GPU driver gives and this host lacks: libGDX's check of it
 * finds version 2.0, as on a phone, so that libGDX's surface view comes up. The host never creates
 * that view's surface, so its render thread waits and nothing is drawn.
 */
@Implements(AndroidGraphics.class)
public class HostGl {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
