/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableRelativeLayout of the library
 * com.github.aakira:expandable-layout, which no registry here serves. Written from its callers in
 * SolicitudPrestamoActivity: a RelativeLayout panel that is shown (expanded) or hidden (collapsed).
 * The panel starts as its android:visibility says (gone = collapsed). The visible change is at once
 * (VISIBLE/GONE, no animation); its end is posted to the view, so isExpanded() keeps the state from
 * before toggle()/expand() until the next pass of the main looper, and the listener then hears
 * onAnimationEnd and onOpened/onClosed.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout implements ExpandableLayout {
    private boolean expanded;
    private ExpandableLayoutListener listener;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = getVisibility() == VISIBLE;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    /** Opens or closes the panel at once, with no listener call. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    /** Opens a shown-closed panel and closes an open one (by what is shown, so quick taps alternate). */
    public void toggle() {
        cambiar(getVisibility() != VISIBLE);
    }

    /** Opens the panel; onOpened is reported when done, also when it was already open. */
    public void expand() {
        cambiar(true);
    }

    private void cambiar(final boolean abrir) {
        setVisibility(abrir ? VISIBLE : GONE);
        if (listener != null) {
            if (abrir) listener.onPreOpen();
            else listener.onPreClose();
            listener.onAnimationStart();
        }
        post(new Runnable() {
            @Override
            public void run() {
                expanded = abrir;
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (abrir) listener.onOpened();
                    else listener.onClosed();
                }
            }
        });
    }
}
