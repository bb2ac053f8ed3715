/*
 * Builds the home screen that lists playable games as inflated rows and sends the user on to a
 * game screen, a wallet top-up, a balance refresh or logout. onCreate reads static state in
 * CommanVar (login type, operator and guest flags, balance figures, the master game map) to pick
 * titles and visibility. It then builds orderedGameList and inflates one row per enabled game,
 * with codes 6 and 19 expanded into one row per lottery. Click handlers write the chosen game into
 * CommanVar.activegame, and for per-lottery rows into the static selectedLotteryData, before
 * starting the next activity and finishing this one. groupLotteryMrpwise must fill lotcodeGroupMap
 * before any per-lottery row is clicked, because SuperLottoLotteryClick reads from it.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.LocaleHelper;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Fragment.FgmtMagicMain;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    private Activity activity;
    /**
     * Game codes kept as strings, in the order of CommanVar.orderedGameList, holding only codes
     * that are keys in CommanVar.retGamecodes; onCreate walks it by index with gameCounter.
     */
    private ArrayList<String> orderedGameList;
    private static final int ADD_CASH_REQUEST_CODE = 1001;
    private LinearLayout linearLayoutContainer;
    private Button btnRefresh, imagebtn_logout, buttonAddCash;
    private Toolbar toolbar;
    private Button tv_creditLimit;
    /**
     * Static, so it outlives this activity and the next screen can read it; each per-lottery click
     * replaces it with a new map holding exactly one lotcode.
     */
    public static Map<String, HashMap<String, String>> selectedLotteryData = new HashMap<String, HashMap<String, String>>();
    /**
     * Nothing here resets it, so the row-building loop in onCreate depends on a new instance
     * starting at 0.
     */
    int gameCounter = 0;// index into orderedGameList while adding games
    private TextView activityTitle;
    private LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Keyed by lotcode and filled by groupLotteryMrpwise for codes 6 and 19; a lotcode found under
     * both codes keeps the data from 19, because 19 is grouped second.
     */
    private TreeMap<String, HashMap> lotcodeGroupMap = new TreeMap<String, HashMap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = Home.this;

        //Setting up toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Applies the language stored through LocaleHelper before the title and label strings
        // below are read from resources.
        LocaleHelper.setLocale(activity, LocaleHelper.getLanguage(activity));

        //getting intent data
        getIntent();

        //setting up govt logo layout
        getGovtLogo();

        orderedGameList = new ArrayList<String>();
        this.createOrderedGameList();   //creating ordered list to display game

        //setting activity title
        activityTitle = (TextView) findViewById(R.id.activityTitle);
        // Title order is guest, then CASH_CARD_LOGIN, then operator; the text is set again at 109
        // for non-operators and at 298 for ONLINE_WALLET, so the last matching step decides what
        // is shown.
        if (CommanVar.isGuest) {
            activityTitle.setText(getResources().getString(R.string.txt_guest));
        } else if (CommanVar.loginType.equalsIgnoreCase("CASH_CARD_LOGIN")) {
            activityTitle.setText(getResources().getString(R.string.txt_cash_card));
        } else {
            activityTitle.setText(getResources().getString(R.string.option_operator));
        }

        imagebtn_logout = (Button) findViewById(R.id.imagebtn_logout);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);

        //initializing limit View
        tv_creditLimit = (Button) findViewById(R.id.tv_creditLimit);
        TextView tv_crlimit_lable = (TextView) findViewById(R.id.tv_crlimit_lable);
        // The figure shown is the remaining limit, crlimit minus currentbal, with two decimals;
        // Locale.ENGLISH keeps a dot as the decimal separator on any device, e.g. crlimit 5000 and
        // currentbal 1234.5 give "3765.50" after the currency string.
        String balance = activity.getResources().getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", CommanVar.crlimit - CommanVar.currentbal);

        tv_creditLimit.setText(balance);

        // Non-operators get the unique-code submit view, while balance, label and refresh are made
        // INVISIBLE, which keeps their space in the layout instead of collapsing it.
        if (!CommanVar.isoperator) {
            activityTitle.setText(getResources().getString(R.string.txt_menu_play_betslip));
            TextView SubmitTextView = (TextView) findViewById(R.id.submit_uniqueCode);
            SubmitTextView.setVisibility(View.VISIBLE);

            tv_creditLimit.setVisibility(View.INVISIBLE);
            tv_crlimit_lable.setVisibility(View.INVISIBLE);
            btnRefresh.setVisibility(View.INVISIBLE);
        } else {
            //if operator logged in
            Animation pulse = AnimationUtils.loadAnimation(this, R.anim.anim_blink);

            //if balance is below minimum value
            if (CommanVar.crlimit - CommanVar.currentbal <= CommanVar.MinCurrentBal) {
                // Remaining limit at or below MinCurrentBal, e.g. 400 left with a minimum of 500,
                // gets a red background, a blinking animation and bold text; above it the
                // background is only made transparent.
                tv_creditLimit.setBackgroundResource(R.drawable.red_filled_circle);

                tv_creditLimit.startAnimation(pulse);
                tv_creditLimit.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tv_creditLimit.setBackgroundResource(R.color.color_transparent);
            }

        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        width = ((width - 150) / 2);

        //Handling logoutbtn click
        imagebtn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation scale2 = AnimationUtils.loadAnimation(activity, R.anim.scale2);
                imagebtn_logout.startAnimation(scale2);

                // Clears the cached login name and password, then closes through Logout directly;
                // this click does not send logoutRequest.
                CommanVar.loginName = "";
                CommanVar.password = "";

                Logout();
            }
        });

        int size = orderedGameList.size();

        // Lotteries of code 6 are grouped only when the code is listed and its ltryData is
        // non-empty; masterGameHashMap must hold an entry for a listed code, or get returns null
        // and this line throws.
        if (orderedGameList.contains(String.valueOf(6)) && !CommanVar.masterGameHashMap.get(String.valueOf(6)).ltryData.isEmpty()) {
            groupLotteryMrpwise(CommanVar.masterGameHashMap.get(String.valueOf(6)).ltryData);
        }

        // Same grouping for code 19; it runs after code 6, so its entries win on a shared lotcode.
        if (orderedGameList.contains(String.valueOf(19)) && !CommanVar.masterGameHashMap.get(String.valueOf(19)).ltryData.isEmpty()){
            groupLotteryMrpwise(CommanVar.masterGameHashMap.get(String.valueOf(19)).ltryData);
        }

        //Getting game layout container
        linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayoutButtonContainer);

        // Every branch below increments gameCounter before continue or at the end, so each index
        // is visited exactly once and the loop always ends.
        while (gameCounter < size) {
            //Adding all games
            Log.d("Size inside ", "" + size + "" + gameCounter);
            int game;
            try {
                // Entries that fail to parse are skipped rather than aborting the screen, e.g. "x"
                // moves straight on to the next index.
                game = Integer.parseInt(orderedGameList.get(gameCounter).toString());
            } catch (IndexOutOfBoundsException e) {
                gameCounter++;
                continue;
            } catch (NumberFormatException e) {
                gameCounter++;
                continue;
            }
            // Codes 6 and 19 become one row per lottery instead of one game row; an exception
            // while building them is printed and the remaining games are still added.
            if (game == 6 || game == 19) {
                try {
                    createSuperLottoLottery(game, linearLayoutContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gameCounter++;
                continue;
            } else if (CommanVar.brandState.equalsIgnoreCase("GOA") && game == 16) { //skip maharashtra in goa
                gameCounter++;
                continue;
            } else if (!CommanVar.masterGameHashMap.get(String.valueOf(game)).isGameEnable) {
                gameCounter++;
                continue;
            }
            //Storing layout instance into individual
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // Inflated with attachToRoot false so the container's layout params apply, and the row
            // is added explicitly at the end of the loop.
            View game_layout = layoutInflater.inflate(R.layout.layout_game, linearLayoutContainer, false);

            //Setting up game logos
            ImageView gameLogo = (ImageView) game_layout.findViewById(R.id.imageGame);   //getting logo view

            // The logo is picked by game code; any code not named falls through to the no-preview
            // image, with the game name from resources shown in the first-prize text view.
            if (game == 58)
            {
                gameLogo.setBackgroundResource(R.drawable.image_logo_online);
            } else if (game == 16)
            {
                gameLogo.setBackgroundResource(R.drawable.image_logo_maharashtra);
            } else if (game == 17)
            {
                gameLogo.setBackgroundResource(R.drawable.image_logo_goa);
            } else {
                if (game == 11)
                {
                    gameLogo.setBackgroundResource(R.drawable.image_logo_zizo);
                } else if (game == 5) //fast loto
                {
                    gameLogo.setBackgroundResource(R.drawable.ticket_header_fastlotto_c);
                } else if (game == 6) //Super Lotto
                {
                    gameLogo.setBackgroundResource(R.drawable.img_rajshree_lotto);
                } else if (game == 9) //Keno
                {
                    gameLogo.setBackgroundResource(R.drawable.image_logo_keno);
                } else if (game == 18) //6/7 jackpot
                {
                    gameLogo.setBackgroundResource(R.drawable.image_logo_powerball);
                } else if (game == 28)
                {
                    gameLogo.setBackgroundResource(R.drawable.image_logo_bonusball);
                } else if (game == 19) //Fastloto Super
                {
                    gameLogo.setBackgroundResource(R.drawable.image_gamelogo_fivelotto_c);

                } else if (game == 101) //Bunch Lotto
                {
                    gameLogo.setBackgroundResource(R.drawable.image_logo_bunchlotto);
                } else {
                    TextView firstPrize = (TextView) game_layout.findViewById(R.id.tvFirstPrize);
                    firstPrize.setText(CommanFunctions.getGameNameFromResources(activity, game, CommanVar.masterGameHashMap.get(String.valueOf(game)).gameName));
                    firstPrize.setVisibility(View.VISIBLE);

                    gameLogo.setBackgroundResource(R.drawable.img_nopreview);
                }
            }

            Button selectGame = (Button) game_layout.findViewById(R.id.btnPlayGame);
            // Operators also see the first prize from gameData; for a no-preview game this
            // overwrites the game name in tvFirstPrize when the prize is non-empty.
            if (CommanVar.isoperator) {

                String firstPrizeString = getStringFromGameData(game, "firstPrize", "");

                setGamePrizeLayout(game_layout, game, firstPrizeString);


            }
            // Each row gets its own listener holding its game code, so the loop variable is not
            // shared between rows.
            selectGame.setOnClickListener(new Selectgame(game));

            linearLayoutContainer.addView(game_layout); //adding it linear layout
            gameCounter++;
        }
        
        //setting back button
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        // Non-operators lose the back link; since onBackPressed does nothing, logout and game
        // selection are then their only ways off this screen.
        if (!CommanVar.isoperator) {
            tvBack.setVisibility(View.GONE);
        }
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish(); //exit
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        buttonAddCash = (Button) findViewById(R.id.buttonAddCash);
        // The add-cash button is only shown for ONLINE_WALLET logins.
        if (!CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            buttonAddCash.setVisibility(View.GONE);
        }

        buttonAddCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkUserLocation returns false the click does nothing further.
                if(!CommanFunctions.checkUserLocation(activity)){
                    return;
                }

                String title = getResources().getString(R.string.txt_add_cash);

                Intent intentAddCash = new Intent(activity, ActivityWalletAddCash.class);

                intentAddCash.putExtra("title", title);
                intentAddCash.putExtra("action", "ONLINE_WALLET_PAYMENT");

                // The outcome comes back through onActivityResult under ADD_CASH_REQUEST_CODE.
                startActivityForResult(intentAddCash, ADD_CASH_REQUEST_CODE);
            }
        });

        // Wallet logins replace the label and the title chosen earlier in onCreate.
        if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            tv_crlimit_lable.setText("Available Balance");
            activityTitle.setText("Online Wallet");
        }

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server again for balance and limit and updates tv_creditLimit when the
                // answer parses.
                refreshLimit();
            }
        });
    }

    // Send logout request
    public void logoutRequest() {
        // Success and failure both end in Logout(), so the screen closes whatever the server
        // answers.
        final String Logouturl = CommanVar.connectionIP + CommanVar.phpMainPath + "Logout.php";

        // The dialog is closed in both listeners so it never stays on screen after the request
        // ends.
        final ProgressDialog pDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

        // POST to Logout.php built from the shared connection IP and PHP path.
        StringRequest lottoRequest = new StringRequest(Request.Method.POST, Logouturl,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // response
                        if (CommanVar.debugFlag) {
                            System.out.println("Number Response " + response);
                        }

                        CommanFunctions.closeProgressDialog(pDialog, activity);

                        Logout();
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // error

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        Logout();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from a copy of commonParameters so the per-request keys added here never
                // change the shared map.
                Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);

                params.put("param1", CommanVar.retailercode);
                params.put("param1", CommanVar.customercode);

                if (CommanVar.debugFlag) {
                    System.out.println("Number parameters " + params);
                }
                return params;
            }
        };

        //Creating request queue and adding request to it
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        //Adding request to queue
        lottoRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With the 20 second timeout and zero retries set above, a silent server reaches the error
        // listener after about 20 seconds and the screen still closes.
        requestQueue.add(lottoRequest);
    }

    // Close current activity
    public void Logout() {
        // Only finishes this activity with the slide transition; no server call is made here.
        activity.finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    //function to get integer associated with specific key
    private Integer getIntFromGameData(Integer gameCode, String key, Integer defaults) {
        // Looks up masterGameHashMap[code].gameData[code][key]; a missing level throws
        // NullPointerException and a missing or non-numeric value throws NumberFormatException,
        // and both yield defaults, e.g. "7" gives 7 while "abc" gives the default.
        Integer retValue = defaults;

        try {
            //getting value for respective game
            String intValueString = CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).gameData.get(String.valueOf(gameCode)).get(key);
            retValue = Integer.parseInt(intValueString);

        } catch (NumberFormatException e) {
            //setting default value
        } catch (NullPointerException e) {
            //setting default value
        }

        return retValue;
    }

    private String getStringFromGameData(Integer gameCode, String key, String defaults) {
        // Same path as getIntFromGameData without parsing; the default applies only when a lookup
        // level is missing, so callers must also cope with null, as setGamePrizeLayout does.
        String retValue = defaults;

        try {
            //getting value for respective game
            retValue = CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).gameData.get(String.valueOf(gameCode)).get(key);

        } catch (NumberFormatException e) {
            //setting default value
        } catch (NullPointerException e) {
            //setting default value
        }

        return retValue;
    }

    private String getStringFromLotData(Integer gameCode, String key, String defaults, String lotcode) {
        // Reads masterGameHashMap[code].ltryData[lotcode][key], falling back to defaults when a
        // lookup level is missing.
        String retValue = defaults;

        try {
            //getting value for respective lottery
            retValue = CommanVar.masterGameHashMap.get(String.valueOf(gameCode)).ltryData.get(lotcode).get(key);

        } catch (NumberFormatException e) {
            //setting default value
        } catch (NullPointerException e) {
            //setting default value
        }

        return retValue;
    }

    /**
     * Click handler for ordinary game rows; it carries the game code so that one class serves
     * every row.
     */
    class Selectgame implements View.OnClickListener {
        int activegame;

        Selectgame(int activegame) {
            this.activegame = activegame;
        }

        @Override
        public void onClick(View v) {
            // activegame is set before anything else because the routing below and the next screen
            // read it from CommanVar.
            CommanVar.activegame = activegame;

            // Code 12 copies its number ranges from gameData into static fields of
            // FgmtThunderBallMain before launch; any missing or bad value becomes 0.
            if (activegame == 12) {
                FgmtThunderBallMain.numSelectionCnt = getIntFromGameData(activegame, "numSelectionCnt",0);
                FgmtThunderBallMain.MinNumber = getIntFromGameData(activegame, "MinNumber",0);
                FgmtThunderBallMain.MaxNumber = getIntFromGameData(activegame, "MaxNumber",0);
                FgmtThunderBallMain.MinNumberThunderBall = getIntFromGameData(activegame, "MinNumberThunderBall",0);
                FgmtThunderBallMain.MaxNumberThunderBall = getIntFromGameData(activegame, "MaxNumberThunderBall",0);

                // advanceDrawDate is stored on the shared game entry so the next screen finds it
                // there, again 0 when absent.
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate = getIntFromGameData(activegame, "advanceDrawDate",0);
            } else if (activegame == 18) {
                CommanVar.masterGameHashMap.get(String.valueOf(activegame)).advanceDrawDate = getIntFromGameData(activegame, "advanceDrawDate",0);
            }else if (activegame == 10) {
                // Code 10 passes its lotteryPrizeSpot string to FgmtMagicMain the same way, with
                // an empty default.
                FgmtMagicMain.lotteryPrizeSpot = getStringFromGameData(activegame, "lotteryPrizeSpot","");
            }

            Intent i = null;

            // Code 6 opens LottoSelectionActivity; other codes open MainActivity for operators and
            // MainPlayOnlineActivity for everyone else.
            if (CommanVar.activegame == 6) {
                i = new Intent(Home.this, LottoSelectionActivity.class);

            } else {
                if (CommanVar.isoperator) {
                    i = new Intent(Home.this, MainActivity.class);
                } else {
                    i = new Intent(Home.this, MainPlayOnlineActivity.class);
                }
            }

            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            // Home finishes after launching, so coming back needs a new Home instance.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only for ONLINE_WALLET logins; other login types ignore them.
        if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            switch (requestCode) {
                case ADD_CASH_REQUEST_CODE: {
                    // Only PAYMENT_SUCCESS_RESULT_CODE shows the message and refreshes. Any other
                    // code, including RESULT_OK, is ignored.
                    if (resultCode == ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE) {

                        if (data != null && data.getExtras() != null) {
                            Bundle bundle = data.getExtras();

                            // Falls back to a fixed success text when the result carries no
                            // message extra.
                            String message = bundle.getString("message", "Your Payment was successful.");

                            CommanFunctions.showDialog(message, activity, "Message", false);

                        }

                        // The refresh runs on payment success even when no extras came back.
                        refreshLimit();
                    }
                    break;
                }
            }
        }
    }

    //Setting Govt logo layout
    public void getGovtLogo() {

        // The logos go into this container in the order they appear in the stored list.
        LinearLayout linearGovtLogo = (LinearLayout) findViewById(R.id.linearGovtLogo);

        //getting image width and height
        int imgHeightWidth = (int) getResources().getDimension(R.dimen.govt_image_height);

        // setting up image view
        LinearLayout.LayoutParams params_imageview = new LinearLayout.LayoutParams(imgHeightWidth, imgHeightWidth);
        // Each logo is a square of govt_image_height with 2-pixel margins left and right.
        params_imageview.setMargins(2, 0, 2, 0);

        //adding values to list
        ArrayList<String> govLogoList = new ArrayList<String>();

        // The logo list is a comma-separated string under govtLogo in the "_CUSER" preferences;
        // the built-in list is used when nothing has been stored.
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("_CUSER", MODE_PRIVATE);

        String govtLogo = sharedPreferences.getString("govtLogo", "goa,maharashtra,sikkim,mizoram,nagaland,arunachal,bodoland");

        // Names must match exactly after the split, with no trimming, so "goa, sikkim" matches
        // "goa" but not " sikkim".
        String[] temp = govtLogo.split(",");

        Log.d("Govt Logo", govtLogo + "    " + imgHeightWidth);

        //adding govlist into list
        for (int i=0; i < temp.length; i++) {
            govLogoList.add(temp[i]);
        }

        for (int logoCount = 0; logoCount < govLogoList.size(); logoCount++) {
            try {
                Log.d("Govt Logo", govtLogo + "    " + imgHeightWidth + "   " + logoCount);

                ImageView imageView = new ImageView(this);

                imageView.setLayoutParams(params_imageview);

                //Here Set Image To ImageView By name

                if (govLogoList.get(logoCount).equals("arunachal"))
                    imageView.setBackgroundResource(R.drawable.ic_arunachal_logo);

                else if (govLogoList.get(logoCount).equals("goa"))
                    imageView.setBackgroundResource(R.drawable.ic_goa_logo);

                else if (govLogoList.get(logoCount).equals("maharashtra"))
                    imageView.setBackgroundResource(R.drawable.ic_mh_logo);

                else if (govLogoList.get(logoCount).equals("mizoram"))
                    imageView.setBackgroundResource(R.drawable.ic_mizoram_logo);

                else if (govLogoList.get(logoCount).equals("nagaland"))
                    imageView.setBackgroundResource(R.drawable.ic_nagaland_logo);

                else if (govLogoList.get(logoCount).equals("sikkim"))
                    imageView.setBackgroundResource(R.drawable.ic_sikkim_logo);

                else if (govLogoList.get(logoCount).equals("bodoland"))
                    imageView.setBackgroundResource(R.drawable.ic_bodoland_logo);

                // The view is added even when no name matched, so an unknown name leaves an empty
                // square of the same size.
                linearGovtLogo.addView(imageView);

            } catch (Exception e) {

            }
        }

    }

    //Disable back button to avoid moving back in game layout
    @Override
    public void onBackPressed() {
    }

    /**
     * Keeps entries of CommanVar.orderedGameList whose integer value is a key in retGamecodes,
     * e.g. "5,abc,9" with only 5 known gives ["5"]; entries with spaces fail parseInt and are
     * dropped silently.
     */
    private void createOrderedGameList() {
        //Array of games
        String gamesArray[] = CommanVar.orderedGameList.split(",");

        for (int i = 0; i < gamesArray.length; i++) {
            try {
                //checking games
                if (CommanVar.retGamecodes.containsKey(Integer.parseInt(gamesArray[i]))) {
                    orderedGameList.add(gamesArray[i]);
                }
            } catch (Exception e) {
                //Cant parse integer
            }
        }
    }

    //Function to refresh limits and balance
    private void refreshLimit() {
        // Balance check against checkbal.php, sent as a VolleyJwtRequestHandler.
        final String url = CommanVar.connectionIP + CommanVar.phpMainPath + "checkbal.php";

        HashMap<String, String> parameters = new HashMap<String, String>();
        // Shared parameters are copied first; the customer code, the login type and the JNIClass
        // output under param51 are added on top.
        parameters.putAll(CommanVar.commonParameters);

        parameters.put("param2", CommanVar.customercode);
        parameters.put("userType", CommanVar.loginType);

        String jniParam = JNIClass.runJni(CommanVar.customercode);          //passing customercode as paramter to JNI
        parameters.put("param51", jniParam);

        // Closed in both onResponse and onErrorResponse.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        VolleyJwtRequestHandler volleyJwtRequestHandler = new VolleyJwtRequestHandler(activity, parameters, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // Only a response that passes ErrorHandler.checkResponseError is decoded; any
                // other response is shown raw in a toast.
                if (ErrorHandler.checkResponseError(response)) {
                    try {
                        //decoding token
                        String userSpecClaims = JWT.JWTDecode(response);
                        JSONObject mainJsonObj = JWT.toJSON(userSpecClaims);

                        String jsonStringReponse = mainJsonObj.toString();

                        //checking for empty response
                        if (jsonStringReponse == null || jsonStringReponse.isEmpty()) {
                            CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(jsonStringReponse);

                        // Both values are updated only when both keys are present and non-null; if
                        // either is missing the old figures stay and are simply shown again.
                        if (!jsonObject.isNull("currentbalance") && !jsonObject.isNull("crlimit")) {
                            // currentbal is assigned before crlimit is parsed, so a bad crlimit
                            // such as "n/a" leaves the new currentbal with the old crlimit and
                            // skips the text update and toast.
                            CommanVar.currentbal = Float.parseFloat(jsonObject.getString("currentbalance"));
                            CommanVar.crlimit = Float.parseFloat(jsonObject.getString("crlimit"));
                        }

                        String balance = getResources().getString(R.string.Rs) + " " +
                                String.format(Locale.ENGLISH, "%.2f", CommanVar.crlimit - CommanVar.currentbal);

                        tv_creditLimit.setText(balance);

                        Toast.makeText(activity, getResources().getString(R.string.txt_credit_limit_updated), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());

                    } catch (NullPointerException e) {
                        Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());

                    } catch (NumberFormatException e) {
                        Log.d("JWT_REQUEST", "NumberFormatException : " + e.getMessage());

                    }

                } else {
                    Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                CommanFunctions.closeProgressDialog(progressDialog, activity);

                // Network failures go to ErrorHandler after the dialog is closed.
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Adds one row per lotcode in the game's ltryData, in that map's key order; an exception
     * mid-loop leaves the rows already added and reaches the caller's catch.
     */
    private void createSuperLottoLottery(int SuperLottoGameCode, LinearLayout lineargamescroll) throws Exception {

        //adding one entry per lottery of the super lotto game
        for (String lotcode : CommanVar.masterGameHashMap.get(String.valueOf(SuperLottoGameCode)).ltryData.keySet()) {

            //Storing layout instance into individual
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View game_layout = layoutInflater.inflate(R.layout.layout_game, lineargamescroll, false);

            Button selectGame = (Button) game_layout.findViewById(R.id.btnPlayGame);
            ImageView gameLogo = (ImageView) game_layout.findViewById(R.id.imageGame);   //getting logo view

            // The logo is set by the name stored in lotteryLogo, with an empty default when the
            // lottery has none.
            String logoName = getStringFromLotData(SuperLottoGameCode, "lotteryLogo", "", lotcode);

            if (CommanVar.isoperator) {

                String firstPrizeString = getStringFromLotData(SuperLottoGameCode, "firstPrize", "", lotcode);
                // The prize comes from the lottery's own data, but the label is chosen by the game
                // code.
                setGamePrizeLayout(game_layout, SuperLottoGameCode, firstPrizeString);


            }

            selectGame.setOnClickListener(new SuperLottoLotteryClick(SuperLottoGameCode, lotcode));

            CommanFunctions.setImageByName(gameLogo, logoName, activity);

            lineargamescroll.addView(game_layout); //adding it linear layout
        }
    }

    /**
     * Click handler for per-lottery rows; it carries both the game code and the lotcode of its
     * row.
     */
    class SuperLottoLotteryClick implements View.OnClickListener {
        int activegame;
        String lotcode;

        SuperLottoLotteryClick(int activegame, String lotcode) {
            this.activegame = activegame;
            this.lotcode = lotcode;
        }

        @Override
        public void onClick(View v) {
            CommanVar.activegame = activegame;

            //replacing current lotteries avaiable with selected lotcode
            HashMap<String, HashMap<String, String>> temp = new HashMap<String, HashMap<String, String>>();

            // Reads from lotcodeGroupMap rather than masterGameHashMap, so a lotcode that was
            // never grouped is put with a null value.
            temp.put(lotcode, lotcodeGroupMap.get(lotcode));

            // Replaces the static map outright, so only the lotcode clicked last is passed on.
            selectedLotteryData = temp; //assigning current data

            Intent i;

            // Routing has no code 6 case here, unlike Selectgame: operators go to MainActivity and
            // everyone else to MainPlayOnlineActivity.
            if (CommanVar.isoperator) {
                i = new Intent(Home.this, MainActivity.class);

            } else {
                i = new Intent(Home.this, MainPlayOnlineActivity.class);
            }

            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            finish();
        }
    }

    /*
     * Collects all lotteries by lotcode for the super lotto click handler
     */
    private void groupLotteryMrpwise(Map<String, HashMap<String, String>> ltryData) {
        // Adds every lotcode of ltryData into lotcodeGroupMap without clearing it first, so
        // entries from the code 6 and code 19 calls pile up.
        Map<String, HashMap<String, String>> superlottoLottery;

        superlottoLottery = new HashMap<String, HashMap<String, String>>();

        try {
            for (String lotcode : ltryData.keySet()) {
                //get hashmap from orignal
                HashMap<String, String> lotdata = ltryData.get(lotcode);

                // The same inner HashMap object is stored, not a copy, so a later change to the
                // lottery data is visible through lotcodeGroupMap too.
                lotcodeGroupMap.put(lotcode, lotdata);  //copying hashmap to another hashmap to handle game click listener
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prefixes the prize with rs_symbol, e.g. "5000000" becomes the symbol, a space and "5000000";
     * a null or empty prize leaves the label and prize views as the layout defines them.
     */
    private void setGamePrizeLayout(View g_l, int gameCode, String firstPrizeString) {
        TextView firstPrize = (TextView) g_l.findViewById(R.id.tvFirstPrize);
        TextView lableTextView = (TextView) g_l.findViewById(R.id.tvFirstPrizeLable);

        if (firstPrizeString != null && !firstPrizeString.isEmpty()) {
            String rs_symbol = activity.getResources().getString(R.string.rs_symbol);

            firstPrizeString = rs_symbol + " " + firstPrizeString;

            setFirstPrizeLable(gameCode, lableTextView);

            firstPrize.setText(firstPrizeString);

            lableTextView.setVisibility(View.VISIBLE);
            firstPrize.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Codes 6 and 18 get the jackpot label and code 9 its own label; every other code, including
     * 19, gets the first-prize label.
     */
    private void setFirstPrizeLable(int gameCode, TextView lableTextView) {
        switch (gameCode) {
            case 6:
                lableTextView.setText(R.string.txt_jackpot_prize);
                break;

            case 18:
                lableTextView.setText(R.string.txt_jackpot_prize);
                break;

            case 9:
                lableTextView.setText(R.string.txt_10by10_prize);
                break;

            default:
                lableTextView.setText(R.string.txt_1st_prize);
                break;
        }
        
    }
}
