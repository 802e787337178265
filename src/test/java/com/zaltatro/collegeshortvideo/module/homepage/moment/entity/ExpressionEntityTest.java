/*
 * Checks ExpressionEntity.parse on JSON objects: the fields it keeps and the entries it rejects.
 * It also checks that an entity survives a Parcel round trip through writeToParcel and CREATOR.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A confession (表白) of the moments feed read from the server and handed to its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionEntityTest {

    @Test
    public void confessionIsReadWithItsPictures() throws Exception {
        // picture_file_list mixes an object with the number 5; only the object becomes a picture,
        // its filename read as url.
        ExpressionEntity entity = ExpressionEntity.parse(new JSONObject(
                "{\"expression_id\":\"e1\",\"expression_content\":\"hi\",\"expressed_userid\":\"77\","
                        + "\"picture_file_list\":[{\"filename\":\"p.jpg\",\"width\":3,\"height\":4},5],"
                        + "\"likes\":2,\"userid\":9,\"school\":\"s\"}"));
        assertEquals("e1", entity.expression_id);
        // expressed_userid is a string in the JSON and is read as the long 77.
        assertEquals(77L, entity.expressed_userid);
        assertEquals(1, entity.picture_file_list.size());
        assertEquals("p.jpg", entity.picture_file_list.get(0).url);
        assertEquals(4, entity.picture_file_list.get(0).height);
        assertEquals(2, entity.likes);
        assertEquals(9L, entity.userid);

        // themePos is set before writing so the round trip covers it too; it is compared through
        // the getter rather than a literal.
        entity.setThemePos(-1);
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it the read would start after the written data.
        parcel.setDataPosition(0);
        ExpressionEntity read = ExpressionEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("e1", read.expression_id);
        assertEquals("p.jpg", read.picture_file_list.get(0).url);
        assertEquals("s", read.school);
        assertEquals(entity.getThemePos(), read.getThemePos());
    }

    @Test
    public void entryWithoutIdIsDropped() throws Exception {
        // An object without expression_id gives null even when other keys are present.
        assertNull(ExpressionEntity.parse(new JSONObject("{\"expressed_userid\":5}")));
    }

    @Test
    public void confessionToNoOneIsRead() throws Exception {
        ExpressionEntity entity = ExpressionEntity.parse(new JSONObject("{\"expression_id\":\"e2\",\"expression_content\":\"hi\"}"));
        assertEquals("hi", entity.expression_content);
        // A missing expressed_userid reads as 0.
        assertEquals(0L, entity.expressed_userid);
    }
}
