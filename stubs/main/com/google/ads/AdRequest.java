/*
 * Stand-in for the ads SDK's com.google.ads.AdRequest: ads are not rebuilt here, and this request
 * carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
