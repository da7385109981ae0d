/*
 * Stand-in for the promote SDK's native ad listener.
 */
package com.cc.promote.ads;

public interface AdListener {
    void onAdLoaded();
}
