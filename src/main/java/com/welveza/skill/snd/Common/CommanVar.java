package com.welveza.skill.snd.Common;

import com.welveza.skill.snd.resultpanel.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Values shared by every screen of the app for the life of the process. Login, the game data
 * download and the settings reply fill most of them; the defaults below are what the app starts
 * with. Strings default to "" rather than null because they go straight into request parameters.
 */
public class CommanVar {

    /* ---------- build and server ---------- */
    public static boolean debugFlag = BuildConfig.DEBUG;
    public static boolean logTrace = false;
    public static boolean chrashTrace = false;
    public static String connectionIP = BuildConfig.connectionIP;
    public static String connectionIP_84 = BuildConfig.connectionIP;
    public static String mainFolder = BuildConfig.mainfolder;
    /** "/androidpos/" + mainFolder, as every screen builds it. */
    public static String phpMainPath = BuildConfig.phpMainPath + "/" + BuildConfig.mainfolder;
    /** Folder of the number-game scripts; the login type picks wallet, self or cashcard. */
    public static String phpNumGamePath = BuildConfig.phpMainPath + "/" + BuildConfig.mainfolder + "/wallet/online/";
    public static String connection_type = "LIVE";
    public static String appVersionName = BuildConfig.VERSION_NAME;
    public static String appVersionCode = String.valueOf(BuildConfig.VERSION_CODE);
    public static boolean downloadFileFromFTP = false;

    /* ---------- device ---------- */
    public static String deviceID = "";
    public static int deviceWidth = 0;
    public static int deviceHeight = 0;
    public static boolean isEmulator = false;

    /* ---------- location licence ---------- */
    /** Allowed states from the server; "ALL" lifts the location check. */
    public static String state = "";
    public static boolean isValidState = false;
    public static String currentLocation = "";

    /* ---------- storage ---------- */
    public static final String PREFS_NAME = "LTRY_PREFS";
    public static String gamePreferenceName = "GAME_PREF";
    public static String localDiractoryPath = "RESULT_FILES";
    public static String localDiractoryImagePath = "IMAGE_FILES";

    /* ---------- user and session ---------- */
    public static String brandcode = "T3";
    public static String brandState = "Mumbai";
    public static String brandStr = "";
    public static String loginType = "";
    public static String loginName = "";
    public static String password = "";
    public static String customercode = "";
    public static String retailercode = "";
    public static String sessionid = "";
    public static String mobileNumber = "";
    public static String mobileno = "";
    public static boolean isoperator = false;
    public static boolean isGuest = false;
    public static boolean isFirstTime = false;
    public static int isOnlineGame = 0;
    public static int isOperatorShow = 0;
    public static String isIpFlag = "1";
    public static JSONObject profileJson = null;
    public static String promo_code = "";
    public static String ref_promo_code = "";
    public static ArrayList<String> serviceList = new ArrayList<>();
    public static ArrayList<String> allowedLanguages = new ArrayList<>();
    /** Parameters sent with every game request: brand, brandstate, param1/2/7/8, devicetime, ... */
    public static HashMap<String, String> commonParameters = new HashMap<>();
    /** Online wallet values: BALANCE, PROMO_ENABLE, PAYMENT_SERVICES, PAYMENT_AMOUNT_LIST. */
    public static HashMap<String, String> onlineWalletInfoMap = new HashMap<>();

    /* ---------- balance ---------- */
    public static float currentbal = 0;
    public static float crlimit = 0;
    public static double MinCurrentBal = 50;
    public static int ticketPurchaseConfirmationAmt = 1000;

    /* ---------- games ---------- */
    public static int activegame = 0;
    public static String currentLtryCode = "";
    public static int enableTab = 3;
    public static String numrange = "";
    public static String appBlcoknumrange = "5";
    public static String orderedGameList = "";
    public static String[] promo = new String[0];
    /** Game code to its game name, for the games this login may play. */
    public static HashMap<Integer, String> retGamecodes = new HashMap<>();
    /** Game code (as text) to everything loaded for that game. */
    public static HashMap<String, MasterGame> masterGameHashMap = new HashMap<>();
    /** Number games: game code to (draw time "HH:mm:ss" to lot code / mrp / lottery name). */
    public static HashMap<String, HashMap<String, String>> mapLotcodeNumber = new HashMap<>();
    public static HashMap<String, HashMap<String, String>> mapMrpNumber = new HashMap<>();
    public static HashMap<String, HashMap<String, String>> mapLotNameNumber = new HashMap<>();
    /** Number games: game code to its draw times as "hh:mm a". */
    public static HashMap<String, List<String>> numDrawTimeList = new HashMap<>();
    public static ArrayList<String> permDrawTimeList = new ArrayList<>();
    public static String lotListAdvDraw = "";
    public static String drawTimeListAdvDraw = "";
    public static JSONArray advanceDrawdateArray = new JSONArray();

    /* ---------- results ---------- */
    /** Result game name to its code and script folder. */
    public static HashMap<String, GameDetails> gameNameCodeMap = new LinkedHashMap<>();
    /** Result game code to its name. */
    public static HashMap<String, String> gameCodeNameMap = new LinkedHashMap<>();
    /** "hh:mm a-lotname" to the lottery of that draw, for the chosen result date. */
    public static HashMap<String, Ltry> ltryData = new LinkedHashMap<>();
    /** Lot code to draw time. */
    public static HashMap<String, String> drawtimeMap = new HashMap<>();
    public static ArrayList<String> preSelectedSMSGameList = new ArrayList<>();
    public static ArrayList<String> preSelectedSMSFavNumList = new ArrayList<>();
    public static String isFavoriteNumbers = "1";
    public static String isMultiNotification = "0";
    public static boolean isSaveResult = true;
    public static int is_display_result_live = 1;
    public static int is_result_chart_enable = 0;
    public static int is_result_gap_enable = 0;
    public static int local_display_result_days = 10;
    public static int most_repeated_number_count = 5;
    public static int isDeleteSavedTkt = 0;
    public static String casheFromDate = "";
    public static String casheToDate = "";
}
