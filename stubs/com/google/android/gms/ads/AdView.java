// Stands in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView).
// A plain view for layouts: loading a request shows the text "Ad"; no ad service is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    /** Nothing runs in the background here, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing runs in the background here, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
