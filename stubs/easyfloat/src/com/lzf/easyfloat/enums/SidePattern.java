// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.enums;

/**
 * How a float sticks to the sides. RESULT_HORIZONTAL: after a drag it docks to the nearer of the
 * left and right edges. Without a side pattern it stays where it was dropped.
 */
public enum SidePattern {
    RESULT_HORIZONTAL
}
