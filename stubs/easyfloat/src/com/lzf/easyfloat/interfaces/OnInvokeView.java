// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.interfaces;

/**
 * Passed with the layout to EasyFloat.Builder.setLayout. The app's implementer (FloatCallbacks)
 * declares no method of this type, so the stand-in has none.
 */
public interface OnInvokeView {
}
