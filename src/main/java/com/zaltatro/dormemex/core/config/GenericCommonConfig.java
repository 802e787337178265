package com.zaltatro.dormemex.core.config;

/**
 * The common (looping) part of a generic gift animation as it plays.
 */
public class GenericCommonConfig extends BaseFrameAnimConfig {
}
