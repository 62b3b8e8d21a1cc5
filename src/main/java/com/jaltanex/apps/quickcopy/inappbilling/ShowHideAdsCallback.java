/*
 * Implemented by an activity so it can refresh ad visibility when asked.
 */
package com.jaltanex.apps.quickcopy.inappbilling;

public interface ShowHideAdsCallback
{
    public void showHideAds();
}
