/*
 * Runs a play screen that marks the session as non-operator, fills a content area with the
 * fragment for CommanVar.activegame and offers a navigation drawer whose one handled item fetches
 * today's transactions. onCreate sets the session globals, trims the toolbar and drawer menu, then
 * calls loadGameFragment. That method swaps the fragment, sets the title and, through
 * setImgGameLogo, shows either a game logo or the title text via restoreActionBar.
 * GetTransactionData runs getTransData off the UI thread, then parses the JSON into the static
 * Fgmt_TransDetail_recycleView.CustomListViewArr before showing that fragment. The destroyed flag
 * and transDialog let onDestroy and the task coordinate when the activity ends first.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.Fragment.BunchLottoFragment;
import com.welveza.skill.snd.Fragment.FgmtBonanzaMain;
import com.welveza.skill.snd.Fragment.FgmtMagicMain;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.Fragment.Fgmt_BananzaSpecific;
import com.welveza.skill.snd.Fragment.Fgmt_NumberMainOnline;
import com.welveza.skill.snd.Fragment.Fgmt_TransDetail_recycleView;
import com.welveza.skill.snd.Fragment.NewSuperLottoMainFragment;
import com.welveza.skill.snd.Fragment.SuperLottoMainFragment;
import com.welveza.skill.snd.util.TransListModel;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Play screen for online customers: hosts the active game's fragment and a navigation drawer */
public class MainPlayOnlineActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ProgressDialog dialog;
    /**
     * The same object as this; used wherever an Activity or Context is needed inside the listeners
     * and the inner task.
     */
    private Activity activity = this;
    private TextView tv_custname;
    public ImageView imgGameLogo;
    private TextView activityTitle;
    private Button tv_gamename;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ImageButton imgButton_home;
    private Button btn_moreNumber;
    /**
     * The current title text: set from the game name in loadGameFragment or by onSectionAttached,
     * and shown by restoreActionBar when it is non-empty.
     */
    public CharSequence mTitle;
    private Button mTvBal;
    /**
     * Holds the progress dialog of the running GetTransactionData, so onDestroy can dismiss it
     * although the task keeps its own reference.
     */
    private ProgressDialog transDialog;
    /**
     * Set in onDestroy and checked by GetTransactionData.onPostExecute, so no fragment transaction
     * is committed on a destroyed activity.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Sets session-wide globals; isoperator false is the value LottoSelectionActivity tests to
        // open this screen instead of MainActivity.
        CommanVar.brandcode = "T3";
        CommanVar.brandState = "Mumbai";
        CommanVar.isoperator = false;
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        tv_gamename = (Button) findViewById(R.id.tv_gameName);
        tv_custname = (TextView) findViewById(R.id.cust_name);
        LinearLayout layout_t_no = (LinearLayout) findViewById(R.id.layout_t_no);
        LinearLayout layout_Last_Mrp = (LinearLayout) findViewById(R.id.layout_Last_Mrp);
        // Toolbar parts not used here are hidden: INVISIBLE keeps their space, while the refresh
        // icon below uses GONE and gives its space up.
        layout_t_no.setVisibility(View.INVISIBLE);
        layout_Last_Mrp.setVisibility(View.INVISIBLE);

        tv_custname.setText(CommanVar.mobileNumber);

        activityTitle = (TextView) findViewById(R.id.activityTitle);
        imgGameLogo = (ImageView) findViewById(R.id.imgGameLogo);
        mTvBal = (Button) activity.findViewById(R.id.tv_tabBal);
        mTvBal.setVisibility(View.INVISIBLE);
        ImageView imgrefresh = (ImageView) activity.findViewById(R.id.img_refresh);
        imgrefresh.setVisibility(View.GONE);
        imgButton_home = (ImageButton) findViewById(R.id.imagebtn_home);
        // The home button is pinned to the right edge of its RelativeLayout parent;
        // setLayoutParams applies the changed rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgButton_home.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgButton_home.setLayoutParams(params);
        btn_moreNumber = (Button) findViewById(R.id.btn_moreNumber);

        //modify nav drawer menu items
        navigationView.getMenu().findItem(R.id.nav_transdetails).setTitle(getResources().getString(R.string.txt_unique_code));
        // Only the listed items are hidden; the transaction item stays and carries the unique-code
        // label set just above.
        navigationView.getMenu().findItem(R.id.nav_cancel).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_acc_details).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_todaysresult).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_previous_result).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_pass_change).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_switch_acc).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_tax_certificate).setVisible(false);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // The extra-numbers button is kept only for game 58.
        if (CommanVar.activegame != 58)
            btn_moreNumber.setVisibility(View.GONE);

        // fragmentManager must be set before loadGameFragment, which uses it.
        fragmentManager = getSupportFragmentManager();

        //load the fragment of the active game
        loadGameFragment();
        // on clicking game name load game's fragment
        tv_gamename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each reload creates a new fragment instance, so tapping the game name resets the
                // game screen to its start.
                loadGameFragment();
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
        imgButton_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home_inetnt = new Intent(activity, Home.class);
                startActivity(home_inetnt);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });
    }

    /**
     * Back only closes an open drawer; otherwise it does nothing, so the screen is left through
     * the home button.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);   //Closes the drawer

        }


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_transdetails) {
            // Fetches transactions in the background; the drawer below is closed at once, before
            // the result arrives.
            new GetTransactionData().execute();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }


    /* Load fragment according to game id */
    public void loadGameFragment() {
        // Game id to fragment: 58 uses Fgmt_NumberMainOnline; 5 and 9 use SuperLottoMainFragment;
        // 6, 18, 19 and 28 use NewSuperLottoMainFragment; 10, 11 and 14 use FgmtMagicMain; 12 uses
        // FgmtThunderBallMain; 101 uses BunchLottoFragment. Any other id leaves the current
        // content in place, yet the title and logo below are still updated.
        if (CommanVar.activegame == 58) {
            Fgmt_NumberMainOnline fgmt_numberMain = new Fgmt_NumberMainOnline();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_numberMain).commit();
        } else if (CommanVar.activegame == 9) {
            SuperLottoMainFragment superLottoMainFragment = new SuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
        } else if (CommanVar.activegame == 6) {
            NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
        } else if (CommanVar.activegame == 5) {
            SuperLottoMainFragment superLottoMainFragment = new SuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
        } else if (CommanVar.activegame == 10) { //magic lottery
            FgmtMagicMain fgmtMagicMain = new FgmtMagicMain();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtMagicMain).commit();
        } else if (CommanVar.activegame == 11) {
            FgmtMagicMain fgmtMagicMain = new FgmtMagicMain();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtMagicMain).commit();
        } else if (CommanVar.activegame == 12) {
            FgmtThunderBallMain fgmtThunderBallMain = new FgmtThunderBallMain();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtThunderBallMain).commit();
        } else if (CommanVar.activegame == 14) {
            FgmtMagicMain fgmtMagicMain = new FgmtMagicMain();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtMagicMain).commit();
        } else if (CommanVar.activegame == 18) {
            NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
        } else if (CommanVar.activegame == 28) {// Bonus Ball
            NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();


        } else if (CommanVar.activegame == 19) {
            NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
        } else if (CommanVar.activegame == 101) {    // 101--- bunch lotto
            BunchLottoFragment bunchLottoFragment = new BunchLottoFragment();
            fragmentManager.beginTransaction().replace(R.id.content_layout, bunchLottoFragment).commit();
        }

        /*Update mTitle from game name*/
        mTitle = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
        // mTitle is set first so that restoreActionBar, the fallback in setImgGameLogo, has a
        // title to show.
        tv_gamename.setText(mTitle);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        setImgGameLogo();

    }

    /**
     * Switches the toolbar from logo to text: the logo is always hidden, but the title is shown
     * only when mTitle is non-null and not equal to "", so an empty title leaves the title view as
     * it was.
     */
    public void restoreActionBar() {
        imgGameLogo.setVisibility(View.GONE);
        try {
            if (mTitle != null && !mTitle.equals("")) {
                activityTitle.setText(mTitle);
                activityTitle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            mTitle = activity.getResources().getString(R.string.lbl_appnameUpper);
            e.printStackTrace();
        }
    }

    /**
     * Section 3 uses the transaction title; any other number empties mTitle, which hides the logo
     * without changing the title text.
     */
    public void onSectionAttached(int number) {
        if (number == 3) {
            mTitle = getResources().getString(R.string.menu_optionTransaction3);
        } else {
            mTitle = "";
        }
        restoreActionBar();
    }
    /////////// Nav Transaction details/////////////


    /* request today's transaction data of the active game */
    protected String getTransData(String drawCode) {

        // An empty result is returned when building or sending the request throws; onPostExecute
        // hands it to ErrorHandler.checkResponseError.
        String soap_res = new String();
        try {
            // Create Http Connection object by active context
            HttpConnection httpConnection = new HttpConnection(activity);
            // This builds a form-encoded body in which date and date2 are both the device's date,
            // so the range is a single day; for example, retailer R1 and customer C1 add
            // "&param1=R1&param2=C1".
            String http_srt = "date=" + URLEncoder.encode(DateTimeFormat.getDeviceDateYY(), "UTF-8") + "&date2=" + URLEncoder.encode(DateTimeFormat.getDeviceDateYY(), "UTF-8") + "&game=" + URLEncoder.encode(String.valueOf(CommanVar.activegame), "UTF-8") + "&param1=" + URLEncoder.encode(CommanVar.retailercode, "UTF-8") + "&param2=" + URLEncoder.encode(CommanVar.customercode, "UTF-8");
            int x = CommanVar.activegame;
            // param51 is JNIClass.runJni applied to the retailer and customer codes joined
            // together, and it is appended without URL encoding.
            http_srt += "&param51=" + JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);

            // Http request on http url with parameter string
            soap_res = httpConnection.OpenHttpConnection1(CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/getTransDetail.php", http_srt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soap_res;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("MainPlayOnlineActivity", "In the onPause() event Login");
    }

    // forward activity results to the fragment currently shown
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // findFragmentById returns whichever fragment currently fills content_layout, so a game
        // fragment that launched another activity receives its result.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("MainPlayOnlineActivity", "In the onStop() event Login");
        // Closes the activity's own dialog once the screen is no longer visible; the transaction
        // task's dialog is handled in onDestroy.
        CommanFunctions.closeProgressDialog(dialog, activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("MainPlayOnlineActivity", "In the onDestroy() event Login");
        // Set before the dismissals, so a GetTransactionData that finishes later skips its
        // fragment commit.
        destroyed = true;
        if (dialog != null && dialog.isShowing()) // dismiss only a dialog that is showing
        {
            dialog.dismiss();
        }
        // Dismissing dialogs that are still showing keeps their windows from outliving the
        // activity.
        if (transDialog != null && transDialog.isShowing())
            transDialog.dismiss();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("Base", "In the onRestart() event ");
    }

    @Override
    public void onTrimMemory(int memoryTrimLevel) {
    }


    /**
     * Lets a fragment replace the content area with another fragment; fragmentManager is fetched
     * again before use.
     */
    public void loadBonanzaSpecificFragment(final Fgmt_BananzaSpecific fgmt_bananzaSpecific) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_bananzaSpecific).commit();
    }

    public void loadBonanzaMain(final FgmtBonanzaMain fgmtBonanzaMain) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtBonanzaMain).commit();
    }

    /**
     * fetch transaction data from server
     */
    private class GetTransactionData extends AsyncTask<Void, Void, String> {

        /**
         * The task's own handle to its dialog; onPreExecute also copies it to the outer
         * transDialog.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists before the network
            // call starts.
            dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            transDialog = dialog;
        }

        @Override
        protected String doInBackground(Void... params) {
            publishProgress();
            //calling getTransData method to retrieve data from server...
            String response;
            // Runs on a worker thread; the response string, which may be empty, goes to
            // onPostExecute on the UI thread.
            response = getTransData(null);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before any check, so it closes on both the error path and
            // the success path.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            //printing transaction data response...
            if (CommanVar.debugFlag)
                System.out.println("Transaction data Response is:" + response);

            //checking for any error response or connection error...
            if (ErrorHandler.checkResponseError(response, activity, ""))
                return;

            // Expects a JSON array of objects. Fields read with getString are required: a missing
            // one throws and parsing stops; the partly filled list is then cleared and an error
            // dialog is shown. Optional fields default to winning_amt
            // "0", is_drawtime_over 0 and an empty drawdate.
            JSONArray transArray;
            JSONObject transObj;
            TransListModel transactionData;
            int length;
            try {
                // The list is static, so it is cleared first to drop rows from an earlier fetch
                // before new ones are added.
                Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
                //initializing transArray from response...
                transArray = new JSONArray(response);
                length = transArray.length();

                // Rows are added in the server's array order, one TransListModel per JSON object.
                for (int i = 0; i < length; i++) {

                    transactionData = new TransListModel();
                    transObj = transArray.getJSONObject(i);
                    transactionData.setDrawTime(transObj.getString("drawtime"));
                    transactionData.setTransNo(transObj.getString("transno"));
                    transactionData.setTransMrp(transObj.getString("mrpamt"));
                    transactionData.setTransStatus(transObj.getString("status"));
                    transactionData.setWinningAmt(transObj.optString("winning_amt", "0"));
                    transactionData.setIsDrawtimeOver(transObj.optInt("is_drawtime_over", 0));
                    transactionData.setPurchaseDate(transObj.getString("dateofsale"));
                    transactionData.setCompleteTransNo(transObj.getString("fulltransno"));
                    transactionData.setDrawDate(transObj.optString("drawdate"));

                    Fgmt_TransDetail_recycleView.CustomListViewArr.add(transactionData);
                }
                //closing progress dialog...
                CommanFunctions.closeProgressDialog(dialog, activity);

                //check if there is no data found than prompt, otherwise call the fragment...
                if (Fgmt_TransDetail_recycleView.CustomListViewArr.size() <= 0) {
                    String gameTitle;
                    if (CommanVar.activegame == 58)
                        gameTitle = "Online Ltry";
                    else if (CommanVar.activegame == 16)
                        gameTitle = "Maharashtra Ltry";
                    else if (CommanVar.activegame == 17)
                        gameTitle = "Goa Ltry";
                    else
                        gameTitle = "6BY50";
                    String message = "No transaction made till now";
                    CommanFunctions.showDialog(message, activity, gameTitle, false);
                } else {
                    // Hides the logo and shows the title text before the list fragment replaces
                    // the game fragment.
                    restoreActionBar();
                    Fgmt_TransDetail_recycleView fgmt_transDetail = new Fgmt_TransDetail_recycleView();
                    // commitAllowingStateLoss is used because this callback can run after the
                    // activity has saved its state, when commit() would throw; the destroyed check
                    // skips the commit once the activity is gone.
                    if (!destroyed)
                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fgmt_transDetail).commitAllowingStateLoss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
                CommanFunctions.showDialog("Unable to read transaction details.", activity, getResources().getString(R.string.txt_transaction_details), false);
            }
        }
    }

    /**
     * Shows a drawable logo for games 5, 6, 9, 17, 18, 19, 28 and 58; for any other id,
     * restoreActionBar hides the logo again and shows the game name set in loadGameFragment.
     */
    private void setImgGameLogo() {
        activityTitle.setVisibility(View.GONE);
        imgGameLogo.setVisibility(View.VISIBLE);

        if (CommanVar.activegame == 5)
            imgGameLogo.setBackgroundResource(R.drawable.img_rajshree_magic_lotto);
        else if (CommanVar.activegame == 6)
            imgGameLogo.setBackgroundResource(R.drawable.img_rajshree_lotto);
        else if (CommanVar.activegame == 9)
            imgGameLogo.setBackgroundResource(R.drawable.img_rajshree_keno);
        else if (CommanVar.activegame == 17)
            imgGameLogo.setBackgroundResource(R.drawable.img_goa_paper_lottery);
        else if (CommanVar.activegame == 58)
            imgGameLogo.setBackgroundResource(R.drawable.img_online_lottery);
        else if (CommanVar.activegame == 18)
            imgGameLogo.setBackgroundResource(R.drawable.img_rajshree_power_ball);
        else if (CommanVar.activegame == 28)
            imgGameLogo.setBackgroundResource(R.drawable.img_rajshree_bonus_ball);
        else if (CommanVar.activegame == 19)
            imgGameLogo.setBackgroundResource(R.drawable.image_gamelogo_fivelotto_c);

        else
            restoreActionBar();
    }

}
