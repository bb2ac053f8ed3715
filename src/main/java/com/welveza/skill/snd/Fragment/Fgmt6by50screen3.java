/*
 * Builds one or more number tickets for a draw, totals their quantity and price, and posts them as
 * a sale. The screen has a "first prize" option with six numbers and a "second prize" option with
 * two, each picked from 00 to 49. onActivityCreated wires the views, builds the picker strip and
 * the first card. Touching a card's number field opens the strip for that card. The floating
 * button then either copies the picks into that card, or, when the strip is hidden, validates
 * every card and sells. hmSaleUrl is shared: validate fills the per-card entries, generateSaleUrl
 * adds the rest, and the request's getParams sends it.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.DialogActivtyCashCard;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Fgmt6by50screen3  extends Fragment implements ClickableFragment {

    private TextView tv_screenLbl;

    private TextView tv_fabButton;
    private TextView tv_total_qty;
    private TextView  tv_total_rs;
    private ScrollView scrollView;
    private RadioButton rb_firstPrize;
    private RadioButton rb_secondPrize;
    private FloatingActionButton fab;
    private LinearLayout main_layout;
    private LinearLayout linear_picker_innerlayout;
    private LinearLayout linear_picker_outerlayout;
    private Button btn_addlottery;
    private Button btn_reset;
    private Button btn_CurrentDraw;
    private Button advanceDraw;
    private RadioGroup rbg_prize;
    private Activity activity;
    /**
     * Card views keyed by the tag given in addCardLayout; delete and total calculations look cards
     * up here.
     */
    private HashMap<Integer,View> hmCardView = new HashMap<>();
    /**
     * Number fields of each card under the same tag as hmCardView; the two maps must gain and lose
     * keys together.
     */
    private HashMap<Integer,EditText[]> hs_card_editText = new HashMap<>();
    private View mainView;
    private int widthOfScreen,widthOfEditText;
    private NumberPicker[] numberPickers;
    /**
     * Next tag to hand out. It only grows until reset, so a deleted card's tag is never reused;
     * after deleting card 2 of 1,2,3 the next card is 4.
     */
    private int countCardView=1;
    /**
     * Tag of the card whose number field was last touched, so the floating button knows which card
     * receives the picker values.
     */
    private int tempTag;
    /**
     * Count of cards on screen; the add button stops at 5.
     */
    private int maxLottery = 0;
    /**
     * Labels "00" to "49" shown by every picker; the index equals the value because startNumber is
     * 0.
     */
    private String[] displayNumbers;
    /**
     * Numbers per card, 6 for first prize and 2 for second. addNumberPicker and addEditText both
     * size their arrays from it.
     */
    private int number=6;
    private int startNumber=0;
    private int endNumber=49;

    private ProgressDialog dialog;
    /**
     * POST parameters for the sale, cleared and refilled by validate before each sale.
     */
    private HashMap<String,String> hmSaleUrl = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the listeners and helpers below, which all use this reference.
        activity=getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView=inflater.inflate(R.layout.fragment_fgmt_screen3, container, false);
        return mainView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getConrolRef();
        tv_screenLbl = (TextView) getActivity().findViewById(R.id.tv_screenLbl);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthOfScreen  = displaymetrics.widthPixels;
        // Width left for each number field and picker after 150 px of padding; a 1080 px screen
        // with 6 numbers gives 155 px each. This is computed only here, with the number count in
        // force at this moment.
        widthOfEditText = (widthOfScreen - 150 )/number;
        // With 0..49 this loop gives 50 labels, padding single digits such as 7 to "07".
        displayNumbers = new String[endNumber - startNumber+1];
        int i = 0,j = 0;
        for (j=startNumber;j<=endNumber;j++){
            if(j<10){
                displayNumbers[i] = "0"+j;
            }else {
                displayNumbers[i] = j+"";
            }
            i++;
        }
        // Both calls read widthOfEditText and displayNumbers, so they must follow the steps above.
        addNumberPicker();
        addCardLayout();
        btn_addlottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the screen at five cards. maxLottery falls again when a card is deleted, so
                // a slot can be refilled.
                if(maxLottery>=5){
                    return;
                }
                addCardLayout();
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the scroll area closes the picker strip without copying values, and
                // restores the button label to pay.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if (linear_picker_outerlayout.getVisibility() == View.VISIBLE) {
                        tv_fabButton.setText(getResources().getString(R.string.txt_pay));
                        linear_picker_outerlayout.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the ScrollView still scroll on this touch.
                return false;
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        rbg_prize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The number count is set first because addNumberPicker and reset both read it.
                // reset rebuilds the cards, so their field count matches the new pickers. Any
                // entered tickets are discarded.
                switch (checkedId){
                    case R.id.rb_firstPrize:
                        number  = 6;
                        addNumberPicker();
                        reset();
                        break;
                    case R.id.rb_secondPrize:
                        number = 2;
                        addNumberPicker();
                        reset();
                        break;
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the strip is open the button acts as OK for the card in tempTag; otherwise
                // it acts as pay.
                if (linear_picker_outerlayout.getVisibility() == View.VISIBLE) {
                    if (linear_picker_outerlayout.getVisibility() == View.GONE) {
                        return;
                    }
                    // The target card may have been deleted while the strip was open; nothing is
                    // copied then.
                    if(hs_card_editText.containsKey(tempTag) !=true){
                        return;
                    }
                    // All pickers must differ, since a ticket can't repeat a number.
                    boolean temp = checkPickerDuplicacy();
                    if(temp){
                        Toast.makeText(activity,"Duplicate Value found",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    EditText[] hs_editText = hs_card_editText.get(tempTag);
                    // Pickers and fields share the same index. Values are padded to two digits, so
                    // picking 5 writes "05".
                    for (int i = 0; i < numberPickers.length; i++) {
                        String value = String.valueOf(numberPickers[i].getValue());
                        if (value.length() == 1)
                            hs_editText[i].setText("0" + value);
                        else
                            hs_editText[i].setText(value);
                    }
                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.anim_number_picker_hide);
                    linear_picker_outerlayout.startAnimation(animation);
                    // The strip is hidden and the label reset only when the animation ends, so it
                    // stays visible while sliding out.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                       @Override
                       public void onAnimationStart(Animation animation) {

                       }

                       @Override
                       public void onAnimationEnd(Animation animation) {
                           linear_picker_outerlayout.setVisibility(View.GONE);
                           tv_fabButton.setText(getResources().getString(R.string.txt_pay));
                       }

                       @Override
                       public void onAnimationRepeat(Animation animation) {

                       }
                   });

                } else {
                    // validate returns true when it found a problem and has already shown a
                    // message.
                    if(validate()) return;
                    // Guests first go through the cash-card dialog under request 123. Its result
                    // 322 is handled in onActivityResult, which then sells.
                    if (CommanVar.loginType.equals("GUEST")) {
                        Intent intent = new Intent(activity, DialogActivtyCashCard.class);
                        intent.putExtra("DRAW_DATE", Fgmt6by50main.getDrawdate());
                        startActivityForResult(intent, 123);
                    } else {
                        generateSaleUrl();
                    }
                }
            }
        });

        advanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen advance draws come back under request 112 and are read in
                // onActivityResult.
                Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
                intent.putExtra("DRAW_DATE",Fgmt6by50main.getDrawdate());
                startActivityForResult(intent,112);
            }
        });

        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the draw times selected for advance draw instead of opening
                // the picker screen.
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw,activity);
                return true;
            }
        });

        btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any advance draw selection through the shared helper, which also resets
                // these two buttons.
                CommanFunctions.resetAdvanceDraw(advanceDraw,btn_CurrentDraw,activity);
            }
        });
    }

    /**
     * Looks up every view from the inflated layout. It must run before any listener or helper that
     * touches these fields.
     */
    private void getConrolRef(){
        btn_addlottery = (Button)mainView.findViewById(R.id.btn_addlottery);
        main_layout = (LinearLayout)mainView.findViewById(R.id.main_layout);
        linear_picker_innerlayout = (LinearLayout) mainView.findViewById(R.id.picker_innerlayout);
        linear_picker_outerlayout = (LinearLayout) mainView.findViewById(R.id.picker_outerlayout);
        scrollView = mainView.findViewById(R.id.scrollView);
        btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
        rbg_prize = (RadioGroup)mainView.findViewById(R.id.rbg_prize);
        tv_total_rs = (TextView)mainView.findViewById(R.id.tv_total_rs);
        tv_total_qty = (TextView)mainView.findViewById(R.id.tv_totalqty);
        fab = (FloatingActionButton) mainView.findViewById(R.id.fab);
        advanceDraw = (Button)mainView.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button)mainView.findViewById(R.id.btn_CurrentDraw);
        tv_fabButton = (TextView) mainView.findViewById(R.id.tv_fabButton);
        rb_firstPrize = (RadioButton)mainView.findViewById(R.id.rb_firstPrize);
        rb_secondPrize = (RadioButton)mainView.findViewById(R.id.rb_secondPrize);

    }

    /**
     * Returns true on the first empty number field or empty or zero quantity, after showing a
     * dialog and focusing that field. Otherwise it fills hmSaleUrl with "n0","q0","n1","q1" and so
     * on for each card and returns false. Cards are read in HashMap order, so the index follows
     * that order, not screen order.
     */
    private boolean validate(){
        hmSaleUrl.clear();
        int i=0;
        for(Map.Entry<Integer,EditText[]> map : hs_card_editText.entrySet()){
            EditText[] editText = map.getValue();
            // Numbers are joined between colons; a second-prize card with "07" and "21" becomes
            // ":07:21:".
            String number = ":";
            for(int j=0;j<editText.length;j++){
                if(editText[j].getText().toString().isEmpty()){
                    CommanFunctions.showDialog("Please enter Value",activity,getString(R.string.txt_notification),false);
                    editText[j].requestFocus();
                    return true;
                }else
                    number = number+editText[j].getText().toString()+":";
            }
            EditText qty = (EditText) hmCardView.get(map.getKey()).findViewById(R.id.et_qty);

            // Integer.parseInt is reached only for a non-empty field. The fields come from
            // addEditText, so only the pickers ever write their digits.
            if(!qty.getText().toString().isEmpty() && Integer.parseInt(qty.getText().toString()) != 0){
                hmSaleUrl.put("n"+i,number);
                hmSaleUrl.put("q"+i,qty.getText().toString());
                i++;
            }else {
                CommanFunctions.showDialog(getResources().getString(R.string.error_msg_pleaseEnterQty),activity,getResources().getString(R.string.txt_notification),false);
                qty.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the shared fields to the per-card entries that validate left in hmSaleUrl. It must
     * therefore follow a successful validate, including on the guest path.
     */
    private void generateSaleUrl(){
        String drawTimeStr = "";
        String ltryStr = CommanVar.currentLtryCode;
        // When advance draws are chosen, the last character is dropped from each list and the
        // lists replace the current lottery code. Otherwise the draw time list is sent empty.
        if(!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()){
             drawTimeStr = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0,ActivityAdvanceDraw.getAdvanceDrTimeList().length()-1);
             ltryStr = ActivityAdvanceDraw.getAdvanceLotList().substring(0,ActivityAdvanceDraw.getAdvanceLotList().length()-1);
        }
        // opt is "1" for the six-number first prize and "2" for the two-number second prize.
        if(rb_firstPrize.isChecked()){
            hmSaleUrl.put("opt","1");
        }else{
            hmSaleUrl.put("opt","2");
        }
        hmSaleUrl.put("param1",CommanVar.retailercode);
        hmSaleUrl.put("param2",CommanVar.customercode);
        hmSaleUrl.put("transAmt",tv_total_rs.getText().toString());
        hmSaleUrl.put("lottxt1",ltryStr);
        hmSaleUrl.put("drawtimelist",drawTimeStr);
        hmSaleUrl.put("mrp", String.valueOf(Fgmt6by50main.lotteryMrp));
        hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(Fgmt6by50main.getDrawdate()));
        // The draw time comes from the active game's data for the current lottery code.
        hmSaleUrl.put("drawtime",CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
        hmSaleUrl.put("brand",CommanVar.brandcode);
        hmSaleUrl.put("brandstate",CommanVar.brandState);
        hmSaleUrl.put("param7",CommanVar.sessionid);
        hmSaleUrl.put("param8",CommanVar.loginName);
        hmSaleUrl.put("phpnetwork",CommanVar.connection_type);
        hmSaleUrl.put("appversioncode",CommanVar.appVersionCode);
        hmSaleUrl.put("appversionname",CommanVar.appVersionName);
        hmSaleUrl.put("devicedate",DateTimeFormat.getDeviceDate());
        hmSaleUrl.put("devicetime",DateTimeFormat.getDeviceTime());

        buyRequest();
    }

    /**
     * Posts hmSaleUrl to the sale script and shows a progress dialog until the answer or error
     * arrives.
     */
    private void buyRequest(){
        String url = CommanVar.connectionIP +CommanVar.phpMainPath+"6by50/cpos_ticketsale.php";
        if(CommanVar.debugFlag)
            System.out.println("1111. 6by50 Screen 3 Url"+url);
        dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        System.out.println("1111. 6by50 Response " + response);
                        CommanFunctions.closeProgressDialog(dialog,activity);

                        // Any response the shared error handler flags stops here. A response whose
                        // first field isn't SUCCESS is also ignored after the dialog closes.
                        if(ErrorHandler.checkResponseError(response,activity,""))
                            return;
                        String message;
                        // Fields are separated by "!!": 0 status, 1 message, 3 barcode, 4 credit
                        // limit, 5 balance, 6 ltimecode.
                        String[] separated = response.split("!!");
                        if (separated[0].equals("SUCCESS")) {

                            CommanVar.crlimit = Float.parseFloat(separated[4]);
                            CommanVar.currentbal = Float.parseFloat(separated[5]);
                            // The balance display is refreshed only for logged-in users, not
                            // guests.
                            if(!CommanVar.loginType.equals("GUEST")){
                                MainActivity.showUpdatedBal(activity);
                            }
                            message = separated[1];

                            String ltimecode = separated[6];
                            String barcode = separated[3];
                            System.out.println("1111 data "+ltimecode);
                            CommanFunctions.showTicketViewDialog(activity,message,barcode,ltimecode,true);
                            // After a sale the screen returns to one empty card and clears any
                            // advance draw selection.
                            reset();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ErrorHandler.checkVolleyError(error,activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // This is the same map object as hmSaleUrl, so userType is added to the shared map
                // too.
                HashMap<String,String> hashMap = hmSaleUrl;
                hashMap.put("userType",CommanVar.loginType);
                if(CommanVar.debugFlag)
                    System.out.println("Number parameters "+hashMap);
                return hashMap;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // A 20 second timeout with 0 retries means Volley sends the sale POST only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,


                0,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Inflates a card and tags it with countCardView. It registers the card in hmCardView, builds
     * its number fields through addEditText, and wires delete and quantity handlers. The counters
     * move only at the end, so addEditText sees the same tag.
     */
    private void addCardLayout(){
        final View cardview = activity.getLayoutInflater().inflate(R.layout.card_screen3_layout,main_layout,false);

        final Button btn_delete = cardview.findViewById(R.id.btn_delete);
        cardview.setTag(countCardView);
        final EditText qty = cardview.findViewById(R.id.et_qty);
        // The first card after a reset has no delete button, so the screen always keeps at least
        // one card.
        if(countCardView == 1){
            btn_delete.setVisibility(View.GONE);
        }
        main_layout.addView(cardview);
        hmCardView.put(countCardView,cardview);
        addEditText(cardview,countCardView);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card is removed from both maps and the layout, and the totals are recomputed
                // without it.
                maxLottery--;
                hmCardView.remove(cardview.getTag());
                hs_card_editText.remove(cardview.getTag());
                main_layout.removeView(cardview);
                calculateQtyAndRs();
                if (linear_picker_outerlayout.getVisibility() == View.VISIBLE){
                    // The strip closes only if it was editing this card; otherwise the other
                    // card's edit stays open.
                    if(tempTag == (int)cardview.getTag()) {
                        linear_picker_outerlayout.setVisibility(View.GONE);
                        tv_fabButton.setText(getResources().getString(R.string.txt_pay));
                    }
                }

            }
        });
        // Touching the quantity field closes the picker strip without copying values. Returning
        // false lets the field still take focus.
        qty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                linear_picker_outerlayout.setVisibility(View.GONE);
                tv_fabButton.setText(getResources().getString(R.string.txt_pay));
                return false;
            }
        });
        qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as zero so parseInt never gets an empty string.
                if(s.length()==0){
                    TextView tvRs = cardview.findViewById(R.id.tv_rs);
                    tvRs.setText(String.valueOf(0 * Fgmt6by50main.lotteryMrp));
                    calculateQtyAndRs();
                    return;
                }
                 TextView textView = cardview.findViewById(R.id.tv_rs);
                 // Row price is quantity times the lottery MRP; a quantity of 3 at an MRP of 10
                 // shows 30.
                 textView.setText(String.valueOf(Integer.parseInt(qty.getText().toString()) * Fgmt6by50main.lotteryMrp));
                calculateQtyAndRs();
            }
        });
        countCardView ++;
        maxLottery++;
    }

    /**
     * Sums every card's quantity, skipping empty fields. It multiplies the sum by the number of
     * advance lotteries when any are chosen, then shows the count and the price to two decimals.
     */
    private void calculateQtyAndRs(){
        int qty = 0 ,i = 0 ;
        for (Map.Entry<Integer,View>map :hmCardView.entrySet()) {
            EditText editText = map.getValue().findViewById(R.id.et_qty);
            if(editText.getText().toString().isEmpty())
                continue;
            qty += Integer.parseInt(editText.getText().toString());
        }
        if(!ActivityAdvanceDraw.getAdvanceLotList().isEmpty()){

            // Java's split drops trailing empty strings, so a trailing comma in the list adds no
            // count. With quantities 3 and 2 and three lotteries, the total is 15.
            i = ActivityAdvanceDraw.getAdvanceLotList().split(",").length ;
            qty = qty * i;
        }
        tv_total_qty.setText(String.valueOf(qty));
        tv_total_rs.setText(String.format("%.2f",qty * Fgmt6by50main.lotteryMrp));
    }

    /**
     * Creates one field per number, as wide as each picker, and stores the array under the card's
     * tag.
     */
    private void addEditText(View view,int cardCount){
        LinearLayout linearLayout = view.findViewById(R.id.linear_editText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthOfEditText,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,5,0);
        EditText[] editTexts = new EditText[number];
        for (int i=0;i<number;i++){
            editTexts[i] = new EditText(activity);
            editTexts[i].setLayoutParams(params);
            editTexts[i].setBackgroundResource(R.drawable.rounded_corner_border_grey);
            editTexts[i].setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
            editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            editTexts[i].setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // The card tag on each field lets the touch listener set tempTag.
            editTexts[i].setTag(cardCount);
            // TYPE_NULL, set last, overrides the number types above, so no keyboard input is
            // taken. Values arrive only from the pickers, at most two characters each.
            editTexts[i].setInputType(InputType.TYPE_NULL);
            editTexts[i].setOnTouchListener(new EditTextTouchListner());
            linearLayout.addView(editTexts[i]);
        }
        // countCardView still equals cardCount here because addCardLayout increments it only after
        // this call.
        hs_card_editText.put(countCardView,editTexts);
    }

    /**
     * On touch down it hides the keyboard, records which card was touched and slides the picker
     * strip in if it is hidden. Returning false leaves the field's own touch handling in place.
     */
    private class EditTextTouchListner implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                tempTag = (int)v.getTag();
                if (linear_picker_outerlayout.getVisibility() == View.GONE) {
                    tv_fabButton.setText(getResources().getString(R.string.txt_ok));
                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.anim_number_picker_show);
                    linear_picker_outerlayout.startAnimation(animation);
                    linear_picker_outerlayout.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }

    }

    /**
     * Rebuilds the strip with one 0..49 picker per number. The old pickers are removed first, so
     * switching prize leaves only the new count.
     */
    private void addNumberPicker() {
        linear_picker_innerlayout.removeAllViews();
        numberPickers = new NumberPicker[number];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthOfEditText, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 5, 0);
        for(int i=0;i<number;i++){
            numberPickers[i] = new NumberPicker(activity);
            numberPickers[i].setLayoutParams(params);
            numberPickers[i].setMinValue(startNumber);
            numberPickers[i].setMaxValue(endNumber);
            numberPickers[i].setDisplayedValues(displayNumbers);
            numberPickers[i].setBackgroundResource(R.drawable.ic_number_picker);
            setNumberPickerTextColor(numberPickers[i]);
            linear_picker_innerlayout.addView(numberPickers[i]);
        }
    }

    /**
     * Compares every ordered pair of pickers and returns true on the first equal pair; values 12,
     * 5, 12 return true at pickers 0 and 2.
     */
    private boolean checkPickerDuplicacy(){
         for(int i=0;i<numberPickers.length;i++){
             for (int j=0;j<numberPickers.length;j++){
                 if(i!=j){
                     if(numberPickers[i].getValue() == numberPickers[j].getValue()){
                         return true;
                     }
                 }
             }
         }
         return false;
    }

    /**
     * Clears all cards and both maps and restarts the tag and count at 1 so the fresh card hides
     * its delete button. It zeroes the totals, clears advance draw and closes the strip.
     */
    private void reset(){

        main_layout.removeAllViews();
        hmCardView.clear();
        hs_card_editText.clear();
        countCardView=1;
        maxLottery=0;
        addCardLayout();
        tv_total_qty.setText("0");
        tv_total_rs.setText("0.00");
        CommanFunctions.resetAdvanceDraw(advanceDraw,btn_CurrentDraw,activity);
        if (linear_picker_outerlayout.getVisibility() == View.VISIBLE) {

            linear_picker_outerlayout.setVisibility(View.GONE);
            tv_fabButton.setText(getResources().getString(R.string.txt_pay));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each time this page is selected the label is cleared and the ticket screen starts empty.
     */
    @Override
    public void onPageSelectFragmentlode(Activity activity,  String orderId) {
        tv_screenLbl.setText("");
        reset();
    }

    @Override
    public void onClick(View view, Activity activity) {

    }


    // Swaps the picker's selection divider drawable through reflection.
    private void setNumberPickerTextColor(NumberPicker numberPicker)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            final View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                // The divider is replaced only when NumberPicker declares a field named
                // mSelectionDivider; otherwise nothing changes.
                Field[] fields = NumberPicker.class.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getName().equals("mSelectionDivider")) {
                        field.setAccessible(true);
                        try {
                            field.set(numberPicker, ContextCompat.getDrawable(activity,R.drawable.divider_drawable));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 222 from advance draw marks the button as selected when lotteries were chosen, or
        // restores it otherwise. It then recomputes the totals, which depend on the lottery count.
        if(resultCode==222 && requestCode==112){
            if(!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()){
                advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
                btn_CurrentDraw.setEnabled(true);
            }else {
                advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
                advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
                btn_CurrentDraw.setEnabled(false);
            }
            calculateQtyAndRs();
        }else if(resultCode==322){
            generateSaleUrl();
        }

    }
}
