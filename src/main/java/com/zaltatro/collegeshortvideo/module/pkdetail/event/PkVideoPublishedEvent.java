package com.zaltatro.collegeshortvideo.module.pkdetail.event;

/**
 * A video was published into a PK.
 */
public class PkVideoPublishedEvent {
}
