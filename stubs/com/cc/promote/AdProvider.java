/*
 * Stand-in for the promote SDK's ad provider names.
 */
package com.cc.promote;

public final class AdProvider {
    private AdProvider() {
    }

    public enum Type {
        UNKNOW, MOPUB
    }
}
