package com.zaltatro.collegeshortvideo.common.facade;

/**
 * The facade of a whole page. Views that finish work late (an image load, a layout pass) ask it
 * whether the page is gone before they touch it.
 */
public interface PageFacade extends Facade {

    boolean isPageDestroyed();
}
