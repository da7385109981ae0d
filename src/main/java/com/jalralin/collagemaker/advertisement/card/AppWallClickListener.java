/*
 * Handles a click on the app-wall entrance: logs an event, calls the promotion initializer, stores
 * today's day number under "appWallClickedTime", removes the card's badge drawable, then forwards
 * the click to the card's stored listener when one is set.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.utils.EventTracker;
import com.cc.promote.mobvista.MobvistaInitializer;

final class AppWallClickListener implements View.OnClickListener {
	final AppWallCard card;
	final Context context;

	AppWallClickListener(final AppWallCard card, final Context context) {
		this.card = card;
		this.context = context;
	}

	public final void onClick(final View v) {
		EventTracker.logEvent(context, "ResultPage", "Click AppWallCard", "");
		MobvistaInitializer.init(context);

		long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
		// apply() writes the preference in the background; the badge is cleared directly in the
		// next step.
		AppSettings.getPreferences(context).edit().putLong("appWallClickedTime", today).apply();
		card.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		if (card.clickListener != null) {
			card.clickListener.onClick(v);
		}
	}
}
