package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's signal message (ads are not rebuilt here): it holds one zzbz value,
 * set through its builder a.
 */
public class zzbp$zza {
    public zzbz value;

    public static void b(zzbp$zza message, zzbz value) {
        message.value = value;
    }

    public static class a {
        public zzbp$zza instance = new zzbp$zza();

        /**
         * Gives the builder a private copy of its message before a write.
         */
        public void copyOnWrite() {
            zzbp$zza copy = new zzbp$zza();
            copy.value = instance.value;
            instance = copy;
        }
    }
}
