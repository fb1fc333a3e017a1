package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's three-valued signal (ads are not rebuilt here).
 */
public enum zzbz {
    ENUM_FALSE, ENUM_TRUE, ENUM_FAILURE
}
