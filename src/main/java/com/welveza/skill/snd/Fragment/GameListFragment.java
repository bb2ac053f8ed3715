/*
 * Builds a home screen that shows the wallet balance, a promo image slider and one card per
 * enabled game, each card with a prize figure, draw schedule and live countdown. onActivityCreated
 * reads the shared game table in CommanVar.masterGameHashMap and orders games by
 * CommanVar.orderedGameList. For games 6 and 19 it first groups lot data into lotcodeGroupMap, so
 * each lot gets its own card whose click handler can look it up. Balance, KYC, logout and promo
 * image calls go to the server through Volley; balance replies are JWT-decoded and written back
 * into CommanVar before showBalance redraws. Click handlers store the chosen game in CommanVar and
 * Home before opening the play screen, and countdown timers reschedule themselves at each draw
 * until onDestroyView cancels them.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.ImageStorage;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.ActivityProfile;
import com.welveza.skill.snd.resultpanel.ActivityWalletAddCash;
import com.welveza.skill.snd.resultpanel.ActivityWithdrawAmount;
import com.welveza.skill.snd.resultpanel.Home;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.LottoSelectionActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onActivityCreated; view lookups, dialogs and network callbacks all
     * go through it, so any method here that uses it must run after that callback.
     */
    private Activity activity;
    private Button imagebtn_logout, btnRefresh, tv_creditLimit;
    private LinearLayout linearLayoutContainer, layoutAddCash, layoutWithdrawCash;
    /**
     * Request code for the add-cash screen; onActivityResult matches it to decide whether a
     * payment result should refresh the balance.
     */
    private static final int ADD_CASH_REQUEST_CODE = 1001;
    private TextView buttonWithDrawCash, buttonAddCash;
    private TextView tv_crlimit_lable;
    /**
     * Loaded from assets once in onActivityCreated and applied to each card's day/time label in
     * createTimerView, so it must be set before the card loop runs.
     */
    private Typeface custom_font;

    /* Promo Image Slider */
    private AutoScrollViewPager promoAutoScrollPager;

    private View mainView;
    /**
     * Index into orderedGameList for the card-building loop; every branch of that loop, including
     * each skip path, advances it, which is what lets the while loop end.
     */
    int gameCounter = 0;

    /** Countdown timers currently running for the game cards. */
    private final ArrayList<CountDownTimer> countDownTimers = new ArrayList<CountDownTimer>();

    public GameListFragment() {
    }

    /**
     * Looks the three labels up in the given activity's current layout and sets them from string
     * resources. If one is missing, the NullPointerException is swallowed, so labels set before
     * the missing one keep their new text and the ones after it are left unchanged.
     */
    public static void setText(Activity activity) {
        try {
            TextView lblWalletBalance = (TextView) activity.findViewById(R.id.tv_crlimit_lable);
            TextView lblAddCash = (TextView) activity.findViewById(R.id.buttonAddCash);
            TextView lblWithdrawCash = (TextView) activity.findViewById(R.id.buttonWithDrawCash);

            lblWalletBalance.setText(activity.getResources().getString(R.string.txt_wallet_balance));
            lblAddCash.setText(activity.getResources().getString(R.string.txt_add_cash));
            lblWithdrawCash.setText(activity.getResources().getString(R.string.txt_withdraw_cash));
        } catch (NullPointerException n) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mainView because getInstances, getGovtLogo and
        // onActivityCreated find their child views through it later, after the activity exists.
        mainView = inflater.inflate(R.layout.layout_gamelist_fragment, container, false);
        return mainView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The bold font comes from the app's assets folder and is reused for every card, rather
        // than being loaded once per timer view.
        custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        getInstances();
        TextView mTvPlayOnline = (TextView) mainView.findViewById(R.id.tv_crlimit_lable);

        // The list must exist before createOrderedGameList, which only appends to it.
        orderedGameList = new ArrayList<String>();
        createOrderedGameList();
        // showBalance writes into tv_creditLimit, so it depends on getInstances having run first.
        showBalance();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two columns with 150 px reserved for margins; on a 1080 px wide screen each column is
        // (1080 - 150) / 2 = 465 px.
        int width = (dm.widthPixels - 150) / 2;
        params3 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(10, 10, 10, 10);

        int size = orderedGameList.size();

        // Lots of games 6 and 19 are grouped into lotcodeGroupMap before any card is built,
        // because each per-lot card's click handler reads its lot from that map. Both games write
        // into the same map keyed by lotcode, so a lotcode present in both ends up with game 19's
        // details.
        if (orderedGameList.contains(String.valueOf(6))) {
            if (!CommanVar.masterGameHashMap.get(String.valueOf(6)).ltryData.isEmpty()) {
                groupLotteryMrpwise(CommanVar.masterGameHashMap.get(String.valueOf(6)).ltryData);
            }
        }

        if (orderedGameList.contains(String.valueOf(19))) {
            if (!CommanVar.masterGameHashMap.get(String.valueOf(19)).ltryData.isEmpty()) {
                groupLotteryMrpwise(CommanVar.masterGameHashMap.get(String.valueOf(19)).ltryData);
            }
        }

        // Walks the ordered codes and turns each into zero, one or several cards; entries that
        // fail to parse as an integer are skipped.
        while (gameCounter < size) {
            Log.d("Size inside ", "" + size + gameCounter);
            int game;
            try {
                game = Integer.parseInt(orderedGameList.get(gameCounter).toString());
            } catch (IndexOutOfBoundsException I) {
                ++gameCounter;
                continue;
            } catch (NumberFormatException N) {
                ++gameCounter;
                continue;
            }

            // Games other than 6 and 19 get one card that covers all their lots; 6 and 19 go
            // through createSuperLottoLottery, which builds one card per lot.
            if (game != 6 && game != 19) {
                // When the brand state is GOA, game 16 gets no card at all.
                if (CommanVar.brandState.equalsIgnoreCase("GOA")) {
                    if (game == 16) {
                        ++gameCounter;
                        continue;
                    }
                }

                // A game whose isGameEnable flag is false is skipped, so disabled games produce no
                // card.
                if (!CommanVar.masterGameHashMap.get(String.valueOf(game)).isGameEnable) {
                    ++gameCounter;
                    continue;
                }

                ViewGroup gameLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_game_countdown, linearLayoutContainer, false);
                ImageView imageGame = (ImageView) gameLayout.findViewById(R.id.imageGame);
                // The logo is picked by game code. A code without its own drawable shows its
                // resource name, or the gameName from the game table, in the prize text view over
                // a no-preview image.
                if (game == 58) {
                    imageGame.setImageResource(R.drawable.image_logo_online);
                } else if (game == 16) {
                    imageGame.setImageResource(R.drawable.image_logo_maharashtra);
                } else if (game == 17) {
                    imageGame.setImageResource(R.drawable.image_logo_goa);
                } else if (game == 11) {
                    imageGame.setImageResource(R.drawable.image_logo_zizo);
                } else if (game == 5) {
                    imageGame.setImageResource(R.drawable.ticket_header_fastlotto_c);
                } else if (game == 6) {
                    imageGame.setImageResource(R.drawable.img_rajshree_lotto);
                } else if (game == 9) {
                    imageGame.setImageResource(R.drawable.image_logo_keno);
                } else if (game == 18) {
                    imageGame.setImageResource(R.drawable.image_logo_powerball);
                } else if (game == 28) {
                    imageGame.setImageResource(R.drawable.image_logo_bonusball);
                } else if (game == 19) {
                    imageGame.setImageResource(R.drawable.image_gamelogo_fivelotto_c);
                } else if (game == 101) {
                    imageGame.setImageResource(R.drawable.image_logo_bunchlotto);
                } else if (game == 29) {
                    imageGame.setImageResource(R.drawable.image_logo_fortune4);
                } else if (game == 30) {
                    imageGame.setImageResource(R.drawable.image_logo_lucky4);
                } else {
                    TextView tvFirstPrize = (TextView) gameLayout.findViewById(R.id.tvFirstPrize);
                    tvFirstPrize.setText(CommanFunctions.getGameNameFromResources(activity, game, CommanVar.masterGameHashMap.get(String.valueOf(game)).gameName));
                    tvFirstPrize.setVisibility(View.VISIBLE);
                    imageGame.setImageResource(R.drawable.img_nopreview);
                }

                // The timer receives the game's full lot map, so the countdown runs to the
                // earliest draw among all of that game's lots.
                createTimerView(gameLayout, game, CommanVar.masterGameHashMap.get(String.valueOf(game)).ltryData);
                Button btnPlayGame = (Button) gameLayout.findViewById(R.id.btnPlayGame);
                // The prize comes from the game-level firstPrize field; an absent value yields "",
                // which leaves the prize views as inflated.
                setGamePrizeLayout(gameLayout, game, getStringFromGameData(game, "firstPrize", ""));
                btnPlayGame.setOnClickListener(new Selectgame(game));
                // Cards are appended in orderedGameList order, and per-lot cards for 6 and 19 are
                // inserted at that game's position in the list.
                linearLayoutContainer.addView(gameLayout);
                gameCounter++;
            } else {
                try {
                    // A failure while building one game's per-lot cards is only printed, so the
                    // remaining games still get their cards.
                    createSuperLottoLottery(game, linearLayoutContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ++gameCounter;
            }
        }

        // Click listeners are attached only after all cards exist, which avoids handling clicks
        // while the list is half-built.
        layoutAddCash.setOnClickListener(this);
        layoutWithdrawCash.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        imagebtn_logout.setOnClickListener(this);

        // Passing true lets the slider fetch any promo image that is not yet stored on disk.
        showSliderPromo(true);
    }

    @Override
    public void onClick(View v) {
        // Every click goes through the connectivity check first; while offline, a dialog is shown
        // and no button acts.
        if (noConnection()) return;

        switch (v.getId()) {
            case R.id.btnRefresh:
                refreshLimit(true);
                break;

            case R.id.imagebtn_logout:
                Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.scale2);
                imagebtn_logout.startAnimation(bounce);

                // Stored credentials are cleared before leaving, so the login screen does not get
                // the old values back from CommanVar.
                CommanVar.loginName = "";
                CommanVar.password = "";

                Logout();
                break;

            case R.id.layoutAddCash:
                // If the location check fails, the add-cash label is re-enabled and the wallet
                // screen is not opened.
                if (!CommanFunctions.checkUserLocation(activity)) {
                    buttonAddCash.setEnabled(true);
                    return;
                }

                String title = getResources().getString(R.string.txt_add_cash);
                Intent intent = new Intent(activity, ActivityWalletAddCash.class);
                intent.putExtra("title", title);
                intent.putExtra("action", "ONLINE_WALLET_PAYMENT");
                // The payment result comes back to onActivityResult under ADD_CASH_REQUEST_CODE,
                // and it is acted on only while loginType is ONLINE_WALLET.
                startActivityForResult(intent, ADD_CASH_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.layoutWithdrawCash:
                // Which screen opens next, profile or withdraw, depends on the server's KYC
                // answer, handled in checkKYC.
                checkKYC();
                break;
        }
    }

    /**
     * Reads every view through mainView, so it may only run after onCreateView has inflated the
     * layout.
     */
    private void getInstances() {
        linearLayoutContainer = (LinearLayout) mainView.findViewById(R.id.linearLayoutButtonContainer);
        imagebtn_logout = (Button) mainView.findViewById(R.id.imagebtn_logout);
        btnRefresh = (Button) mainView.findViewById(R.id.btnRefresh);
        tv_creditLimit = (Button) mainView.findViewById(R.id.tv_creditLimit);
        buttonAddCash = (TextView) mainView.findViewById(R.id.buttonAddCash);
        buttonWithDrawCash = (TextView) mainView.findViewById(R.id.buttonWithDrawCash);
        layoutAddCash = (LinearLayout) mainView.findViewById(R.id.layoutAddCash);
        layoutWithdrawCash = (LinearLayout) mainView.findViewById(R.id.layoutWithdrawCash);
        tv_crlimit_lable = (TextView) mainView.findViewById(R.id.tv_crlimit_lable);

        /* Promo Images Slider */
        promoAutoScrollPager = (AutoScrollViewPager) mainView.findViewById(R.id.promoAutoScrollPager);
    }

    /**
     * Posts a logout to the server with a progress dialog, returning early when offline.
     */
    public void logoutRequest() {
        if (noConnection()) return;

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "Logout.php";
        final ProgressDialog pd = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest mRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (CommanVar.debugFlag)
                            System.out.println("Number Response " + response);
                        CommanFunctions.closeProgressDialog(pd, activity);
                        // Logout runs from both the success and the error callbacks, so the screen
                        // is left whether or not the server answers.
                        Logout();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Logout();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The shared commonParameters map is copied into a new HashMap, so the keys added
                // below do not change the map held in CommanVar.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("param1", CommanVar.retailercode);
                params.put("param1", CommanVar.customercode);
                if (CommanVar.debugFlag)
                    System.out.println("Number parameters " + params);
                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 20 second timeout with zero retries, so the logout request is sent only once.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(mRequest);
    }

    /**
     * Finishes the host activity and applies the right-in/left-out slide transition.
     */
    public void Logout() {
        Intent intent = new Intent(activity, LoginCombineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Follows masterGameHashMap, then that game's gameData entry keyed again by the game code,
     * then the field. A value of "6" returns 6; a non-numeric value such as "abc", or a missing
     * game, entry or field anywhere along the chain, returns defaultValue.
     */
    private Integer getIntFromGameData(Integer gameCode, String fieldName, Integer defaultValue) {
        int value;
        try {
            value = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).gameData.get(String.valueOf(gameCode)).get(fieldName));
        } catch (NumberFormatException ne) {
            return defaultValue;
        } catch (NullPointerException nu) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Same lookup chain as getIntFromGameData, but returns the raw string; a missing game or
     * gameData entry returns defaultValue through the caught NullPointerException.
     */
    private String getStringFromGameData(Integer gameCode, String fieldName, String defaultValue) {
        String value = "";
        try {
            value = CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).gameData.get(String.valueOf(gameCode)).get(fieldName);
        } catch (NumberFormatException ne) {
            return defaultValue;
        } catch (NullPointerException nu) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful KYC check in the profile screen goes straight on to the withdraw screen,
        // whose result comes back under WITHDRAW_CASH_REQUEST_CODE.
        if (requestCode == AccountFragment.CHECK_KYC_CODE) {
            if (resultCode == ActivityProfile.CHECK_KYC_SUCCESS_CODE) {
                startActivityForResult(new Intent(activity, ActivityWithdrawAmount.class), AccountFragment.WITHDRAW_CASH_REQUEST_CODE);
            }
        }

        // WITHDRAW_SUCCESS_RESULT_CODE from the withdraw screen refreshes the balance without a
        // toast. The add-cash result PAYMENT_SUCCESS_RESULT_CODE is honoured only while loginType
        // is ONLINE_WALLET. In that case a dialog shows the returned message, falling back to the
        // default text, and the refresh then shows a toast.
        if (requestCode == AccountFragment.WITHDRAW_CASH_REQUEST_CODE && resultCode == Fgmt_WithdrawAmount.WITHDRAW_SUCCESS_RESULT_CODE) {
            refreshLimit(false);
        } else if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            if (requestCode == ADD_CASH_REQUEST_CODE) {
                if (resultCode == ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE) {
                    if (data != null && data.getExtras() != null) {
                        CommanFunctions.showDialog(data.getExtras().getString("message", "Your Payment was successful."),
                                activity, "Message", false);
                    }

                    refreshLimit(true);
                }
            }
        }
    }

    /**
     * Adds one square logo per name found in the comma-separated govtLogo preference, each sized
     * to the govt_image_height dimension.
     */
    public void getGovtLogo() {
        LinearLayout linearGovtLogo = (LinearLayout) mainView.findViewById(R.id.linearGovtLogo);
        int govtLogoHeight = (int) getResources().getDimension(R.dimen.govt_image_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(govtLogoHeight, govtLogoHeight);
        params.setMargins(2, 0, 2, 0);

        ArrayList<String> govtLogoList = new ArrayList<>();
        // When the "_CUSER" preferences hold no govtLogo value, the default list of seven names is
        // used.
        String govtLogs = activity.getBaseContext().getSharedPreferences("_CUSER", Context.MODE_PRIVATE).getString("govtLogo", "goa,maharashtra,sikkim,mizoram,nagaland,arunachal,bodoland");

        String[] govtList = govtLogs.split(",");
        Log.d("Govt Logo", govtLogs + "    " + govtLogoHeight);
        for (int i = 0; i < govtList.length; i++) {
            govtLogoList.add(govtList[i]);
        }

        for (int k = 0; k < govtLogoList.size(); k++) {
            try {
                Log.d("Govt Logo", govtLogs + "    " + govtLogoHeight + "   " + k);
                ImageView imgGovt = new ImageView(activity);
                imgGovt.setLayoutParams(params);
                // A name that matches none of the branches still adds an ImageView, but one with
                // no background, so it takes up space without showing a logo.
                if (govtLogoList.get(k).equals("arunachal"))
                    imgGovt.setBackgroundResource(R.drawable.ic_arunachal_logo);
                else if (govtLogoList.get(k).equals("goa"))
                    imgGovt.setBackgroundResource(R.drawable.ic_goa_logo);
                else if (govtLogoList.get(k).equals("maharashtra"))
                    imgGovt.setBackgroundResource(R.drawable.ic_mh_logo);
                else if (govtLogoList.get(k).equals("mizoram"))
                    imgGovt.setBackgroundResource(R.drawable.ic_mizoram_logo);
                else if (govtLogoList.get(k).equals("nagaland"))
                    imgGovt.setBackgroundResource(R.drawable.ic_nagaland_logo);
                else if (govtLogoList.get(k).equals("sikkim"))
                    imgGovt.setBackgroundResource(R.drawable.ic_sikkim_logo);
                else if (govtLogoList.get(k).equals("bodoland"))
                    imgGovt.setBackgroundResource(R.drawable.ic_bodoland_logo);

                linearGovtLogo.addView(imgGovt);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The current transform of the zoom dialog's image. It is shared by every dialog this fragment
     * opens, which is why dismissal and exitDialog reset it.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a drag or pinch starts; each move rebuilds matrix from it, so
     * offsets and scales do not pile up from event to event.
     */
    Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands far enough
     * away, NONE after a finger lifts.
     */
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Centre between the two pinch fingers, used as the pivot for scaling.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing at the start of a pinch; the scale is the current spacing divided by this
     * value.
     */
    float oldDist;
    // Touches shorter than this many milliseconds close the zoom dialog
    private static int CLICK_ACTION_THRESHHOLD = 200;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP against CLICK_ACTION_THRESHHOLD.
     */
    private long lastTouchDown;

    /**
     * Lots of games 6 and 19 keyed by lotcode, filled by groupLotteryMrpwise and read by
     * SuperLottoLotteryClick; as a TreeMap it keeps lotcodes in sorted order.
     */
    private TreeMap<String, HashMap> lotcodeGroupMap = new TreeMap<String, HashMap>();
    private LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Half-width layout parameters computed from the screen width in onActivityCreated.
     */
    private LinearLayout.LayoutParams params3;
    /**
     * Game codes as strings, in display order, limited to codes present in CommanVar.retGamecodes.
     */
    private ArrayList<String> orderedGameList;

    /**
     * Splits CommanVar.orderedGameList on commas and keeps each entry whose integer value is a key
     * of retGamecodes. For "6,abc,58" with only 6 in retGamecodes the result is ["6"]; "abc"
     * throws NumberFormatException and is dropped silently.
     */
    private void createOrderedGameList() {
        String[] gameArr = CommanVar.orderedGameList.split(",");
        for (int i = 0; i < gameArr.length; i++) {
            try {
                if (CommanVar.retGamecodes.containsKey(Integer.parseInt(gameArr[i])))
                    orderedGameList.add(gameArr[i]);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks the server for the current balance and credit limit, stores them in CommanVar and
     * redraws the balance; isShowMessage controls the toast on success.
     */
    private void refreshLimit(boolean isShowMessage) {
        if (noConnection()) return;

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "checkbal.php";
        Map<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("param2", CommanVar.customercode);
        params.put("userType", CommanVar.loginType);
        // param51 is whatever JNIClass.runJni returns for the customer code.
        params.put("param51", JNIClass.runJni(CommanVar.customercode));

        final ProgressDialog pd = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, pd) {

            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                CommanFunctions.closeProgressDialog(pd, activity);

                // When ErrorHandler reports a problem, the raw response text is shown as a toast
                // and nothing in CommanVar changes.
                if (!ErrorHandler.checkResponseError(response)) {
                    Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // The body is a JWT; it is decoded and converted to JSON text before parsing,
                    // so a plain JSON body is not read here.
                    String jsonResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonResponse == null || jsonResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    // Both fields must be present and non-null; if either is missing, neither
                    // stored value changes.
                    if (!jsonObject.isNull("currentbalance") && !jsonObject.isNull("crlimit")) {
                        CommanVar.currentbal = Float.parseFloat(jsonObject.getString("currentbalance"));
                        CommanVar.crlimit = Float.parseFloat(jsonObject.getString("crlimit"));

                        // The available balance is crlimit minus currentbal, with two decimals in
                        // English format; for crlimit 1000 and currentbal 250.5 it stores "749.50"
                        // under BALANCE.
                        CommanVar.onlineWalletInfoMap.put("BALANCE", String.format(Locale.ENGLISH, "%.2f", (CommanVar.crlimit - CommanVar.currentbal)));
                    }
                    // The balance is redrawn even when the fields were missing, in which case it
                    // shows the values already held in CommanVar.
                    showBalance();

                    if (isShowMessage)
                        Toast.makeText(activity, getResources().getString(R.string.txt_credit_limit_updated), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                } catch (NumberFormatException e) {
                    Log.d("JWT_REQUEST", "NumberFormatException : " + e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                CommanFunctions.closeProgressDialog(pd, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    /**
     * Builds one card per lotcode of the given game, each with its own prize, logo, click handler
     * and countdown; it throws if the game has no entry in masterGameHashMap.
     */
    private void createSuperLottoLottery(int game, LinearLayout linearLayoutContainer) throws Exception {
        for (String lotcode : CommanVar.masterGameHashMap.get(String.valueOf(game)).ltryData.keySet()) {
            ViewGroup gameLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_game_countdown, linearLayoutContainer, false);
            Button btnPlayGame = (Button) gameLayout.findViewById(R.id.btnPlayGame);
            ImageView superlotto = (ImageView) gameLayout.findViewById(R.id.imageGame);
            String firstPrize = getStringFromLotData(game, "firstPrize", "", lotcode);
            String lotteryLogo = getStringFromLotData(game, "lotteryLogo", "", lotcode);

            setGamePrizeLayout(gameLayout, game, firstPrize);
            btnPlayGame.setOnClickListener(new SuperLottoLotteryClick(game, lotcode));

            CommanFunctions.setImageByName(superlotto, lotteryLogo, activity);
            linearLayoutContainer.addView(gameLayout);
            // A single-entry map is passed so the timer and day text reflect only this lot's draw,
            // not the game's earliest one.
            Map lotData = new HashMap();
            lotData.put(lotcode, CommanVar.masterGameHashMap.get(String.valueOf(game)).ltryData.get(lotcode));
            createTimerView(gameLayout, game, lotData);
        }
    }

    /**
     * Copies each lotcode and its details from ltryData into lotcodeGroupMap, overwriting any
     * entry already stored under the same lotcode.
     */
    private void groupLotteryMrpwise(Map<String, HashMap<String, String>> ltryData) {
        HashMap<String, String> details = new HashMap<String, String>();
        Map<String, HashMap<String, String>> lotDetails = new HashMap<String, HashMap<String, String>>();
        String lotCode;

        try {
            // The put sits in the loop's update clause, so it runs after each body pass and stores
            // the lotcode and details just read.
            for (Iterator<String> iterator = ltryData.keySet().iterator(); iterator.hasNext();
                    lotcodeGroupMap.put(lotCode, details)) {
                lotCode = iterator.next();
                details = ltryData.get(lotCode);
                lotDetails = new HashMap<String, HashMap<String, String>>();
                lotDetails.put(lotCode, details);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume forces operator mode and the ONLINE_WALLET login type, then rebuilds the
        // server path and common parameters from those values before any request is made.
        CommanVar.isoperator = true;
        CommanVar.loginType = "ONLINE_WALLET";
        NavigationActivity.setApplicationPath();
        NavigationActivity.setCommonParameters();

        // The language and info buttons belong to the host activity's layout, not to this
        // fragment's view, and are made visible again on every resume.
        Button btn_language = (Button) activity.findViewById(R.id.btn_language);
        Button btn_game_and_appInfo = (Button) activity.findViewById(R.id.btn_game_and_appInfo);
        btn_language.setVisibility(View.VISIBLE);
        btn_game_and_appInfo.setVisibility(View.VISIBLE);
        showBalance();
    }

    @Override
    public void onDestroyView() {
        // Each timer schedules a successor in onFinish, so cancelling the current ones here stops
        // the chain before the card views are gone.
        for (CountDownTimer timer : countDownTimers) {
            timer.cancel();
        }
        countDownTimers.clear();
        super.onDestroyView();
    }

    /**
     * Returns true and shows a dialog when ConnectivityReceiver reports no network; callers return
     * at once in that case.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    /**
     * Shows crlimit minus currentbal with two decimals after the currency string; crlimit 500 and
     * currentbal 120 show "380.00" after the prefix.
     */
    private void showBalance() {
        String credibilityLimit = activity.getResources().getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", (CommanVar.crlimit - CommanVar.currentbal));
        tv_creditLimit.setText(credibilityLimit);
        Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);

        // At or below CommanVar.MinCurrentBal the balance gets a red circle, a blink animation and
        // bold type; above it, only the background is reset to transparent.
        if ((CommanVar.crlimit - CommanVar.currentbal) <= CommanVar.MinCurrentBal) {
            tv_creditLimit.setBackgroundResource(R.drawable.red_filled_circle);
            tv_creditLimit.startAnimation(myAnim);
            tv_creditLimit.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tv_creditLimit.setBackgroundResource(R.color.color_transparent);
        }
    }

    /*----------------- Promo Images Slider -------------------*/
    public void showSliderPromo(boolean isFirstTime) {
        try {
            if (promoAutoScrollPager == null || NavigationActivity.imagesName.size() < 1) {
                promoAutoScrollPager.setVisibility(View.GONE);
                return;
            }

            // Old pages are removed before a new adapter is set, so a second call does not leave
            // stale banner views in the pager.
            promoAutoScrollPager.removeAllViews();
            String promoDirectoryPath = activity.getFilesDir().getPath() + File.separator + NavigationActivity.localDiractoryPromoImages;
            File promoDirectory = new File(promoDirectoryPath);
            PromoImageAdapter promoImageAdapter = new PromoImageAdapter(activity, NavigationActivity.imagesName, isFirstTime, promoDirectory);
            promoAutoScrollPager.setAdapter(promoImageAdapter);

            // Auto-scroll is started with a scroll factor of 5 and a 3000 ms interval between
            // pages.
            promoAutoScrollPager.setScrollFactor(5);
            promoAutoScrollPager.startAutoScroll();
            promoAutoScrollPager.setInterval(3000);
        } catch (NullPointerException n) {

        }
    }

    /**
     * Pages for the promo slider, one per image name; a page shows the stored file when present
     * and otherwise may download it.
     */
    public class PromoImageAdapter extends PagerAdapter {
        private Activity activity;
        private ArrayList<String> imagesName;
        private boolean isFirstTime;
        private File promoDirectory;

        public PromoImageAdapter(Activity activity, ArrayList<String> imagesName, boolean isFirstTime, File promoDirectory) {
            this.activity = activity;
            this.imagesName = imagesName;
            this.isFirstTime = isFirstTime;
            this.promoDirectory = promoDirectory;
        }

        @Override
        public int getCount() {
            return imagesName.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View promoImageLayout = inflater.inflate(R.layout.layout_wallet_promo, container, false);
            final ImageView ivBanner = (ImageView) promoImageLayout.findViewById(R.id.imgPromo);
            final AVLoadingIndicatorView aviLoader = (AVLoadingIndicatorView) promoImageLayout.findViewById(R.id.aviLoader);

            // Looks for the file by name inside the app's promo directory; the name is passed with
            // a leading "/".
            File promoImage = ImageStorage.getImage(promoDirectory, "/" + imagesName.get(position));

            if (promoImage != null && promoImage.exists()) {
                Log.d("PROMO_CHECK", "Image Exists : " + imagesName.get(position));
                // A stored image is shown at once, the loader is hidden, and tapping it opens the
                // zoom dialog.
                Bitmap b = BitmapFactory.decodeFile(promoImage.getAbsolutePath());
                ivBanner.setImageBitmap(b);
                ivBanner.setVisibility(View.VISIBLE);
                aviLoader.setVisibility(View.GONE);

                ivBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showZoomableImage(activity, v);
                    }
                });
            } else {
                // A missing image is downloaded only when the adapter was built with isFirstTime;
                // otherwise the page keeps its inflated default state.
                if (isFirstTime) {
                    ivBanner.setVisibility(View.GONE);
                    aviLoader.setVisibility(View.VISIBLE);
                    downloadImage(imagesName.get(position), promoDirectory, ivBanner, aviLoader);
                }
            }

            ((AutoScrollViewPager) container).addView(promoImageLayout);
            return promoImageLayout;
        }

        /**
         * Pages leaving the pager are removed from the container that instantiateItem added them
         * to.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((AutoScrollViewPager) container).removeView((View) object);
        }
    }


    /**
     * The KYC response is first tried as plain JSON. A status of ERROR, or non-JSON text
     * containing "ERROR", opens the profile screen (CHECK_KYC_CODE). Otherwise the body is decoded
     * as a JWT. SUCCESS opens the withdraw screen (WITHDRAW_CASH_REQUEST_CODE), any other status
     * opens the profile, and a missing status does nothing.
     */
    private void checkKYC() {
        // The KYC check posts the common parameters plus action CHECK_KYC and user type
        // ONLINE_WALLET to the wallet handler.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/wallet/WalletHandler.php";
        Map<String, String> params = new HashMap<>();
        params.putAll(CommanVar.commonParameters);
        params.put("action", "CHECK_KYC");
        params.put("userType", "ONLINE_WALLET");

        final ProgressDialog pd = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, pd) {

            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                CommanFunctions.closeProgressDialog(pd, activity);

                try {
                    // The first pass parses the body as plain JSON only to spot an error status;
                    // any other plain JSON falls through to the JWT pass below.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && !jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")) {
                        Intent intent = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intent, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON counts as an error when its upper-cased text
                    // contains "ERROR".
                    if (response.toUpperCase().contains("ERROR")) {
                        Intent intent = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intent, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        return;
                    }
                }

                try {
                    String jsonResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonResponse == null || jsonResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, getResources().getString(com.wang.avi.R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A decoded reply without a status opens neither screen.
                    if (!jsonObject.has("status"))
                        return;

                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        Intent intent = new Intent(activity, ActivityWithdrawAmount.class);
                        startActivityForResult(intent, AccountFragment.WITHDRAW_CASH_REQUEST_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(activity, ActivityProfile.class);
                        startActivityForResult(intent, AccountFragment.CHECK_KYC_CODE);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.", activity, "Message", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
                CommanFunctions.closeProgressDialog(pd, activity);
                ErrorHandler.checkVolleyError(volleyError, activity);
            }
        };
    }

    /**
     * Fetches one promo image from the server without a progress dialog and without the common
     * parameters, showing it in the given page and storing it under cacheDir.
     */
    private void downloadImage(final String imageName, final File cacheDir, final ImageView ivBanner, final AVLoadingIndicatorView aviLoader) {
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/DownloadImageHandler.php";
        Map<String, String> params = new HashMap<>();
        params.put("ImageType", "ONLINE_WALLET");
        params.put("imageName", imageName);

        new VolleyJwtRequestHandler(activity, params, url, null) {

            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);

                // A reply that is empty, or that contains "ERROR" in any case, is ignored and the
                // loader keeps spinning.
                if (response.toUpperCase().contains("ERROR") || response.isEmpty()) {
                    return;
                }

                try {
                    String jsonResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jsonResponse == null || jsonResponse.isEmpty()) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    // The image is used only when the decoded status is SUCCESS and imageData is
                    // present and non-empty; imageData is Base64 text decoded to a Bitmap.
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")
                            && !jsonObject.isNull("imageData") && !jsonObject.getString("imageData").isEmpty()) {
                        String imageData = jsonObject.getString("imageData");
                        Log.d("JWT_REQUEST", imageName + " Size : " + imageData.getBytes().length + " Bytes");
                        Bitmap b = CommanFunctions.decodeBase64StringToBitmap(imageData);

                        if (b != null) {
                            // The page is updated only while the activity is not finishing, so a
                            // reply that arrives after the screen closes does not touch its views.
                            if (activity != null && !activity.isFinishing()) {
                                if (ivBanner != null && aviLoader != null) {
                                    ivBanner.setImageBitmap(b);
                                    ivBanner.setVisibility(View.VISIBLE);
                                    aviLoader.setVisibility(View.GONE);

                                    ivBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showZoomableImage(activity, v);
                                        }
                                    });
                                }
                            }

                            // The bitmap is saved even when the page was not updated, so the next
                            // instantiateItem finds it on disk instead of downloading again.
                            ImageStorage.saveToSdCard(b, imageName, cacheDir);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Download failures are only logged in debug mode; the page stays on its loader.
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + volleyError.getMessage());
            }
        };
    }

    /**
     * Opens a dialog with a scaled copy of the tapped banner, centred vertically, which can be
     * dragged, pinch-zoomed, and closed by a quick tap. The tapped view must be an ImageView
     * holding a BitmapDrawable.
     */
    private void showZoomableImage(Activity activity, View v) {
        final Dialog dialog = new Dialog(activity, com.payumoney.core.R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.layout_dialog_zoom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final ImageView imgZoom = (ImageView) dialog.findViewById(R.id.iv_zoomImgView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Dismissing by back or outside touch resets both matrices, so the next dialog does not
        // start from this one's pan or zoom.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                matrix.reset();
                savedMatrix.reset();
            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int maxX = displaymetrics.widthPixels;
        int maxY = displaymetrics.heightPixels;
        // On a 1080 px wide screen the image is scaled to 1030 x 540 px: width minus 50, height
        // half the width, rounded down for odd widths.
        int imgWidth = maxX - 50;
        int imgHeight;

        /*  Image height is half of the screen width */
        if (maxX % 2 == 0)
            imgHeight = maxX / 2;
        else
            imgHeight = (maxX - 1) / 2;

        // The bitmap is rescaled to the computed size, so zoom starts from that size and not from
        // the banner's original pixels.
        imgZoom.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap(), imgWidth, imgHeight, true));

        Point size = new Point();
        display.getSize(size);
        int imgHalfHeight;
        float imageYPosition;
        // maxY is taken from Display.getSize, which replaces the metrics height read earlier.
        maxY = size.y;
        Log.d("IMAGE_POSITION", " maxY : " + maxY);

        if (maxY % 2 == 0)
            imgHalfHeight = maxY / 2;
        else
            imgHalfHeight = (maxY - 1) / 2;

        /*------ Image Y position should be between zero and maximum length or width -------*/
        imageYPosition = imgHalfHeight;
        Log.d("IMAGE_POSITION", " Mid y Position : " + imageYPosition);

        // With a 1920 px tall display and a 540 px image, the top edge goes to 960 - 270 = 690 px,
        // which centres the image vertically.
        if (maxY % 2 == 0)
            imageYPosition = (imageYPosition - (imgHeight / 2));
        else
            imageYPosition = (imageYPosition - ((imgHeight - 1) / 2));

        Log.d("IMAGE_POSITION", " Image InitialYPos : " + imageYPosition);

        try {
            // The initial offset goes into the shared matrix, and drags and pinches are applied on
            // top of it.
            matrix.postTranslate(0, imageYPosition);
            imgZoom.setImageMatrix(matrix);
        } catch (Exception e) {
            Log.d("PROMO_IMAGE", "Exception : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }


        imgZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                // ACTION_MASK strips the pointer index, so a second finger's down and up arrive as
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch saves the current matrix and the start point, so the drag
                        // offset is measured from here.
                        lastTouchDown = System.currentTimeMillis();
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up within CLICK_ACTION_THRESHHOLD ms of the down counts as a tap and
                        // closes the dialog; with no break, control falls through to POINTER_UP so
                        // mode returns to NONE.
                        if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD) {
                            // Great, it's a click
                            exitDialog();
                        }
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag rebuilds from savedMatrix plus the total finger offset since the
                        // down event.
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                        } else if (mode == ZOOM) {
                            // pinch zooming
                            float newDist = spacing(event);
                            matrix.set(savedMatrix);
                            // Spacing that grows from 100 px to 150 px gives a scale of 1.5 about
                            // mid; a spacing of 50 px would give 0.5 and shrink the image.
                            float scale = newDist / oldDist; // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // ZOOM starts only when the fingers are more than 10 px apart, which keeps
                        // oldDist, the divisor in the scale, from being tiny.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;
                }

                // The matrix is reapplied after every event, including ones that did not change
                // it.
                view.setImageMatrix(matrix); // display the transformation on screen

                return true; // indicate event was handled
            }

            // Closes the dialog and clears both matrices and the gesture points, so the next
            // dialog starts untransformed.
            private void exitDialog() {
                dialog.dismiss();
                matrix.reset();
                savedMatrix.reset();
                start.negate();
                mid.negate();
            }
        });

        dialog.show();
    }

    /*--------------- Determine the space between the first two fingers  -------------------*/
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; fingers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //--------------- Calculate the mid point of the first two fingers -------------------//
    private void midPoint(PointF point, MotionEvent event) {
        // Midpoint of pointers 0 and 1; fingers at (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /******CLICK LISTENER CLASSES *********/
    class SuperLottoLotteryClick implements View.OnClickListener {
        /**
         * The game code and lotcode this card was built for, fixed when the listener is created.
         */
        int activegame;
        String lotcode;

        SuperLottoLotteryClick(int activegame, String lotcode) {
            this.activegame = activegame;
            this.lotcode = lotcode;
        }

        @Override
        public void onClick(View v) {
            CommanVar.activegame = activegame;
            HashMap lotData = new HashMap();
            // The lot's details come from lotcodeGroupMap, so they exist only if
            // groupLotteryMrpwise ran for this game; the single-entry map becomes
            // Home.selectedLotteryData for the play screen.
            lotData.put(lotcode, lotcodeGroupMap.get(lotcode));
            Home.selectedLotteryData = lotData;
            Intent intent;
            // With isoperator as set in onResume the operator play screen opens; otherwise the
            // online play screen opens.
            if (CommanVar.isoperator) {
                intent = new Intent(activity, MainActivity.class);
            } else {
                intent = new Intent(activity, MainPlayOnlineActivity.class);
            }
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Click handler for a normal game card: records the game, copies game-specific settings into
     * static fields, then opens the play screen.
     */
    class Selectgame implements View.OnClickListener {
        int activegame;

        Selectgame(int activegame) {
            this.activegame = activegame;
        }

        @Override
        public void onClick(View v) {
            CommanVar.activegame = this.activegame;
            if (activegame == 12) {
                // For game 12, the number counts and ranges are copied from gameData into
                // FgmtThunderBallMain statics, with 0 for any missing or non-numeric field, before
                // the screen that uses them starts.
                FgmtThunderBallMain.numSelectionCnt = getIntFromGameData(activegame, "numSelectionCnt", 0);
                FgmtThunderBallMain.MinNumber = getIntFromGameData(activegame, "MinNumber", 0);
                FgmtThunderBallMain.MaxNumber = getIntFromGameData(activegame, "MaxNumber", 0);

                FgmtThunderBallMain.MinNumberThunderBall = getIntFromGameData(activegame, "MinNumberThunderBall", 0);
                FgmtThunderBallMain.MaxNumberThunderBall = getIntFromGameData(activegame, "MaxNumberThunderBall", 0);

                // advanceDrawDate is written back into the shared game entry, so it replaces the
                // value held there for every later reader.
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate = getIntFromGameData(activegame, "advanceDrawDate", 0);
            } else if (activegame == 18) {
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate = getIntFromGameData(activegame, "advanceDrawDate", 0);
            } else if (activegame == 10) {
                /*---------- Magic Lotto Spot -----------*/
                FgmtMagicMain.lotteryPrizeSpot = getStringFromGameData(activegame, "lotteryPrizeSpot", "");
            }

            Intent intent;
            // Game 6 goes to LottoSelectionActivity whatever isoperator holds; other games choose
            // by isoperator.
            if (CommanVar.activegame == 6) {
                intent = new Intent(activity, LottoSelectionActivity.class);
            } else if (CommanVar.isoperator) {
                intent = new Intent(activity, MainActivity.class);
            } else {
                intent = new Intent(activity, MainPlayOnlineActivity.class);
            }
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Splits the prize on spaces into amount and denomination and shows the currency symbol; a
     * null or empty prize leaves all three views as inflated.
     */
    private void setGamePrizeLayout(View gameLayout, int game, String firstPrize) {
        TextView tvFirstPrize = (TextView) gameLayout.findViewById(R.id.tvFirstPrize);
        TextView tvPrizeDemonition = (TextView) gameLayout.findViewById(R.id.tvPrizeDemonition);
        TextView tvRsSymbol = (TextView) gameLayout.findViewById(R.id.tvRsSymbol);
        if (firstPrize != null && !firstPrize.isEmpty()) {
            // "5 Crore" shows "5" as the amount and "Crore" as the denomination; "5000" shows only
            // the amount. Words after the second are dropped.
            String gamePrize[] = firstPrize.split(" ");
            tvRsSymbol.setVisibility(View.VISIBLE);
            try {
                tvFirstPrize.setText(gamePrize[0]);
                if (gamePrize.length > 1) {
                    tvPrizeDemonition.setText(gamePrize[1]);
                }
            } catch (Exception e) {
                tvFirstPrize.setText(firstPrize);
            }


        }
    }

    /**
     * Picks the first-prize label by game code: games 6 and 18 get the jackpot text, game 9 its
     * own text, every other code the plain first-prize text.
     */
    private void setFirstPrizeLable(int game, TextView tvFistPrizeLabel) {
        switch (game) {
            case 6:
                tvFistPrizeLabel.setText(R.string.txt_jackpot_prize);
                break;
            case 9:
                tvFistPrizeLabel.setText(R.string.txt_10by10_prize);
                break;
            case 18:
                tvFistPrizeLabel.setText(R.string.txt_jackpot_prize);
                break;
            default:
                tvFistPrizeLabel.setText(R.string.txt_1st_prize);
                break;
        }
    }

    /**
     * Reads one field of one lot from the game's ltryData; a missing game or lot returns
     * defaultValue.
     */
    private String getStringFromLotData(Integer gameCode, String fieldName, String defaultValue, String lotcode) {
        String value = "";
        try {
            value = CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).ltryData.get(lotcode).get(fieldName);
        } catch (NumberFormatException ne) {
            return defaultValue;
        } catch (NullPointerException nu) {
            return defaultValue;
        }
        return value;
    }

    /*****************COUNTDOWN TIMER METHODs*********/

    public void createTimerView(View viewGame, int gameCode, final Map<String, HashMap<String, String>> ltryData) {

        // The timer area is hidden with INVISIBLE, so the card keeps its height when the game has
        // no showDayTime value or the setup throws.
        LinearLayout mRelativeTimer = (LinearLayout) viewGame.findViewById(R.id.relativeTimer);
        try {
            String showDayTiming = getStringFromGameData(gameCode, "showDayTime", "");

            if (showDayTiming == null || showDayTiming.isEmpty()) {
                mRelativeTimer.setVisibility(View.INVISIBLE);
            } else {
                TextView tvDayTime = (TextView) viewGame.findViewById(R.id.tvDayTime);
                tvDayTime.setTypeface(custom_font);
                TextView tvCountDownTimer = (TextView) viewGame.findViewById(R.id.tvCountDownTimer);
                // Milliseconds from the device clock to the earliest draw date in ltryData become
                // the countdown length.
                long countDownTime = getTimeDiff(DateTimeFormat.getDeviceDateTime(), getDrawTimeList(gameCode, ltryData));
                tvDayTime.setText(getCurrentDayTime(gameCode, ltryData));
                // Every timer is recorded in countDownTimers so onDestroyView can cancel it.
                getTimer timer = new getTimer(countDownTime, 1000, tvCountDownTimer, gameCode, ltryData);
                countDownTimers.add(timer);
                timer.start();
            }


        } catch (Exception e) {
            mRelativeTimer.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }


    }

    /**
     * Parses deviceDateTime with the pattern "dd-MM-yyyy HH:mm:ss" and returns the draw time minus
     * that time in milliseconds; text that fails to parse returns 0.
     */
    public long getTimeDiff(String deviceDateTime, Date date) {

        String DATE_FORMAT_1 = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_1, Locale.US);

        Date input = null;

        long diff = 0;
        try {
            input = sdf.parse(deviceDateTime);
            // For a device time of "01-01-2020 10:00:00" and a draw at 10:30:00 the same day, the
            // result is 1800000 ms.
            diff = date.getTime() - input.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;

    }

    /**
     * Rebuilds the game's shared ltryTimeTmap from the given lot data and returns its first key,
     * the lowest draw date. It overwrites the map on the shared game entry each time it is called.
     */
    private Date getDrawTimeList(int gameCode, Map<String, HashMap<String, String>> ltryData) {

        CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).ltryTimeTmap = CommanFunctions.getTimeMapDate(ltryData);

        return CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).ltryTimeTmap.firstKey();


    }

    /**
     * Builds the card's schedule text from the lot with the earliest draw date: the day name for
     * weekly lots, the daily text otherwise.
     */
    private String getCurrentDayTime(int gamecode, Map<String, HashMap<String, String>> ltryData) {
        String dayTimeString = "Daily";
        CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap = CommanFunctions.getTimeMapDate(ltryData);
        String lotcode = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap.get(CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap.firstKey());

        // The freq and drawdate fields must exist for that lot, or the NullPointerException
        // reaches createTimerView, which hides the timer.
        if (ltryData.get(lotcode).get("freq").equalsIgnoreCase("Weekly")) {
            dayTimeString = DateTimeFormat.getDayText(ltryData.get(lotcode).get("drawdate"));
        } else {
            dayTimeString = activity.getResources().getString(R.string.txt_daily);
        }
        // With several lots the text ends in the draw count, for example ", 3 draws"; with one lot
        // it ends in that lot's draw time in AM/PM form.
        if (ltryData.size() > 1) {
            dayTimeString = dayTimeString + ", " + ltryData.size() + " draws";
        } else {
            dayTimeString = dayTimeString + ", " + DateTimeFormat.timeAmPm(ltryData.get(lotcode).get("drawtime"));
        }
        return dayTimeString;
    }

    /**
     * Counts down to one game's next draw in one-second ticks, writing hours, minutes and seconds
     * into the card's timer label.
     */
    private class getTimer extends CountDownTimer {
        TextView mTvTimer;
        int gamecode;
        int hour = 0;
        int min = 0;
        int sec = 0;

        String minStr = null;
        String secStr = null;
        String houStr = null;

        Map<String, HashMap<String, String>> ltryData;

        public getTimer(long millisInFuture, long countDownInterval, TextView tvTimer, int gamecode, Map<String, HashMap<String, String>> ltryData) {
            super(millisInFuture, countDownInterval);
            this.mTvTimer = tvTimer;
            this.gamecode = gamecode;
            this.ltryData = ltryData;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 3725000 ms remaining gives 3725 s, 62 min and 1 h; after the modulo steps that is 1
            // h, 2 min and 5 s, shown as "01h 02m 05s".
            sec = (int) millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;

            if (hour < 10) {
                houStr = "0" + hour;
            } else {
                houStr = String.valueOf(hour);
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = String.valueOf(min);
            }
            if (sec < 10) {
                secStr = "0" + sec;
            } else {
                secStr = String.valueOf(sec);
            }

            // Hours are not wrapped at 24, so a draw two days away shows as "48h" and above.
            mTvTimer.setText(houStr + "h " + minStr + "m " + secStr + "s");

        }

        @Override
        public void onFinish() {
            // At zero, the next draw time is worked out again from the same lot data and a new
            // timer counts down to it.
            long countDownTime = getTimeDiff(DateTimeFormat.getDeviceDateTime(), getDrawTimeList(gamecode, ltryData));
            getTimer next = new getTimer(countDownTime, 1000, mTvTimer, gamecode, ltryData);
            // The finished timer is swapped for its successor in countDownTimers, so onDestroyView
            // cancels the timer that is actually running.
            countDownTimers.remove(this);
            countDownTimers.add(next);
            next.start();
        }
    }


}
