// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.interfaces;

import android.view.View;

/** Passed with the layout to EasyFloat.Builder.setLayout; told the float's root view once it is made. */
public interface OnInvokeView {
    void invoke(View view);
}
