// Stand-in for the ads SDK's MobileAds (the app's ad service is not rebuilt here): it keeps
// nothing and opens no connection.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
