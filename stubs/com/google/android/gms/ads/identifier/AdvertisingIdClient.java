package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for Play services' advertising id: one random id for the device, kept while the app runs. */
public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
