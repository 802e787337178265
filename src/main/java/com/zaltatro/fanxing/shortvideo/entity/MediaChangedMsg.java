/*
 * Declares no members and only implements Initable.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class MediaChangedMsg implements Initable {
}
