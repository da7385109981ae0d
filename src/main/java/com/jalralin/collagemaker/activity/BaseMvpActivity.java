package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alphamobiletech.bodyApp.R;
import com.android.vending.billing.IabHelper;
import com.jalralin.collagemaker.mvp.base.BasePresenter2;

/**
 * An activity with a presenter, its layout bound by ButterKnife, a billing helper and the
 * press-back-twice-to-exit rule.
 */
public abstract class BaseMvpActivity extends AppCompatActivity {
    protected BasePresenter2 presenter;
    protected IabHelper iabHelper;
    protected final BackPressHandler backPressHandler = new BackPressHandler();

    protected abstract BasePresenter2 createPresenter();

    protected abstract String getPageName();

    protected abstract int getLayoutId();

    /**
     * Called on every resume.
     */
    protected abstract void refreshStoreIfPermitted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        presenter = createPresenter();
        iabHelper = new IabHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStoreIfPermitted();
    }

    /**
     * The first back press shows a toast and is consumed; a second one within 2 seconds finishes
     * the activity.
     */
    public static final class BackPressHandler {
        private long lastPressTime = -2000;

        public boolean handle(Activity activity, int keyCode) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            long now = SystemClock.uptimeMillis();
            if (now - lastPressTime < 2000) {
                activity.finish();
            } else {
                lastPressTime = now;
                Toast.makeText(activity, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }
}
