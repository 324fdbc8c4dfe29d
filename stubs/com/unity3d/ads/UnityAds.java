// Stand-in for the Unity Ads 3.x SDK (com.unity3d.ads:unity-ads, not served here); no placement is
// ever ready.
package com.unity3d.ads;

public class UnityAds {

    private UnityAds() {
    }

    public static boolean isReady(String placementId) {
        return false;
    }
}
