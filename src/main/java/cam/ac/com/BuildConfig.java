package cam.ac.com;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cam.lm.com";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LMcam";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "19.03.27";
}
