package zalledex.djnamemixer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "zalledex.djnamemixer";
}
