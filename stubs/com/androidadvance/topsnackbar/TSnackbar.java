// Stand-in for the TSnackbar library (a snackbar shown at the top), which no registry here serves:
// it hands on to the design library's Snackbar, whose text view has the id snackbar_text.
package com.androidadvance.topsnackbar;

import android.support.design.widget.Snackbar;
import android.view.View;

public class TSnackbar {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    public TSnackbar setActionTextColor(int color) {
        snackbar.setActionTextColor(color);
        return this;
    }

    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}
