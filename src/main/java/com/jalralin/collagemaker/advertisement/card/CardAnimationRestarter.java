/*
 * Posted by AppWallCard whenever it becomes visible while attached: it sets the icon to the
 * shoppingbag resource and starts it as a frame animation, so that drawable must be an
 * AnimationDrawable.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.graphics.drawable.AnimationDrawable;

import com.alphamobiletech.bodyApp.R;

final class CardAnimationRestarter implements Runnable {
	final AppWallCard card;

	CardAnimationRestarter(final AppWallCard card) {
		this.card = card;
	}

	public final void run() {
		card.icon.setImageResource(R.drawable.shoppingbag);
		AnimationDrawable animationDrawable = (AnimationDrawable) card.icon.getDrawable();
		animationDrawable.start();
	}
}
