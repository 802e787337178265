/*
 * Empty type that just implements Initable, adding no fields or methods.
 */
package com.zaltatro.fx.ums.dao;

import com.zaltatro.shortvideo.common.init.Initable;

public class SaveInfo implements Initable {
}
