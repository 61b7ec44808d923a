/*
 * RelativeLayout whose children fill it by default and which can place a view by one horizontal
 * and one vertical side. HPosition and VPosition each carry the RelativeLayout rule they add. They
 * parse a position string case-insensitively against their lower-case names and fall back to
 * CENTER or BOTTOM. AdInstance's "center" and "bottom" settings are in this form.
 */
package com.ssd.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The full-screen layer the banner and its cross are laid in.
 */
public class Substrate extends RelativeLayout {

    public enum HPosition {
        LEFT(ALIGN_PARENT_LEFT), CENTER(CENTER_HORIZONTAL), RIGHT(ALIGN_PARENT_RIGHT);

        private final int rule;

        HPosition(int rule) {
            this.rule = rule;
        }

        /**
         * "left" or "right" in any case; anything else is CENTER.
         */
        public static HPosition detectPosition(String position) {
            // Compares against the lower-case names case-insensitively: "RIGHT" gives RIGHT, while
            // null or "middle" gives CENTER.
            for (HPosition p : values()) {
                if (p.toString().equalsIgnoreCase(position)) {
                    return p;
                }
            }
            return CENTER;
        }

        @Override
        public String toString() {
            // detectPosition compares against this lower-case name.
            return name().toLowerCase();
        }
    }

    public enum VPosition {
        TOP(ALIGN_PARENT_TOP), CENTER(CENTER_VERTICAL), BOTTOM(ALIGN_PARENT_BOTTOM);

        private final int rule;

        VPosition(int rule) {
            this.rule = rule;
        }

        /**
         * "top" or "center" in any case; anything else is BOTTOM.
         */
        public static VPosition detectPosition(String position) {
            // "Center" matches CENTER, while "bottom", null and any unknown string all end at
            // BOTTOM.
            for (VPosition p : values()) {
                if (p.toString().equalsIgnoreCase(position)) {
                    return p;
                }
            }
            return BOTTOM;
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public Substrate(Context context) {
        super(context);
    }

    /**
     * Keeps the view's own size and places it at the given sides.
     */
    public void addView(View view, HPosition h, VPosition v) {
        ViewGroup.LayoutParams own = view.getLayoutParams();
        // Only width and height are copied from the view's own params, so the promo banner keeps
        // its 320x50 dp pixel size; margins and rules are not carried over. A view without params
        // wraps its content.
        LayoutParams params = own == null
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(own.width, own.height);
        // One rule per axis: CENTER with BOTTOM centers the view horizontally against the bottom
        // edge.
        params.addRule(h.rule);
        params.addRule(v.rule);
        addView(view, params);
    }

    /**
     * Used when a child without params is added without explicit params, so it fills the layer.
     */
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
