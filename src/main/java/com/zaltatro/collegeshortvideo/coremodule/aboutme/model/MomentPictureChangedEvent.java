package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

/**
 * The pictures of a moment were changed.
 */
public class MomentPictureChangedEvent {
}
