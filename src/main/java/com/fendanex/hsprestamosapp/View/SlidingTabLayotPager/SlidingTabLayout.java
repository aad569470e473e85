/*
 * Builds a scrolling row of tabs from a ViewPager's adapter and keeps it in step with the pager.
 * setViewPager fills the single TabStrip and registers a PageListener. Every page event goes
 * through seleccionar, which stores position and fraction in the strip, marks the nearest tab and
 * scrolls; onDraw paints the indicator from those values. setCustomTabView and setDistributeEvenly
 * are read only while tabs are built, so they must be called before setViewPager.
 */
package com.fendanex.hsprestamosapp.View.SlidingTabLayotPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page title, a tap on a tab shows its page, and an
 * indicator line under the tabs follows the page as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private boolean distribuirIgual;
    private int tabLayoutId, tabTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, so weighted tabs
        // can share the full width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Gives every tab the same width. */
    public void setDistributeEvenly(boolean distribuirIgual) {
        this.distribuirIgual = distribuirIgual;
    }

    /** Layout of each tab; with textViewId 0 the layout's root is the tab's TextView. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    /** Indicator colour per tab position, repeated when fewer colours than tabs are given. */
    public void setSelectedIndicatorColors(int... colores) {
        // An empty array leaves colores.length at 0, and the modulo in onDraw then throws
        // ArithmeticException, so at least one colour is needed.
        tabStrip.colores = colores;
        tabStrip.invalidate();
    }

    /** Told of every page change of the ViewPager, after the tabs have followed it. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs first, so a second call rebuilds the row rather than adding to it; a
        // null pager leaves the row empty, and a missing adapter builds no tabs.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tab = tabLayoutId != 0 ? inflater.inflate(tabLayoutId, tabStrip, false) : new TextView(getContext());
            // With tabTextViewId 0 the inflated root is cast to TextView, so a custom layout whose
            // root is not a TextView throws ClassCastException here.
            TextView titulo = (TextView) (tabTextViewId != 0 ? tab.findViewById(tabTextViewId) : tab);
            titulo.setText(adapter.getPageTitle(i));
            if (distribuirIgual) {
                // Width 0 with weight 1 on every tab splits the strip's width equally.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            final int posicion = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(posicion);
                }
            });
            tabStrip.addView(tab);
        }
        seleccionar(viewPager.getCurrentItem(), 0f);
    }

    private void seleccionar(int posicion, float desplazamiento) {
        // A position with no tab, as when there are no tabs at all, returns before getChildAt
        // could yield null.
        if (posicion >= tabStrip.getChildCount()) return;
        tabStrip.posicion = posicion;
        tabStrip.desplazamiento = desplazamiento;
        tabStrip.invalidate();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // The tab nearest the indicator is marked: position 2 with fraction 0.6 rounds to 3,
            // so tab 3 is selected once the drag passes halfway.
            tabStrip.getChildAt(i).setSelected(i == Math.round(posicion + desplazamiento));
        }
        View tab = tabStrip.getChildAt(posicion);
        // Scrolls so the indicator sits at the left edge: a tab at left 300 and 200 wide, with
        // fraction 0.25, scrolls to 350.
        scrollTo(tab.getLeft() + (int) (desplazamiento * tab.getWidth()), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int estado = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            seleccionar(position, positionOffset);
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without a drag (a tap on a tab, or setCurrentItem) moves the indicator here.
            if (estado == ViewPager.SCROLL_STATE_IDLE) seleccionar(position, 0f);
            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a drag, which onPageScrolled already follows, from a
            // jump.
            estado = state;
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /** The strip of tabs; draws the indicator under the selected tab. */
    private static class TabStrip extends LinearLayout {
        private int[] colores = {Color.BLUE};
        private int posicion;
        private float desplazamiento;
        private final Paint paint = new Paint();
        private final float grosor;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is cleared, and the indicator would then not
            // be drawn.
            setWillNotDraw(false);
            // Three density-independent pixels: at a density of 2.0 the line is 6 px tall.
            grosor = 3 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (posicion >= getChildCount()) return;
            View tab = getChildAt(posicion);
            float izquierda = tab.getLeft(), derecha = tab.getRight();
            // Blends toward the next tab by the fraction: tab 1 at 100–200, tab 2 at 200–350 and
            // fraction 0.5 give 150 to 275. The last tab has no next tab, so the line stays under
            // it.
            if (desplazamiento > 0f && posicion + 1 < getChildCount()) {
                View siguiente = getChildAt(posicion + 1);
                izquierda += desplazamiento * (siguiente.getLeft() - izquierda);
                derecha += desplazamiento * (siguiente.getRight() - derecha);
            }
            // Colours cycle by position: with two colours, tab 3 uses colores[1].
            paint.setColor(colores[posicion % colores.length]);
            canvas.drawRect(izquierda, getHeight() - grosor, derecha, getHeight(), paint);
        }
    }
}
