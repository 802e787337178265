package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenFragment;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-screen page a photo.
 */
public class PhotoFullScreenAdapter extends FragmentStatePagerAdapter {
    private final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    public PhotoFullScreenAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void setData(List<PhotoInfo> list) {
        photos.clear();
        if (list != null) {
            photos.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        PhotoInfo info = photos.get(position);
        return PhotoFullScreenFragment.newInstance(info.url, info.urlThumb);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    /**
     * Pages are made anew after setData (e.g. after a delete).
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
