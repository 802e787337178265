/*
 * Supplies the Fragment whose lifecycle and activity a list item uses.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.support.v4.app.Fragment;

public interface FragmentProvider {
    Fragment getFragment();
}
