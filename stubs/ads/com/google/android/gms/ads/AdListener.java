package com.google.android.gms.ads;

/** Stand-in for the ads SDK (stubs/ads): the callbacks of an interstitial. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
