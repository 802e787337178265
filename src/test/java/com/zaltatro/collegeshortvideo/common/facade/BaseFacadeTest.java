/*
 * The tests build a BaseFacade over a plain activity, register one service and one presenter, and
 * then drive the facade's lifecycle and event calls. The presenter records what reaches it. A part
 * is found by the interface it implements, so asking for the service by its concrete class gives
 * null. The call order matters: parts are added before the lookups, and onDestroy2 comes last,
 * after which neither part can be found.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The facade that the player and rank pages are built on: their parts find each other by
 * interface, and each part hears the page's lifecycle and events until the page is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFacadeTest {

    /**
     * This is an empty interface, used only as the key the service is found by.
     */
    interface Source extends Service2 {
    }

    static class SourceImpl implements Source {
    }

    /**
     * This is an empty interface, used only as the key the presenter is found by.
     */
    interface Play extends Presenter {
    }

    static class PlayImpl extends FacadePresenter implements Play {
        /**
         * The presenter records each forwarded call in order, so one toString comparison checks
         * both order and content.
         */
        final List<String> heard = new ArrayList<String>();

        PlayImpl(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle data) {
            heard.add("event " + eventId + " " + data.getString("id"));
        }

        @Override
        public void onDestroy2() {
            // the other parts are still there while the page goes
            heard.add("destroy, source " + (facade.getService(Source.class) != null));
        }
    }

    private static BaseFacade facade(Activity activity) {
        // This anonymous subclass reports isFinishing as false whatever the activity's state is.
        return new BaseFacade(activity) {
            @Override
            public boolean isFinishing() {
                return false;
            }
        };
    }

    @Test
    public void partsFindEachOtherByInterfaceAndHearThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseFacade facade = facade(activity);
        SourceImpl source = new SourceImpl();
        facade.provideService(source);
        PlayImpl play = new PlayImpl(facade);
        facade.addPresenter(play);

        assertSame(source, facade.getService(Source.class));
        // The lookup goes by the interface the part implements, so the implementing class as the
        // key finds nothing.
        assertNull(facade.getService(SourceImpl.class));
        assertSame(play, facade.getPresenter(Play.class));
        assertSame(activity, play.getActivity2());

        facade.onResume2();
        assertFalse(play.isPaused());
        facade.onPause2();
        assertTrue(play.isPaused());

        Bundle bundle = new Bundle();
        bundle.putString("id", "v1");
        facade.dispatchEvent(3, bundle);
        facade.onDestroy2();
        // List.toString joins the entries with ", " inside brackets, so this checks that the event
        // came before destroy and that the service could still be found during destroy.
        assertEquals("[event 3 v1, destroy, source true]", play.heard.toString());
        assertNull(facade.getPresenter(Play.class));
        assertNull(facade.getService(Source.class));
    }

    @Test
    public void presenterIsRemovedByItsClass() {
        BaseFacade facade = facade(Robolectric.buildActivity(Activity.class).setup().get());
        facade.addPresenter(new PlayImpl(facade));
        // Removing by the concrete class also removes the presenter from lookup by its interface.
        facade.removePresenter(PlayImpl.class);
        assertNull(facade.getPresenter(Play.class));
    }
}
