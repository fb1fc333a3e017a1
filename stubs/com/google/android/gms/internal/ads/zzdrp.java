package com.google.android.gms.internal.ads;

import java.io.IOException;

/**
 * Stand-in for the ads SDK's out-of-space exception (ads are not rebuilt here): a write ran past
 * the buffer's limit.
 */
public class zzdrp extends IOException {
    public final int position;
    public final int limit;

    public zzdrp(int position, int limit) {
        super("Out of space: position " + position + ", limit " + limit);
        this.position = position;
        this.limit = limit;
    }
}
