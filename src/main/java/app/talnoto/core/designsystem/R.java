package app.talnoto.core.designsystem;

public final class R {
    private R() {}

    public static final class string {
        public static int ds_cancel = 2131493048;
        public static int ds_clear = 2131493049;
        public static int ds_close = 2131493050;
        public static int ds_more_actions = 2131493051;
        public static int ds_name_placeholder = 2131493052;
        public static int ds_rating_decrease = 2131493053;
        public static int ds_rating_increase = 2131493054;
        public static int ds_rating_none = 2131493055;
        public static int ds_rating_value = 2131493056;
        public static int ds_watched = 2131493057;

        private string() {
        }
    }
}
