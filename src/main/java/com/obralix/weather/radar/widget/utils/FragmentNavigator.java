/*
 * Static helpers that add a fragment to a container in one committed transaction and empty the
 * whole back stack.
 */
package com.obralix.weather.radar.widget.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Back-stack helpers for screens that stack fragments in a container.
 */
public class FragmentNavigator {
    public static void clearBackStack(FragmentManager fm) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just the top one. The
        // pop runs asynchronously.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fm, int containerId) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, fragment, tag);
        if (addToBackStack) ft.addToBackStack(tag);
        ft.commit();
    }
}
