// Stands in for the AdMob SDK's AdSize.
package com.google.ads;

public class AdSize {
    /**
     * No dimensions here; the library's BANNER is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
}
