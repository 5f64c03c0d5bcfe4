// Stand-in for the Google Mobile Ads banner view, which is neither served here nor rebuilt: a plain,
// empty ViewGroup that only lets the fragments' ad area be laid out. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
