/*
 * Hosts the screen for the selected game, swapping game, result, account and transaction fragments
 * into one content area. Which fragment and which drawer items appear depends on the global game
 * code CommanVar.activegame and on the login flags. The toolbar badge shows available credit as
 * CommanVar.crlimit minus CommanVar.currentbal; refresh and cancellation requests rewrite those
 * shared globals before the badge is redrawn. AsyncTask classes post form bodies through
 * HttpConnection, while Volley requests send either plain form fields or one JWT-encoded
 * "paramList" field and decode JWT replies. Ticket cancellation runs in order: a lookup request
 * fills a confirmation dialog, and its OK button sends the save request that adjusts the balance.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.HighPrizeDataHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.Fragment.BunchLottoFragment;
import com.welveza.skill.snd.Fragment.Fgmt6by50main;
import com.welveza.skill.snd.Fragment.FgmtBonanzaMain;
import com.welveza.skill.snd.Fragment.FgmtMHMain;
import com.welveza.skill.snd.Fragment.FgmtMagicMain;
import com.welveza.skill.snd.Fragment.FgmtTaxCertificate;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.Fragment.FgmtWebView;
import com.welveza.skill.snd.Fragment.Fgmt_BananzaSpecific;
import com.welveza.skill.snd.Fragment.Fgmt_ChangePassword;
import com.welveza.skill.snd.Fragment.Fgmt_DateRange;
import com.welveza.skill.snd.Fragment.Fgmt_MHLotteryType2;
import com.welveza.skill.snd.Fragment.Fgmt_NumberMain;
import com.welveza.skill.snd.Fragment.Fgmt_PrevResult;
import com.welveza.skill.snd.Fragment.Fgmt_TransDetail_recycleView;
import com.welveza.skill.snd.Fragment.NewSuperLottoMainFragment;
import com.welveza.skill.snd.Fragment.SuperLottoMainFragment;
import com.welveza.skill.snd.Fragment.fgmt_MHLotterySpecific;
import com.welveza.skill.snd.util.TransListModel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer item listener for menu actions and the animation listener for the blinking
 * balance badge, whose three callbacks do nothing.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Animation.AnimationListener {

    /**
     * Title for the current screen. loadGameFragment also writes it into the game-name button, and
     * restoreActionBar shows it in the toolbar title view.
     */
    public CharSequence mTitle;
    private Button mTvBal;
    private TextView activityTitle;
    private TextView tv_custname;
    private Button tv_gamename;
    /**
     * Progress dialog for the cancellation lookup. It is created in onNavigationItemSelected
     * before cancelTicket runs and is dismissed by that request's handlers, by onStop and by
     * onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * The activity itself, kept as a field so anonymous listeners and inner tasks can use it as a
     * Context without qualifying this.
     */
    private Activity activity = this;
    /**
     * Replaces the fragment in R.id.content_layout. It is assigned in onCreate, so loaders that
     * use it without reassigning it need onCreate to have run first.
     */
    private FragmentManager fragmentManager;
    private ImageButton imgButton_home;
    private Button btn_moreNumber;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private LinearLayout layout_credit_update;
    private TextView tv_last_trans;
    private TextView tv_last_Mrp;
    /**
     * Blink animation started on the balance badge when available credit falls to the low
     * threshold.
     */
    Animation animBlink;
    /**
     * Game logo shown in the toolbar in place of the title text; setImgGameLogo and
     * restoreActionBar switch between the two.
     */
    public ImageView imgGameLogo;

    /**
     * Redraws the balance badge of any activity whose layout has R.id.tv_tabBal, returning at once
     * unless CommanVar.isoperator is true. The value is crlimit minus currentbal with two
     * decimals: crlimit 1000 and currentbal 960 give "40.00" after the rupee string. At or below
     * CommanVar.MinCurrentBal the badge turns red, bold and blinking; otherwise the blink is
     * cleared and the background made transparent.
     */
    public static void showUpdatedBal(Activity activity) {
        if (CommanVar.isoperator != true)
            return;

        // Cast to TextView because only text is set here; onCreate treats the same view as a
        // Button, which is a TextView subclass.
        TextView mTvBal = (TextView) activity.findViewById(R.id.tv_tabBal);
        Resources resources = activity.getResources();
        mTvBal.setText(resources.getString(R.string.Rs) + " " + String
                .format(Locale.ENGLISH, "%.2f", (CommanVar.crlimit - CommanVar.currentbal)));
        Animation animBlink = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
        if ((CommanVar.crlimit - CommanVar.currentbal) <= CommanVar.MinCurrentBal) {
            mTvBal.setBackgroundResource(R.drawable.red_filled_circle);
            mTvBal.startAnimation(animBlink);
            mTvBal.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mTvBal.clearAnimation();
            mTvBal.setBackgroundResource(R.color.color_transparent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        animBlink = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
        animBlink.setAnimationListener(this);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of the
        // NavigationView's tint.
        navigationView.setItemIconTintList(null);

        tv_gamename = (Button) findViewById(R.id.tv_gameName);
        tv_custname = (TextView) findViewById(R.id.cust_name);
        tv_custname.setText(CommanVar.loginName);

        activityTitle = (TextView) findViewById(R.id.activityTitle);
        imgGameLogo = (ImageView) findViewById(R.id.imgGameLogo);
        // Looked up through activity, which is this, so this is the same as a plain findViewById.
        mTvBal = (Button) activity.findViewById(R.id.tv_tabBal);
        mTvBal.setVisibility(View.VISIBLE);
        imgButton_home = (ImageButton) findViewById(R.id.imagebtn_home);
        btn_moreNumber = (Button) findViewById(R.id.btn_moreNumber);

        tv_last_trans = (TextView) findViewById(R.id.tv_last_trans);
        tv_last_Mrp = (TextView) findViewById(R.id.tv_last_Mrp);
        layout_credit_update = (LinearLayout) findViewById(R.id.layout_credit_update);
        // Tapping the credit area asks the server for the latest balance and limit through
        // updatingLimit.
        layout_credit_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updatingLimit();
            }
        });

        // Cash card and online wallet logins both lose account switching and password change;
        // online wallet also gains the statement and pending transaction items. equalsIgnoreCase
        // is called on loginType, so loginType must be non-null here.
        if (CommanVar.loginType.equalsIgnoreCase("CASH_CARD_LOGIN")) {
            navigationView.getMenu().findItem(R.id.nav_switch_acc).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_pass_change).setVisible(false);
        }
        if (CommanVar.loginType.equalsIgnoreCase("ONLINE_WALLET")) {
            navigationView.getMenu().findItem(R.id.nav_switch_acc).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_pass_change).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_transStatement).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_pendingTransaction).setVisible(true);
        }

        // The guest and operator branches are exclusive: a guest who is also flagged as operator
        // gets only the guest restrictions.
        if (CommanVar.isGuest) {
            navigationView.getMenu().findItem(R.id.nav_pass_change).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_tax_certificate).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_acc_details).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_cancel).setVisible(false);
        } else if (CommanVar.isoperator) {
            navigationView.getMenu().findItem(R.id.nav_higher_prizes).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_lucky_coupon).setVisible(true);
        }

        // Game 58 is the only code that shows the result chart item and keeps the more-numbers
        // button visible.
        if (CommanVar.activegame == 58) {
            navigationView.getMenu().findItem(R.id.nav_online_resultChart).setVisible(true);
        } else {
            btn_moreNumber.setVisibility(View.GONE);
        }

        // Today's result item is hidden for every game here, and the previous-result item is
        // relabelled with the generic result string.
        navigationView.getMenu().findItem(R.id.nav_todaysresult).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_previous_result).setTitle(getResources().getString(R.string.txt_result));

        // Games 16 and 17 get no cancellation item.
        if (CommanVar.activegame == 16 || CommanVar.activegame == 17) {
            navigationView.getMenu().findItem(R.id.nav_cancel).setVisible(false);
        }

        if (CommanVar.activegame == 101) {
            navigationView.getMenu().findItem(R.id.nav_todaysresult).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_previous_result).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_higher_prizes).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_lucky_coupon).setVisible(false);
        }

        fragmentManager = getSupportFragmentManager();

        // The game fragment is loaded once at start. Tapping the game-name button reloads it,
        // replacing whatever screen the drawer had shown.
        loadGameFragment();
        tv_gamename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGameFragment();
            }
        });

        navigationView.setNavigationItemSelectedListener(this);
        Resources resources = activity.getResources();
        // Same formula as showUpdatedBal, but drawn here without the isoperator check and with a
        // fixed 50.0 threshold instead of CommanVar.MinCurrentBal.
        String balance = resources.getString(R.string.Rs) + " " + String
                .format(Locale.ENGLISH, "%.2f", (CommanVar.crlimit - CommanVar.currentbal));
        mTvBal.setText(balance);
        // Passing false installs a tap listener on the badge instead of fetching the balance now.
        updateCrLimit(mTvBal, false);

        // Example: crlimit 500 and currentbal 460 leave 40.00, which is at most 50.0, so the badge
        // turns red and blinks.
        if ((CommanVar.crlimit - CommanVar.currentbal) <= 50.0) {
            mTvBal.setBackgroundResource(R.drawable.red_filled_circle);
            mTvBal.startAnimation(animBlink);
            mTvBal.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mTvBal.clearAnimation();
            mTvBal.setBackgroundResource(R.color.color_transparent);
        }

        imgButton_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home applies the slide transition and finishes this activity, returning to
                // whatever activity lies below it.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });
        // Reads the last saved transaction number and amount for this login and game into the
        // footer.
        getGamePref();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_transdetails) {
            // Runs the transaction fetch off the UI thread; the list fragment appears only if the
            // server returns at least one row.
            new GetTransactionData().execute();
        } else if (id == R.id.nav_transStatement) {
            Intent intent = new Intent(activity, TransactionStatementActivity.class);
            intent.putExtra("title", activity.getResources().getString(R.string.menu_transaction_statement));
            startActivity(intent);
        } else if (id == R.id.nav_pendingTransaction) {
            Intent intent = new Intent(activity, TransactionStatementActivity.class);
            intent.putExtra("title", activity.getResources().getString(R.string.menu_pending_transactions));
            startActivity(intent);
        } else if (id == R.id.nav_cancel) {
            // The progress dialog is shown before the lookup request and kept in the field so
            // cancelTicket's handlers and the lifecycle methods can dismiss it.
            dialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
            cancelTicket();
        } else if (id == R.id.nav_acc_details) {
            mTitle = getResources().getString(R.string.menu_optionAccountDetail);
            Fgmt_DateRange fgmt_dateRange = new Fgmt_DateRange();
            Bundle args = new Bundle();
            // actionType tells the shared date-range fragment which report to request.
            args.putString("actionType", "ACCOUNT_DETAILS");
            fgmt_dateRange.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_dateRange).commit();
            restoreActionBar();
        } else if (id == R.id.nav_higher_prizes) {
            // The handler builds and shows the higher-prize request itself from the given URL.
            HighPrizeDataHandler higherPrizes = new HighPrizeDataHandler(activity);
            String url = CommanVar.connectionIP + CommanVar.phpMainPath
                    + "/HigherPrizes10k.php";
            higherPrizes.higherPrizeDataRequest(url);
        } else if (id == R.id.nav_todaysresult) {
            // The task posts the request and replaces the content with the returned HTML when it
            // completes; its onPostExecute sets mTitle again.
            new GetResultData().execute();
            mTitle = getResources().getString(R.string.menu_optionTodayResult);
        } else if (id == R.id.nav_previous_result) {
            Fgmt_PrevResult fgmt_prevres = new Fgmt_PrevResult();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_prevres).commit();
            mTitle = getResources().getString(R.string.menu_optionPreviousResult);
            restoreActionBar();
        } else if (id == R.id.nav_switch_acc) {
            // Switching account starts the retailer data screen and finishes this one, so pressing
            // back there does not return here.
            Intent intent = new Intent(activity, RetDataActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else if (id==R.id.nav_online_resultChart){
            Intent intent = new Intent(activity, ActivityResultChart.class);
            activity.startActivity(intent);
        } else if (id == R.id.nav_pass_change) {
            mTitle = getResources().getString(R.string.menu_optionChangePassword);
            if (CommanVar.debugFlag)
                System.out.println("debugging:  id 11-" + getClass().getName());

            Fgmt_ChangePassword fgmt_changepass = new Fgmt_ChangePassword();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_changepass).commit();
            restoreActionBar();
        } else if (id == R.id.nav_tax_certificate) {
            mTitle = getResources().getString(R.string.menu_optionTax);
            if (CommanVar.debugFlag)
                System.out.println("debugging:  id 11-" + getClass().getName());
            FgmtTaxCertificate fgmt_tax = new FgmtTaxCertificate();
            fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_tax).commit();
            restoreActionBar();

        } else if (id == R.id.nav_lucky_coupon) {
            mTitle = getResources().getString(R.string.title_option_lucky_coupon);
            // Brand, customer and device values go directly into the query string, and FgmtWebView
            // receives the full address through its "url" argument.
            String url = CommanVar.connectionIP + CommanVar.phpMainPath
                    + "scheme3custtprizes.php" + "?brand=" + CommanVar.brandcode
                    + "&brandstate=" + CommanVar.brandState + "&param2=" + CommanVar.customercode
                    + "&type=" + "WEB" + "&mobileno=" + CommanVar.mobileNumber
                    + "&appversioncode=" + CommanVar.appVersionCode;
            Log.d("URL", url);
            FgmtWebView luckyCoupon = new FgmtWebView();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            luckyCoupon.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.content_layout, luckyCoupon).commit();
            restoreActionBar();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Picks the main fragment for CommanVar.activegame, puts it in the content area, then sets the
     * title from the game's name and shows its logo. Nothing happens when retGamecodes is null or
     * empty. Several codes share a fragment: 5, 9 and 29 use SuperLottoMainFragment; 6, 18, 19 and
     * 28 use NewSuperLottoMainFragment; 10, 11 and 14 use FgmtMagicMain; 16 and 17 use FgmtMHMain;
     * 30 and 58 use Fgmt_NumberMain. An unlisted code keeps the current fragment but still updates
     * the title and logo.
     */
    public void loadGameFragment() {
        try {
            if (CommanVar.retGamecodes != null && !CommanVar.retGamecodes.isEmpty()) {

                if (CommanVar.activegame == 50) {
                    Fgmt6by50main fgmt6by50main = new Fgmt6by50main();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt6by50main).commit();
                } else if (CommanVar.activegame == 58) {
                    Fgmt_NumberMain fgmt_numberMain = new Fgmt_NumberMain();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_numberMain).commit();
                } else if (CommanVar.activegame == 16) {
                    FgmtMHMain fgmt_MHMainMain = new FgmtMHMain();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_MHMainMain).commit();
                } else if (CommanVar.activegame == 17) {
                    FgmtMHMain fgmt_MHMainMain = new FgmtMHMain();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_MHMainMain).commit();
                } else if (CommanVar.activegame == 9) {
                    SuperLottoMainFragment superLottoMainFragment = new SuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 6) {
                    NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 5) {
                    SuperLottoMainFragment superLottoMainFragment = new SuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 10) {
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
                } else if (CommanVar.activegame == 28) {
                    NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 19) {
                    NewSuperLottoMainFragment superLottoMainFragment = new NewSuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 101) {
                    BunchLottoFragment bunchLottoFragment = new BunchLottoFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, bunchLottoFragment).commit();
                } else if (CommanVar.activegame == 29) {
                    SuperLottoMainFragment superLottoMainFragment = new SuperLottoMainFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, superLottoMainFragment).commit();
                } else if (CommanVar.activegame == 30) {
                    Fgmt_NumberMain fgmt_numberMain = new Fgmt_NumberMain();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_numberMain).commit();
                }
                // The display name comes from resources for the game code, with that code's entry
                // in retGamecodes passed along as well.
                mTitle = CommanFunctions
                        .getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
                tv_gamename.setText(mTitle);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                // Runs after the title is set, so an unmatched code, which falls back to
                // restoreActionBar, can show mTitle as text.
                setImgGameLogo();
            }
        } catch (Exception e) {
            // Any exception is printed and the screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Switches the toolbar from the game logo to the text title held in mTitle. If setting the
     * text throws, mTitle is reset to the upper-case app name string, but the title view is not
     * updated on that path.
     */
    public void restoreActionBar() {
        imgGameLogo.setVisibility(View.GONE);

        try {
            if (mTitle != null || !mTitle.equals("")) {
                activityTitle.setText(mTitle);
                activityTitle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            mTitle = activity.getResources().getString(R.string.lbl_appnameUpper);
            e.printStackTrace();
        }
    }

    /**
     * Shows the confirmation for cancelling the last ticket, with the message as title, the
     * transaction number and the server's status text. Only the OK button is visible; the cancel
     * button and its toast handler are hidden.
     */
    public void showDialogCancel(Activity activity, String message, final String transno, String transstatus, final String gamepath) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_cancel);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(message);
        TextView tv_transno = (TextView) dialog.findViewById(R.id.tv_transno);
        // The number is placed after the resource text and followed by a closing parenthesis.
        tv_transno.setText(getResources().getString(R.string.txt_cancel_last_memo) + transno + ")");
        TextView tv_cancelMsg = (TextView) dialog.findViewById(R.id.tv_cancelMsg);
        tv_cancelMsg.setText(transstatus.trim());
        final Button ok_Button = (Button) dialog.findViewById(R.id.btn_ok);
        ok_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK is disabled before the request, so a second tap cannot send a second
                // cancellation; the dialog closes when that request answers or fails.
                ok_Button.setEnabled(false);
                cancelTicketSave(dialog, transno);
            }
        });
        Button cancel_Button = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel_Button.setVisibility(View.GONE);
        cancel_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(activity, getResources().getString(R.string.txt_click_ok), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Maps a section number to a title and shows it. Number 6 depends on the game: 16 gives the
     * Maharashtra text and 17 the Goa text, each followed by a space and the result string. A
     * number outside 1 to 10 sets an empty title.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getResources().getString(R.string.menu_optionNumber);
                break;
            case 2:
                mTitle = getResources().getString(R.string.menu_optionSeries);
                break;
            case 3:
                mTitle = getResources().getString(R.string.menu_optionTransaction3);
                break;
            case 4:
                mTitle = getResources().getString(R.string.menu_optionAccountDetail);
                break;
            case 5:
                mTitle = getResources().getString(R.string.menu_optionTodayResult);
                break;
            case 6:
                String txtResult = getResources().getString(R.string.txt_result);
                if (CommanVar.activegame == 16) {
                    mTitle = getResources().getString(R.string.txt_maharashtra) + " " + txtResult;
                } else if (CommanVar.activegame == 17) {
                    mTitle = getResources().getString(R.string.txt_goa) + " " + txtResult;
                } else mTitle = getResources().getString(R.string.menu_optionPreviousResult);
                break;
            case 7:
                mTitle = getResources().getString(R.string.menu_optionClaimWinning);
                break;
            case 8:
                mTitle = getResources().getString(R.string.menu_optionChangePassword);
                break;
            case 9:
                mTitle = getResources().getString(R.string.menu_optionAbout);
                break;
            case 10:
                mTitle = getResources().getString(R.string.menu_optionLogout);
                break;
            default:
                mTitle = "";
                break;
        }
        restoreActionBar();
    }

    /**
     * With updateOnMouseClick true the balance is fetched at once. With false, a click listener is
     * put on the given view so each tap fetches it; the view argument is used only in that case.
     */
    public void updateCrLimit(TextView mTvBal, boolean updateOnMouseClick) {
        if (updateOnMouseClick) {
            updatingLimit();
        } else {
            mTvBal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatingLimit();
                }
            });
        }
    }

    /**
     * Runs on the AsyncTask's background thread and blocks on HttpConnection. The form body sends
     * the device date as both date and date2, so the report covers one day, plus the game code and
     * the two account codes, each URL-encoded. param51 is the runJni output over the retailer code
     * followed by the customer code, appended without encoding. On any exception the argument is
     * returned unchanged, so GetTransactionData's empty string becomes the result.
     */
    protected String getTransData(String resultString) {
        try {
            StringBuilder alldata = new StringBuilder();
            HttpConnection httpConnection = new HttpConnection(activity);

            String currentTimeStamp = DateTimeFormat.getDeviceDateYY();
            alldata.append("date=").append(URLEncoder.encode(currentTimeStamp, "UTF-8"));
            alldata.append("&date2=").append(URLEncoder.encode(currentTimeStamp, "UTF-8"));
            alldata.append("&game=").append(URLEncoder.encode(String.valueOf(CommanVar.activegame), "UTF-8"));
            alldata.append("&param1=").append(URLEncoder.encode(CommanVar.retailercode, "UTF-8"));
            alldata.append("&param2=").append(URLEncoder.encode(CommanVar.customercode, "UTF-8"));
            alldata.append("&param51=").append(JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode));

            // The script folder comes from the active game's entry in masterGameHashMap.
            resultString = httpConnection.OpenHttpConnection(
                    CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/getTransDetail.php"
                    , alldata.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("MainActivity", "In the onPause() event Login");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This assumes a fragment is in content_layout, and passes the result on to it, unless the
        // fragment started the request itself: super has then handed it the result already.
        if ((requestCode & 0xffff0000) == 0)
            getSupportFragmentManager().findFragmentById(R.id.content_layout).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("MainActivity", "In the onStop() event Login");
        // Closing the cancellation progress dialog here keeps it from outliving the visible
        // activity; onDestroy dismisses it again if it is still showing.
        CommanFunctions.closeProgressDialog(dialog, activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("Base", "In the onRestart() event ");
    }

    /**
     * Each loader replaces the content area with a fragment built by the caller. Most of them
     * refresh fragmentManager first; loadMhType2 relies on the one set in onCreate.
     */
    public void loadLotterySpecificFragment(fgmt_MHLotterySpecific fgmt_MHLotterySpecific) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_MHLotterySpecific).commit();
    }

    public void loadMhMain(FgmtMHMain fgmtMHMain) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtMHMain).commit();
    }

    public void loadMhType2(Fgmt_MHLotteryType2 fgmt_mhLotteryType2) {
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_mhLotteryType2).commit();
    }

    public void loadBonanzaSpecificFragment(Fgmt_BananzaSpecific fgmt_bananzaSpecific) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_bananzaSpecific).commit();
    }

    public void loadBonanzaMain(FgmtBonanzaMain fgmtBonanzaMain) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, fgmtBonanzaMain).commit();
    }

    public void getGamePref() {
        // The preference file name joins brand code, brand state, login type and customer code
        // with "OPERATOR_", the game code and "_PREF", so each login and game keeps its own
        // last-transaction record. For game 58 the name ends in "OPERATOR_58_PREF". The name is
        // also stored globally in CommanVar.gamePreferenceName.
        CommanVar.gamePreferenceName = CommanVar.brandcode + CommanVar.brandState
                + CommanVar.loginType + CommanVar.customercode + "OPERATOR_" + CommanVar.activegame + "_PREF";
        // Missing keys leave the text views as they were.
        SharedPreferences pref = getSharedPreferences(CommanVar.gamePreferenceName, MODE_PRIVATE);

        if (pref.contains("user_trno")) {
            tv_last_trans.setText(pref.getString("user_trno", ""));
        }
        if (pref.contains("user_tramt")) {
            // The amount is shown after the rupee text and a space.
            tv_last_Mrp.setText(getResources().getString(R.string.txt_rs)
                    + " " + pref.getString("user_tramt", ""));
        }
    }

    /**
     * Tells the server about the logout using the common parameters plus both account codes.
     * Success and failure both lead to Logout, so the user returns to the login screen whichever
     * way the request ends.
     */
    public void logoutRequest() {
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "Logout.php";
        System.out.println("volley url num " + url);
        // Shown until the server answers. The success path closes it through CommanFunctions, and
        // the error path dismisses it directly.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (CommanVar.debugFlag)
                            System.out.println("Number Response " + response);
                        CommanFunctions.closeProgressDialog(progressDialog, activity);
                        Logout();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Logout();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as plain form fields, unlike the JWT paramList used by the cancellation and
                // balance requests.
                HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("param1", CommanVar.retailercode);
                params.put("param2", CommanVar.customercode);
                if (CommanVar.debugFlag)
                    System.out.println("Number parameters " + params);
                return params;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // A 20-second timeout with zero retries sends the request once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void Logout() {
        // The flags let an existing login screen in the task be reused rather than stacked again;
        // finish then removes this screen.
        Intent intent = new Intent(activity, LoginCombineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    /**
     * Loads today's transactions for the active game into the static list
     * Fgmt_TransDetail_recycleView.CustomListViewArr, then shows the transaction fragment.
     */
    private class GetTransactionData extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread before the background work starts
            // and is dismissed first thing in onPostExecute.
            this.dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }

        @Override
        protected String doInBackground(Void... params) {
            publishProgress();
            String data = "";
            // Cleared before the request, so rows from an earlier fetch never mix with new ones,
            // and a failed or empty reply leaves the list empty.
            Fgmt_TransDetail_recycleView.CustomListViewArr.clear();
            data = MainActivity.this.getTransData(data);
            return data;
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // An error reply is reported through ErrorHandler and the task stops there.
            if (ErrorHandler.checkResponseError(result, activity, "")) return;
            try {
                // The reply must be a JSON array of objects. Missing fields default to an empty
                // string, to "0" for amounts and to 0 for is_drawtime_over. A reply that is not an
                // array lands in the catch and nothing is shown.
                JSONArray jArray = new JSONArray(result);
                int Jlen = jArray.length();

                for (int i = 0; i < Jlen; i++) {
                    TransListModel customListContent = new TransListModel();
                    JSONObject json_data = jArray.getJSONObject(i);
                    customListContent.setDrawTime(json_data.optString("drawtime", ""));
                    customListContent.setTransNo(json_data.optString("transno", ""));
                    customListContent.setTransMrp(json_data.optString("mrpamt", "0"));
                    customListContent.setTransStatus(json_data.optString("status", ""));
                    customListContent.setWinningAmt(json_data.optString("winning_amt", "0"));
                    customListContent.setIsDrawtimeOver(json_data.optInt("is_drawtime_over", 0));
                    customListContent.setPurchaseDate(json_data.optString("dateofsale", ""));
                    customListContent.setDrawDate(json_data.optString("drawdate", ""));
                    Log.d("WinningAmt", " Data From Backend" + customListContent.getWinningAmt());
                    Fgmt_TransDetail_recycleView.CustomListViewArr.add(customListContent);
                }
                CommanFunctions.closeProgressDialog(dialog, activity);
                // No rows means a message dialog titled with the game name instead of an empty
                // list.
                if (Fgmt_TransDetail_recycleView.CustomListViewArr.size() <= 0) {
                    String gamename = CommanVar.retGamecodes.get(CommanVar.activegame);
                    CommanFunctions.showDialog("No transaction made till now", activity, gamename, false);
                    return;
                } else {
                    if (CommanVar.activegame == 58) {
                        mTitle = getResources().getString(R.string.menu_optionNumber);
                    } else if (CommanVar.activegame == 17) {
                        mTitle = getResources().getString(R.string.txt_goa_title);
                    } else if (CommanVar.activegame == 16) {
                        mTitle = getResources().getString(R.string.txt_maharashtra);
                    } else if (CommanVar.activegame == 9) {
                        mTitle = getResources().getString(R.string.txt_keno);
                    } else if (CommanVar.activegame == 6) {
                        mTitle = getResources().getString(R.string.txt_btn_super_lotto);
                    } else if (CommanVar.activegame == 5) {
                        mTitle = getResources().getString(R.string.txt_fast_lotto);
                    } else if (CommanVar.activegame == 28) {
                        mTitle = getResources().getString(R.string.txt_bonus_ball);
                    } else if (CommanVar.activegame == 18) {
                        mTitle = getResources().getString(R.string.txt_thunder_five);
                    } else {
                        mTitle = CommanVar.retGamecodes.get(CommanVar.activegame);
                    }
                    mTitle = getResources().getString(R.string.txt_transaction_details);
                    restoreActionBar();
                    // The fragment is placed only after the static list has been filled.
                    Fgmt_TransDetail_recycleView fgmt_transHist = new Fgmt_TransDetail_recycleView();
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, fgmt_transHist).commit();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Fetches today's result page for the active game and shows it as HTML in FgmtWebView. The
     * form values here are not URL-encoded. block carries CommanVar.numrange, and param51 is
     * runJni over the retailer code, customer code and numrange joined together.
     */
    private class GetResultData extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            this.dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }

        @Override
        protected String doInBackground(Void... params) {
            publishProgress();
            String resultString = new String();
            try {
                StringBuilder alldata = new StringBuilder();
                HttpConnection httpConnection = new HttpConnection(activity);
                alldata.append("param1=").append(CommanVar.retailercode);
                alldata.append("&param2=").append(CommanVar.customercode);
                alldata.append("&block=").append(CommanVar.numrange);
                alldata.append("&param51=").append(JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode + CommanVar.numrange));
                String gamepath = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath;
                // Only game 50 adds secure=YES to the request.
                if (CommanVar.activegame == 50) {
                    alldata.append("&secure=YES");
                }
                resultString = httpConnection.OpenHttpConnection(gamepath + "/rpos_todayresult.php", alldata.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultString;
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            if (ErrorHandler.checkResponseError(result, activity, ""))
                return;
            try {
                // A reply with the "SecureData:" marker carries encrypted HTML after it:
                // "SecureData:ABC" splits into "" and "ABC", and "ABC" is decrypted with
                // AESEncrypt.decryptCFB8. Only the text between the first marker and any second
                // one is kept. A reply without the marker is used as it is.
                if (result.contains("SecureData:")) {
                    String[] parts = result.split("SecureData:");
                    String encry_data = parts[1];
                    encry_data = AESEncrypt.decryptCFB8(encry_data);
                    result = encry_data;
                }
                mTitle = getResources().getString(R.string.menu_optionTodayResult);
                restoreActionBar();
                FgmtWebView fgmt_webView = new FgmtWebView();
                Bundle args = new Bundle();
                args.putString("htmlData", result);
                fgmt_webView.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_layout, fgmt_webView).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts a cancellation for one ticket to gamepath plus "/cancelticketsave.php" as a form body
     * and expects a reply of the form status##amount. For "Success##120.00" it shows a success
     * toast and subtracts 120.0 from CommanVar.currentbal, so the shown credit rises by that
     * amount, then redraws the badge. Any other first part shows the whole reply in an error
     * dialog.
     */
    private class CancelTicket extends AsyncTask<Void, Void, String> {
        String transno;
        String gamepath;
        /**
         * Confirmation dialog handed in by the caller, dismissed when the reply arrives.
         */
        private Dialog dialog;
        String resultString;

        public CancelTicket(Dialog dialog, String transno, String gamepath) {
            this.transno = transno;
            this.gamepath = gamepath;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Void... params) {
            publishProgress();
            try {
                HttpConnection httpConnection = new HttpConnection(MainActivity.this);
                StringBuilder alldata = new StringBuilder();
                alldata.append("transno=").append(transno);
                alldata.append("&userType=").append(CommanVar.loginType);
                alldata.append("&param1=").append(CommanVar.retailercode);
                alldata.append("&param2=").append(CommanVar.customercode);
                alldata.append("&param51=").append(JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode + transno));

                resultString = httpConnection.OpenHttpConnection(gamepath + "/cancelticketsave.php", alldata.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // resultString stays null if the request throws, and that null is what onPostExecute
            // passes to ErrorHandler.
            return resultString;
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            if (ErrorHandler.checkResponseError(result, MainActivity.this, ""))
                return;

            String resar[] = result.split("##");
            if (resar[0].equals("Success")) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.txt_ticket_successfully_cancelled),
                        Toast.LENGTH_LONG).show();
                CommanVar.currentbal -= Float.parseFloat(resar[1]);
                showUpdatedBal(activity);

            } else {
                CommanFunctions.showDialog(result, MainActivity.this, "Error", false);
            }
        }
    }

    /**
     * First step of cancellation: asks the game's cancelticket.php for the ticket that can be
     * cancelled, then opens showDialogCancel with the returned transno and displayStr. The reply
     * is a JWT decoded to JSON; a missing key throws JSONException, which the catch prints, and
     * then no dialog appears. When offline, the progress dialog shown by the caller is dismissed
     * here, because no response handler will run to close it.
     */
    private void cancelTicket() {
        if (noConnection()) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            return;
        }
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/cancelticket.php";
        if (CommanVar.debugFlag)
            System.out.println("Cancel  Url :" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    // The progress dialog is dismissed before any checks, so every reply path
                    // leaves it closed.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (CommanVar.debugFlag)
                        System.out.println("Cancel Response :" + response);

                    if (ErrorHandler.checkResponseError(response, activity, ""))
                        return;

                    String decode = JWT.JWTDecode(response);
                    Object jsonObject = JWT.toJSON(decode);
                    String decodedResponse = jsonObject.toString();
                    // A decode that yields empty text shows an invalid-data message instead of
                    // parsing JSON.
                    if (decodedResponse == null || decodedResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    final JSONObject decodedJson = new JSONObject(decodedResponse);

                    showDialogCancel(MainActivity.this,
                            getResources().getString(R.string.app_name),
                            decodedJson.getString("transno"),
                            decodedJson.getString("displayStr"),
                            url);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map starts as a copy of the common parameters, then takes the account codes
                // and the runJni signature, then receives the common parameters again, so a key
                // present in both keeps the common value.
                HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("param1", CommanVar.retailercode);
                params.put("param2", CommanVar.customercode);
                params.put("param51", JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode));
                params.putAll(CommanVar.commonParameters);
                // All parameters are sent as one JWT-encoded "paramList" field
                Map<String, Object> hashMap = new HashMap<String, Object>();
                // JWT.JWTEncode is given a map of String to Object, so the entries are copied
                // across one by one.
                for (Map.Entry<String, String> envole : params.entrySet()) {
                    hashMap.put(envole.getKey().toString(), envole.getValue());
                }
                String paramList = JWT.JWTEncode(hashMap);
                HashMap<String, String> map = new HashMap<>();
                map.put("paramList", paramList);
                if (CommanVar.debugFlag)
                    System.out.println("Cancel parameters " + paramList);
                return map;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // 20-second timeout with no retry, so the lookup is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Second step, run from the confirmation dialog's OK button. It posts the ticket number,
     * account codes, login type and a runJni signature over retailer code, customer code and
     * transno to cancelticketsave.php, all as one JWT paramList. A decoded reply with status
     * "SUCCESS" lowers CommanVar.currentbal by totalMrp and redraws the badge; any other status
     * shows the decoded JSON text as an error. Example: crlimit 1000, currentbal 400 and totalMrp
     * 100 leave currentbal 300, so the badge reads 700.00.
     */
    private void cancelTicketSave(final Dialog doalog, final String transno) {
        // When offline the method returns before any request, leaving the dialog open with OK
        // already disabled.
        if (noConnection()) return;
        String gamePHPPath = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath;
        String url = CommanVar.connectionIP + gamePHPPath + "/cancelticketsave.php";
        if (CommanVar.debugFlag)
            System.out.println("Cancel  Url :" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    if (doalog != null && doalog.isShowing()) doalog.dismiss();
                    if (CommanVar.debugFlag)
                        System.out.println("Cancel Response :" + response);

                    if (ErrorHandler.checkResponseError(response, activity, ""))
                        return;

                    String decode = JWT.JWTDecode(response);
                    Object jsonObject = JWT.toJSON(decode);
                    String decodedResponse = jsonObject.toString();
                    if (decodedResponse == null || decodedResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    final JSONObject decodedJson = new JSONObject(decodedResponse);

                    if (decodedJson.getString("status").equals("SUCCESS")) {
                        Toast.makeText(activity, getResources().getString(R.string.txt_ticket_successfully_cancelled),
                                Toast.LENGTH_LONG).show();
                        CommanVar.currentbal -= Float.parseFloat(decodedJson.getString("totalMrp"));
                        // showUpdatedBal redraws only for operators; for other logins the global
                        // changes, but the badge text stays as it was until the next refresh.
                        showUpdatedBal(activity);
                    } else {
                        CommanFunctions.showDialog(decodedResponse, activity, "Error", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (doalog != null && doalog.isShowing())
                    doalog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
                String runJni = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode + transno);
                params.put("param1", CommanVar.retailercode);
                params.put("transno", transno);
                params.put("param2", CommanVar.customercode);
                params.put("userType", CommanVar.loginType);
                params.put("param51", runJni);
                params.putAll(CommanVar.commonParameters);
                Map<String, Object> hashMap = new HashMap<String, Object>();
                for (Map.Entry<String, String> envole : params.entrySet()) {
                    hashMap.put(envole.getKey().toString(), envole.getValue());
                }
                String paramList = JWT.JWTEncode(hashMap);
                HashMap<String, String> map = new HashMap<>();
                map.put("paramList", paramList);

                if (CommanVar.debugFlag)
                    System.out.println("Cancel parameters " + paramList);
                return map;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // Ten-second timeout with no retry and no response caching, so a cancellation is sent once
        // and is never answered from a cached copy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the current balance and credit limit from checkbal.php and writes both into
     * CommanVar, replacing any local adjustments. It then redraws the badge with the 50.0
     * threshold and shows a limit-updated toast. The parameters are the customer code, the login
     * type and runJni over the customer code, sent as one JWT paramList.
     */
    private void updatingLimit() {
        if (noConnection()) return;
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "checkbal.php";
        if (CommanVar.debugFlag)
            System.out.println("Update  Url :" + url);
        // Local dialog shadowing the field, so this request never touches the cancellation dialog.
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (CommanVar.debugFlag)
                        System.out.println("Update Response :" + response);
                    // This one-argument check is used negated: when it returns false, the raw
                    // reply is shown in a toast and nothing is updated.
                    if (!ErrorHandler.checkResponseError(response)) {
                        Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String decode = JWT.JWTDecode(response);
                    Object jsonObject = JWT.toJSON(decode);
                    String decodedResponse = jsonObject.toString();
                    if (decodedResponse == null || decodedResponse.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                        return;
                    }
                    final JSONObject decodedJson = new JSONObject(decodedResponse);
                    // Both values arrive as strings and are parsed to float; the badge is drawn
                    // only after both globals are set.
                    CommanVar.currentbal = Float.parseFloat(decodedJson.getString("currentbalance"));
                    CommanVar.crlimit = Float.parseFloat(decodedJson.getString("crlimit"));
                    mTvBal.setText(getResources().getString(R.string.Rs) + " " + String
                            .format(Locale.ENGLISH, "%.2f", (CommanVar.crlimit - CommanVar.currentbal)));
                    // Example: currentbalance 980 and crlimit 1000 give 20.00, which is at most
                    // 50.0, so the badge blinks red.
                    if ((CommanVar.crlimit - CommanVar.currentbal) <= 50.0) {
                        mTvBal.setBackgroundResource(R.drawable.red_filled_circle);
                        mTvBal.startAnimation(animBlink);
                        mTvBal.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        mTvBal.clearAnimation();
                        mTvBal.setBackgroundResource(R.color.color_transparent);
                    }
                    Toast.makeText(activity, getResources().getString(R.string.txt_credit_limit_updated), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ErrorHandler.checkVolleyError(error, activity);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("param2", CommanVar.customercode);
                params.put("userType", CommanVar.loginType);
                params.put("param51", JNIClass.runJni(CommanVar.customercode));
                params.putAll(CommanVar.commonParameters);
                Map<String, Object> hashMap = new HashMap<String, Object>();
                for (Map.Entry<String, String> envole : params.entrySet()) {
                    hashMap.put(envole.getKey().toString(), envole.getValue());
                }
                String paramList = JWT.JWTEncode(hashMap);
                HashMap<String, String> map = new HashMap<>();
                map.put("paramList", paramList);

                if (CommanVar.debugFlag)
                    System.out.println("Update parameters " + paramList);
                return map;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true and shows an offline dialog when ConnectivityReceiver reports no connection.
     * Callers return at once on true, so no request or progress dialog is started.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\n" +
                    "Check your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    /**
     * Hides the title text and shows the logo for the active game. A code with no logo here, such
     * as 10 or 50, falls through to restoreActionBar, which hides the logo again and shows mTitle
     * as text.
     */
    private void setImgGameLogo() {
        activityTitle.setVisibility(View.GONE);

        imgGameLogo.setVisibility(View.VISIBLE);
        if (CommanVar.activegame == 5) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_magic_lotto);
        } else if (CommanVar.activegame == 6) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_lotto);
        } else if (CommanVar.activegame == 9) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_keno);
        } else if (CommanVar.activegame == 16) {
            imgGameLogo.setImageResource(R.drawable.img_maharashtra_paper_lottery);
        } else if (CommanVar.activegame == 17) {
            imgGameLogo.setImageResource(R.drawable.img_goa_paper_lottery);
        } else if (CommanVar.activegame == 58) {
            imgGameLogo.setImageResource(R.drawable.img_online_lottery);
        } else if (CommanVar.activegame == 18) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_power_ball);
        } else if (CommanVar.activegame == 28) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_bonus_ball);
        } else if (CommanVar.activegame == 19) {
            imgGameLogo.setImageResource(R.drawable.image_gamelogo_fivelotto_c);
        } else if (CommanVar.activegame == 29) {
            imgGameLogo.setImageResource(R.drawable.img_rajshree_fortune4);
        } else if (CommanVar.activegame == 101) {
            imgGameLogo.setImageResource(R.drawable.img_lotto_bunch);
        } else if (CommanVar.activegame == 30) {
            imgGameLogo.setImageResource(R.drawable.image_logo_lucky4);
        } else {
            restoreActionBar();
        }
    }

    /**
     * The blink animation reports to this activity, but none of the three callbacks act on it.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


}
