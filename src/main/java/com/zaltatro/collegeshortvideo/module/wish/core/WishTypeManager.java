package com.zaltatro.collegeshortvideo.module.wish.core;

import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.wish.presenter.WishContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The wish types a video can be published under: the wish labels that WishContract holds, read
 * from its cache when nothing is loaded yet. Only real wishes (label_type 1) count.
 */
public class WishTypeManager {
    private static final WishTypeManager INSTANCE = new WishTypeManager();

    public static WishTypeManager getInstance() {
        return INSTANCE;
    }

    private WishTypeManager() {
    }

    public List<WishEntity> getData() {
        WishContract contract = WishContract.getInstance();
        if (contract.getWishes().isEmpty()) {
            contract.loadWishes();
        }
        List<WishEntity> types = new ArrayList<>();
        for (WishEntity wish : contract.getWishes()) {
            if (wish != null && wish.label_type == 1) {
                types.add(wish);
            }
        }
        return types;
    }
}
