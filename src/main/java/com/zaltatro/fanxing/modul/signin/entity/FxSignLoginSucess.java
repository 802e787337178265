/*
 * Marker class that implements Initable and declares no fields.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class FxSignLoginSucess implements Initable {
}
