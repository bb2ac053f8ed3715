/*
 * Runs the wallet app's main screen after login. The screen has a side drawer, a content area
 * whose fragment is swapped by drawer options, and a chain of Volley requests that load the app's
 * configuration. Startup writes server paths and shared request parameters into CommanVar statics,
 * fetches the drawer menu and, when online, the game list. The game-list reply goes to
 * CheckAdressAsyn, which fills the game maps, persists flags, trims local data, starts draw-time
 * and promo downloads and opens the game list. onResume and onPause pair the GCM receiver and
 * connectivity listener, and background services start only once games are loaded.
 */
package com.welveza.skill.snd.resultpanel;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.FileIOUtilities;
import com.welveza.skill.snd.Common.GameDetails;
import com.welveza.skill.snd.Common.ImageStorage;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.LocaleHelper;
import com.welveza.skill.snd.Common.MHDBHelper;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.OnlineResultSqlite;
import com.welveza.skill.snd.Common.OnlineWalletLogin;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Fragment.AccountFragment;
import com.welveza.skill.snd.Fragment.FgmtFindPayworldRetailers;
import com.welveza.skill.snd.Fragment.Fgmt_OfflineResult;
import com.welveza.skill.snd.Fragment.Fgmt_Promotions_offers;
import com.welveza.skill.snd.Fragment.Fgmt_aboutUs_UI;
import com.welveza.skill.snd.Fragment.Fgmt_feedback;
import com.welveza.skill.snd.Fragment.GameListFragment;
import com.welveza.skill.snd.util.AppsFlyerConfig;
import com.welveza.skill.snd.util.ExceptionHandler;
import com.welveza.skill.snd.util.G;
import com.welveza.skill.snd.util.GCMTokenRegistrationIntentService;
import com.welveza.skill.snd.util.LogCatHandler;
import com.welveza.skill.snd.util.ZenDeskChat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, LocationListener
{
    private static final String TAG = NavigationActivity.class.getSimpleName();
    private Activity activity;
    private NavigationRecyclearviewActivity navigation;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * A scanned code is accepted only when it has exactly this many characters. onActivityResult
     * rejects any other length and, with no barcode field on screen, starts a new scan.
     */
    private final int barcodeLength = 13;
    /**
     * Becomes true once a drawer menu reply has been parsed and bound to the RecyclerView. It goes
     * back to false when that parsing throws, so the home button requests the menu again.
     */
    public boolean navigationData;
    public CharSequence mTitle;
    private TextView tv_OptionTitle, text_view_agent_number, text_view_agent_name, tv_communicate, tv_myrajshree_support;
    private TextView tvAppversioncode;
    private TextView tv_help_faq, tv_feedback,tv_rate_us, tv_promo_offer, tv_about_us, tv_retailer_near_me;
    private ImageView imageProfileToolbar;
    private Button btnMarathi, btn_offline,btn_language,btn_game_and_appInfo,btn_hindi,btn_eng,btn_punjabi;
    private ImageView imgOkMarathi,imgOkHindi,imgOkEnglish,img_ok_punjabi;
    private ImageView img_logo_name;
    private File cacheDir;
    private DrawerLayout drawerLayout;
    /**
     * Static, so a value armed by onBackPressed survives into the next instance of this activity
     * in the same process. onCreate shows the promo slider once for it and clears it before doing
     * so.
     */
    private static boolean showPromoScreen;
    private LinearLayout layout_myrajshree_support;
    /**
     * Copied from the isLanguage field of the game-list reply. The toolbar language button opens
     * its dialog only while this equals 1, so with any other value a tap does nothing.
     */
    private static int isLanguage;
    /**
     * Server flag from the game-list reply. When it is 1, leaving through a back press that is not
     * closing the drawer arms showPromoScreen for the next creation.
     */
    private static int isBackPressPromoDialog;
    /**
     * Newest build number announced by the server, from either the FTP new-version reply or the
     * plain newAppVersionCode field. updateAppFromFTP compares it with CommanVar.appVersionCode to
     * decide whether to fetch a package.
     */
    public static int newAppVersionCode;
    private VideoView video_lang1;
    private RelativeLayout rlEnglish, rlHindi, rlMarathi;
    private LinearLayout view_promoandOffer, view_helpandFaq, view_feedback,view_aboutus;
    private GameListFragment gameListFragemnt;
    private Dialog dialogLanguage;
    private Locale myLocale;
    /**
     * Set true by downloadVideoProcess when a listed promo video is missing from external storage.
     * isLoadingcompleted reads it to decide whether DownloadService must be started.
     */
    Boolean flag = false;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Keeps registerReceiver from registering the GCM receiver twice within one resumed period.
     * onPause unregisters the receiver and sets this back to false.
     */
    private boolean isReceiverRegistered = false;
    private Intent intentService;
    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    /**
     * Result of the last location-permission answer for request codes 101 and 102. While it is
     * false, getGameRequest asks for the location permissions again before requesting games.
     */
    private boolean permissionchk = false;
    private Location location;
    /**
     * Allows one automatic retry of getGameRequest after a timeout or server error. It is cleared
     * when that retry fires and set again only when a reply passes
     * ErrorHandler.checkResponseError.
     */
    private boolean retryRequestFlag = true;

    /**
     * Name of the subfolder under the app's internal files directory where promo images are
     * cached. onCreate creates it and stores it in cacheDir.
     */
    public static String localDiractoryPromoImages = "PROMO_FILES";
    /**
     * Number of promo images settled so far: already cached, skipped past the first download, or
     * finished downloading whether or not the download worked. isLoadingcompleted waits until this
     * equals imagesName.size().
     */
    public static int promoImageCounter;
    public static int promoVideoCounter;
    /**
     * Maps promo image name to URL, filled from promoImageNameMini. Being a TreeMap, its names
     * come out in sorted order, so downloadImageProcess visits images alphabetically and the first
     * missing name in that order is the one downloaded.
     */
    public static Map<String, String> promoImageDetails = new TreeMap<String, String>();
    public static Map<String, String> promoVideoDetails = new TreeMap<String, String>();
    /**
     * Snapshots of the promo map keys, rebuilt by downloadImageProcess and downloadVideoProcess.
     * The video list is sent whole to DownloadService.
     */
    public static ArrayList<String> imagesName = new ArrayList<>();
    public static ArrayList<String> videoName = new ArrayList<>();

    /**
     * Same single-retry guard as retryRequestFlag, used only by getNavigation.
     */
    private boolean retryRequestFlagNavigation = true;

    /**
     * Fills the static parameter map that getNavigation, carryRequest, checkKYC and other requests
     * copy as their base. Device date and time are taken at the moment of the call, so onResume
     * and openGameFragment call it again to keep them current. It only overwrites keys and never
     * removes any.
     */
    public static void setCommonParameters() {
        CommanVar.commonParameters.put("brand",CommanVar.brandcode);
        CommanVar.commonParameters.put("brandstate",CommanVar.brandState);
        CommanVar.commonParameters.put("phpnetwork",CommanVar.connection_type);
        CommanVar.commonParameters.put("appversioncode",CommanVar.appVersionCode);
        CommanVar.commonParameters.put("appversionname",CommanVar.appVersionName);
        CommanVar.commonParameters.put("devicedate",DateTimeFormat.getDeviceDate());
        CommanVar.commonParameters.put("devicetime",DateTimeFormat.getDeviceTime());
        CommanVar.commonParameters.put("mobileno",CommanVar.mobileNumber);
    }

    /**
     * Picks the server folder from CommanVar.loginType, ignoring case. With mainFolder "app" and
     * ONLINE_WALLET, phpMainPath becomes "/androidpos/app/wallet/" and phpNumGamePath
     * "/androidpos/app/wallet/online/". Any unknown type sets phpMainPath to "/androidpos/app"
     * with no trailing slash and leaves phpNumGamePath as it was. The type is also stored as
     * userType in the shared parameters.
     */
    public static void setApplicationPath() {
        if (CommanVar.loginType.equalsIgnoreCase("CUSTOMER_LOGIN")) {
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/self/";
            CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/self/online/";
        } else if (CommanVar.loginType.equalsIgnoreCase("CASH_CARD_LOGIN")) {
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/cashcard/";
            CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/cashcard/online/";
        } else if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")){
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/wallet/";
            CommanVar.phpNumGamePath = "/androidpos/" + CommanVar.mainFolder + "/wallet/online/";
        }else {
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder;
        }
        CommanVar.commonParameters.put("userType", CommanVar.loginType);
    }

    /**
     * Removes this device from the global_opr topic, but only when a registration ID is stored; an
     * empty ID skips the call. The unsubscribe runs on a new thread because it does network I/O,
     * and any exception it raises is only printed. onResume calls it each time.
     */
    private void unsubscribeFromTopic() {
        final String regId = CommanFunctions.getRegistrationId(activity);
        if (!regId.isEmpty()) {
            final GcmPubSub pubSub = GcmPubSub.getInstance(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pubSub.unsubscribe(regId, "/topics/global_opr");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static final int ADD_CASH_REQUEST_CODE = 1100;
    public static final int PLAY_WITH_BETSLIP_REQUEST_CODE = 1201;
    /**
     * Builds the screen and starts loading. The order of steps matters. activity is set before any
     * helper receives it. loginType is forced to ONLINE_WALLET before setApplicationPath and
     * setCommonParameters. btn_language and btn_game_and_appInfo are looked up before any drawer
     * option can be tapped and hide them. Network work starts with getNavigation and, only when
     * online, GCM registration and the game request near the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        RelativeLayout rl_Inbox, rl_rateus;
        RelativeLayout header;
        LinearLayout layout_near_me;
        tv_OptionTitle = (TextView) findViewById(R.id.tv_OptionTitle);
        img_logo_name = (ImageView) findViewById(R.id.img_logo_name);
        text_view_agent_name = (TextView) findViewById(R.id.text_view_agent_name);
        text_view_agent_number = (TextView) findViewById(R.id.text_view_agent_name1);
        tv_retailer_near_me = (TextView)findViewById(R.id.tv_retailer_near_me);
        tv_communicate = (TextView) findViewById(R.id.tv_communicate);
        layout_myrajshree_support = (LinearLayout) findViewById(R.id.layout_myrajshree_support);
        tv_myrajshree_support = (TextView) findViewById(R.id.tv_myrajshree_support);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rl_Inbox = (RelativeLayout) findViewById(R.id.rl_inbox);
        rl_rateus = (RelativeLayout) findViewById(R.id.rl_rateus);
        header = (RelativeLayout)findViewById(R.id.header);
        layout_near_me = (LinearLayout)findViewById(R.id.layout_near_me);
        // Kept in a field so getDrawTimeRequest can start the prize service once draw times are
        // loaded; onResume and onDestroy build fresh intents for the same service.
        intentService = new Intent(NavigationActivity.this, GetHigherPrizesIntentService.class);

        tv_OptionTitle.setVisibility(View.GONE);
        img_logo_name.setVisibility(View.VISIBLE);
        text_view_agent_name.setVisibility(View.INVISIBLE);
        text_view_agent_number.setText(CommanVar.mobileNumber);
        CommanVar.isoperator = true;

        // Forces the wallet login type; setApplicationPath a few lines below turns it into the
        // wallet server paths.
        CommanVar.loginType = "ONLINE_WALLET";

        navigationData = false;
        mTitle = getTitle();
        // Screen width and height in pixels are stored in CommanVar.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        CommanVar.deviceWidth = displaymetrics.widthPixels;
        CommanVar.deviceHeight = displaymetrics.heightPixels;
        // Promo image cache lives under internal storage; mkdir creates only the last folder,
        // which is enough because getFilesDir returns an existing directory.
        String path = activity.getFilesDir().getPath() + File.separator + localDiractoryPromoImages;
        cacheDir = new File(path);
        if (!cacheDir.exists() && !cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }

        Log.d("PROMO_IMAGE", "storagepath : " + cacheDir.getAbsolutePath());
        setApplicationPath();
        setCommonParameters();
        if (("LIVE".equalsIgnoreCase("LOC"))) {
            ((TextView) findViewById(R.id.tv_apptype)).setVisibility(View.VISIBLE);
        }

        // The attribution SDK gets its user ID and key and starts tracking before the conversion
        // listener is attached. Its callbacks below only write to the log.
        AppsFlyerLib.getInstance().setCustomerUserId(AppsFlyerConfig.APPSFLYER_CUSTOMER_KEY);
        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(getApplication(), AppsFlyerConfig.APPSFLYER_DEV_KEY);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData)
            {
                // Writes every conversion attribute to the log as name and value.
                for (String attrName : conversionData.keySet())
                {
                    Log.d("AppsFlyer_4.8.6", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                String installType = "Install Type: " + conversionData.get("af_status");
                String mediaSrc = "Media Source: "  + conversionData.get("media_source");
                String installTime = "Install Time(GMT): " + conversionData.get("install_time");
                String clickTime = "Click Time(GMT): " + conversionData.get("click_time");
                NavigationActivity.this.runOnUiThread(new Runnable() {

                    public void run() {

                    }

                });
            }

            @Override
            public void onInstallConversionFailure(String errorMessage)
            {
                Log.d("AppsFlyer_4.8.6", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage)
            {
                Log.d("AppsFlyer_4.8.6", "error onAttributionFailure : " + errorMessage);
            }
        });

        // Inbox opens MessageActivity with the same slide-in animation used by the other screens
        // started here.
        rl_Inbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(activity, MessageActivity.class);
                startActivity(messageIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        rl_rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops the whole fragment back stack before leaving for the store, so the stack is
                // empty when the user returns.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                final String appPackageName = getPackageName();
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = null;
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // On a device with no handler for market: URIs, startActivity throws
                // ActivityNotFoundException. In that case the same store listing opens as a web
                // page instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_communicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The chat SDK is set up once here with ZenDeskChat.LiveChatKey; the support row below
        // opens a session with it.
        ZopimChat.init(ZenDeskChat.LiveChatKey);

        layout_near_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the retailer-finder fragment in place of the current content without
                // adding to the back stack, then sets the toolbar title and closes the drawer.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FgmtFindPayworldRetailers frgmtRetailerNearME = new FgmtFindPayworldRetailers();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_navigation, frgmtRetailerNearME)
                        .commit();
                mTitle = "Payworld Retailers";
                restoreActionBar();
                drawerLayout.closeDrawers();
            }
        });

        layout_myrajshree_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat visitor is named by the mobile number. The pre-chat form makes only the
                // name required, and the session is routed to the department whose name is the
                // chat_activity_title string.
                VisitorInfo visitorInfo = new VisitorInfo.Builder().name(CommanVar.mobileNumber).build();
                ZopimChat.setVisitorInfo(visitorInfo);
                final PreChatForm preChatForm = new PreChatForm.Builder()
                        .name(PreChatForm.Field.REQUIRED)
                        .email(PreChatForm.Field.NOT_REQUIRED)
                        .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                        .message(PreChatForm.Field.NOT_REQUIRED)
                        .build();

                final ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
                        .preChatForm(preChatForm)
                        .department(getResources().getString(R.string.chat_activity_title));

                ZopimChatActivity.startActivity(activity, config);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        if (("LIVE".equalsIgnoreCase("loc")) || ("LIVE".equalsIgnoreCase("AUDIT"))) {

        }

        // The toggle links the toolbar icon to the drawer; syncState matches the icon to the
        // drawer's current open or closed state.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // navigationData was set false a few lines above, so every new instance of this activity
        // requests the drawer menu here.
        if (!navigationData) {
            getNavigation();
        }

        // Shows the promo slider only when a back press armed showPromoScreen and promo data is
        // still held in the static maps. The flag is cleared before the call so the slider shows
        // once per arming.
        if (showPromoScreen && (promoImageDetails.size() > 0 || promoVideoDetails.size() > 0)) {
            showPromoScreen = false;
            inflatePromoImagesDialog();
        }

        view_promoandOffer=(LinearLayout)findViewById(R.id.layout_promo_offer);
        view_promoandOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each drawer option follows the same pattern: close the drawer, set mTitle,
                // replace the content fragment, then call restoreActionBar and hide the language
                // and app-info buttons.
                drawerLayout.closeDrawer(Gravity.START);
                mTitle=getResources().getString(R.string.menu_optionPromotionNdOffers);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fgmt_Promotions_offers frgmtPromotionOffers= new Fgmt_Promotions_offers();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_navigation, frgmtPromotionOffers)
                        .commit();


                restoreActionBar();
                btn_language.setVisibility(View.INVISIBLE);
                btn_game_and_appInfo.setVisibility(View.INVISIBLE);
            }
        });

        view_aboutus=(LinearLayout)findViewById(R.id.layout_about_us);
        view_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                mTitle=getResources().getString(R.string.menu_optionAboutus);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fgmt_aboutUs_UI frgmtAboutUs= new Fgmt_aboutUs_UI();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_navigation, frgmtAboutUs)
                        .commit();


                restoreActionBar();
                // About Us swaps the toolbar logo for the text title; the offline-result option
                // does the same.
                tv_OptionTitle.setVisibility(View.VISIBLE);
                ImageView img = (ImageView)activity.findViewById(R.id.img_logo_name);
                img.setVisibility(View.GONE);
                btn_language.setVisibility(View.INVISIBLE);
                btn_game_and_appInfo.setVisibility(View.INVISIBLE);
            }
        });


        view_feedback=(LinearLayout)findViewById(R.id.layout_feedback);
        view_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                mTitle=getResources().getString(R.string.menu_optionFeedback);
                // Feedback pops the whole back stack first, so any stacked fragments are gone
                // before it replaces the content.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Fgmt_feedback frgmtfeedback= new Fgmt_feedback();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_navigation, frgmtfeedback)
                        .commit();

                restoreActionBar();
                btn_language.setVisibility(View.INVISIBLE);
                btn_game_and_appInfo.setVisibility(View.INVISIBLE);
            }
        });
        view_helpandFaq=(LinearLayout)findViewById(R.id.layout_help_faq);
        view_helpandFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                // Help opens a separate activity instead of a fragment, yet still hides the two
                // toolbar buttons on this screen.
                Intent messageIntent = new Intent(activity, ActivityHelpAndSupport.class);
                startActivity(messageIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                btn_language.setVisibility(View.INVISIBLE);
                btn_game_and_appInfo.setVisibility(View.INVISIBLE);
            }
        });
        // Reads the last isSaveResult value that CheckAdressAsyn stored. This lets the offline
        // button below be shown or hidden before the new game-list reply arrives; a missing
        // preference counts as false.
        CommanVar.isSaveResult = getBaseContext().getSharedPreferences(CommanVar.PREFS_NAME, MODE_PRIVATE).getBoolean("isSaveResult", false);


        ((ImageView)findViewById(R.id.ic_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen with flags that clear the activities above it, then
                // finishes this activity so back cannot return here.
                Intent intent_home = new Intent(NavigationActivity.this, LoginCombineActivity.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent_home);
                finish();
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        ((ImageView)findViewById(R.id.ic_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty game map means the game list never loaded or getGameRequest has cleared
                // it, so the games are requested again. Otherwise the drawer menu is reloaded only
                // if missing, and a new game list replaces the content.
                if (CommanVar.gameNameCodeMap.size() <= 0) {
                    getGameRequest();
                } else {
                    if (!navigationData) {
                        getNavigation();
                    }
                    openGameFragment();
                }

            }
        });

        btn_language=(Button)findViewById(R.id.btn_language);
        btn_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language dialog opens only when the server sent isLanguage 1.
                if (isLanguage == 1){
                    showLanguageDialog(activity,getResources().getString(R.string.txt_change_language));
                }
            }
        });

        btn_game_and_appInfo = (Button)findViewById(R.id.btn_game_and_appInfo);
        btn_game_and_appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> parameterStore = new HashMap<>(CommanVar.commonParameters);
                parameterStore.put("action", "GET_APP_INFO");
                HashMap<String, String> params = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : parameterStore.entrySet()) {
                    params.put(entry.getKey().toString(), entry.getValue());
                }
                // The app-info page opens in ActivityWebview. Version name, version code and
                // mobile number are passed as query parameters on the URL.
                String urlOnlineFreeGames = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/CustomerAppInfo_v239.php?appversion=" + CommanVar.appVersionName + "&appversioncode=" + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber;
                Intent messageIntent = new Intent(activity, ActivityWebview.class);
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.option_game_appinfo_btn_txt));
                b.putString("url",urlOnlineFreeGames);
                messageIntent.putExtras(b);
                NavigationActivity.this.startActivity(messageIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_help_faq = (TextView)findViewById(R.id.tv_help_faq);
        tv_feedback = (TextView)findViewById(R.id.tv_feedback);
        tv_about_us = (TextView)findViewById(R.id.tv_about_us);
        tv_promo_offer=(TextView)findViewById(R.id.tv_promo_offer);
        tv_rate_us = (TextView)findViewById(R.id.tv_rate_us);


        btn_offline = (Button) findViewById(R.id.btn_offLineResult);
        // The offline-results button starts hidden when result saving is off; CheckAdressAsyn
        // shows or hides it again from the server's value.
        if(!CommanVar.isSaveResult){
            btn_offline.setVisibility(View.INVISIBLE);
        }
        btn_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the saved offline results in the content area, titled with the button's
                // own text, with the logo swapped for the text title.
                mTitle = getResources().getString(R.string.option_offlineResult_btn_txt);
                restoreActionBar();
                tv_OptionTitle.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) activity.findViewById(R.id.img_logo_name);
                img.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fgmt_OfflineResult Offline_Result = new Fgmt_OfflineResult();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_navigation, Offline_Result)
                        .commit();
                btn_language.setVisibility(View.INVISIBLE);
                btn_game_and_appInfo.setVisibility(View.INVISIBLE);
            }
        });

        // Writes mTitle, which still holds the activity title, into the toolbar text view.
        restoreActionBar();
        // When offline, noConnection shows a dialog and everything in this block is skipped. The
        // GCM receiver is then never created, registration is not started and games are not
        // requested.
        if (!noConnection()) {
            // Runs on every registrationComplete local broadcast. It sends the current
            // registration ID to the server, then logs whether the sentTokenToServer preference is
            // set.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    updateGCMIDRequest();
                    boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                    if (sentToken) {
                        Log.d(TAG, "Token persist in pref : " + "gcm_send_message");
                    } else {
                        Log.d(TAG, "Token does not persist in pref : " + "gcm_send_message");
                    }
                }
            };
            // The GCM registration service starts only when Play Services are available.
            if (CommanFunctions.checkPlayServices(NavigationActivity.this)) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(NavigationActivity.this, GCMTokenRegistrationIntentService.class);
                startService(intent);
            }
            // Games are requested only when not already held in the static map; otherwise the game
            // list opens at once from the existing data.
            if (CommanVar.gameNameCodeMap.size() <= 0) {
                getGameRequest();
            } else {
                openGameFragment();
            }
        }

        ((ImageView)findViewById(R.id.image_scan_barcode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning first checks camera permission; the scan result comes back through
                // onActivityResult.
                requestPermissionCameraOnScan();
            }
        });

        imageProfileToolbar = (ImageView)findViewById(R.id.imageProfileToolbar);
        // Profile icon opens ActivityProfile with the shared slide animation.
        imageProfileToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ActivityProfile.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Builds a new dialog on every call and rebinds the language button and tick-mark fields to
     * its views. Rows are made visible only for languages listed in CommanVar.allowedLanguages,
     * which getGameRequest fills with upper-case names. Each button stores its locale through
     * LocaleHelper, moves the tick to itself, relabels all buttons and toasts the change. It then
     * dismisses the dialog and calls updateTexts so the drawer and toolbar pick up the new
     * strings.
     */
    private void showLanguageDialog(Activity activity, String title) {
        dialogLanguage = new Dialog(activity);
        dialogLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLanguage.setContentView(R.layout.dialog_language);
        TextView tv_title = (TextView) dialogLanguage.findViewById(R.id.tv_title);
        tv_title.setText(title);

        btn_eng = (Button) dialogLanguage.findViewById(R.id.btn_eng);
        btn_hindi = (Button) dialogLanguage.findViewById(R.id.btn_hindi);
        imgOkEnglish = (ImageView) dialogLanguage.findViewById(R.id.img_lang1);
        imgOkHindi = (ImageView) dialogLanguage.findViewById(R.id.img_lang2);

        rlMarathi = (RelativeLayout) dialogLanguage.findViewById(R.id.rl_marathi);
        rlEnglish = (RelativeLayout) dialogLanguage.findViewById(R.id.rl_english);
        rlHindi = (RelativeLayout) dialogLanguage.findViewById(R.id.rl_hindi);
        btnMarathi = (Button) dialogLanguage.findViewById(R.id.btn_marathi);
        imgOkMarathi = (ImageView) dialogLanguage.findViewById(R.id.img_ok_marathi);
        RelativeLayout punjabiRelLayout = (RelativeLayout)dialogLanguage.findViewById(R.id.rl_punjabi);
        btn_punjabi = (Button) dialogLanguage.findViewById(R.id.btn_punjabi);
        img_ok_punjabi = (ImageView)dialogLanguage.findViewById(R.id.img_ok_punjabi);

        // The checks are independent, not chained with else, so every allowed language gets its
        // row.
        if(CommanVar.allowedLanguages.contains("ENGLISH")){
            rlEnglish.setVisibility(View.VISIBLE);
        } if(CommanVar.allowedLanguages.contains("HINDI")){
            rlHindi.setVisibility(View.VISIBLE);
        } if(CommanVar.allowedLanguages.contains("MARATHI")){
            rlMarathi.setVisibility(View.VISIBLE);
        }if(CommanVar.allowedLanguages.contains("PUNJABI")){
            punjabiRelLayout.setVisibility(View.VISIBLE);
        }
        dialogLanguage.show();
        // Runs after show so the tick for the saved language is set on the dialog's views.
        loadLocale(dialogLanguage);
        btn_eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // en_US is also the code loadLocale falls back to when no language has been saved.
                LocaleHelper.setLocale(activity, "en_US");
                imgOkEnglish.setVisibility(View.VISIBLE);
                imgOkHindi.setVisibility(View.INVISIBLE);
                imgOkMarathi.setVisibility(View.INVISIBLE);
                img_ok_punjabi.setVisibility(View.INVISIBLE);
                btn_eng.setText(getResources().getString(R.string.txt_english));
                btn_hindi.setText(getResources().getString(R.string.txt_hindi));
                btnMarathi.setText(getResources().getString(R.string.txt_marathi));
                btn_punjabi.setText(getResources().getString(R.string.txt_punjabi));
                Toast.makeText(activity, "Language Changed to English.", Toast.LENGTH_LONG).show();
                dialogLanguage.dismiss();
                updateTexts();
            }
        });
        btn_hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(activity, "hi");
                imgOkEnglish.setVisibility(View.INVISIBLE);
                imgOkHindi.setVisibility(View.VISIBLE);
                imgOkMarathi.setVisibility(View.INVISIBLE);
                img_ok_punjabi.setVisibility(View.INVISIBLE);
                btn_eng.setText(getResources().getString(R.string.txt_english));
                btn_hindi.setText(getResources().getString(R.string.txt_hindi));
                btnMarathi.setText(getResources().getString(R.string.txt_marathi));
                btn_punjabi.setText(getResources().getString(R.string.txt_punjabi));
                Toast.makeText(activity, "Language Changed to Hindi.", Toast.LENGTH_LONG).show();
                dialogLanguage.dismiss();
                updateTexts();
            }
        });
        btnMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(activity, "mr");
                imgOkEnglish.setVisibility(View.INVISIBLE);
                imgOkHindi.setVisibility(View.INVISIBLE);
                imgOkMarathi.setVisibility(View.VISIBLE);
                img_ok_punjabi.setVisibility(View.INVISIBLE);
                btn_eng.setText(getResources().getString(R.string.txt_english));
                btn_hindi.setText(getResources().getString(R.string.txt_hindi));
                btnMarathi.setText(getResources().getString(R.string.txt_marathi));
                btn_punjabi.setText(getResources().getString(R.string.txt_punjabi));
                Toast.makeText(activity, "Language Changed to Marathi.", Toast.LENGTH_LONG).show();
                dialogLanguage.dismiss();
                updateTexts();
            }
        });
        btn_punjabi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(activity, "pa");
                imgOkEnglish.setVisibility(View.INVISIBLE);
                imgOkHindi.setVisibility(View.INVISIBLE);
                imgOkMarathi.setVisibility(View.INVISIBLE);
                img_ok_punjabi.setVisibility(View.VISIBLE);
                btn_eng.setText(getResources().getString(R.string.txt_english));
                btn_hindi.setText(getResources().getString(R.string.txt_hindi));
                btnMarathi.setText(getResources().getString(R.string.txt_marathi));
                btn_punjabi.setText(getResources().getString(R.string.txt_punjabi));
                Toast.makeText(activity, "Language Changed to Punjabi.", Toast.LENGTH_LONG).show();
                dialogLanguage.dismiss();
                updateTexts();
            }
        });
    }


    /**
     * Reads the saved language code from the default SharedPreferences under
     * Locale.Helper.Selected.Language, falling back to en_US. It shows exactly one tick, matching
     * case-insensitively: hi, mr and pa mark their own rows, and any other value marks English.
     * When the dialog has no English tick view, nothing is marked.
     */
    private void loadLocale(Dialog loadDialog) {
        ImageView imgEng = (ImageView) loadDialog.findViewById(R.id.img_lang1);
        ImageView imgHindi = (ImageView) loadDialog.findViewById(R.id.img_lang2);
        ImageView imgMlyalam = (ImageView) loadDialog.findViewById(R.id.img_ok_marathi);
        ImageView imgPunjabi = (ImageView)loadDialog.findViewById(R.id.img_ok_punjabi);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String selectedLang = prefs.getString("Locale.Helper.Selected.Language", "en_US");
        if (imgEng != null) {
            if (selectedLang.equalsIgnoreCase("hi")) {
                imgHindi.setVisibility(View.VISIBLE);

            }else if (selectedLang.equalsIgnoreCase("mr")) {
                imgMlyalam.setVisibility(View.VISIBLE);

            }else if(selectedLang.equalsIgnoreCase("pa")){
                imgPunjabi.setVisibility(View.VISIBLE);
            }
            else {
                imgEng.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Reloads every drawer and toolbar label from resources after a language change. It then
     * replaces the content with a new game list, so the game screen is rebuilt with the current
     * resources, and reattaches the existing navigation adapter so its rows bind again. Any
     * exception in that part is printed and ignored.
     */
    private void updateTexts() {

        btn_offline.setText(getResources().getString(R.string.option_offlineResult_btn_txt));
        btn_language.setText(getResources().getString(R.string.txt_language));
        btn_game_and_appInfo.setText(getResources().getString(R.string.option_game_appinfo_btn_txt));
        tv_communicate.setText(getResources().getString(R.string.menu_optionCommunicate));
        tv_myrajshree_support.setText(getResources().getString(R.string.chat_activity_title));
        tv_promo_offer.setText(getResources().getString(R.string.menu_optionPromotionNdOffers));
        tv_about_us.setText(getResources().getString(R.string.menu_optionAboutus));
        tv_feedback.setText(getResources().getString(R.string.menu_optionFeedback));
        tv_help_faq.setText(getResources().getString(R.string.txt_help_and_support));
        tv_rate_us.setText(getResources().getString(R.string.string_text_card5));
        tv_retailer_near_me.setText(getResources().getString(R.string.txt_payworld_retailer_near_me));
        try {
            if (activity != null) {
                openGameFragment();
            }
            if(mRecyclerView != null && navigation != null) {
                mRecyclerView.setAdapter(navigation);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the drawer menu from AppNavigationMenu-v330.php. With no connection it shows a message
     * and returns without sending anything. The reply must carry a data string and an order array.
     * Both go into a new NavigationRecyclearviewActivity adapter on the drawer's RecyclerView, and
     * navigationData records whether that worked.
     */
    public void getNavigation() {
        final ConnectionDetector conn = new ConnectionDetector(activity);
        if(!conn.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }

        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/" + "AppNavigationMenu-v330.php";
        if (CommanVar.debugFlag) {
            System.out.println("NAVIGATION  Url :" + url);
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("NAVIGATION  response :" + response);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);

                // checkResponseError handles error payloads from the server; when it returns true,
                // processing stops and the retry flag is left as it was.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }

                // A reply that passes the error check makes the single automatic retry available
                // again.
                retryRequestFlagNavigation = true;
                try {


                    JSONObject jsonObject = new JSONObject(response);
                    String navigationtData = jsonObject.getString("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("order");

                    // The RecyclerView and its layout manager are set up again on every successful
                    // reply, and the new adapter replaces any earlier one.
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_navigation);
                    mRecyclerView.setHasFixedSize(true);
                    mLayoutManager = new LinearLayoutManager(activity);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    navigation = new NavigationRecyclearviewActivity(navigationtData,activity,drawerLayout,jsonArray);
                    mRecyclerView.setAdapter(navigation);
                    navigationData = true;
                } catch (JSONException e) {
                    navigationData = false;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(activity != null) {
                    // Timeouts and server errors trigger one retry. After that retry the flag is
                    // false, so a second failure of either kind ends without a message.
                    if (volleyError instanceof TimeoutError || volleyError instanceof ServerError) {
                        if (retryRequestFlagNavigation) {
                            retryRequestFlagNavigation = false;
                            getNavigation();
                        }
                    } else if (volleyError instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getString(R.string.error_connectionError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> parameterStore = new HashMap<>(CommanVar.commonParameters);
                // Sends a copy of the shared parameters plus action=getMenu, so the shared map
                // itself is not changed.
                parameterStore.put("action", "getMenu");
                if(CommanVar.debugFlag) {
                    System.out.println("NAVIGATION params:" + parameterStore.toString());
                }
                return parameterStore;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 20 second timeout with zero Volley retries, so the only retry is the manual one in the
        // error listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);
    }

    /**
     * Posts the GCM registration ID from CommanFunctions.getRegistrationId to
     * updateGCMRegistrationID.php under phpMainPath. The device ID, mobile number, version code
     * and the ONLINE_WALLET app type go with it. A progress dialog covers the call. Success only
     * dismisses the dialog, and errors show a toast chosen by error type, with timeouts and lost
     * connections sharing one message.
     */
    private void updateGCMIDRequest() {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/" + "updateGCMRegistrationID.php";
        Log.d(TAG, "Token persist in pref : " + "gcm_send_message" + url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing()) {
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("gcmid", CommanFunctions.getRegistrationId(activity));
                params.put("deviceid", CommanVar.deviceID);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appType","ONLINE_WALLET");
                if(CommanVar.debugFlag) {
                    System.out.println("volley param111:" + params);
                }
                return params;
            }
        };
        // 30 second timeout and no Volley retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Registers the GCM receiver on the local broadcast bus for registrationComplete. It runs at
     * most once between calls to onPause, which unregisters the receiver.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Fetches the game list and app configuration from getGamesDetails.php. Both game maps are
     * cleared before the request is sent, so other code treats the games as not loaded until
     * CheckAdressAsyn refills them. The reply is checked in a fixed order: the new-version keys
     * and the registration key each stop processing. Optional flags follow, then the required
     * allowedStates, and the whole object then goes to CheckAdressAsyn.
     */
    public void getGameRequest() {
        // Runtime permissions are requested first. Location permissions are asked again only while
        // no earlier answer granted them.
        CommanFunctions.requestPermission(this);
        if(!permissionchk){
            CommanFunctions.checkLocationPermissions(this);
        }
        CommanVar.gameNameCodeMap.clear();
        CommanVar.gameCodeNameMap.clear();
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/" + "getGamesDetails.php";
        if(CommanVar.debugFlag) {
            System.out.println("Volley url " + url);
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(CommanVar.debugFlag) {
                    System.out.println("Volley Response: " + response);
                }
                // On an error payload the maps stay empty, so the home button and onActivityResult
                // will request games again.
                if (ErrorHandler.checkResponseError(response, NavigationActivity.this, "JSON")) {
                    return;
                }

                retryRequestFlag = true;
                try {
                    JSONObject obj = new JSONObject(response);
                    //<editor-fold desc="check for new version">
                    if (!obj.isNull(":NEW-VERSION:")) {
                        if (CommanVar.debugFlag) {
                            System.out.println("debugging: download-" + response);
                        }
                        String msg = obj.optString(":NEW-VERSION:");
                        Intent intent_logs = new Intent(NavigationActivity.this, ActivityDownloadNewVersion.class);
                        intent_logs.putExtra("DOWNLOAD_MSG", msg);
                        startActivity(intent_logs);
                        finish();
                        return;
                    }
                    //</editor-fold>

                    //<editor-fold desc="check for new version from FTP">
                    if (!obj.isNull(":NEW-VERSION-FTP:")) {
                        // The FTP variant also stores the announced version code and the download
                        // base URL, keeping the current URL when DOWNLOAD_FTP_URL is absent. It
                        // passes the message, the FTP option and the URL to the download screen.
                        newAppVersionCode = obj.optInt("newAppVersionCode");
                        String msg = obj.optString(":NEW-VERSION-FTP:");
                        String DOWNLOAD_OPTION = "FTP";
                        ActivityDownloadNewVersion.DOWNLOAD_FTP_URL = obj.optString("DOWNLOAD_FTP_URL", ActivityDownloadNewVersion.DOWNLOAD_FTP_URL);
                        Intent intent_logs = new Intent(NavigationActivity.this, ActivityDownloadNewVersion.class);
                        intent_logs.putExtra("DOWNLOAD_MSG", msg);
                        intent_logs.putExtra("DOWNLOAD_OPTION", DOWNLOAD_OPTION);
                        intent_logs.putExtra("DOWNLOAD_FTP_URL", ActivityDownloadNewVersion.DOWNLOAD_FTP_URL);
                        startActivity(intent_logs);
                        finish();
                        return;
                    }
                    //</editor-fold>


                    //<editor-fold desc="check for registration">
                    if (!obj.isNull(":REGISTRATION:")) {
                        // A :REGISTRATION: key shows a dialog that cannot be cancelled and has its
                        // cancel button hidden. OK clears the mobile number in memory and in the
                        // stored user_mobile preference, opens OTP registration and finishes this
                        // activity.
                        String msg = obj.optString(":REGISTRATION:");
                        final Dialog registration_dailog = new Dialog(activity);
                        registration_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        registration_dailog.setContentView(R.layout.fragment_dialog);
                        registration_dailog.setCancelable(false);
                        TextView title = (TextView) registration_dailog.findViewById(R.id.tv_title);
                        title.setText(getResources().getString(R.string.txt_warning));
                        TextView content = (TextView) registration_dailog.findViewById(R.id.tv_content);
                        content.setText(msg);
                        Button btn_yes = (Button) registration_dailog.findViewById(R.id.btn_ok);
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                registration_dailog.dismiss();
                                CommanVar.mobileNumber = "";
                                SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences(CommanVar.PREFS_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor edit_mobile = sharedPreferences.edit();
                                edit_mobile.putString("user_mobile", CommanVar.mobileNumber);
                                edit_mobile.apply();
                                Intent i = new Intent(activity, OtpRegistrationActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                        Button btn_no = (Button) registration_dailog.findViewById(R.id.btn_cancel);
                        btn_no.setVisibility(View.GONE);
                        registration_dailog.show();
                        return;
                    }
                    //</editor-fold>

                    if (!obj.isNull("isLanguage")) {
                        isLanguage = obj.getInt("isLanguage");
                    }

                    if (!obj.isNull("logTrace")) {
                        CommanVar.logTrace = obj.optBoolean("logTrace", false);
                    }
                    if (!obj.isNull("chrashTrace")) {
                        CommanVar.chrashTrace = obj.optBoolean("chrashTrace",false);
                    }


                    if (!obj.isNull("isBackPressPromoDialog")) {
                        isBackPressPromoDialog = obj.getInt("isBackPressPromoDialog");
                    }

                    if (!obj.isNull("downloadFileFromFTP")) {
                        CommanVar.downloadFileFromFTP = obj.optBoolean("downloadFileFromFTP", false);
                    }
                    if (!obj.isNull("newAppVersionCode")) {
                        newAppVersionCode = obj.optInt("newAppVersionCode");
                    }
                    if (!obj.isNull("DOWNLOAD_FTP_URL")) {
                        ActivityDownloadNewVersion.DOWNLOAD_FTP_URL = obj.optString("DOWNLOAD_FTP_URL", ActivityDownloadNewVersion.DOWNLOAD_FTP_URL);
                    }

                    // The stored service list is replaced only when the reply lists at least one
                    // service; an empty array leaves the old entries. Entries are upper-cased, so
                    // ["recharge"] is stored as RECHARGE.
                    if (!obj.isNull("services")) {
                        JSONArray jsonArray = obj.getJSONArray("services");
                        int size = jsonArray.length();
                        if (size > 0) {
                            CommanVar.serviceList.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            CommanVar.serviceList.add(jsonArray.get(i).toString().toUpperCase());
                        }
                    }

                    // Same replace-if-not-empty rule as the service list. For example,
                    // ["english","hindi"] yields ENGLISH and HINDI, the names showLanguageDialog
                    // looks for.
                    if (!obj.isNull("allowedLanguages")) {
                        JSONArray jsonArrayAllowedLanguages = obj.getJSONArray("allowedLanguages");
                        int size = jsonArrayAllowedLanguages.length();
                        if (size > 0) {
                            CommanVar.allowedLanguages.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            CommanVar.allowedLanguages.add(jsonArrayAllowedLanguages.get(i).toString().toUpperCase());
                        }
                    }
                     /*
                     * LOG_TRACE
                     */
                    if (CommanVar.logTrace) {
                        LogCatHandler logCatHandler = new LogCatHandler(activity);
                        logCatHandler.saveLogcatToFile("resultpanle");
                    }

                    /*
                     * CHRASH_TRACE
                     */
                    if (CommanVar.chrashTrace) {
                        G.URL = CommanVar.connectionIP + CommanVar.phpMainPath + "/CrashReporting.php";
                        ExceptionHandler.register(activity,G.URL);
                    }

                    // allowedStates is required. If it is missing, getString throws and the catch
                    // below runs, so CheckAdressAsyn never starts and the game maps stay empty.
                    CommanVar.state = obj.getString("allowedStates").toUpperCase(Locale.US);
                    new CheckAdressAsyn().execute(obj);
                } catch (JSONException e) {
                    CommanVar.isMultiNotification ="0";
                    e.printStackTrace(ExceptionHandler.ALL_PRINT_WRITER);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(activity != null) {
                    // Same one-shot retry as getNavigation, guarded by retryRequestFlag.
                    if (volleyError instanceof TimeoutError || volleyError instanceof ServerError) {
                        if (retryRequestFlag) {
                            retryRequestFlag = false;
                            getGameRequest();
                        }
                    } else if (volleyError instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getString(R.string.error_connectionError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(activity, getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(activity, getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        Toast.makeText(activity, getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("deviceid", CommanVar.deviceID);
                // The private getRegistrationId returns an empty string when no ID is stored or it
                // was saved under another version code. gcmid is therefore always sent, possibly
                // empty.
                if(!getRegistrationId(getBaseContext()).equals("")) {
                    params.put("gcmid", getRegistrationId(getBaseContext()));
                } else {
                    params.put("gcmid", "");
                }
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);
                params.put("appType","ONLINE_WALLET");
                if(CommanVar.debugFlag) {
                    System.out.println("volley param:" + params);
                }
                return params;
            }
        };
        // 30 second timeout with no Volley retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Shows the referral-code dialog on a transparent window. Apply accepts only a code of exactly
     * six characters: "AB12CD" is sent, while "AB12" sets an error on the field and sends nothing.
     * Close dismisses the dialog without any request.
     */
    private void inflatePromoDialog() {
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_promo, null);
        final Dialog promo_dialog = new Dialog(activity);
        promo_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        promo_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promo_dialog.setContentView(layout);
        promo_dialog.show();
        final EditText et_promocode = (EditText) layout.findViewById(R.id.et_promocode);
        final TextView tv_promo_err = (TextView) layout.findViewById(R.id.tv_promo_err);
        Button btn_promocode = (Button) layout.findViewById(R.id.btn_promocode);
        Button btn_close = (Button) layout.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promo_dialog.dismiss();
            }
        });
        btn_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_promocode.getText().toString().isEmpty() || et_promocode.getText().toString().length() != 6) {
                    et_promocode.setError(getResources().getString(R.string.txt_valid_promo));
                } else {
                    sendPromoRequest(et_promocode.getText().toString(), promo_dialog, tv_promo_err);
                }
            }
        });
    }

    /**
     * Posts the code to promo_code.php with the mobile number, version code and app type. A reply
     * holding -SUCCESS- stores the code as the referral code, closes the promo dialog and toasts.
     * #ERROR: puts the server's text in the dialog's error view, and any other JSON shows a
     * generic error. A network error only dismisses the progress dialog, so the promo dialog stays
     * open for another try.
     */
    private void sendPromoRequest(final String promo_code, final Dialog promo_dialog, final TextView tv_promo_err) {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/" + "promo_code.php";
        if(CommanVar.debugFlag) {
            System.out.println("volley url------" + url);
        }
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("-SUCCESS-")) {
                        CommanVar.ref_promo_code = promo_code;
                        promo_dialog.dismiss();
                        Toast.makeText(activity, getResources().getString(R.string.txt_your_referral_code_applied), Toast.LENGTH_LONG).show();
                    } else if (obj.has("#ERROR:")) {
                        tv_promo_err.setText(obj.getString("#ERROR:"));
                    } else {
                        tv_promo_err.setText(getResources().getString(R.string.txt_some_error_occured));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("promo_code", promo_code);
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("appversioncode",CommanVar.appVersionCode);
                params.put("appType","ONLINE_WALLET");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Reads regId and appVersion from the preferences named PREFS_NAME plus "_USER". An ID is
     * returned only when it is stored and its recorded version equals the current version code.
     * With no stored version, Integer.MIN_VALUE is compared instead, and any mismatch returns an
     * empty string.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(CommanVar.PREFS_NAME + "_USER", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regId", "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration not found.");
            return "";
        }
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != CommanFunctions.getAppVersionCode(context)) {
            Log.d(TAG, "App version changed.");
            return "";

        }
        return registrationId;
    }



    /**
     * An open drawer takes the back press and is only closed. Otherwise the normal back handling
     * runs first, and the server's isBackPressPromoDialog flag then decides whether the next
     * instance shows the promo slider.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
        if (isBackPressPromoDialog == 1) {
            showPromoScreen = true;
        }
    }

    /**
     * Copies mTitle into the toolbar text view; callers set mTitle before calling this.
     */
    public void restoreActionBar() {
        tv_OptionTitle.setText(mTitle);
    }

    /**
     * Handles results from several screens in turn. A successful add-cash result shows its message
     * and stops. The login request code starts the login screen and then continues. A scanner
     * result is checked next. The betslip code reloads the game list, and any other result is
     * passed on to the fragment in the content area.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("ONRESULT", "requestCode : " + requestCode + " resultCode : " + resultCode);
        // Paths are recomputed from CommanVar.loginType before any request below builds a URL.
        setApplicationPath();


        if(requestCode == ADD_CASH_REQUEST_CODE && resultCode == ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE){
            if(intent != null && intent.getExtras() != null){
                // The message extra may be missing; the fixed success text is then shown instead.
                String message = intent.getExtras().getString("message", "Your Payment was successful.");
                CommanFunctions.showDialog(message, activity, "Message", false);
            }
            return;
        }

        // Request code 91 with result 200 brings the login screen forward on its MAIN fragment;
        // processing then continues with the checks below.
        if (requestCode == 91 && resultCode == 200) {
            Intent intent_login_screen = new Intent(activity, LoginCombineActivity.class);
            intent_login_screen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent_login_screen.putExtra("fragment", "MAIN");
            startActivity(intent_login_screen);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        // parseActivityResult returns null for results that did not come from the scanner, which
        // skips this block.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String barcode = result.getContents();
                EditText editText = (EditText) activity.findViewById(R.id.et_barcode1);
                // A 13-character code fills the barcode field when the current content has one;
                // otherwise the ticket is claimed at once with carryRequest.
                if (barcode.length() == barcodeLength) {
                    if (editText != null) {
                        editText.setText(barcode);
                    } else {
                        carryRequest(barcode);
                    }
                    Toast.makeText(activity, getResources().getString(R.string.txt_barcode_scanned), Toast.LENGTH_LONG).show();
                } else {
                    // A code of the wrong length is rejected. When there is no barcode field on
                    // screen, a new one-dimensional scan starts straight away.
                    Toast.makeText(activity, getResources().getString(R.string.txt_unable_to_scan), Toast.LENGTH_LONG).show();
                    if (editText == null) {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
                        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                        scanIntegrator.initiateScan();
                    }
                }
            }
        }
        try {
            // Coming back from betslip play reloads games if the map is empty. Otherwise it
            // reopens the game list and repeats the wallet login, passing true.
            if(requestCode == PLAY_WITH_BETSLIP_REQUEST_CODE){
                if (CommanVar.gameNameCodeMap.size() <= 0) {
                    getGameRequest();
                } else {
                    openGameFragment();
                    OnlineWalletLogin walletLoginRequest = new OnlineWalletLogin(activity);
                    walletLoginRequest.onlineWalletLoginRequest(true);
                }
                return;
            }
            // Any other result resets the title and is forwarded to the fragment in
            // content_navigation. When no fragment is there, the resulting exception is printed by
            // the catch.
            mTitle = getResources().getString(R.string.app_name);
            restoreActionBar();
            final FragmentManager fragmentManager = getSupportFragmentManager();
           Fragment fr = fragmentManager.findFragmentById(R.id.content_navigation);
            fr.onActivityResult(requestCode,resultCode,intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats setup that may have changed while paused. It drops the topic subscription, restores
     * the operator flag, paths and parameters (with fresh device date and time), and attaches the
     * connectivity listener and GCM receiver. The prize and location services are started only
     * once games are loaded, and only if not already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        unsubscribeFromTopic();
        CommanVar.isoperator = true;
        setApplicationPath();
        setCommonParameters();
        MyApplication.getInstance().setConnectivityListener(this);
        registerReceiver();
        restoreActionBar();
        if (CommanVar.gameNameCodeMap.size() > 0) {
            if (!(isMyServiceRunning(GetHigherPrizesIntentService.class))) {
                intentService = new Intent(NavigationActivity.this, GetHigherPrizesIntentService.class);
                startService(intentService);
            }
            if(!isMyServiceRunning(LocationCheckingService.class)){
                LocationCheckingService.startService(this);
            }
        }
    }

    /**
     * Undoes what onResume set up: the receiver is unregistered and its guard cleared, and the
     * connectivity listener is removed before the activity pauses.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    /**
     * Stops the prize and location services when they are running, so they do not outlive the
     * screen that started them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMyServiceRunning(GetHigherPrizesIntentService.class)) {
            intentService = new Intent(NavigationActivity.this, GetHigherPrizesIntentService.class);
            stopService(intentService);
        }
        if(isMyServiceRunning(LocationCheckingService.class)){
            LocationCheckingService.stopService(this);
        }
    }

    /**
     * Compares the class name of every running service the system reports with the given class;
     * the first match returns true.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true and shows an offline dialog when ConnectivityReceiver reports no connection;
     * returns false otherwise.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack();
        }
    }

    /**
     * The snackbar is anchored to the tv_snack view and its text is made white.
     */
    private void showSnack() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.tv_snack), "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Loads draw times for the game named Online, whose folder path comes from gameNameCodeMap, so
     * it must run after CheckAdressAsyn has filled that map. The reply is an array of objects with
     * lotcode and drawtime, stored as lotcode to drawtime in CommanVar.drawtimeMap. The prize
     * service starts only after a reply has been parsed.
     */
    private void getDrawTimeRequest() {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/" + CommanVar.gameNameCodeMap.get("Online").gamepath + "/get_winnerDetailsMultiGames.php";
        if(CommanVar.debugFlag) {
            System.out.println("Draw time volley url------" + url);
        }
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(CommanVar.debugFlag) {
                    System.out.println("Draw time Volley response " + response);
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject;
                    // The old map is cleared only when more than one entry arrives. A one-entry
                    // reply for lotcode A is merged into the existing map: it overwrites A's time
                    // and keeps every other lotcode.
                    if (jsonArray.length() > 1) {
                        CommanVar.drawtimeMap.clear();
                    }
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonObject = jsonArray.getJSONObject(j);
                        CommanVar.drawtimeMap.put(jsonObject.getString("lotcode"), jsonObject.getString("drawtime"));
                    }
                    startService(intentService);
                    if(CommanVar.debugFlag) {
                        System.out.println("Draw time Map" + CommanVar.drawtimeMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // This request sends only action=drawtime, without the shared parameters.
                params.put("action", "drawtime");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void ProviderAvailable() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showSettingsAlert(String provider) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(provider + " SETTINGS");
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(provider + " is not enabled! Want to go to settings menu?");
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_ok);
        btn_yes.setText(getResources().getString(R.string.action_settings));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_no.setText(getResources().getString(R.string.txt_cancel));
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Moves the game-list reply onto the main thread behind a progress dialog that cannot be
     * cancelled. doInBackground only keeps its first argument. onPostExecute does all parsing and
     * follow-up work on the UI thread once the dialog is dismissed.
     */
    private class CheckAdressAsyn extends AsyncTask<JSONObject, Void, Integer> {
        private ProgressDialog dialog;
        private JSONObject jsonObjectNew;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(JSONObject... voids) {
            if(voids.length > 0) {
                jsonObjectNew = voids[0];
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            try {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
            // Starts the location service if it is not already running, before any reply field is
            // read.
            if(!isMyServiceRunning(LocationCheckingService.class)){
                LocationCheckingService.startService(NavigationActivity.this);
            }
            if(CommanVar.debugFlag) {
                System.out.println("State Values are: " + CommanVar.state);
            }
            JSONObject obj = jsonObjectNew;
            try {
                // isOnlineGame, isOperator, subscription, favsubscription, gamedata, brandStr and
                // ref_promo_code are read with getInt or getString and are required. A missing one
                // throws JSONException and ends the method at that point, with the earlier steps
                // already applied.
                CommanVar.isOnlineGame = obj.getInt("isOnlineGame");
                CommanVar.isOperatorShow = obj.getInt("isOperator");
                // isSaveResult defaults to true when absent. It is saved to preferences so the
                // next onCreate shows or hides the offline button before any reply arrives.
                CommanVar.isSaveResult = obj.optBoolean("isSaveResult", true);
                SharedPreferences sp = activity.getSharedPreferences(CommanVar.PREFS_NAME,MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("isSaveResult", CommanVar.isSaveResult);
                ed.apply();
                if(!CommanVar.isSaveResult) {
                    btn_offline.setVisibility(View.INVISIBLE);
                }else{
                    btn_offline.setVisibility(View.VISIBLE);
                }
                // Display settings fall back to these defaults when their keys are absent: IP flag
                // "1", live results 1, chart and gap 0, 10 days kept, no ticket deletion, and
                // empty dates.
                CommanVar.isIpFlag = obj.optString("isIpFlag", "1");
                CommanVar.is_display_result_live = obj.optInt("IS_DISPLAY_RESULT_LIVE", 1);
                CommanVar.is_result_chart_enable = obj.optInt("IS_RESULT_CHART_ENABLE", 0);
                CommanVar.is_result_gap_enable = obj.optInt("IS_RESULT_GAP_ENABLE", 0);
                CommanVar.local_display_result_days = obj.optInt("LOCAL_DISPLAY_RESULT_DAYS", 10);
                CommanVar.isDeleteSavedTkt = obj.optInt("isDeleteSavedTkt", 0);
                CommanVar.casheFromDate = obj.optString("casheFromDate", "");
                CommanVar.casheToDate = obj.optString("casheToDate", "");
                try {
                    // Saved-ticket cleanup runs on a background task after isDeleteSavedTkt and
                    // the date range above have been set.
                    final DeleteScreenShotTask deleteScreenShotTask = new DeleteScreenShotTask();
                    deleteScreenShotTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both local result stores are trimmed using local_display_result_days; each is
                // opened and closed around its own call.
                OnlineResultSqlite onlineResultSqlite = new OnlineResultSqlite(activity);
                onlineResultSqlite.open();
                onlineResultSqlite.EmptyResultTable(CommanVar.local_display_result_days);
                onlineResultSqlite.close();
                MHDBHelper mhdbHelper = new MHDBHelper(activity);
                mhdbHelper.open();
                mhdbHelper.deletePreviousMHResults(CommanVar.local_display_result_days);
                mhdbHelper.close();
                CommanVar.most_repeated_number_count = obj.optInt("MOST_REPEATED_NUMBER_COUNT", 5);
                CommanVar.isMultiNotification = obj.optString("isMultiNotification","0");
                CommanVar.isFavoriteNumbers = obj.optString("isFavorite","1");
                final String subscription = obj.getString("subscription");
                final String favsubscription = obj.getString("favsubscription");
                final String gamedata = obj.getString("gamedata");
                CommanVar.brandStr = obj.getString("brandStr");
                // gamedata is a JSON array held inside a string. Each entry fills both lookups:
                // name to GameDetails(name, code, folderPath), and code to name. A repeated name
                // or code keeps the later entry.
                JSONArray jsonArray = new JSONArray(gamedata);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsongamename = jsonArray.getJSONObject(i);
                    GameDetails gameCode = new GameDetails(jsongamename.getString("gameName"), jsongamename.getString("gameCode"), jsongamename.getString("folderPath"));
                    CommanVar.gameNameCodeMap.put(jsongamename.getString("gameName"), gameCode);
                    CommanVar.gameCodeNameMap.put(jsongamename.getString("gameCode"), jsongamename.getString("gameName"));

                }
                // Filled only while the list is empty, so a list from an earlier reply survives
                // later ones. subscription is a comma-separated list of game codes, turned into
                // upper-case game names; codes missing from gameCodeNameMap are dropped. With
                // codes {12: Alpha} and subscription "12,99", the list becomes [ALPHA].
                if (CommanVar.preSelectedSMSGameList.size() <= 0) {
                    CommanVar.preSelectedSMSGameList.clear();
                    String[] preSelectedSMS = subscription.split(",");
                    for (String select : preSelectedSMS) {

                        if (CommanVar.gameCodeNameMap.containsKey(select)) {
                            CommanVar.preSelectedSMSGameList.add(CommanVar.gameCodeNameMap.get(select).toUpperCase());
                        }

                    }
                }
                // Also filled only while empty. favsubscription entries are kept exactly as given;
                // an empty field adds one empty string, because splitting "" on commas returns a
                // single empty element.
                if (CommanVar.preSelectedSMSFavNumList.size() <= 0) {
                    CommanVar.preSelectedSMSFavNumList.clear();
                    String[] preSelectedSMS = favsubscription.split(",");
                    for (String select : preSelectedSMS) {
                        if (CommanVar.gameCodeNameMap.containsKey("58")) {
                            System.out.println(select);
                        }
                        CommanVar.preSelectedSMSFavNumList.add(select);

                    }
                }
                // Draw times need the Online entry just added to gameNameCodeMap, and the game
                // list opens only now, with both maps filled.
                getDrawTimeRequest();
                openGameFragment();
                // Promo maps are emptied on every reply, so earlier promo data is dropped unless
                // promoflag is 1 again. The image and video lists arrive as JSON strings that each
                // hold an array of name and URL objects.
                promoImageDetails.clear();
                promoVideoDetails.clear();
                if(!(obj.isNull("promoflag")) && obj.optInt("promoflag") == 1) {
                    JSONArray promoImageNameMini = new JSONArray(obj.optString("promoImageNameMini"));
                    JSONArray promoVideoName = new JSONArray(obj.optString("promoVideoName"));
                    for (int i = 0; i < promoImageNameMini.length(); i++) {
                        JSONObject promoimg = promoImageNameMini.getJSONObject(i);
                        promoImageDetails.put(promoimg.optString("imgName"), promoimg.optString("imgUrl"));
                    }
                    for (int i = 0; i < promoVideoName.length(); i++) {
                        JSONObject promoVideo = promoVideoName.getJSONObject(i);
                        promoVideoDetails.put(promoVideo.optString("videoName"), promoVideo.optString("videoUrl"));
                    }

                    // Old cached files are handled against the new image map before
                    // downloadImageProcess checks which images exist.
                    FileIOUtilities.getObject().deleteOldImagesFromDirectory(cacheDir, promoImageDetails);

                    if (promoImageDetails.size() > 0) {
                        downloadImageProcess(true);
                    }
                    if (promoVideoDetails.size() > 0) {
                        downloadVideoProcess(true);
                    }
                    // Called once here. If an image download is still pending it returns early,
                    // and the download callback calls it again when the download settles.
                    isLoadingcompleted();
                }
                CommanVar.promo_code = obj.optString("promo_code");
                // With no referral code on the server and the first-time flag still set, the
                // referral dialog opens once and the flag is cleared. Otherwise the server's
                // referral code is kept.
                if (obj.getString("ref_promo_code").isEmpty() && CommanVar.isFirstTime) {
                    inflatePromoDialog();
                    CommanVar.isFirstTime = false;
                } else {
                    CommanVar.ref_promo_code = obj.optString("ref_promo_code");
                }
                //call service to download apk
                updateAppFromFTP();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Code 101 counts as granted when the first permission is granted. Its first branch, which
     * needs both, therefore reaches the same result as the second. Code 102 checks a single
     * permission. Code 103 goes back to requestPermission, which launches ActivityHideApp once all
     * three phone permissions are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        switch (requestCode) {

            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionchk = true;
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value2 is " + permissionchk);
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionchk = true;
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value3 is " + permissionchk);
                    }

                } else {
                    permissionchk = false;
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value6 is " + permissionchk);
                    }

                }
                return;
            }
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionchk = true;
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value3 is " + permissionchk);
                    }

                } else {
                    permissionchk = false;
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value6 is " + permissionchk);
                    }

                }
                return;
            }
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                    if (CommanVar.debugFlag) {
                        System.out.println("Permission Value3 is " + permissionchk);
                    }
                }
                break;
            }
        }
    }
    /**
     * Opens ActivityHideApp only when the outgoing-call, call-phone and phone-state permissions
     * are all granted. Otherwise it shows a hint toast if the system says a rationale is due for
     * any of them, and asks for all three with code 103. onRequestPermissionsResult then calls
     * this again after a grant.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.PROCESS_OUTGOING_CALLS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent_MainActivity = new Intent(activity, ActivityHideApp.class);
            startActivity(intent_MainActivity);
            return;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                Toast.makeText(activity, R.string.txt_please_allow_to_add_functionality,
                        Toast.LENGTH_LONG).show();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)) {
                Toast.makeText(activity, R.string.txt_please_allow_to_add_functionality,
                        Toast.LENGTH_LONG).show();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(activity, R.string.txt_please_allow_to_add_functionality,
                        Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                    103);
        }
    }

    /**
     * Warning dialog whose Continue button starts the phone-permission flow of requestPermission;
     * the other button, relabelled OK, only closes the dialog.
     */
    public void confirmWarnningDialog(){
        final Dialog warn_dailog = new Dialog(activity);
        warn_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warn_dailog.setContentView(R.layout.fragment_dialog);
        TextView title = (TextView) warn_dailog.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.txt_warning));
        TextView content = (TextView) warn_dailog.findViewById(R.id.tv_content);
        content.setText(getResources().getString(R.string.txt_emergency_mode));
        Button btn_yes = (Button) warn_dailog.findViewById(R.id.btn_ok);
        btn_yes.setText(getResources().getString(R.string.txt_continue));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warn_dailog.dismiss();
                requestPermission();
            }
        });
        Button btn_no = (Button) warn_dailog.findViewById(R.id.btn_cancel);
        btn_no.setText(getResources().getString(R.string.txt_ok));
        btn_no.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                warn_dailog.dismiss();
            }
        });
        warn_dailog.show();
    }

    private Integer checkAdress() {

        if(CommanVar.state.equalsIgnoreCase("all")) {
            return 1;
        } else {
            try {
                if (isGPSEnabled) {
                    location = null;
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        Log.d("LOCATION_CHECK", " location Null GPS :" + (location == null));
                        if (location == null) {
                            return 2;
                        }
                        boolean isStateCorrect = downloadAdress();
                        if (isStateCorrect) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    return 5;
                }
            } catch (SecurityException e) {
                Log.d("LOCATION_CHECK", " location SecurityException :" + e.getMessage());
                return 3;
            } catch (Exception e) {
                Log.d("LOCATION_CHECK", " location Exception :" + e.getMessage());
                return 4;
            }
        }
        return 5;
    }
    private boolean downloadAdress() {
        boolean addressFolder = false;
        Geocoder geoCoder = new Geocoder(this, Locale.US);
        StringBuilder builder = new StringBuilder();
        String state = "";
        try {
            List<Address> address = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (address != null && address.size() > 0) {
                for (int i = 0; i < address.get(0).getMaxAddressLineIndex(); i++)
                    builder.append(address.get(0).getAddressLine(i)).append("\n");

                state = address.get(0).getAdminArea();
                if (!state.isEmpty()) {
                    String[] stateArray = CommanVar.state.split("~~");
                    for (String workingDir : stateArray) {
                        if (!workingDir.isEmpty()) {
                            if (state.trim().equalsIgnoreCase(workingDir)) {
                                state = workingDir.trim();
                                addressFolder = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException ignored) {ignored.printStackTrace();}  catch (Exception e) {
            e.printStackTrace();
        }
        if (CommanVar.state.equals("ALL")) {
            addressFolder = true;
        } else {
            if(addressFolder && !state.equals("")) {

            } else {
                addressFolder = false;
            }
        }
        return addressFolder;
    }

    private void performInvalidLocationAction(int locationCode) {
        String  address="";
        String message = "";
        if(locationCode == 0) {
            message = "Your location is not valid. This app strictly works in specified locations.";
        } else if(locationCode == 2) {
            message = "Not able to get location of your device. This app strictly works in specified locations.";
        } else if(locationCode == 3 || locationCode == 4 || locationCode == 5) {
            message = "There is some problem in getting location of your device. This app strictly works in specified locations.";
        }

        Intent intent = new Intent(this, NotifyMessage.class);
        intent.putExtra("address", address);
        intent.putExtra("message", message);
        startActivity(intent);
        finish();
    }



    /**
     * When camera permission is held, starts the ZXing scanner limited to one-dimensional barcode
     * formats. Otherwise it asks for the permission with request code 1, first toasting a hint
     * when the system says a rationale is due.
     */
    public void requestPermissionCameraOnScan() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            scanIntegrator.initiateScan();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                Toast.makeText(activity, getResources().getString(R.string.txt_please_allow_to_add_functionality),
                        Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    /**
     * Claims a ticket by barcode through claimticket.php under phpMainPath. The request copies the
     * shared parameters and adds the barcode with an empty transaction number and draw date,
     * printer "1", device data and claimType barcode. A Success header opens a details dialog with
     * an animated prize line. Any other header is shown with its Message in a plain dialog.
     */
    private void carryRequest(final String barcode) {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/" + "claimticket.php";
        if(CommanVar.debugFlag) {
            System.out.println("------" + url);
        }
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(CommanVar.debugFlag) {
                    System.out.println("volley responce------" + response);
                }
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("Header").equals("Success")) {
                        View layout = activity.getLayoutInflater().inflate(R.layout.claim_detail, null);
                        final Dialog showdetail_dialog = new Dialog(activity);
                        showdetail_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        showdetail_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        showdetail_dialog.setContentView(layout);
                        TextView transnumber = (TextView) layout.findViewById(R.id.tv_transno);
                        transnumber.setText(obj.getString("Trans_number"));
                        TextView barcode = (TextView) layout.findViewById(R.id.tv_barcode);
                        barcode.setText(obj.getString("Barcode"));
                        TextView drawdate = (TextView) layout.findViewById(R.id.tv_drawdate);
                        drawdate.setText(obj.getString("Draw"));
                        TextView dateofsale = (TextView) layout.findViewById(R.id.tv_dateOfSale);
                        dateofsale.setText(obj.getString("Dateofsale"));
                        TextView prize = (TextView) layout.findViewById(R.id.tv_prize);
                        prize.setText(obj.getString("Message"));
                        TextView winning_tv_label = (TextView) layout.findViewById(R.id.tv_winning_tv_label);
                        try{
                            // Prizes of 10000 or more hide the winning label; for example "15000"
                            // hides it and "500" shows it. A Prize that is not a number throws, is
                            // printed, and leaves the label as the layout defines it.
                            if(Double.parseDouble(obj.getString("Prize")) >= 10000){
                                winning_tv_label.setVisibility(View.GONE);
                            }else{
                                winning_tv_label.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The scale animation plays on the prize line, and REVERSE makes each
                        // repeat run back the other way.
                        Animation growAnim = AnimationUtils.loadAnimation(activity, R.anim.scale);
                        growAnim.setRepeatMode(Animation.REVERSE);
                        prize.startAnimation(growAnim);
                        showdetail_dialog.show();
                    } else {
                        CommanFunctions.showDialog(obj.getString("Message"), activity, obj.getString("Header"),false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(activity != null) {
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> parameterStore = new HashMap<String, String>(CommanVar.commonParameters);
                parameterStore.put("trans_number","");
                parameterStore.put("drawdate","");
                parameterStore.put("bcode", barcode);
                parameterStore.put("printer", "1");
                parameterStore.put("mobileno", CommanVar.mobileNumber);
                parameterStore.put("appversioncode",CommanVar.appVersionCode);
                parameterStore.put("appversionname", CommanVar.appVersionName);
                parameterStore.put("deviceid", CommanVar.deviceID);
                parameterStore.put("claimType", "barcode");
                // param51 carries JNIClass.runJni applied to the barcode followed by the mobile
                // number, so both values feed into it.
                parameterStore.put("param51", JNIClass.runJni(barcode + CommanVar.mobileNumber));
                return parameterStore;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Wraps the base context through LocaleHelper.onAttach, so resources are resolved in the saved
     * language from creation onwards.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * Method to inflate promo image dialog
     */
    private void inflatePromoImagesDialog() {
        // Does nothing until openGameFragment has created the game list; after that it asks that
        // fragment to show its promo slider. Exceptions are printed only when debugFlag is set.
        try {
            if (gameListFragemnt != null) {
                gameListFragemnt.showSliderPromo(true);
            }

        } catch (Exception e) {
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the first missing promo image into the local cache directory and counts the others
     *
     * @param isSizeEqual whether the promo images should be checked and downloaded
     */
    private void downloadImageProcess(Boolean isSizeEqual) {
        // Example with names in TreeMap order: [a missing, b cached]. a is downloaded and count
        // becomes 1 while the counter stays 0. b is cached, so count is 2 and the counter 1. The
        // counter reaches 2 only when a's download callback runs. With [a cached, b missing],
        // count is already 1, so b is counted as settled and never downloaded.
        imagesName.clear();
        promoImageCounter = 0;
        imagesName.addAll(promoImageDetails.keySet());
        if (isSizeEqual) {
            int count = 0;
            File directoryPath = cacheDir;
            for (int i = 0; i < imagesName.size(); i++) {
                Log.d("Image" + i, imagesName.get(i));
                if (!ImageStorage.checkifImageExists(directoryPath, imagesName.get(i))) {
                    if (count < 1) {
                        downloadImage(imagesName.get(i));
                        count++;
                    } else {
                        promoImageCounter++;
                    }
                } else {
                    count++;
                    promoImageCounter++;
                }
            }
        }

    }

    /**
     * Counts promo videos already stored locally and flags missing ones for download
     *
     * @param isSizeEqual whether the promo videos should be checked
     */
    private void downloadVideoProcess(Boolean isSizeEqual) {
        // Looks for each video by name in DownloadService.folder on external storage. Blank names
        // are skipped and not counted. With names [a.mp4, b.mp4] and only a.mp4 present,
        // promoVideoCounter ends at 1 and flag is true.
        videoName.clear();
        promoVideoCounter = 0;
        videoName.addAll(promoVideoDetails.keySet());
        if (isSizeEqual) {
            for (int i = 0; i < videoName.size(); i++) {
                String videoNamePath = videoName.get(i).toString().trim();
                if (!videoNamePath.isEmpty()) {
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + DownloadService.folder + File.separator + videoName.get(i);
                    File mediaStorageDirectory;
                    mediaStorageDirectory = new File(path);
                    if (!mediaStorageDirectory.exists())
                        flag = true;
                    else {
                        promoVideoCounter++;
                    }
                }
            }
        }
    }

    /**
     * Once all promo images are processed, starts the video download if needed and shows the promo banner
     */
    private void isLoadingcompleted() {
        // Proceeds only once every image has settled. With three images and two settled it
        // returns. The third image's callback brings the counter to 3, and that call goes on to
        // start video downloads and show the slider.
        if ((imagesName.size() != promoImageCounter)) {
            return;
        }
        if (flag) {
            // DownloadService receives the promo video folder URL and the full videoName list, not
            // only the missing names.
            Intent intent = new Intent(activity, DownloadService.class);
            String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/video/piyango_promo/";
            intent.putExtra("url", url);
            intent.putExtra("videoName", videoName);
            activity.startService(intent);
        }
        inflatePromoImagesDialog();
    }


    /**
     * Runs deleteSavedTickets on a background thread so file deletion stays off the UI thread.
     */
    public class DeleteScreenShotTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            deleteSavedTickets();
            return null;
        }
    }

    /**
     * Deletes the saved tickets modified within the configured date range
     */
    private void deleteSavedTickets() {
        // Returns early unless the server enabled ticket deletion with isDeleteSavedTkt equal to
        // 1.
        if (CommanVar.isDeleteSavedTkt != 1 || CommanVar.casheFromDate == "" || CommanVar.casheToDate == "") {
            return;
        }
        try {
            String fromDate = CommanVar.casheFromDate;
            String toDate = CommanVar.casheToDate;
            String mFolderPath = Environment.getExternalStorageDirectory() + File.separator + "Tickets";
            File mFolder = new File(mFolderPath);
            File[] files = null;
            if (mFolder.exists()) {
                files = mFolder.listFiles();
                // Files in the Tickets folder are sorted oldest first by modification time. Every
                // file is still tested, so the order does not change which ones are deleted.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    try {
                        // Both bounds are exclusive. A file last modified on the from-day or the
                        // to-day itself is kept; only files whose day falls strictly between the
                        // two are deleted, whole folders included. A date that fails to parse
                        // skips only that file.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date enteredDate = sdf.parse(DateTimeFormat.formatYMD(new Date(files[i].lastModified())));
                        Date fromDateTP = sdf.parse(fromDate);
                        Date toDateTP = sdf.parse(toDate);
                        if (enteredDate.after(fromDateTP) && enteredDate.before(toDateTP)) {
                            if (files[i].isDirectory()) {
                                FileIOUtilities.getObject().deleteDirectory(files[i]);
                            } else {
                                files[i].delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            FileIOUtilities.getObject().getDirectoryByName("Screenshots");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a new package only when FTP download is enabled and the running version is older.
     * With appVersionCode "240" and newAppVersionCode 245, the package URL is DOWNLOAD_FTP_URL
     * followed by "245.apk". A non-numeric version code throws NumberFormatException, which is
     * printed, and no update starts.
     */
    private void updateAppFromFTP() {
        try {
            if (CommanVar.downloadFileFromFTP) {
                if (Integer.parseInt(CommanVar.appVersionCode) < newAppVersionCode) {
                    UpdateService.Builder.create(ActivityDownloadNewVersion.DOWNLOAD_FTP_URL + String.valueOf(newAppVersionCode) + ".apk").build(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the login type, paths and shared parameters, then replaces the content with a new
     * GameListFragment. It keeps a reference so inflatePromoImagesDialog can reach it. A commit
     * after the activity has saved its state throws IllegalStateException, which is only logged.
     */
    public void openGameFragment(){
        try {
            CommanVar.loginType = "ONLINE_WALLET";
            setApplicationPath();
            setCommonParameters();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            gameListFragemnt = new GameListFragment();
            fragmentManager.beginTransaction().replace(R.id.content_navigation, gameListFragemnt).commit();
            mTitle = getResources().getString(R.string.app_name);
            restoreActionBar();
        } catch (IllegalStateException e){
            Log.d(TAG,"IllegalStateException : "+e.getMessage());
        } catch (NullPointerException e){
            Log.d(TAG,"NullPointerException : "+e.getMessage());
        }
    }

    /**
     * Requests one promo image through VolleyJwtRequestHandler, passing the image name and the
     * ONLINE_WALLET image type. Each outcome in the callbacks shown increments promoImageCounter
     * once and calls isLoadingcompleted, so a failed image still counts as settled and cannot
     * block the promo slider.
     */
    private void downloadImage(String imageName){
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/DownloadImageHandler.php";
        final HashMap<String, String> params = new HashMap<>();
        params.put("ImageType", "ONLINE_WALLET");
        params.put("imageName", imageName);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, dialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                // A plain reply containing ERROR, or an empty one, is counted as settled without
                // being decoded.
                if(response.toUpperCase().contains("ERROR") || response.isEmpty()){
                    promoImageCounter++;
                    isLoadingcompleted();
                    return;
                }
                try {
                    String decodedResponse = JWT.JWTDecode(response);
                    JSONObject responseJson = JWT.toJSON(decodedResponse);
                    JSONObject jsonObject;
                    String responseString;
                    if(responseJson == null || responseJson.toString().isEmpty()){
                        promoImageCounter++;
                        isLoadingcompleted();
                        return;
                    }

                    jsonObject = new JSONObject(responseJson.toString());

                    // On SUCCESS with non-empty imageData, the Base64 text is decoded to a Bitmap
                    // and saved under the image name in cacheDir. A null bitmap saves nothing but
                    // still counts as settled.
                    if(!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")){
                        if(!jsonObject.isNull("imageData") && !jsonObject.getString("imageData").isEmpty()){
                            responseString = jsonObject.getString("imageData");
                            Log.d("JWT_REQUEST",imageName+" Size : "+responseString.getBytes().length+" Bytes");
                            Bitmap bitmap = CommanFunctions.decodeBase64StringToBitmap(responseString);
                            if(bitmap != null){
                                ImageStorage.saveToSdCard(bitmap,imageName,cacheDir);
                            }
                        }
                        promoImageCounter++;
                        isLoadingcompleted();
                    }else{
                        promoImageCounter++;
                        isLoadingcompleted();
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST","JSONException : "+e.getMessage());
                    promoImageCounter++;
                    isLoadingcompleted();
                } catch (NullPointerException e){
                    Log.d("JWT_REQUEST","NullPointerException : "+e.getMessage());
                    promoImageCounter++;
                    isLoadingcompleted();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                promoImageCounter++;
                isLoadingcompleted();
            }
        };
    }

    /**
     * Checks KYC status before withdrawal through WalletHandler.php. A plain-JSON reply with
     * status ERROR, or a non-JSON reply containing ERROR, opens the profile screen for KYC. Any
     * other reply is decoded as a JWT: SUCCESS opens the withdraw screen, and any other status
     * opens the profile. Both screens are started for a result with the request codes from
     * AccountFragment.
     */
    public void checkKYC(){
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        HashMap<String,String> parameterStore = new HashMap<>();
        parameterStore.putAll(CommanVar.commonParameters);
        parameterStore.put("action","CHECK_KYC");
        parameterStore.put("userType","ONLINE_WALLET");
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, parameterStore, url, dialog) {
            @Override
            public void onResponse(String response) {
                if(CommanVar.debugFlag ){
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A plain-JSON reply whose status is not ERROR falls through to the JWT decode
                    // below, using the same text.
                    if(jsonObject != null && !jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")){
                        Intent intentProfile = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intentProfile, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        return;
                    }
                }catch (JSONException je){
                    if(response.toUpperCase().contains("ERROR")){
                        Intent intentProfile = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intentProfile, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        return;
                    }
                }
                try {

                    String decodedResponse = JWT.JWTDecode(response);
                    JSONObject responseJson = JWT.toJSON(decodedResponse);
                    if(responseJson == null || responseJson.toString().isEmpty()){
                        CommanFunctions.showDialog("Invalid response data from server.",activity,activity.getResources().getString(R.string.app_name),false);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(responseJson.toString());
                    // A decoded reply without a status key ends the check with no screen opened.
                    if(!jsonObject.has("status")){
                        return;
                    }
                    if(jsonObject.getString("status").equals("SUCCESS")){
                        Intent intentWithdrawWallet = new Intent(activity, ActivityWithdrawAmount.class);
                        startActivityForResult(intentWithdrawWallet, AccountFragment.WITHDRAW_CASH_REQUEST_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else{
                        Intent intentProfile = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intentProfile, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST","JSONException : "+e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.",activity,"Message",false);
                } catch (NullPointerException e){
                    Log.d("JWT_REQUEST","NullPointerException : "+e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.",activity,"Message",false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(CommanVar.debugFlag){
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                // Transport errors are handed to ErrorHandler.checkVolleyError after the progress
                // dialog closes.
                ErrorHandler.checkVolleyError(error,activity);
            }
        };
    }
}
