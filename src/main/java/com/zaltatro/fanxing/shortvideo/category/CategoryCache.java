/*
 * Keeps one process-wide, in-memory list of short-video categories, filled from the catalog
 * request. A caller runs loadCategories and reads getCategories once LoadCallback.onFinished
 * fires. onFinished fires on items, network error and failure alike, so the callback alone does
 * not say which happened. Only the items path replaces the list; the other two leave the previous
 * entries in place.
 */
package com.zaltatro.fanxing.shortvideo.category;

import android.content.Context;

import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogProtocol;

import java.util.ArrayList;
import java.util.List;

public class CategoryCache {
    /**
     * Double-checked lazy creation: the volatile field lets the unsynchronized first check see a
     * fully built instance, and the second check inside the lock stops two threads from each
     * creating one.
     */
    public static CategoryCache getInstance() {
        if (instance == null) {
            synchronized (CategoryCache.class) {
                if (instance == null) {
                    instance = new CategoryCache();
                }
            }
        }
        return instance;
    }

    public static volatile CategoryCache instance;

    private List<SVCategorySubEntity> categories = new ArrayList<>();

    private CategoryCache() {
    }

    public void loadCategories(Context context, final LoadCallback callback) {
        CatalogProtocol protocol = new CatalogProtocol(context);
        protocol.requestCatalogs(false, new HttpProtocol.TypedListCallback<SVCategorySubEntity>() {
            @Override
            public void onItems(List<SVCategorySubEntity> list) {
                // Clears before refilling, so a null item list leaves the cache empty rather than
                // keeping the old entries.
                categories.clear();
                if (list != null) {
                    categories.addAll(list);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onFail(Integer code, String networkError) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    public List<SVCategorySubEntity> getCategories() {
        return categories;
    }

    public interface LoadCallback {
        void onFinished();
    }
}
