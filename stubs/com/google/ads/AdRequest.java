// Stand-in for the ad service's request (com.google.ads.AdRequest): carries nothing.
package com.google.ads;

public class AdRequest {
}
