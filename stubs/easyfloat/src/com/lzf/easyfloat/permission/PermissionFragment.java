// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.permission;

import androidx.fragment.app.Fragment;

/**
 * Placeholder for the library's permission fragment. The app only shows floats with
 * ShowPattern.CURRENT_ACTIVITY, which needs no overlay permission, so nothing creates it. Only
 * the one member an app file calls (MiscActionRunnable case 12, a merged library branch that no app
 * code posts) exists; its name is kept as that caller writes it.
 */
public class PermissionFragment extends Fragment {

    /** Removes the fragment from its manager once its work is done. */
    public static void a(PermissionFragment fragment) {
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
