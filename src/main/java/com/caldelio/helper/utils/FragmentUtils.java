package com.caldelio.helper.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions used by the screens.
 */
public class FragmentUtils {

    /**
     * Adds fragment to the container view and commits at once.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commit();
    }
}
