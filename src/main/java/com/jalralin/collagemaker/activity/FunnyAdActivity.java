/*
 * Hosts a card ad and a banner ad, both reached through singletons whose state outlives this
 * activity. Each resume preloads, resumes and shows the card in its container, then preloads and
 * shows the banner. Pause pauses the card, and destroy clears the card's container and releases
 * the banner.
 */
package com.jalralin.collagemaker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.advertisement.card.CardAdCache;
import com.jalralin.collagemaker.advertisement.card.CardAdManager;

/**
 * The home gift's page: the native card ad and the card banner.
 */
public class FunnyAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_ad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both ads need this activity resumed as their host (FileSourceState.activity).
        CardAdCache.getInstance().preload();
        CardAdCache.getInstance().resume();
        CardAdCache.getInstance().showCard(this, findViewById(R.id.funny_card_container));
        CardAdManager.getInstance().preloadAd();
        CardAdManager.getInstance().showAd(findViewById(R.id.funny_banner_container));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resume() in onResume, so the card is paused whenever the activity is not in
        // the foreground.
        CardAdCache.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CardAdCache.getInstance().clearContainer();
        CardAdManager.getInstance().release();
    }
}
