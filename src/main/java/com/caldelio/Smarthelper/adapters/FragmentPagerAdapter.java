/*
 * Pages are built lazily through rankUtil, using the portrait or landscape factory chosen by the
 * orientation fixed at construction. Each built fragment is cached in an array sized by the page
 * count, so a second request for the same position returns the same instance.
 */
package com.caldelio.Smarthelper.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caldelio.Smarthelper.voo.live.rank.main.LiveMatchRankFUtil;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    public final String TAG = "FragmentPagerAdapter";
    public int count;
    public Fragment[] fragments;
    public int matchId;
    public LiveMatchRankFUtil rankUtil;
    public Type orientation;

    public enum Type {
        Portrait,landscape;
        public static Type[] allTypes(){
            return new Type[]{Portrait,landscape};
        }
    }

    public FragmentPagerAdapter(FragmentManager fm, int count, int matchId, LiveMatchRankFUtil rankUtil,Type orientation) {
        super(fm);
        this.orientation = orientation;
        this.rankUtil = rankUtil;
        this.matchId = matchId;
        this.count = count;
        // The array length equals count, so a position at or beyond count throws
        // ArrayIndexOutOfBoundsException and a negative count fails here.
        fragments = new Fragment[count];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            // Any orientation other than Portrait, null included, takes the landscape factory.
            if(orientation==Type.Portrait){
                fragments[position] = rankUtil.createPortraitF(matchId, position);
            }else{
                fragments[position] = rankUtil.createLandscapeF(matchId, position);
            }
        }
        return fragments[position];
    }
}
