/*
 * Hands the fragment manager and the page fragments to FragmentViewPagerAdapter, and adds no
 * behaviour of its own.
 */
package com.welritor.rhealth.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;

import java.util.List;

public class GridAdapter extends FragmentViewPagerAdapter {


    public GridAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
