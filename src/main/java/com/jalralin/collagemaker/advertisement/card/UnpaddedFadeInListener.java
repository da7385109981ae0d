package com.jalralin.collagemaker.advertisement.card;

/**
 * Records that CardAdManager's banner finished sliding into ad_layout_without_padding.
 */
final class UnpaddedFadeInListener extends PaddedFadeInListener {
    UnpaddedFadeInListener(CardAdManager manager) {
        super(manager, "unpadded");
    }
}
