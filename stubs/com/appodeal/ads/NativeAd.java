// Stand-in for the Appodeal ad SDK's native ad (see Appodeal.java): none is ever loaded.
package com.appodeal.ads;

public interface NativeAd {
}
