package com.zaltatro.dormemex.core.config;

/**
 * The dynamic part of a generic gift animation as it plays, one for each gift of a combo.
 */
public class GenericDynamicConfig extends BaseFrameAnimConfig {
}
