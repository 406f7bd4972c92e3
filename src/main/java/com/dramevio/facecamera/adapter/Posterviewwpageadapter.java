/*
 * Feeds a ViewPager with one PosterFragment per category, built from that category's term. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package com.dramevio.facecamera.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dramevio.facecamera.entity.Postertypeentity;
import com.dramevio.facecamera.view.main.fragment.PosterFragment;

import java.util.List;

/**
 * 首页分类页：每个分类一页
 */
public class Posterviewwpageadapter extends FragmentPagerAdapter {
    private List<Postertypeentity.InfoBean> info;

    public Posterviewwpageadapter(FragmentManager fm, List<Postertypeentity.InfoBean> info) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.info = info;
    }

    @Override
    public Fragment getItem(int position) {
        return PosterFragment.newInstance(info.get(position).getTerm());
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return info == null ? 0 : info.size();
    }
}
