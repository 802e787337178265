/*
 * Contract for turning a lyric file path into a LyricInfo result.
 */
package com.zaltatro.framework.lyric.loader;

import com.zaltatro.framework.lyric.LyricInfo;

public interface LyricLoader {

  public abstract LyricInfo load(String path);
}
