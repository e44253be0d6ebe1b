package com.syvitia.billing;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837581;
    }

    public static final class string {
        public static final int alert_btn = 2131099726;
        public static final int alert_title = 2131099725;
        public static final int app_name = 2131099727;
        public static final int billing_success = 2131099728;
        public static final int billing_support = 2131099729;
        public static final int billing_try_later = 2131099730;
        public static final int billing_unknow_error = 2131099731;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165193;
        public static final int AppTheme = 2131165194;
    }
}
