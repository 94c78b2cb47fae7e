package br.com.evbevio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.evbevio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.0.36";
  public static final String PRIVACY_URL = "https://www.audio-app.example/privacidade/";
  public static final String STRATEGY_API = "https://api.audio-app.example/";
  public static final String TERMS_URL = "https://www.audio-app.example/termos/";
}
