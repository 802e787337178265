/*
 * Empty Initable type with no fields or methods.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.init.Initable;

public class HideUploadViewMsg implements Initable {

}
