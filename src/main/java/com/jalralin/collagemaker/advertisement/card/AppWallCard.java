/*
 * Hosts an inflated app-wall entrance layout, showing a badge drawable on its button unless the
 * stored click day equals today's day number, and playing a frame animation on its icon. Clicks on
 * the entrance view go to AppWallClickListener, which records the click, clears the badge and then
 * forwards to the listener captured by the overridden setOnClickListener. The icon animation is
 * started once after construction, restarted whenever the card becomes visible while attached, and
 * cleared when it is hidden.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.collagemaker.appdata.AppSettings;

public class AppWallCard extends LinearLayout {
    ImageView icon;
    TextView button;
    /**
     * Listener passed to setOnClickListener; AppWallClickListener calls it after its own handling,
     * and it may stay null.
     */
    OnClickListener clickListener;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; while false,
     * onVisibilityChanged leaves the animation alone.
     */
    private boolean attached;

    public AppWallCard(Context context) {
        super(context);
        initView(context);
    }

    public AppWallCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AppWallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {

        LayoutInflater.from(context).inflate(R.layout.app_wall_entrance_card, this);

        button = findViewById(R.id.app_wall_btn);
        icon = findViewById(R.id.app_wall_icon);

        // Whole days since the epoch in UTC, e.g. 1,000,000,000,000 ms / 86,400,000 = 11574;
        // AppWallClickListener uses the same formula.
        long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        long lastClickDay = AppSettings.getAppWallClickDay(context);
        if (today == lastClickDay) {
            // Same day number means the wall was already clicked today, so the button shows no
            // compound drawable; otherwise the badge goes in the right-hand slot.
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_newmob, 0);
        }
        // Posted to the icon's queue, so the animation starts after construction returns rather
        // than inline.
        icon.post(new CardAnimationStarter(this));
        findViewById(R.id.app_wall_entrance).setOnClickListener(new AppWallClickListener(this, context));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug("AppWallCard", "Visibility changed:" + visibility);
        // icon stays null until initView has run, and changes while detached are ignored.
        if (icon == null || !attached) return;
        if (visibility == VISIBLE) {
            Logger.debug("AppWallCard", "startAnimation");
            icon.post(new CardAnimationRestarter(this));
        } else {
            Logger.debug("AppWallCard", "stopAnimation");
            icon.clearAnimation();
        }
    }
}
