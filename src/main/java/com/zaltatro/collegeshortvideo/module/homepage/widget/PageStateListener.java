/*
 * Callbacks for page visibility changes and gaining or losing primary status.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

public interface PageStateListener {
    void onVisibilityChanged(boolean isVisible);

    void onPrimaryChanged(boolean isPrimary);
}
