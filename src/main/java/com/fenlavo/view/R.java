package com.fenlavo.view;

/**
 * The resource names this package's callers use, held in the app's one R.
 */
public final class R {
    public static final class color {
        public static final int icb_default_shadow_color = com.lorsalin.Dewdrop.R.color.icb_default_shadow_color;
        public static final int icb_default_primary_color = com.lorsalin.Dewdrop.R.color.icb_default_primary_color;
        public static final int icb_default_secondary_color = com.lorsalin.Dewdrop.R.color.icb_default_secondary_color;
        public static final int icb_default_border_color = com.lorsalin.Dewdrop.R.color.icb_default_border_color;
    }
    public static final class dimen {
        public static final int icb_default_corner_radius = com.lorsalin.Dewdrop.R.dimen.icb_default_corner_radius;
        public static final int icb_default_shadow_radius = com.lorsalin.Dewdrop.R.dimen.icb_default_shadow_radius;
    }
    public static final class drawable {
        public static final int icb_check = com.lorsalin.Dewdrop.R.drawable.icb_check;
        public static final int icb_unknown = com.lorsalin.Dewdrop.R.drawable.icb_unknown;
    }
    public static final class styleable {
        public static final int[] InfiniteCheckBox = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox;
        public static final int InfiniteCheckBox_icb_cornerRadius = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_cornerRadius;
        public static final int InfiniteCheckBox_icb_shadowRadius = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_shadowRadius;
        public static final int InfiniteCheckBox_icb_dx = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_dx;
        public static final int InfiniteCheckBox_icb_dy = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_dy;
        public static final int InfiniteCheckBox_icb_pressedRingWidth = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_pressedRingWidth;
        public static final int InfiniteCheckBox_icb_shadowColor = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_shadowColor;
        public static final int InfiniteCheckBox_icb_primaryColor = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_primaryColor;
        public static final int InfiniteCheckBox_icb_secondaryColor = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_secondaryColor;
        public static final int InfiniteCheckBox_icb_borderColor = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_borderColor;
        public static final int InfiniteCheckBox_icb_shadowEnabled = com.lorsalin.Dewdrop.R.styleable.InfiniteCheckBox_icb_shadowEnabled;
    }
}
