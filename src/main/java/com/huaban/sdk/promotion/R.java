package com.huaban.sdk.promotion;

public final class R {
    public static final class layout {
        public static final int fragment_promotion_list=0x7f030001;
        public static final int promotion_item=0x7f030005;
        public static final int promotion_top=0x7f030006;
    }
    public static final class id {
        public static final int top_bar=0x7f0a0005;
        public static final int back_layout=0x7f0a0006;
        public static final int topbar_back=0x7f0a0007;
        public static final int top_bar_title=0x7f0a0008;
        public static final int promotion_list=0x7f0a0009;
        public static final int top_promotion=0x7f0a005b;
        public static final int promotion_pic=0x7f0a0056;
        public static final int promotion_appname=0x7f0a0057;
        public static final int promotion_btn=0x7f0a0058;
        public static final int promotion_appsize=0x7f0a0059;
        public static final int promotion_desc=0x7f0a005a;
    }
    public static final class anim {
    }
    public static final class color {
        public static final int list_bg=0x7f080000;
        public static final int top_bar_bg=0x7f080001;
        public static final int normal_text_color=0x7f080002;
        public static final int sub_text_color=0x7f080003;
    }
    public static final class dimen {
        public static final int text_max_width=0x7f090000;
        public static final int top_banner_maxheight=0x7f090001;
        public static final int normal_margin=0x7f090002;
        public static final int max_view_heigh=0x7f090003;
        public static final int top_bar_height=0x7f090004;
        public static final int btn_top_margin=0x7f090006;
        public static final int btn_right_margin=0x7f090005;
        public static final int margin_15=0x7f090007;
        public static final int margin_10=0x7f090008;
        public static final int normal_font_size=0x7f090009;
        public static final int small_font_size=0x7f09000a;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int top_bar_title=0x7f060001;
        public static final int download_btn=0x7f060002;
        public static final int start_btn=0x7f060003;
        public static final int install_btn=0x7f060004;
    }
    public static final class drawable {
        public static final int btn_download=0x7f020001;
        public static final int btn_download_pressed=0x7f020002;
        public static final int ic_action_up=0x7f020004;
        public static final int ic_action_up_pressed=0x7f020005;
        public static final int download_selector=0x7f020003;
        public static final int action_up_selector=0x7f020000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int normal_white_style=0x7f070001;
        public static final int normal_text_style=0x7f070002;
        public static final int sub_text_style=0x7f070003;
    }
}
