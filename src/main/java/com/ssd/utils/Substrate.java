/*
 * Lays out banner views in a RelativeLayout by turning a horizontal and a vertical position into
 * alignment rules. The two enums parse those positions from lowercase names.
 */
package com.ssd.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * The banner's container: each view is aligned to a side or the centre of it.
 */
public class Substrate extends RelativeLayout {

    public enum HPosition {
        LEFT, CENTER, RIGHT;

        /**
         * Unknown names give CENTER.
         */
        public static HPosition detectPosition(String position) {
            // Matches the lowercase form from toString, so "right" gives RIGHT, but "RIGHT", "top"
            // or null fall through to the default.
            for (HPosition value : values()) {
                if (value.toString().equals(position)) {
                    return value;
                }
            }
            return CENTER;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum VPosition {
        TOP, CENTER, BOTTOM;

        /**
         * Unknown names give BOTTOM.
         */
        public static VPosition detectPosition(String position) {
            // Uses the same lowercase match as HPosition, so only "top" and "center" give anything
            // other than BOTTOM.
            for (VPosition value : values()) {
                if (value.toString().equals(position)) {
                    return value;
                }
            }
            return BOTTOM;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public Substrate(Context context) {
        super(context);
    }

    public void addView(View view, HPosition hPosition, VPosition vPosition) {
        // New params keep the view's size and drop the rules of an earlier position.
        LayoutParams params = new LayoutParams(view.getLayoutParams() != null ? view.getLayoutParams() : generateDefaultLayoutParams());
        params.addRule(hPosition == HPosition.LEFT ? ALIGN_PARENT_LEFT : hPosition == HPosition.RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        params.addRule(vPosition == VPosition.TOP ? ALIGN_PARENT_TOP : vPosition == VPosition.BOTTOM ? ALIGN_PARENT_BOTTOM : CENTER_VERTICAL);
        // The platform throws if the view already has a parent, so the caller must detach it
        // first, for example with Views.removeFromParent.
        addView(view, params);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // A view added without params fills the whole container, so the alignment rules from
        // addView only matter once the view is smaller.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
