package com.dortero.android.ratemyapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020024;
        public static final int ic_launcher=0x7f020028;
    }
    public static final class id {
        public static final int do_not_show=0x7f0c001f;
        public static final int message=0x7f0c001e;
    }
    public static final class layout {
        public static final int dialog=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int dialog_message=0x7f050001;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
