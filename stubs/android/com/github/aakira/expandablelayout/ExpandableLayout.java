/*
 * Stand-in for com.github.aakira.expandablelayout.ExpandableLayout of the library
 * com.github.aakira:expandable-layout, which no registry here serves. Written from its callers in
 * SolicitudPrestamoActivity: the type its panels are read through to ask whether they are open.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {

    /**
     * True while the panel is open. After toggle() or expand() it keeps the former state until
     * the change has ended.
     */
    boolean isExpanded();
}
