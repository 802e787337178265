/*
 * Adds no members; an effect list is read through the FilterCatalog methods.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public interface EffectCatalog extends FilterCatalog {

}
