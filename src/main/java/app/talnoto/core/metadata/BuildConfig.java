package app.talnoto.core.metadata;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "app.talnoto.core.metadata";
  public static final String BUILD_TYPE = "release";
  public static final String TMDB_READ_ACCESS_TOKEN = "";
  public static final String GEMINI_API_KEY = "";
  public static final String GEMINI_MODEL = "";
}
