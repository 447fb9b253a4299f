// Stand-in for Cleveroad's FanLayoutManagerSettings: item size (dp), the largest tilt angle of
// an item and whether items pivot at their bottom centre like cards in a fan.
package com.cleveroad.fanlayoutmanager;

import android.content.Context;

public class FanLayoutManagerSettings {
    final boolean fanRadius;
    final float angleItemBounce;
    final float viewWidthDp;
    final float viewHeightDp;

    private FanLayoutManagerSettings(Builder builder) {
        fanRadius = builder.fanRadius;
        angleItemBounce = builder.angleItemBounce;
        viewWidthDp = builder.viewWidthDp;
        viewHeightDp = builder.viewHeightDp;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private boolean fanRadius;
        private float angleItemBounce = 5f;
        private float viewWidthDp = 120f;
        private float viewHeightDp = 160f;

        private Builder() {
        }

        public Builder withFanRadius(boolean fanRadius) {
            this.fanRadius = fanRadius;
            return this;
        }

        public Builder withAngleItemBounce(float angleItemBounce) {
            this.angleItemBounce = angleItemBounce;
            return this;
        }

        public Builder withViewWidthDp(float viewWidthDp) {
            this.viewWidthDp = viewWidthDp;
            return this;
        }

        public Builder withViewHeightDp(float viewHeightDp) {
            this.viewHeightDp = viewHeightDp;
            return this;
        }

        public FanLayoutManagerSettings build() {
            return new FanLayoutManagerSettings(this);
        }
    }
}
