/*
 * Stand-in for the ads SDK's com.google.ads.InterstitialAd: ads are not rebuilt here, so it serves
 * no ad and is never ready.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
