package dk.galbemex.gui;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "testing.mrido1.gui";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 156;
  public static final String VERSION_NAME = "5.22.8";

  public static final boolean ALLOW_CUSTOM_CLIENT_NAME = true;
  public static final String FIXED_CLIENT_NAME = "";

  public static final boolean ALLOW_SOUND_THEME_CATALOG_URL_EDIT = true;
  public static final String FIXED_SOUND_THEME_CATALOG_URL = "";
}
