package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The effect editing panel of the edit screen: the time line with applied effects and the list of
 * effects to add.
 */
public interface EditEffectView extends MusicPanel {
}
