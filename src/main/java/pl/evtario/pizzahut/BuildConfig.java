package pl.evtario.pizzahut;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.pizzahutpl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "polGoogle";
    public static final int VERSION_CODE = 432;
    public static final String VERSION_NAME = "1.8.09";
    // Field from product flavor: pol
    public static final String FLAVOR_country = "pol";
    // Field from product flavor: google
    public static final String FLAVOR_platform = "google";
    // Base URLs of the REST API: the "backend.url" system property points them at a server on this machine
    public static final String HOST = System.getProperty("backend.url", "http://localhost:8080/");
    public static final String API_URL = HOST;
    public static final String API_URL_OAUTH = HOST;
}
