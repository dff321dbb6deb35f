// Stands in for the AdMob SDK's banner view: a plain view, no ad service is reached.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize size, String ad_unit_id) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
