package th.co.welvifen.wh55;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f080003;
        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f040006;
        private drawable() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0b0000;
        private xml() {}
    }

    public static final class style {
        public static int Theme_Wh55 = 0x7f090009;
        private style() {}
    }
}
