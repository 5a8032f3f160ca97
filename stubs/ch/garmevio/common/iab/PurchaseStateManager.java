/*
 * Stand-in for the maker's billing library (ch.garmevio.common.iab): no store can be reached
 * here, so nothing is ever purchased.
 */
package ch.garmevio.common.iab;

/**
 * Holds whether the pro version was bought.
 */
public enum PurchaseStateManager {
    INSTANCE;

    private boolean mPurchased;

    public boolean isPurchased() {
        return mPurchased;
    }
}
