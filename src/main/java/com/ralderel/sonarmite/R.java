package com.ralderel.sonarmite;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int dkgrey=0x7f040003;
        public static final int green=0x7f040004;
        public static final int grey=0x7f040002;
        public static final int ltblue=0x7f040005;
        public static final int white=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int back_dk=0x7f020000;
        public static final int but_blue=0x7f020001;
        public static final int but_green=0x7f020002;
        public static final int but_pur=0x7f020003;
        public static final int but_red=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int transohmex=0x7f020006;
    }
    public static final class id {
        public static final int Button01=0x7f09000b;
        public static final int Button03=0x7f09000c;
        public static final int LinearLayout01=0x7f090002;
        public static final int LinearLayout1=0x7f090003;
        public static final int action_settings=0x7f09000e;
        public static final int button1=0x7f090004;
        public static final int button2=0x7f090005;
        public static final int button3=0x7f090007;
        public static final int button4=0x7f090006;
        public static final int button5=0x7f09000a;
        public static final int button6=0x7f090009;
        public static final int checkBox1=0x7f09000d;
        public static final int spinner1=0x7f090008;
        public static final int textView1=0x7f090001;
        public static final int textView3=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int bt_connect=0x7f060002;
        public static final int bt_paired=0x7f060003;
        public static final int bt_paired_null=0x7f06000b;
        public static final int but_clear=0x7f06000f;
        public static final int but_connect=0x7f060004;
        public static final int but_format=0x7f060006;
        public static final int but_reset=0x7f060007;
        public static final int but_save=0x7f06000c;
        public static final int but_unconnect=0x7f060005;
        public static final int but_version=0x7f060009;
        public static final int depth_null=0x7f06000a;
        public static final int sv_down=0x7f06000e;
        public static final int sv_up=0x7f06000d;
        public static final int terminal=0x7f060008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
