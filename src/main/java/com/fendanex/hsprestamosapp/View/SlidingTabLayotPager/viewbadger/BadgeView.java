package com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white bold text on a red rounded background, placed over a button.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float densidad = context.getResources().getDisplayMetrics().density;
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(Color.RED);
        fondo.setCornerRadius(10 * densidad);
        setBackgroundDrawable(fondo);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * densidad));
        setPadding((int) (5 * densidad), 0, (int) (5 * densidad), 0);
        // Buttons are raised (elevation) from Android 5 on; the badge is raised higher to show over them.
        ViewCompat.setElevation(this, 8 * densidad);
    }
}
