package com.zaltatro.collegeshortvideo.module.player.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;

/**
 * Declares no members of its own, so it only names a subtype of Presenter.
 */
public interface PlayerPresenter extends Presenter {
}
