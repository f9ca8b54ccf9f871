/*
 * Minimal fragment base that loads the VooCache and the stored player in onCreate; reloadPlayer
 * re-reads the player later.
 */
package com.caldelio.Smarthelper.config;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.account.PlayerStore;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;

/**
 * Fragment 基类
 */
public class BaseTeamFragment extends Fragment {
    public Player mPlayer;
    public VooCache mVooCache;

    /**
     * 系统方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the hosting activity, which is attached by the time onCreate runs.
        mVooCache = VooCache.get(getActivity());
        // 初始化玩家
        mPlayer = PlayerStore.loadFrom(mVooCache);
    }

    public void reloadPlayer() {
        mPlayer = PlayerStore.loadFrom(mVooCache);
    }

}
