/*
 * Pager adapter for a looping pager over five chart fragments. getItem maps the looped position to
 * an index in fragments, asks the fragment there for a fresh instance of its own type, and stores
 * that instance in cachedFragments at the same index. getCachedFragment therefore returns the
 * instance that was last handed to the pager for that index.
 */
package com.caldelio.Smarthelper.career.datastat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.caldelio.common.widgets.LoopViewPager;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CareerMStatChartFAdapter extends FragmentPagerAdapter {

    public List<Fragment> cachedFragments;
    public List<Fragment> fragments;
    public FragmentManager fragmentManager;

    /**
     * cachedFragments starts as a copy, so replacing its entries leaves fragments unchanged;
     * fragments is kept as given and sets the count.
     */
    public CareerMStatChartFAdapter(List<Fragment> fragments,
                                    FragmentManager fm) {
        super(fm);
        cachedFragments = new ArrayList<Fragment>(5);
        cachedFragments.addAll(fragments);
        this.fragments = fragments;
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = LoopViewPager.toRealPosition(position, getCount());
        CommonUtils.logDebug("position-" + realPosition);
        Fragment f = fragments.get(realPosition);
        // Indices 0 to 4 must hold exactly these types or the cast fails; any other index returns
        // the stored fragment itself.
        switch (realPosition) {
            case 0:
                f = ((CareerMStatAvgTotalScoreF) f).newInstance();
                // Removing and then adding at the same index replaces that entry.
                cachedFragments.remove(0);
                cachedFragments.add(0, f);
                break;
            case 1:
                f = ((CareerMStatAvgParF) f).newInstance();
                cachedFragments.remove(1);
                cachedFragments.add(1, f);
                break;
            case 2:
                f = ((CareerMStatAvgDistanceF) f).newInstance();
                cachedFragments.remove(2);
                cachedFragments.add(2, f);
                break;
            case 3:
                f = ((CareerMStatAvgHitF) f).newInstance();
                cachedFragments.remove(3);
                cachedFragments.add(3, f);
                break;
            case 4:
                f = ((CareerMStatAvgGIRF) f).newInstance();
                cachedFragments.remove(4);
                cachedFragments.add(4, f);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Fragments are not destroyed here.
    }

    public Fragment getCachedFragment(int position) {
        return cachedFragments.get(position);
    }

}
