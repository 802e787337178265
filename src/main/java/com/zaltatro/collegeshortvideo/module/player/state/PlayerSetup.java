/*
 * Service2 contract for configuring playback with a path string, an int mode and a source string.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import com.zaltatro.collegeshortvideo.common.facade.Service2;

public interface PlayerSetup extends Service2 {

    void setPath(String path);

    void setMode(int mode);

    void setSource(String source);

}
