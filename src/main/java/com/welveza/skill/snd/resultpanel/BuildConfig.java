package com.welveza.skill.snd.resultpanel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welveza.skill.snd.resultpanel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "resultpanel_wallet";
  public static final int VERSION_CODE = 340;
  public static final String VERSION_NAME = "3.4.2";
  public static final String connectionIP = "http://203.0.113.10:4000";
  public static final String mainfolder = "Piyango";
  public static final String phpMainPath = "/androidpos";
}
