// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.enums;

/**
 * Where a float is shown. The stand-in only knows CURRENT_ACTIVITY: the float lives in the
 * content view of the activity given to EasyFloat.with.
 */
public enum ShowPattern {
    CURRENT_ACTIVITY
}
