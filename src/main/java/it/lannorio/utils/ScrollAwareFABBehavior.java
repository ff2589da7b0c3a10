package it.lannorio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Ties a FloatingActionButton to the position of an AppBarLayout and reports each change to the
 * one listener.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ShowHideListener listener = null;

    /**
     * CoordinatorLayout needs this constructor to create the behavior when it is named in layout
     * XML; attrs is not read.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    public ScrollAwareFABBehavior() {
        super();
    }

    // Listener notified when the FAB's visibility state changes
    public static abstract class ShowHideListener {
        public abstract void onShow();
        public abstract void onHide();
    }

    /**
     * Sets the single listener for both onShow and onHide; passing null stops the callbacks.
     */
    public void setOnHideListener(ShowHideListener listener) {
        this.listener = listener;
    }

    // We are telling the CoordinatorLayout that we want our dependent view to be an AppBarLayout
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    // This will be called every time a dependent view changes its position
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        int height = dependency.getHeight();

        if (dependency instanceof AppBarLayout) {
            // Hide the FAB while the app bar is scrolled off screen
            if (dependency.getY() < 0) {
                child.hide();

                // We'll invoke a method in our listener so that the hosting
                // Activity can do processing, too
                if (listener != null) {
                    // This fires on every position change, not only when the state flips, so
                    // onHide and onShow may repeat.
                    listener.onHide();
                }
            } else {
                child.show();

                if (listener != null) {
                    listener.onShow();
                }
            }

            // Returning true reports to CoordinatorLayout that the child was changed.
            return true;
        }

        return false;
    }

}
