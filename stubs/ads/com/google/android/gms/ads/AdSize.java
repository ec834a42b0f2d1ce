package com.google.android.gms.ads;

/** Stand-in for the ads SDK (stubs/ads): the banner size. */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
