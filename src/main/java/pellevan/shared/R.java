package pellevan.shared;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int sg_black = 2131100751;
    }

    public static final class drawable {
        private drawable() {}

        public static int sg_back = 2131231559;
        public static int sg_close = 2131231560;
        public static int sg_logo = 2131231561;
        public static int sg_reload = 2131231562;
    }

    public static final class id {
        private id() {}

        public static int sg_close_button = 2131362955;
        public static int sg_error_container = 2131362956;
        public static int sg_inset_spacer_view = 2131362957;
        public static int sg_logo_image = 2131362958;
        public static int sg_progress = 2131362959;
        public static int sg_reload_button = 2131362960;
        public static int sg_web_view_container = 2131362961;
    }

    public static final class layout {
        private layout() {}

        public static int sg_catalogue = 2131558847;
    }

    public static final class string {
        private string() {}

        public static int sg_error_message = 2131952123;
    }

    public static final class style {
        private style() {}

        public static int sg_catalogue = 2132018557;
    }
}
