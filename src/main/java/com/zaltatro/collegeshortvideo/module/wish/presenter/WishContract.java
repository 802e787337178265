/*
 * A process-wide store for the wish labels, created on the first getInstance call through a holder
 * class. Callers refill its live list with replaceWishes, write it to preferences as JSON with
 * saveWishes and read it back with loadWishes. The constructor also builds a fixed default list of
 * two entries.
 */
package com.zaltatro.collegeshortvideo.module.wish.presenter;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WishContract {
    public static WishContract getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The default list is built once here; getDefaultWishes returns this same list object on every
     * call.
     */
    private WishContract() {
        WishEntity beSpot = new WishEntity();
        beSpot.label_type = -1;
        beSpot.label_name = "无";
        beSpot.label_color = "#0BD3E6";

        WishEntity spotWish = new WishEntity();
        spotWish.label_id = "13";
        spotWish.label_type = 2;
        spotWish.label_name = "投票";
        spotWish.label_color = "#2EA8E9";

        defaultWishes = new ArrayList<>(2);
        defaultWishes.add(beSpot);
        defaultWishes.add(spotWish);
    }

    /**
     * The JVM initialises this nested class only when getInstance first touches it, so the single
     * instance is created lazily.
     */
    private static class Holder {
        private static final WishContract INSTANCE = new WishContract();
    }

    private List<WishEntity> wishes = new ArrayList<>(5);
    private List<WishEntity> defaultWishes;

    public void replaceWishes(List<WishEntity> wishEntities) {
        wishes.clear();
        wishes.addAll(wishEntities);
    }

    /**
     * Returns the live list, so later replaceWishes or loadWishes calls change what callers
     * already hold.
     */
    public List<WishEntity> getWishes() {
        return wishes;
    }

    public List<WishEntity> getDefaultWishes() {
        return defaultWishes;
    }

    private static final String KEY_WISH_DATA_V2 = "KEY_WISH_DATA_V2";

    public void saveWishes() {
        // Serialises a copy of the current entries under KEY_WISH_DATA_V2.
        List<WishEntity> data = new ArrayList<>(wishes);
        PrefsStore.putString(KEY_WISH_DATA_V2, new Gson().toJson(data));
    }

    public void loadWishes() {
        try {
            // The list is emptied first. Each array element is turned back into text and parsed by
            // Gson on its own, so a parse failure leaves only the entries read before it.
            wishes.clear();

            Gson gson = new Gson();
            String strList = PrefsStore.getString(KEY_WISH_DATA_V2, "");
            JSONArray array = new JSONArray(strList);

            int count = array.length();
            for (int i = 0; i < count; i++) {
                String strEntry = array.get(i).toString();
                wishes.add(gson.fromJson(strEntry, WishEntity.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
