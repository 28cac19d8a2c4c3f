/*
 * Single-method callback that is passed the int index of a saved item.
 */
package com.quavivel.kchartapp.ui.viewsegment;

public interface OnSavedListener {
    void onSaved(int index);
}
