/*
 * Builds a navigation drawer list from a JSON menu and handles taps on its rows. The constructor
 * takes the top-level keys in the order given by the key array, looks up each key's entry array in
 * the menu object, and stores them in the two parallel lists that every position indexes. Binding
 * picks each main row's text and icon from the first entry's "code", then adds one inflated row
 * per entry under a toggle that shows or hides them. A row whose entries lack a caption or code
 * instead becomes a direct click target. Every tap goes through NavigationClick, which casts the
 * host to NavigationActivity and AppCompatActivity and reads and writes shared values in
 * CommanVar.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Fragment.AccountFragment;
import com.welveza.skill.snd.Fragment.Fgmt_CheckWinning;
import com.welveza.skill.snd.Fragment.Fgmt_PreviousResultView;
import com.welveza.skill.snd.Fragment.TransactionDetailsSelectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the drawer's list. Each position is one main menu key, and its submenu array sits at
 * the same index in subMenu.
 */
public class NavigationRecyclearviewActivity extends RecyclerView.Adapter<NavigationRecyclearviewActivity.ViewHolder> {
    private final int requestCode_TermandCondition = 91;
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    /**
     * Main menu keys in display order. The size of this list is the item count.
     */
    private final ArrayList<String> mainMenu = new ArrayList<>();
    /**
     * Entry arrays parallel to mainMenu. Both lists are appended in the same loop pass, so they
     * stay the same length.
     */
    private final ArrayList<JSONArray> subMenu = new ArrayList<>();
    /**
     * One title shared by every click handler of this adapter. Once a tap sets it, it stays set,
     * so later taps that set no title still push the last one to the host.
     */
    private CharSequence mTitle="";

    /**
     * jsonArray lists the keys to read from the jsonMenu object.
     */
    NavigationRecyclearviewActivity(String jsonMenu, Activity activity, DrawerLayout drawerLayout, JSONArray jsonArray) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        try {
            JSONObject json = new JSONObject(jsonMenu);
            JSONArray subMenuArray;

            // A key missing from the menu object makes getJSONArray throw, which ends the loop.
            // Keys already read are kept and later ones are dropped. For example, keys ["A","B"]
            // with only "A" present gives one row.
            for (int count = 0; count < jsonArray.length(); count++) {
                // Read before either list is appended, so a failing key adds to neither list.
                subMenuArray = json.getJSONArray(jsonArray.getString(count));
                mainMenu.add(jsonArray.getString(count));
                subMenu.add(subMenuArray);
            }
        } catch (JSONException e) {
            Log.d("JSON2", ("" + e));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.menu_adopter_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binding appends views to subMenuLayout without clearing it. Keeping the holder out of
        // the pool stops a rebind from appending the submenu rows a second time.
        holder.setIsRecyclable(false);
        // 0 matches no code below, so the row shows its name from the menu and the layout's icon
        // when the code is missing, null or not numeric.
        int mainMenuCode = 0;
        try {
            // The main row's code comes from the first entry only. For example, [{"code":"14"}]
            // yields 14, which selects the account text and icon below.
            JSONArray subMenuArray=subMenu.get(position);
            Log.d("NAVIGATION", " menuItemArray : "+subMenuArray.toString() );
            if(subMenuArray.length()>0){
                JSONObject menuCode = subMenuArray.getJSONObject(0);
                if (!menuCode.isNull("code"))
                    mainMenuCode = Integer.parseInt(menuCode.getString("code"));
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
            // unreadable code: keep the default menu code 0
        }
        Log.d("NAVIGATION"," Main Menu Code : "+mainMenuCode);
        int resourceId = 0;
        // The default text is the raw key. Each matching branch below replaces it with a resource
        // string.
        holder.textMenu.setText(mainMenu.get(position));

        // These are independent checks, not an else chain. A later match overwrites the text and
        // icon set by an earlier one.
        if (mainMenuCode == 10) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_add_money));
            resourceId = R.drawable.ic_addmoney;
        }
        if (mainMenuCode == 11) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_play_game));
            resourceId = R.drawable.ic_ticket_blue;
        }
        if (mainMenuCode == 12) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_play_betslip));
            resourceId = R.drawable.ic_play_virtual_blue;
        }
        if (mainMenuCode == 13) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_withdraw_cash));
            resourceId = R.drawable.ic_blue_withdraw_cash;
        }
        // Matched on the key name, ignoring case, rather than on the code. Because it comes after
        // the checks for codes 10 to 13, it wins over them for a key named "view result".
        if (mainMenu.get(position).equalsIgnoreCase("VIEW RESULT")) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_result));
            resourceId = R.drawable.ic_view_result;
        }
        if (mainMenuCode == 14) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_account));
            resourceId = R.drawable.ic_account;
        }
        if (mainMenuCode == 15) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_menu_chkwinning));
            resourceId = R.drawable.ic_check_winning;
        }
        if (mainMenuCode == 16) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_result_alert));
            resourceId = R.drawable.ic_result_alert_blue;
        }
        if (mainMenuCode == 17) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_viewTransaction));
            resourceId = R.drawable.ic_view_transaction_blue;
        }
        if (mainMenuCode == 18) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_claim_process));
            resourceId = R.drawable.ic_claim_process_blue;
        }
        if (mainMenuCode == 19) {
            holder.textMenu.setText(activity.getResources().getString(R.string.txt_winner_club));
            resourceId = R.drawable.ic_winner_club_blue;
        }
        if (mainMenuCode == 20) {
            holder.textMenu.setText(activity.getResources().getString(R.string.menu_optionTransaction3));
            resourceId = R.drawable.ic_view_transaction_blue;
        }

        // Zero means no branch matched, so the icon set by the layout stays.
        if (resourceId!=0)
            holder.img_menu_icon.setImageResource(resourceId);


        Log.d("submenu",holder.textMenu.getText().toString());
        try {
            // Each entry must have "menucaption" and "menucode". If either is missing, a
            // JSONException jumps to the catch below. Rows added before the failing entry stay in
            // the layout.
            for (int i = 0; i < subMenu.get(position).length(); i++) {
                JSONObject mainJson = subMenu.get(position).getJSONObject(i);
                Log.d("submenu1",""+String.valueOf(subMenu.get(position)));
                holder.subMenuLayout.addView(createNewTextView(mainJson.getString("menucaption"), mainJson.getInt("menucode"), holder));
                // A blank spacer follows every submenu row, including the last one.
                holder.subMenuLayout.addView(createNewTextViewBlank());
            }
            // Code 9999 matches no code branch in onClick, so a tap on the main row falls through
            // to the checks on its key text, such as "VIEW RESULT" or "WINNERS", which toggle the
            // expansion.
            holder.mainMenuLayout.setOnClickListener(new NavigationClick(mainMenu.get(position), holder, 9999));
            // Each checked state shows or hides the whole submenu and swaps the toggle's
            // background.
            holder.toggleExpan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    if (on) {
                        holder.subMenuLayout.setVisibility(View.VISIBLE);
                        holder.toggleExpan.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.btn_less));
                    } else {
                        holder.toggleExpan.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_up_arrow_black));
                        holder.subMenuLayout.setVisibility(View.GONE);

                    }
                }
            });
        } catch (JSONException e) {
            // Reached when an entry is not a caption-and-code pair. The first entry is then read
            // as a single action with "event" and "code".
            try {
                JSONObject mainJson = subMenu.get(position).getJSONObject(0);
                String event = mainJson.getString("event");
                int menuCode = mainJson.getInt("code");

                // Only the "click" event gets a listener. The main row then dispatches that code
                // directly, and the toggle's background is made transparent. Any other event
                // leaves the main row with no listener, because the assignment above was never
                // reached.
                if (event.equals("click")) {
                    holder.toggleExpan.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_transparent));
                    holder.mainMenuLayout.setOnClickListener(new NavigationClick(mainMenu.get(position), holder, menuCode));
                }

            } catch (JSONException e1) {
                Log.d("Exception", "" + e1);
            }
        }
    }

    /**
     * Builds one submenu row. The caption is the row's text and goes to the click handler, where it
     * is the label for text-based dispatch and the title for codes 3 and 20. Known codes get their
     * icon and text from resources, while other codes keep the caption and the layout's icon.
     */
    private View createNewTextView(String text, int menuCode, ViewHolder holder) {
        // Inflated into subMenuLayout's parameters but not attached. The caller adds it.
        View mView = activity.getLayoutInflater().inflate(R.layout.submenu_item_layout, holder.subMenuLayout, false);
        TextView textView = mView.findViewById(R.id.text_sub_menu);
        ImageView imgSubMenu = mView.findViewById(R.id.img_submenu_icon);
        textView.setText(text);
        if (menuCode == 4) {
            imgSubMenu.setImageResource(R.drawable.ic_trans_barcode_blue);
            textView.setText(activity.getResources().getString(R.string.txt_transno_barcode));
        }

        if (menuCode == 29) {
            imgSubMenu.setImageResource(R.drawable.nav_ic_scan_blue);
            textView.setText(activity.getResources().getString(R.string.txt_menu_barcode));
        }
        if (menuCode == 3) {
            imgSubMenu.setImageResource(R.drawable.ic_view_result_blue);
            textView.setText(activity.getResources().getString(R.string.txt_menu_viewresult));
        }

        if (menuCode == 28) {
            imgSubMenu.setImageResource(R.drawable.ic_result_chart_blue);
            textView.setText(activity.getResources().getString(R.string.txt_menu_resultchart));
        }

        if (menuCode == 30) {
            imgSubMenu.setImageResource(R.drawable.ic_claim_process_blue);
            textView.setText(activity.getResources().getString(R.string.txt_claim_process));
        }

        if (menuCode == 31) {
            imgSubMenu.setImageResource(R.drawable.ic_winner_club_blue);
            textView.setText(activity.getResources().getString(R.string.txt_winner_club));
        }
        // The handler receives the original caption, not the replacement text from resources. The
        // text-based checks in onClick therefore compare against the server caption.
        mView.setOnClickListener(new NavigationClick(text, holder, menuCode));
        // The view's id is set to the menu code.
        mView.setId(menuCode);
        return mView;
    }

    /**
     * Builds a thin spacer that goes between submenu rows.
     */
    private TextView createNewTextViewBlank() {
        float ref = activity.getResources().getDimension(R.dimen.text_ball_margin_view_list);
        // Height is half the dimension, truncated to whole pixels. For example, 9.0f gives 4.
        int height= (int) (ref/2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The side margins are 15 times the height. With a height of 4, there are 60 pixels on
        // each side, so the spacer is inset from both edges.
        int margin = height * 15;
        params.setMargins(margin,0,margin,0);
        Button textView = new Button(activity);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.color_ps));
        textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorWhite));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public int getItemCount() {
        return mainMenu.size();
    }

    /**
     * Returns true after showing the offline dialog. The caller then drops the tap.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    /**
     * One handler per row. It keeps the row's caption or key, its code and its holder, so the text
     * checks and the toggle clicks refer to that row.
     */
    private class NavigationClick implements View.OnClickListener {
        /**
         * Caption or main key. The text-based branches compare it ignoring case.
         */
        private final String NavItemText;
        /**
         * Code to dispatch on. 9999 is used for main rows that have a submenu.
         */
        private final int menucode;
        private final ViewHolder holder;

        public NavigationClick(String text, ViewHolder holder, int menucode) {
            this.NavItemText = text;
            this.holder = holder;
            this.menucode = menucode;
        }

        @Override
        public void onClick(View view) {
            // Every tap first passes the connectivity and data checks below, and only then is
            // matched by the else-if chain. The first matching branch wins.
            Log.d("ClickMenu", NavItemText);
            if(noConnection())
                return;
            Button btnLanguage = activity.findViewById(R.id.btn_language);
            Button btnInfo = activity.findViewById(R.id.btn_game_and_appInfo);
            // Called on every tap before any branch runs.
            CommanFunctions.getServerConnectionIP();
            // With no game map loaded or an empty mobile number, the host is asked to fetch games
            // and no menu action runs.
            if (CommanVar.gameNameCodeMap.size() <= 0 || CommanVar.mobileNumber.equalsIgnoreCase("")) {
                ((NavigationActivity)activity).getGameRequest();
                return;
            }
            if (menucode == 10) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // When the location check fails, the method returns before the title update at the
                // end.
                if(CommanFunctions.checkUserLocation(activity)) {
                    String title = activity.getResources().getString(R.string.txt_add_cash);
                    Intent accountIntent = new Intent(activity, ActivityWalletAddCash.class);
                    accountIntent.putExtra("title", title);
                    accountIntent.putExtra("action", "ONLINE_WALLET_PAYMENT");
                    // The hosting NavigationActivity receives this request code back in
                    // onActivityResult.
                    activity.startActivityForResult(accountIntent, NavigationActivity.ADD_CASH_REQUEST_CODE);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    return;
                }
            } else if (menucode == 11) {
                drawerLayout.closeDrawer(GravityCompat.START);
                ((NavigationActivity)activity).openGameFragment();
            } else if (menucode == 12) {
                drawerLayout.closeDrawer(GravityCompat.START);

                // Overwrites shared values in CommanVar before the guest data download starts. The
                // phpMainPath set here is also what codes 30 and 31 later build their links from.
                CommanVar.brandcode = "T3";
                CommanVar.brandState = "Mumbai";
                CommanVar.isoperator = false;
                CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/guestBatting/";
                new DownLoadGamesData(activity,false).getGuestBattingData();

            } else if(menucode == 13) {
                drawerLayout.closeDrawer(GravityCompat.START);
                ((NavigationActivity)activity).checkKYC();
            } else if (NavItemText.equalsIgnoreCase("VIEW RESULT")) {
                holder.toggleExpan.performClick();
            } else if (menucode == 14) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Only the text is set here. It reaches the action bar through the title update at
                // the end of onClick.
                mTitle = activity.getResources().getString(R.string.txt_menu_account);
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fragment fragment = new AccountFragment();
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fragment).commit();

                ((NavigationActivity)activity).restoreActionBar();
                btnLanguage.setVisibility(View.INVISIBLE);
                btnInfo.setVisibility(View.INVISIBLE);
            } else if (menucode == 15) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Login type is cleared before the two static setters run, so they see an empty
                // value.
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                Intent intent = new Intent(activity, CheckWinningActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if(menucode==16) {
                drawerLayout.closeDrawer(GravityCompat.START);
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();
                Intent regIntent = new Intent(activity, ActivityMobileRegistration.class);
                activity.startActivity(regIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if(menucode==17) {
                drawerLayout.closeDrawer(GravityCompat.START);
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();
                Intent regIntent = new Intent(activity, ActivityTransactionsDetails.class);
                activity.startActivity(regIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if (menucode == 18) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Copies the shared parameters so that adding the action does not change
                // CommanVar.commonParameters.
                HashMap commonMap = new HashMap<>(CommanVar.commonParameters);
                commonMap.put("action","SHOW_FORM");
                HashMap strMap = new HashMap<>();
                // Rebuilds the map with keys turned into strings before encoding. The encoded
                // token goes into the URL as the paramList query value.
                for(Map.Entry temp : (Set<Map.Entry>) commonMap.entrySet()){
                    strMap.put(temp.getKey().toString(),temp.getValue());
                }
                String paramList=JWT.JWTEncode(strMap);
                // Uses the fixed path built from mainFolder. Code 30 builds the same form link
                // from phpMainPath instead.
                String sendingUrl = CommanVar.connectionIP + "/androidpos/"+CommanVar.mainFolder+"/ClaimForm.php?paramList="+paramList;

                Intent intent = new Intent(activity, ActivityWebview.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",activity.getResources().getString(R.string.txt_claim_process));
                bundle.putString("url",sendingUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            } else if (menucode == 19) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Built from mainFolder. Code 31 opens the same page under phpMainPath.
                String sendingUrl = CommanVar.connectionIP + "/androidpos/"+CommanVar.mainFolder+"/winners-club.php";
                Intent intent = new Intent(activity, WinnerClubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",activity.getResources().getString(R.string.txt_winner_club));
                bundle.putString("url",sendingUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }  else if (menucode == 20) {
                // The tapped caption becomes the action bar title for this screen.
                mTitle = NavItemText;
                drawerLayout.closeDrawer(GravityCompat.START);
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fragment fragment = new TransactionDetailsSelectionFragment();
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fragment).commit();
                btnLanguage.setVisibility(View.INVISIBLE);
                btnInfo.setVisibility(View.INVISIBLE);
            } else if (menucode == 3) {
                // Same flow as code 20, but it loads the previous results fragment.
                mTitle = NavItemText;
                drawerLayout.closeDrawer(GravityCompat.START);
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fragment fragment = new Fgmt_PreviousResultView();
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fragment).commit();
                btnLanguage.setVisibility(View.INVISIBLE);
                btnInfo.setVisibility(View.INVISIBLE);
            } else if (menucode == 28) {
                // Clears the operator flag as well as the login type before opening the chart.
                CommanVar.isoperator = false;
                CommanVar.loginType="";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(activity, ActivityResultChart.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if (NavItemText.equalsIgnoreCase("SUBSCRIBE FOR RESULT ALERT")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Repeats the game-map check made at the start of onClick before opening
                // registration.
                if (CommanVar.gameNameCodeMap.size() <= 0) {
                    ((NavigationActivity)activity).getGameRequest();
                    return;
                }else {
                    Intent regIntent = new Intent(activity, ActivityMobileRegistration.class);
                    activity.startActivity(regIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else if (NavItemText.equalsIgnoreCase("CHECK YOUR WINNING")) {
                holder.toggleExpan.performClick();
            } else if (menucode == 4) {
                drawerLayout.closeDrawer(GravityCompat.START);

                // Check-winning title. Set before the fragment swap and pushed again by the final
                // title update.
                mTitle = activity.getResources().getString(R.string.txt_menu_chkwinning);
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fragment fragment =  new Fgmt_CheckWinning();
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fragment).commit();
                ((NavigationActivity)activity).restoreActionBar();

                btnLanguage.setVisibility(View.INVISIBLE);
                btnInfo.setVisibility(View.INVISIBLE);
            } else if (menucode == 29) {
                drawerLayout.closeDrawer(GravityCompat.START);
                 ((NavigationActivity)activity).requestPermissionCameraOnScan();
            } else if (menucode == 30) {
                drawerLayout.closeDrawer(GravityCompat.START);
                HashMap commonMap = new HashMap<>(CommanVar.commonParameters);
                commonMap.put("action","SHOW_FORM");
                HashMap strMap = new HashMap<>();
                for(Map.Entry temp : (Set<Map.Entry>) commonMap.entrySet()){
                    strMap.put(temp.getKey().toString(),temp.getValue());
                }
                String paramList=JWT.JWTEncode(strMap);
                // Built from phpMainPath, which code 12 may have changed during this session.
                String sendingUrl = CommanVar.connectionIP + CommanVar.phpMainPath+"/ClaimForm.php?paramList="+paramList;

                Intent intent = new Intent(activity, ActivityWebview.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",activity.getResources().getString(R.string.txt_claim_process));
                bundle.putString("url",sendingUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if(menucode==31) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Also built from phpMainPath, so it follows the path last set in CommanVar.
                String sendingUrl = CommanVar.connectionIP + CommanVar.phpMainPath+"/winners-club.php";
                Intent intent = new Intent(activity, WinnerClubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",activity.getResources().getString(R.string.txt_winner_club));
                bundle.putString("url",sendingUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else if(NavItemText.equalsIgnoreCase("VIEW TRANSACTIONS")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent regIntent = new Intent(activity, ActivityTransactionsDetails.class);
                activity.startActivity(regIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }  else if(NavItemText.equalsIgnoreCase("UPDATE SECURITY QUESTIONS")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent securityQuestionsIntent = new Intent(activity, ActivityQuestionnaires.class);
                securityQuestionsIntent.putExtra("key", "update");
                activity.startActivity(securityQuestionsIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

            } else if (NavItemText.equalsIgnoreCase("PLAY GAME")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                ((NavigationActivity)activity).openGameFragment();
            } else if (NavItemText.equalsIgnoreCase("CONTACT US")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent contactIntent = new Intent(activity, Contact_LocateActivity.class);
                // The same activity serves both contact and locate. The "title" extra tells them
                // apart.
                contactIntent.putExtra("title", "Contact Us");
                activity.startActivity(contactIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if (NavItemText.equalsIgnoreCase("LOCATE US")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent locateIntent = new Intent(activity, Contact_LocateActivity.class);
                locateIntent.putExtra("title", "Locate Us");
                activity.startActivity(locateIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if (NavItemText.equalsIgnoreCase("HIDE YOUR APP")) {
                drawerLayout.closeDrawer(GravityCompat.START);
                TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM, the host shows its warning dialog and the method returns before the
                // title update. Otherwise, the host requests permission.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    ((NavigationActivity)activity).confirmWarnningDialog();
                    return;
                } else {
                    ((NavigationActivity)activity).requestPermission();
                }
            } else if (NavItemText.equalsIgnoreCase("WINNERS")) {
                holder.toggleExpan.performClick();
            }
            // Skipped while mTitle is still the empty default. Once any tap has set a title, every
            // later tap that gets here pushes it again.
            if (!mTitle.toString().isEmpty()) {
                ((NavigationActivity)activity).mTitle = mTitle;
                ((NavigationActivity)activity).restoreActionBar();
            }

        }
    }

    /**
     * Converts dp to pixels using horizontal dots per inch divided by 160. For example, 10 dp at
     * an xdpi of 320 gives 20.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * (density / 160));
    }

    /**
     * Holds the views of one drawer row: the main line, its toggle and the container its submenu
     * rows are added to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textMenu;
        public final ToggleButton toggleExpan;
        public final RelativeLayout mainMenuLayout;
        public final LinearLayout subMenuLayout;
        public final ImageView img_menu_icon;

        public ViewHolder(View view) {
            super(view);
            textMenu = view.findViewById(R.id.text_main_menu);
            toggleExpan = view.findViewById(R.id.toggle_expane);
            mainMenuLayout = view.findViewById(R.id.layout_menu_item);
            subMenuLayout = view.findViewById(R.id.linear_submenu);
            img_menu_icon = view.findViewById(R.id.img_menu_icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
