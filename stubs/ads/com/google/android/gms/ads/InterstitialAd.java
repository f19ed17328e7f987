// Stand-in for the ads SDK's InterstitialAd: the app only declares fields of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
