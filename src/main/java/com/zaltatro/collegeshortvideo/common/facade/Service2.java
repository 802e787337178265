/*
 * Marker type; BaseFacade keys services by the interfaces that extend it.
 */
package com.zaltatro.collegeshortvideo.common.facade;

public interface Service2 {
}
