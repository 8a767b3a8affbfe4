// Stand-in for the Unity Ads service: only the members that blockmenu uses. It serves no ads, so
// no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState {}

    public enum UnityAdsError {}

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
    }

    public static boolean isReady() {
        return false;
    }

    /**
     * Unlike Unity Ads, shows nothing.
     */
    public static void show(Activity activity, String placementId) {
    }
}
