package cn.com.britevel.oa.rotationimageview;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }

    public static final class drawable {
        public static final int banner_point_bg = 0x7f02006c;
        public static final int banner_point_layout_bg = 0x7f02006d;
    }

    public static final class id {
        public static final int v_banner_point_layout = 0x7f0f045b;
        public static final int v_banner_view_pager = 0x7f0f045a;
    }

    public static final class layout {
        public static final int v_banner = 0x7f04013e;
    }

    public static final class style {
        public static final int AppTheme = 0x7f0b0097;
    }
}
