/*
 * Posted once from AppWallCard.initView: it sets the icon to the shoppingbag resource and starts
 * its frame animation, so that drawable must be an AnimationDrawable for the cast to succeed.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.graphics.drawable.AnimationDrawable;

import com.alphamobiletech.bodyApp.R;

final class CardAnimationStarter implements Runnable {
	final AppWallCard card;

	CardAnimationStarter(final AppWallCard card) {
		this.card = card;
	}

	public final void run() {
		card.icon.setImageResource(R.drawable.shoppingbag);
		AnimationDrawable animationDrawable = (AnimationDrawable) card.icon.getDrawable();
		animationDrawable.start();
	}
}
