/*
 * Drives the confession list and detail screens end to end against StandIn's store. The first test
 * signs in as 1001 and follows AppNavigator's intent into ExpressionListActivity. It taps a row,
 * likes the confession on the detail page and waits for an expression_collects record. The second
 * test opens detail pages by id and checks that only the present, undeleted one stays open.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The confession (表白) list, as AppNavigator.openExpressionList opens it, lists the stand-in's
 * confessions; one opens in its detail, where a like counts on the stand-in. A confession's detail
 * by id (AppNavigator.openExpressionDetailById) loads it; one that is not there, or was deleted, closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionListActivityTest {

    /**
     * Runs after every test, failed ones included, so the next test starts signed out;
     * detailByIdLoadsOrCloses never signs in.
     */
    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void listsConfessionsAndLikesOne() throws Exception {
        // Signs in with the token StandIn's store issues for 1001, then sets the id; the like
        // asserted at the end is expected under this id.
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openExpressionList(host, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExpressionListActivity.class.getName(), intent.getComponent().getClassName());
        ExpressionListActivity list = Robolectric.buildActivity(ExpressionListActivity.class, intent).setup().get();
        View item = ScreenText.waitFor(list.getWindow().getDecorView(), "图书馆三楼靠窗的同学").get(0);
        // waitFor returns the text view itself, so this climbs to the ancestor that is a direct
        // child of the RecyclerView, and the click goes to the whole row.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ExpressionDetailActivity.class.getName(), detail.getComponent().getClassName());
        ExpressionDetailActivity page = Robolectric.buildActivity(ExpressionDetailActivity.class, detail).setup().get();
        ScreenText.waitFor(page.getWindow().getDecorView(), "图书馆三楼靠窗的同学");
        page.findViewById(R.id.il).performClick();
        // The like reaches the store asynchronously, so this polls up to 100 settle rounds until a
        // collect record for confession 301 appears.
        for (int i = 0; i < 100 && StandIn.get().store().where("expression_collects", "expression_id", "301").isEmpty(); i++) {
            ScreenText.settle();
        }
        assertEquals(1001, StandIn.get().store().where("expression_collects", "expression_id", "301").get(0).get("userid").getAsLong());
    }

    @Test
    public void detailByIdLoadsOrCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openExpressionDetailById(host, "301");
        ExpressionDetailActivity page = Robolectric.buildActivity(ExpressionDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ScreenText.waitFor(page.getWindow().getDecorView(), "图书馆三楼靠窗的同学");

        // Id 399 has no entry in the store's expressions, so this page is expected to finish
        // itself once the load returns nothing.
        AppNavigator.openExpressionDetailById(host, "399");
        ExpressionDetailActivity missing = Robolectric.buildActivity(ExpressionDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !missing.isFinishing(); i++) {
            ScreenText.settle();
        }
        assertTrue(missing.isFinishing());

        // one that its author deleted (status 3) closes the page without showing it
        StandIn.get().store().find("expressions", "expression_id", "301").addProperty("expression_status", 3);
        // Same id as the first load, so this case differs from it only by expression_status.
        AppNavigator.openExpressionDetailById(host, "301");
        ExpressionDetailActivity deleted = Robolectric.buildActivity(ExpressionDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !deleted.isFinishing(); i++) {
            ScreenText.settle();
        }
        assertTrue(deleted.isFinishing());
        // Finishing alone is not enough: the confession's text must not have been put into the
        // page's views.
        assertTrue(ScreenText.find(deleted.getWindow().getDecorView(), "图书馆三楼靠窗的同学").isEmpty());
    }
}
