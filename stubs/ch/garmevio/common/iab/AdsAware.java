/*
 * Stand-in for the maker's billing library (ch.garmevio.common.iab).
 */
package ch.garmevio.common.iab;

/**
 * A screen that shows ads until the pro version is bought.
 */
public interface AdsAware {
    void showAds(boolean show);
}
