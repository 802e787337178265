/*
 * Callback that receives the position of a selected index.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

public interface IndexListener {
    void onIndexSelected(int position);
}
