/*
 * A music panel contract: the panel is attached to a view, shown, hidden or disabled, and reports
 * to a RecordView listener. It can also select an index, seek and be released.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

public interface MusicPanel extends Controller {

    void release();

    void attachView(View view);

    void setVisible(boolean visible);

    void setListener(RecordView listener);

    void setSelectedIndex(int index);

    void seekTo(long progress);

    void hide();

    void setEnabled(boolean enabled);

}
