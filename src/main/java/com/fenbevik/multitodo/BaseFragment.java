package com.fenbevik.multitodo;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

/**
 * Base of both list fragments: the ad banner they add to their layout, and the action bar title.
 */
public class BaseFragment extends Fragment {
    protected AdView adView;

    protected void setTitle(String title) {
        getActivity().setTitle(title);
    }
}
