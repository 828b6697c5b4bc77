/*
 * Each activity registers with ActivityStack from onCreate to onDestroy and uses one FrameLayout
 * as its whole content. Subclasses map tags to fragment classes. switchFragment and showFragment
 * replace the frame's fragment with a new instance and differ only in whether the old one can be
 * returned to. goBack and onBackPressed walk that back stack, pass results to the page that
 * reappears, and leave the activity when the stack is empty.
 */
package com.melmemex.sdk_oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.melmemex.sdk_oversea.resource.ResourceUtil;

/**
 * Hosts one support fragment at a time in a frame built in code. onCreate reads the intent with
 * readIntentExtras, then shows the first page with showDefaultFragment. Pages are looked up by tag
 * through getFragmentClass; an unknown tag shows nothing.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Id of the fragment frame; generated once per process so restored fragments find it again */
    private static final int CONTAINER_ID = View.generateViewId();

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, kept for subclasses that need a Context.
        mContext = this;
        // Paired with unregister in onDestroy.
        ActivityStack.getInstance().register(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        // Runs after a recreation too, so subclass fields are read again even though the default
        // page is not shown.
        readIntentExtras(getIntent());
        // After a recreation the fragment manager brings the shown pages back itself.
        if (savedInstanceState == null) {
            showDefaultFragment();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().unregister(this);
        super.onDestroy();
    }

    /** @return the fragment class shown for tag, or null if this activity has none */
    protected Class<? extends Fragment> getFragmentClass(String tag) {
        // The default maps no tag, so every switch does nothing until a subclass overrides this.
        return null;
    }

    /** Shows the first page; called once from onCreate, after readIntentExtras */
    protected void showDefaultFragment() {
    }

    /** Reads the start intent's extras; called from onCreate before showDefaultFragment */
    protected void readIntentExtras(Intent intent) {
    }

    /**
     * Shows the page for tag in place of the current one. The current page goes on the back stack,
     * so goBack returns to it; the first page of the activity has nothing under it.
     */
    public void switchFragment(String tag, Bundle args) {
        // E.g. default page A, switch to B, switch to C: the back stack holds two entries, and
        // goBack from C shows B.
        replaceFragment(tag, args, getCurrentFragment() != null);
    }

    /** Shows the page for tag in place of the current one, with no way back to it */
    public void showFragment(String tag, Bundle args) {
        replaceFragment(tag, args, false);
    }

    private void replaceFragment(String tag, Bundle args, boolean addToBackStack) {
        Class<? extends Fragment> fragmentClass = getFragmentClass(tag);
        if (fragmentClass == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Always a new instance made through its no-argument constructor, with args as its
        // arguments; the tag lets findFragmentByTag find it.
        transaction.replace(CONTAINER_ID, Fragment.instantiate(this, fragmentClass.getName(), args), tag);
        if (addToBackStack) {
            // Popping this entry reverses the replace, bringing the old page back.
            transaction.addToBackStack(tag);
        }
        // Pages also change from server replies, which may arrive after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns to the page under the current one and hands it bundle through onFragmentResult. With
     * no page under it, the activity exits.
     */
    public void goBack(Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        // On the first page, back or goBack leaves the activity instead of emptying the frame.
        if (manager.getBackStackEntryCount() == 0) {
            onExit();
            return;
        }
        // Immediate, so getCurrentFragment below already sees the page underneath; a deferred pop
        // would still return the page being left.
        manager.popBackStackImmediate();
        Fragment previous = getCurrentFragment();
        // Only BaseFragment pages receive the bundle, which is null when the back key got here.
        if (previous instanceof BaseFragment) {
            ((BaseFragment) previous).onFragmentResult(bundle);
        }
    }

    /** The current page handles the back key first; by default it goes back one page. */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            // A page that is not a BaseFragment, or an empty frame, goes back one page or exits.
            goBack(null);
        }
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(CONTAINER_ID);
    }

    /** Lets what lies behind this activity show through (needs a translucent theme) */
    protected void setBackgroundTransparent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Plays anim as this activity's entrance, or as its exit once it is finishing */
    protected void setAnimation(int anim) {
        // E.g. called after finish() this plays anim as the exit; called in onCreate it plays as
        // the entrance.
        if (isFinishing()) {
            overridePendingTransition(0, anim);
        } else {
            overridePendingTransition(anim, 0);
        }
    }

    protected int getResourceId(String name, String type) {
        return ResourceUtil.getResourceId(this, name, type);
    }

    /** Closes the activity; subclasses add their exit animation after calling this */
    public void finishWithAnimation() {
        finish();
    }

    /** Leaves the activity, e.g. when back is pressed on its first page */
    public void onExit() {
        finishWithAnimation();
    }
}
