package th.co.welvifen.wh55;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "th.co.welvifen.wh55";
    public static final String BUILD_TYPE = "release";
    public static final String DEFAULT_SERVER_URL = "https://warehouse.example/";
    public static final int VERSION_CODE = 33;
    public static final String VERSION_NAME = "1.33";
}
