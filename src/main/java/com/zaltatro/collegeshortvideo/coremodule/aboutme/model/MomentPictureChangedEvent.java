package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

/**
 * The pictures of a moment were changed: the album's data changed too, so it is a Placeholder,
 * on which the owner's album loads again.
 */
public class MomentPictureChangedEvent extends Placeholder {
}
