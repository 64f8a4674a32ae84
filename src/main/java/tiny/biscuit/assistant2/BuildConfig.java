package tiny.biscuit.assistant2;

/** The build constants that the Android Gradle plugin would generate: the flavor is production. */
public final class BuildConfig {
  public static final String FLAVOR = "production";
}
