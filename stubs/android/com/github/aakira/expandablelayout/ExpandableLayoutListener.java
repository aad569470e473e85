/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListener of the library
 * com.github.aakira:expandable-layout, which no registry here serves. Written from its caller in
 * SolicitudPrestamoActivity (an anonymous listener with these six methods): it hears a panel's
 * open and close changes.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {

    /** A change starts. */
    void onAnimationStart();

    /** A change has ended. */
    void onAnimationEnd();

    /** The panel starts to open. */
    void onPreOpen();

    /** The panel starts to close. */
    void onPreClose();

    /** The panel has opened. */
    void onOpened();

    /** The panel has closed. */
    void onClosed();
}
