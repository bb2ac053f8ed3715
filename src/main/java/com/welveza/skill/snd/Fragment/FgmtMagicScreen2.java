/*
 * Builds a ticket purchase screen where the user either fills up to five number cards (ticket
 * number, from/to series range and quantity) or ticks a checkbox to buy one continuous number
 * range, and then posts the sale to the server. Card views sit both in layout_Numbers and in
 * mapNumberLayouts, keyed by cardCount, and every text change on a card calls updateTotalRs to
 * refresh et_total. The buy button goes through onClick, which checks the cards and calls
 * generateSaleUrl to fill urlParamsMap and pick an outcome code. That code leads to a message, a
 * confirmation dialog, or purchaseticket and then buyRequest. Game settings (lotdigit, mrp,
 * series_char, series_list, series bounds) are read from CommanVar.masterGameHashMap for the
 * active game and current lottery code, and resetText rebuilds the screen from them.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick(View) handles every button by comparing view ids; the ClickableFragment callbacks
 * onPageSelectFragmentlode and onClick(View, Activity) are the other entry points.
 */
public class FgmtMagicScreen2 extends Fragment implements ClickableFragment, View.OnClickListener {
	/**
	 * Captured in onCreate and used for dialogs, inflaters and helper calls; views are only looked
	 * up in onActivityCreated, after onCreateView has set view.
	 */
	private Activity activity;
	private View view;

	private Dialog seriesSelectionDialog;
	private Button btn_add_number, btn_reset, btn_buy, advanceDraw, btn_CurrentDraw;
	private TextView et_total;
	private LinearLayout layout_Numbers;
	/**
	 * Live card views keyed by the Integer tag taken from cardCount; the same views are children
	 * of layout_Numbers, and the delete button and resetText update both together so totals and
	 * sales never count a card that is no longer on screen.
	 */
	private HashMap<Integer, View> mapNumberLayouts;
	/**
	 * Request code for ActivityAdvanceDraw; onActivityResult only refreshes the advance-draw
	 * buttons when this code returns with result code 222.
	 */
	private final int REQUEST_CODE=22;

	private CheckBox checkbox_number_range;
	private Dialog dialogSelectSeries;

	/**
	 * Shared request parameters: generateSaleUrl writes the sale fields and buyRequest's getParams
	 * adds session fields before encoding. It is created once in onActivityCreated and only ever
	 * added to, so a key from an earlier sale stays until it is overwritten.
	 */
	private HashMap<String,String> urlParamsMap;

	private ProgressDialog progressDialog;

	private Dialog dialogNumberRangeSelection;
	/**
	 * Set by TextChangeListnerNumberRange only when the range dialog holds a valid range;
	 * generateSaleUrl loops over them in range mode, and invalid input later leaves the last valid
	 * pair in place.
	 */
	private Integer number_range_from, number_range_to;
	/**
	 * Filled by the range dialog's OK button from its radio buttons; the value set depends on
	 * whether the active game is 14 or 11, and generateSaleUrl sends it as "series" and, for those
	 * two games, also as "option".
	 */
	private String seriesOption;
/**
 * Tag for the next card; it starts at 1 and rises by one per added card. Deleted tags are not
 * reused until resetText sets it back to 1, so tags stay unique among live cards.
 */
private  int cardCount=1;

	private boolean isPrinterOn=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_magic_screen2, container, false);
		return view;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All lookups go through the view inflated in onCreateView, so this must not run before
        // that view exists.
        btn_buy = (Button) view.findViewById(R.id.tv_purchase);
        btn_reset = (Button) view.findViewById(R.id.btn_reset_ln);
        btn_add_number = (Button) view.findViewById(R.id.btn_add_number);
        et_total = (TextView) view.findViewById(R.id.et_total);
        checkbox_number_range = (CheckBox) view.findViewById(R.id.checkbox_number_range);

        layout_Numbers = (LinearLayout) view.findViewById(R.id.layout_numbers);
        advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
        btn_CurrentDraw = (Button)view. findViewById(R.id.btn_CurrentDraw);

        // Both maps are created here, before resetText at the end of this method adds the first
        // card into mapNumberLayouts.
        mapNumberLayouts = new HashMap<>();
        urlParamsMap=new HashMap<>();

        btn_buy.setOnClickListener(FgmtMagicScreen2.this);
        btn_reset.setOnClickListener(FgmtMagicScreen2.this);
        btn_add_number.setOnClickListener(FgmtMagicScreen2.this);
        advanceDraw.setOnClickListener(FgmtMagicScreen2.this);
        btn_CurrentDraw.setOnClickListener(FgmtMagicScreen2.this);

        // A long press shows the advance draw times held in CommanVar.drawTimeListAdvDraw and
        // consumes the event, so the normal click does not also fire.
        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });


        // Any toggle of the range checkbox clears the cards first; checking opens the range
        // dialog, and unchecking closes that dialog only if it is still showing.
        checkbox_number_range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resetText();
                if (buttonView.isChecked()) {
                    numberRangeSelection();
                } else {
                    if (dialogNumberRangeSelection != null && dialogNumberRangeSelection.isShowing()) {
                        dialogNumberRangeSelection.dismiss();
                        checkbox_number_range.setChecked(false);
                    }
                }
            }
        });
        // Set visible btn_CurrentDraw, btn_AdvanceDraw as per operator or customer
        if (!CommanVar.isoperator) {
            // INVISIBLE rather than GONE keeps the buttons' space in the layout for customers.
            advanceDraw.setVisibility(View.INVISIBLE);
            btn_CurrentDraw.setVisibility(View.INVISIBLE);
        }

        advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
                return true;
            }
        });

        advanceDraw.setOnClickListener(FgmtMagicScreen2.this);
        btn_CurrentDraw.setOnClickListener(FgmtMagicScreen2.this);

        // Starts the screen with one empty card, a total of 0.00 and the advance-draw buttons in
        // their reset state.
        resetText();
    }

	/**
	 * Stops a second series-letter dialog from opening; set when the dialog opens and cleared on
	 * cancel or on a pick.
	 */
	private boolean isdialogActiveSeries=false;
	/**
	 * Letters parsed from series_list; refreshed by resetText, addNumberLayout and
	 * createSeriesCharSeletionDialog, and left empty when the lookup fails.
	 */
	private ArrayList<String> seriesList;

	/**
	 * Shows a grid of series letters and writes the picked letter into both the from and the to
	 * letter view, so one card always uses a single letter. The letter matching tvSeriesChar's
	 * current text is drawn red and the others green. Nothing opens when the list is empty or this
	 * dialog is already showing.
	 */
	private void createSeriesCharSeletionDialog(final TextView tvSeriesChar, final TextView tv_from_SeriesAlphaStar, final TextView tv_to_SeriesAlphaStar) {
		try{
			// series_list is colon separated; colons become spaces and the result is split on
			// single spaces, so "A:B:C" gives [A, B, C].
			String series_list_AtoZ= CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim();
			seriesList=new ArrayList<>( Arrays.asList( series_list_AtoZ.split(" ")) );

		}catch(NullPointerException e){
			e.printStackTrace();
			seriesList=new ArrayList<>();
		}

		if (!isdialogActiveSeries){

			if (!seriesList.isEmpty()) {
				isdialogActiveSeries=true;
				dialogSelectSeries = new Dialog(activity);
				dialogSelectSeries.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable, so only the cancel button or a letter tap closes it, and both of
				// those clear isdialogActiveSeries.
				dialogSelectSeries.setCancelable(false);
				LayoutInflater inflater = activity.getLayoutInflater();
				View seriesSelectionView = inflater.inflate(R.layout.layout_magic_number_selection, null);

				Button btn_cancel = (Button) seriesSelectionView.findViewById(R.id.btn_cancel);
				Button btn_ok = (Button) seriesSelectionView.findViewById(R.id.btn_clear);
				// The second button is hidden because tapping a letter commits the choice at once.
				btn_ok.setVisibility(View.INVISIBLE);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isdialogActiveSeries=false;
						dialogSelectSeries.dismiss();
					}
				});

				TextView tv_header = (TextView) seriesSelectionView.findViewById(R.id.tv_heading);
				tv_header.setText(getResources().getString(R.string.txt_select_series));
				GridLayout gridLayout = (GridLayout) seriesSelectionView.findViewById(R.id.gridLayout);
				// Letters are laid out five per row.
				gridLayout.setColumnCount(5);
				for (String seriesChar : seriesList) {
					Button numberView = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
					numberView.setText(seriesChar);
					if (tvSeriesChar.getText().toString().equals(seriesChar)) {
						numberView.setBackgroundResource(R.drawable.ic_red_glossy_circle);
					} else {
						numberView.setBackgroundResource(R.drawable.ic_green_circle);
					}
					gridLayout.addView(numberView);
					numberView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isdialogActiveSeries=false;
							String seriesSelected = ((Button) v).getText().toString();
							tv_from_SeriesAlphaStar.setText(seriesSelected);
							tv_to_SeriesAlphaStar.setText(seriesSelected);
							dialogSelectSeries.dismiss();
						}
					});
				}
				dialogSelectSeries.setContentView(seriesSelectionView);
				dialogSelectSeries.show();
			}
		}
	}

	/**
	 * Opens the range dialog, with two number fields limited to lotdigit characters, a
	 * same/different series choice, and a live quantity and amount from
	 * TextChangeListnerNumberRange. OK checks the input and then clicks the buy button, so the
	 * sale follows the same onClick path with the checkbox still ticked.
	 */
	private void numberRangeSelection() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rangeSelection = inflater.inflate(R.layout.layout_number_range_selection, null);
		dialogNumberRangeSelection = new Dialog(getActivity());
		dialogNumberRangeSelection.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNumberRangeSelection.setContentView(rangeSelection);
		dialogNumberRangeSelection.show();
		// Not cancelable, so the dialog only closes through Cancel, which also unticks the
		// checkbox, or through a successful sale in buyRequest.
		dialogNumberRangeSelection.setCancelable(false);

		Button btn_cancel=(Button)rangeSelection.findViewById(R.id.btn_cancel);
		Button btn_ok=(Button)rangeSelection.findViewById(R.id.btn_ok);
		TextView tv_qty = (TextView) rangeSelection.findViewById(R.id.tv_qty);
		final EditText et_from = (EditText) rangeSelection.findViewById(R.id.et_from);
		final EditText et_to = (EditText) rangeSelection.findViewById(R.id.et_to);
		TextView tv_mrp = (TextView) rangeSelection.findViewById(R.id.tv_mrp);

		RadioButton rb_Clp=(RadioButton)rangeSelection.findViewById(R.id.rb_clp);
		RadioButton rb_Dlp=(RadioButton)rangeSelection.findViewById(R.id.rb_dlp);
		rb_Clp.setText(activity.getResources().getString(R.string.txt_same_series));
		rb_Dlp.setText(activity.getResources().getString(R.string.txt_diffrent_series));

        // lotdigit is parsed without a catch here, so a non-numeric setting throws before the
        // dialog's buttons are wired.
        final int lotdigitValue=Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));

        // LengthFilter only caps the length while typing; shorter entries are still possible and
        // are rejected by OK.
        et_from.setFilters( new InputFilter[] { new InputFilter.LengthFilter(lotdigitValue) });
        et_to.setFilters( new InputFilter[] { new InputFilter.LengthFilter(lotdigitValue) });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNumberRangeSelection.dismiss();
                // Unticking fires the checkbox listener, which clears the cards again.
                checkbox_number_range.setChecked(false);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are reported one at a time, the from field first.
                if(et_from.getText().toString().trim().isEmpty()||et_to.getText().toString().trim().isEmpty()){
                    if (et_from.getText().toString().trim().isEmpty()){
                        et_from.setError("Number can't be empty");
                        et_from.requestFocus();
                    }else if(et_to.getText().toString().trim().isEmpty()){
                        et_to.setError("Number can't be empty");
                        et_to.requestFocus();
                    }
                }else {
                    String number_string_from=et_from.getText().toString().trim();
                    String number_string_to=et_to.getText().toString().trim();

                    // With lotdigit 4, "0012" passes and "12" is rejected, because the check
                    // counts characters, leading zeros included.
                    if (number_string_from.length() != lotdigitValue){
                        et_from.setError("Enter "+lotdigitValue+" digit number");
                        et_from.requestFocus();
                        return;
                    }else if(number_string_to.length()!=lotdigitValue){
                        et_to.setError("Enter "+lotdigitValue+" digit number");
                        et_to.requestFocus();
                        return;
                    }else if(Integer.parseInt(number_string_from)> Integer.parseInt(number_string_to)){
                        et_to.setError("Should be greater then from number");
                        et_to.requestFocus();
                        return;
                    }

                    // Games 14 and 11 send "3" or "1" as the option, other games send the series
                    // label text; the same choice is also sent as "series" by generateSaleUrl.
                    if(CommanVar.activegame==14||CommanVar.activegame==11){
                        if (rb_Clp.isChecked()){
                            seriesOption="3";
                        }else {
                            seriesOption="1";
                        }
                    }else {
                        if (rb_Clp.isChecked()){
                            seriesOption="Any Series";
                        }else {
                            seriesOption="Multi Series";
                        }
                    }

                    // performClick goes into onClick with the tv_purchase id; with the checkbox
                    // ticked, card checks are skipped and generateSaleUrl takes the range branch.
                    btn_buy.performClick();
                }
            }
        });



        // A non-numeric mrp keeps 0.0, so the dialog shows 0.00 amounts; a missing key throws a
        // NullPointerException, which is not caught here.
        Double mrp = 0.0;
        try {
            mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // The same calculation is attached to both fields, so editing either recomputes quantity
        // and amount from both.
        et_from.addTextChangedListener(new TextChangeListnerNumberRange(tv_mrp, et_from, et_to, tv_qty, mrp));
        et_to.addTextChangedListener(new TextChangeListnerNumberRange(tv_mrp, et_from, et_to, tv_qty, mrp));
    }

    /**
     * Adds one card at the top of layout_Numbers, fills its series labels for the active game, and
     * wires its fields to the total and to the series pickers. The card is put into
     * mapNumberLayouts under the current cardCount.
     */
    private void addNumberLayout() {
        // The limit counts live cards, so deleting a card frees a slot.
        if (mapNumberLayouts.size() >= 5){
            CommanFunctions.showDialog("Maximum 5 numbers can be added",activity,"Message",false);
            return;
        }


        try{
            // Refreshed here so game 11 can take its first letter as the card's default.
            String series_list_AtoZ= CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":", " ").trim();
            seriesList=new ArrayList<>( Arrays.asList( series_list_AtoZ.split(" ")) );

        }catch(NullPointerException e){
            e.printStackTrace();
            seriesList=new ArrayList<>();
        }

        final View numberLayout=activity.getLayoutInflater().inflate(R.layout.layout_magic_series_range, layout_Numbers, false);

        // Index 0 puts the newest card above the older ones.
        layout_Numbers.addView(numberLayout, 0);
        // The tag matches the map key so the delete button can remove the entry by tag.
        numberLayout.setTag(cardCount);

        mapNumberLayouts.put(cardCount, numberLayout);

        final TextView tvFromSeries = (TextView) numberLayout.findViewById(R.id.tv_fromSeriesAlpha);
        final TextView tv_fromSeriesAlphaStar = (TextView) numberLayout.findViewById(R.id.tv_fromSeriesAlphaStar);
        final TextView tvFromSeriesNumber = (TextView) numberLayout.findViewById(R.id.tv_fromSeries);

        final TextView tvToSeries = (TextView) numberLayout.findViewById(R.id.tv_to_SeriesAlpha);
        final TextView tv_to_SeriesAlphaStar = (TextView) numberLayout.findViewById(R.id.tv_to_SeriesAlphaStar);
        final TextView tvToSeriesNumber = (TextView) numberLayout.findViewById(R.id.tv_toSeries);

        tvFromSeries.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
        tvToSeries.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));

        // Games 14 and 11 hide the plain series views and show the star views. Game 14 fills them
        // with series_char; game 11 fills them with the first series letter and makes both of them
        // open the letter picker.
        if (CommanVar.activegame==14||CommanVar.activegame==11){
            tvFromSeries.setVisibility(View.GONE);
            tvToSeries.setVisibility(View.GONE);

            tv_fromSeriesAlphaStar.setVisibility(View.VISIBLE);
            tv_to_SeriesAlphaStar.setVisibility(View.VISIBLE);

            if(CommanVar.activegame==14){
                tv_fromSeriesAlphaStar.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
                tv_to_SeriesAlphaStar.setText(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char"));
            }else if(CommanVar.activegame==11){
                if (!seriesList.isEmpty()){
                    tv_fromSeriesAlphaStar.setText(seriesList.get(0));
                    tv_to_SeriesAlphaStar.setText(seriesList.get(0));

                    tv_fromSeriesAlphaStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createSeriesCharSeletionDialog((TextView) v, tv_fromSeriesAlphaStar, tv_to_SeriesAlphaStar);
                        }
                    });
                    tv_to_SeriesAlphaStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createSeriesCharSeletionDialog((TextView) v, tv_fromSeriesAlphaStar, tv_to_SeriesAlphaStar);
                        }
                    });

                }
            }
        }

        final EditText etQuantity = (EditText) numberLayout.findViewById(R.id.et_quantity_ln);
        final EditText etNumber = (EditText) numberLayout.findViewById(R.id.et_NtransNumber);

        // Each watcher calls updateTotalRs, including when the series picker changes a from or to
        // number.
        etQuantity.addTextChangedListener(new TextChangeListner());
        tvFromSeriesNumber.addTextChangedListener(new TextChangeListner());
        tvToSeriesNumber.addTextChangedListener(new TextChangeListner());
        etNumber.addTextChangedListener(new TextChangeListner());

        // Caps the ticket number at lotdigit characters; updateTotalRs and onClick still check the
        // exact length.
        etNumber.setFilters( new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"))) } );

        final Button btnCancel = (Button) numberLayout.findViewById(R.id.btn_delete);

        // Setting the default quantity fires the watcher, but a card with an empty number adds
        // nothing to the total.
        etQuantity.setText("1");

		// Opens the number picker for this card's to series, using series_start and series_end, or
		// 0 to 99 when either cannot be parsed.
		tvToSeriesNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!isdialogActive){
					try {
						createSeriesSeletionDialog(Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_start")),
								Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_end")), (TextView) v, tvFromSeriesNumber, tvToSeriesNumber);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
						createSeriesSeletionDialog(0, 99, (TextView) v, tvFromSeriesNumber, tvToSeriesNumber);
					}
				}
			}
		});
        // Same picker for the from series; the shared isdialogActive flag stops a second picker
        // from opening.
        tvFromSeriesNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isdialogActive){
                    try {
                        createSeriesSeletionDialog(Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_start")),
                                Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_end")),(TextView) v,tvFromSeriesNumber,tvToSeriesNumber);
                    }catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                        createSeriesSeletionDialog(0, 99,(TextView) v,tvFromSeriesNumber,tvToSeriesNumber);
                    }
                }
            }
        });

        // Removes the card from both the layout and the map, then recomputes the total; deleting
        // the only card leaves none, and buy then asks for at least one number.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_Numbers.removeView(numberLayout);
                mapNumberLayouts.remove(numberLayout.getTag());
                updateTotalRs();
            }
        });
        // Raised after the card is stored, so each card keeps the value it was given.
        cardCount++;
    }





	/**
	 * Set while the series number picker is open; only cancel or an accepted pick clears it.
	 */
	private boolean isdialogActive=false;

	/**
	 * Lists every series number from fromSeries to toSeries as a button and writes the chosen one
	 * into clickedView, which is either this card's from view or its to view. A pick that would
	 * leave from greater than to is refused with a message, and the dialog stays open.
	 */
	private void createSeriesSeletionDialog(final Integer fromSeries,final Integer toSeries, final TextView clickedView, final TextView tvFromSeriesNumber, final TextView tvToSeriesNumber) {
		isdialogActive=true;
		seriesSelectionDialog = new Dialog(activity);
		seriesSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		seriesSelectionDialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View seriesSelectionView = inflater.inflate(R.layout.layout_keno_buttons, null);

		Button btn_cancel = (Button) seriesSelectionView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isdialogActive=false;
				seriesSelectionDialog.dismiss();
			}
		});
		Button btn_ok = (Button) seriesSelectionView.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		TextView tv_header = (TextView) seriesSelectionView.findViewById(R.id.tv_heading);
		tv_header.setText(getString(R.string.txt_select_series));
		GridLayout gridLayout = (GridLayout) seriesSelectionView.findViewById(R.id.gridLayout);
		// For bounds 0 and 99 this makes 100 buttons, "00" to "99"; values under 10 get one
		// leading zero, and values of 100 or more are shown unpadded.
		for (int seriesNumber = fromSeries; seriesNumber <= toSeries; seriesNumber++) {
			Button numberView = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);
			String number_string=(seriesNumber<10) ? ("0"+seriesNumber) : String.valueOf(seriesNumber);
			numberView.setText(number_string);
			// The button whose text equals the current value of the tapped view is drawn red, the
			// rest green.
			if (number_string.equalsIgnoreCase(clickedView.getText().toString().trim())) {
				numberView.setBackgroundResource(R.drawable.ic_red_glossy_circle);
			}else {
				numberView.setBackgroundResource(R.drawable.ic_green_circle);
			}
			gridLayout.addView(numberView);
			numberView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String selectedSeries= ((Button) v).getText().toString().trim();
					// Views are told apart by id. With from "05", picking "03" for the to view is
					// refused; with to "10", picking "12" for the from view is refused by the next
					// branch.
					if(clickedView.getId()==tvToSeriesNumber.getId()&&Integer.parseInt(tvFromSeriesNumber.getText().toString().trim())> Integer.parseInt(selectedSeries)){
						CommanFunctions.showDialog(" \"To\" series should be greater then \"From\" series",activity,"Message",false);
						return;
					}else if(clickedView.getId()==tvFromSeriesNumber.getId()&&Integer.parseInt(tvToSeriesNumber.getText().toString().trim())< Integer.parseInt(selectedSeries)){
						CommanFunctions.showDialog(" \"From\" series should be less then \"To\" series",activity,"Message",false);
						return;
					}else {
						clickedView.setText(selectedSeries);
					}

					// Only an accepted pick reaches here and closes the picker.
					isdialogActive=false;
					seriesSelectionDialog.dismiss();
				}
			});

		}
		seriesSelectionDialog.setContentView(seriesSelectionView);
		seriesSelectionDialog.show();

	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String currentTag) {
		// A "RESET" tag, in any letter case, clears the screen the same way as the reset button.
		if (currentTag.equalsIgnoreCase("RESET")){
			resetText();
		}
	}

	@Override
	public void onClick(View anyView, Activity activity) {
        if (anyView.getId() == R.id.tv_purchase) {
		}
	}

	@Override
	public void onClick(View arg0) {
		// Buy disables itself first so repeated taps cannot start a second sale; each rejection
		// below re-enables it, and after a successful check it stays disabled until the confirm
		// dialog's No or buyRequest's listeners.
		if (arg0.getId() == R.id.tv_purchase) {
			btn_buy.setEnabled(false);
			// Card checks run only in card mode; range mode was already checked by the range
			// dialog's OK button.
			if (!checkbox_number_range.isChecked()) {
				if (mapNumberLayouts.size() >= 1) {
                    try {
                        for(HashMap.Entry<Integer, View> entry:mapNumberLayouts.entrySet()) {
                            View numberLayout=entry.getValue();
                            EditText etQuantity = (EditText) numberLayout.findViewById(R.id.et_quantity_ln);
                            EditText etNumber = (EditText) numberLayout.findViewById(R.id.et_NtransNumber);

                            // An empty quantity counts as 0 and is rejected, unless that card's
                            // number is also empty.
                            int quantity = etQuantity.getText().toString().isEmpty() ?  0 : Integer.parseInt(etQuantity.getText().toString().trim());
                            String number = etNumber.getText().toString().trim();
                            // Cards without a number are skipped here and in generateSaleUrl, so a
                            // blank card never blocks a sale.
                            if (number.isEmpty()) continue;
                            if (number.trim().length() != (Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit")))) {
                                CommanFunctions.showDialog("Please enter valid Ticket Number", activity, "Purchase Message", false);
                                etNumber.requestFocus();
                                btn_buy.setEnabled(true);
                                return;
                            } else if (quantity <= 0) {
                                CommanFunctions.showDialog("Please enter valid quantity.", activity, "Purchase Message", false);
                                etQuantity.requestFocus();
                                btn_buy.setEnabled(true);
                                return;
                            }
                        }
                    }catch(NumberFormatException nfe){
                        nfe.printStackTrace();
                        btn_buy.setEnabled(true);
                        return;
                    }
				} else {
					CommanFunctions.showDialog("Please enter atleast 1 Number", activity, "Purchase Message", false);
					btn_buy.setEnabled(true);
					return;
				}
			}

			// generateSaleUrl returns 0 when ready, 1 when the total exceeds an operator's
			// balance, 2 when no number was collected and 3 when the total reaches the
			// confirmation amount.
			int url = generateSaleUrl();
			if (url == 1) {
				CommanFunctions.showDialog("Sorry! Insufficient balance to make this transaction", activity, "Message", false);
				btn_buy.setEnabled(true);
			} else if (url == 2) {
				CommanFunctions.showDialog("Please enter atleast one number", activity, "Message", false);
				btn_buy.setEnabled(true);
			} else if (url == 3) {

				// The confirmation amount fills both placeholders of the message; Yes on that
				// dialog continues to purchaseticket.
				showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt), String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)), activity);
			} else if(url==0) {
				purchaseticket();
			}
		} else if (arg0.getId() == R.id.btn_reset_ln) {
			resetText();
		} else if (arg0.getId() == R.id.btn_add_number) {

			addNumberLayout();

		} else if (arg0.getId() == R.id.btn_advancdraw) {
			// REORDER_TO_FRONT brings an existing instance of the activity forward; its result
			// comes back through onActivityResult with REQUEST_CODE.
			Intent intent = new Intent(activity, ActivityAdvanceDraw.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


			intent.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
			startActivityForResult(intent, REQUEST_CODE);


		} else if (arg0.getId() == R.id.btn_CurrentDraw) {

			// Going back to the current draw clears the cards and lets CommanFunctions reset both
			// draw buttons.
			resetText();
			CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);

		}


	}
	/**
	 * A modal yes/no dialog that cannot be dismissed by touch or back, so one of its buttons
	 * always runs: Yes purchases, and No re-enables buy.
	 */
	private void showConfirmMsg(String msg, final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_content.setText(msg);
		final Button btn_yes = (Button) dialog.findViewById(R.id.btn_ok);
		btn_yes.setText(getResources().getString(R.string.txt_YES));

		btn_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				purchaseticket();
			}
		});
		Button btn_No = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_No.setText(getResources().getString(R.string.txt_NO));
		btn_No.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				btn_buy.setEnabled(true);
			}
		});

		dialog.show();

	}


	/**
	 * Sums (to − from + 1) × quantity × mrp over cards whose number has exactly lotdigit digits;
	 * for series 03 to 05, quantity 2 and mrp 10.0 that is 6 tickets and 60.00. When advance draws
	 * are selected and the sum is above zero, the sum is replaced by the total of each selected
	 * lot's mrp times the ticket count: lots priced 10 and 20 with 6 tickets give 180.00.
	 */
	private void updateTotalRs() {
        Double amount=0.0;
        try {
            Double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
            int totalQty = 0;
            for (HashMap.Entry<Integer, View> entry : mapNumberLayouts.entrySet()) {
                View numberLayout = entry.getValue();
                EditText etQuantity = (EditText) numberLayout.findViewById(R.id.et_quantity_ln);
                TextView tvFromSeriesNumber = (TextView) numberLayout.findViewById(R.id.tv_fromSeries);
                TextView tvToSeriesNumber = (TextView) numberLayout.findViewById(R.id.tv_toSeries);
                EditText etNumber = (EditText) numberLayout.findViewById(R.id.et_NtransNumber);
                // Cards with an empty quantity, an empty number or a number of the wrong length
                // are left out of the total.
                if (!etQuantity.getText().toString().trim().isEmpty()&&!etNumber.getText().toString().trim().isEmpty()&&etNumber.getText().toString().trim().length()==Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"))) {

                    // A non-numeric series or quantity jumps to the catch, and the amount summed
                    // up to that point is shown.
                    int totalQuantity = ((Integer.parseInt(tvToSeriesNumber.getText().toString()) - Integer.parseInt(tvFromSeriesNumber.getText().toString()) + 1) * (Integer.parseInt(etQuantity.getText().toString())));
                    amount += (totalQuantity * mrp);
                    totalQty += totalQuantity;
                }
            }
            //Calculation mrp advance draw
            if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
                if (amount > 0) {
                    amount = 0.0;
                    // String.split drops trailing empty entries, so a list ending in a comma
                    // yields only real lot codes.
                    String lotCodes[] = ActivityAdvanceDraw.getAdvanceLotList().split(",");

                    for (int loop = 0; loop < lotCodes.length; loop++) {
                        amount += Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotCodes[loop].toString()).get("mrp"));
                    }
                    amount *= totalQty;
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // Locale.US always gives a dot as the decimal separator; generateSaleUrl sends this text
        // as transAmt.
        et_total.setText(String.format(Locale.US, "%.2f", amount));
    }

	/**
	 * Checks connectivity and then the user location before buyRequest; a failure in either
	 * re-enables buy and stops.
	 */
	private void purchaseticket() {
		ConnectionDetector cd = new ConnectionDetector(activity);
		if (!cd.isConnectingToInternet()) {
			CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
			btn_buy.setEnabled(true);
			return;
		}
		if (!CommanFunctions.checkUserLocation(activity)) {
			btn_buy.setEnabled(true);
			return;
		}
			buyRequest();
	}

	/**
	 * Collects the numbers to buy into a JSON object of number to quantity, works out the total
	 * amount and quantity, and returns the outcome code that onClick acts on. Sale fields are
	 * written into urlParamsMap only when it returns 0, although the series and option keys are
	 * set before the checks.
	 */
	private int generateSaleUrl() {
		Double totalAmount=0.0;
		int totalQty = 0;
		int lotdigitValue =Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
		String drawTime=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime");
		String seriesChar=CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_char");

		JSONObject jsonObjectNumber=new JSONObject();
		String advanceDrawLotCode=CommanVar.currentLtryCode;
		String advanceDrawTimeList="";
		try {
			double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
			if(checkbox_number_range.isChecked()){
				// Range mode buys one ticket per number at mrp each; with lotdigit 4, the range 12
				// to 14 gives "0012", "0013" and "0014", each with quantity "1", and 3 × mrp in
				// total.
				for (Integer loop = number_range_from; loop <= number_range_to; loop++) {
					totalAmount = totalAmount + mrp;
					totalQty++;
					String number_string = String.valueOf(loop).trim();

					if (number_string.length() < lotdigitValue){
						Log.d("NumberRange", " number_string"+number_string.length() +"lotdigitValue"+ lotdigitValue);
						while(number_string.length()<lotdigitValue){
							number_string = "0" + number_string;
						}
					}
					jsonObjectNumber.put(number_string, "1");
				}

				urlParamsMap.put("series",""+seriesOption);
				if (CommanVar.activegame==14||CommanVar.activegame==11){
					urlParamsMap.put("option",""+seriesOption);
				}else {
					urlParamsMap.put("option","1");
				}

			}else {
				// Card mode builds one key per series in each card's range, with that card's
				// quantity as the value.
				for (HashMap.Entry<Integer, View> entry : mapNumberLayouts.entrySet()) {

					View numberLayout = entry.getValue();
					EditText etQuantity = (EditText) numberLayout.findViewById(R.id.et_quantity_ln);
					EditText etNumber = (EditText) numberLayout.findViewById(R.id.et_NtransNumber);

					TextView tvFromSeries = (TextView) numberLayout.findViewById(R.id.tv_fromSeries);
					TextView tvToSeries = (TextView) numberLayout.findViewById(R.id.tv_toSeries);

					TextView tv_fromSeriesAlphaStar = (TextView) numberLayout.findViewById(R.id.tv_fromSeriesAlphaStar);

					if (etNumber.getText().toString().trim().isEmpty()) {
						continue;
					}
					// A non-numeric series or quantity throws into the NumberFormatException
					// catch, and the method continues with whatever was collected before it.
					int fromSeriesNumber = Integer.parseInt(tvFromSeries.getText().toString().trim());
					int toSeriesNumber = Integer.parseInt(tvToSeries.getText().toString().trim());
					int quantity = Integer.parseInt(etQuantity.getText().toString().trim());

					int totalQuantity = ((toSeriesNumber - fromSeriesNumber + 1) * (quantity));
					totalAmount += (totalQuantity * mrp);
					totalQty += totalQuantity;

					// Keys default to series_char, the two-digit series, "-" and the number: char
					// "X", series 3 to 4 and number "1234" give "X03-1234" and "X04-1234". Game 14
					// puts the series before the char, and game 11 uses the card's chosen letter.
					for (int loop = fromSeriesNumber; loop <= toSeriesNumber; loop++) {
						String series_string = (loop < 10) ? ("0" + String.valueOf(loop)) : String.valueOf(loop);
						String number_string = seriesChar + series_string + "-" + etNumber.getText().toString().trim();
						if (CommanVar.activegame == 14) {
							number_string = series_string + seriesChar + "-" + etNumber.getText().toString().trim();
						}
						if (CommanVar.activegame == 11) {
							number_string = series_string + tv_fromSeriesAlphaStar.getText().toString().trim() + "-" + etNumber.getText().toString().trim();
						}
						// When two cards produce the same key their quantities are added, so 2 and
						// 3 become 5.
						if (jsonObjectNumber.has(number_string)) {
							int quantity_stored = Integer.parseInt(jsonObjectNumber.getString(number_string));
							jsonObjectNumber.remove(number_string);
							jsonObjectNumber.put(number_string, quantity_stored + quantity);
						} else {
							jsonObjectNumber.put(number_string, quantity);
						}
					}
				}
				urlParamsMap.put("series",""+seriesChar);
				if (CommanVar.activegame==14||CommanVar.activegame==11){
					urlParamsMap.put("option","4");
				}else {
					urlParamsMap.put("option","3");
				}
				// Only card mode reads the advance-draw selection; both lists lose their last
				// character before sending, and range mode sends the current lot code with an
				// empty draw time list.
				if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()){
					advanceDrawTimeList=ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0,ActivityAdvanceDraw.getAdvanceDrTimeList().length()-1);
					advanceDrawLotCode=ActivityAdvanceDraw.getAdvanceLotList().substring(0,ActivityAdvanceDraw.getAdvanceLotList().length()-1);
				}
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			btn_buy.setEnabled(true);
		} catch (JSONException e) {
			btn_buy.setEnabled(true);
			e.printStackTrace();
		}

		// Checks run in this order: an operator's balance first, then an empty selection, then the
		// confirmation threshold. intValue truncates, so 99.9 is compared as 99.
		if (totalAmount > CommanFunctions.getAvalBal().floatValue() && CommanVar.isoperator) {
			return 1;
		} else if (jsonObjectNumber.length() < 1) {
			return 2;
		}else if( totalAmount.intValue()>= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator){
			return 3;
		}

		urlParamsMap.put("totalqty",""+totalQty);
		urlParamsMap.put("lotcode",advanceDrawLotCode);
		// transAmt is the text last shown in et_total, not totalAmount; in range mode that text
		// comes from the range dialog's listener.
		urlParamsMap.put("transAmt",et_total.getText().toString());
		urlParamsMap.put("mrp",CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
		urlParamsMap.put("devicedate", DateTimeFormat.getDeviceDate());
		urlParamsMap.put("drawtime",drawTime);
		urlParamsMap.put("drawtimelist",advanceDrawTimeList);
		urlParamsMap.put("numberjson",jsonObjectNumber.toString());

		return 0;
	}


	/**
	 * Rebuilds the screen with one new empty card, a fresh total, and the advance-draw buttons
	 * reset; also re-reads seriesList.
	 */
	public void resetText() {
        try{
            String series_list_AtoZ= CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("series_list").replace(":"," ").trim();
            seriesList=new ArrayList<>( Arrays.asList( series_list_AtoZ.split(" ")) );

        }catch(NullPointerException e){
            e.printStackTrace();
            seriesList=new ArrayList<>();
        }

		// The layout and the map are cleared together, and cardCount goes back to 1 so the new
		// card gets tag 1.
		layout_Numbers.removeAllViews();
		mapNumberLayouts.clear();
        cardCount=1;
		addNumberLayout();
		updateTotalRs();
		CommanFunctions.resetAdvanceDraw(advanceDraw,btn_CurrentDraw,activity);


	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a return from ActivityAdvanceDraw with result code 222 is handled; any other
		// combination does nothing.
		if (resultCode == 322 && requestCode == 223) {
		} else if (resultCode == 222 && requestCode == REQUEST_CODE) {
			// A non-empty lot list marks the advance-draw button as selected and enables the
			// current-draw button; an empty list restores both buttons.
			if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
				advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
				advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
				btn_CurrentDraw.setEnabled(true);
			} else {
				advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
				advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
				btn_CurrentDraw.setEnabled(false);
			}
			// The total is recomputed because the advance-draw selection changes how updateTotalRs
			// prices the tickets.
			updateTotalRs();
		}
	}
	
	/**
	 * Posts the sale to the game's cpos_ticketsale.php under the server address.
	 */
	private void buyRequest() {
		String magicGamePath = CommanVar.connectionIP +CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath+"/cpos_ticketsale.php";

		if (CommanVar.debugFlag) {
			System.out.println("Magic Url" + magicGamePath);
		}

		// This progress dialog is closed in both the success and the error listener.
		progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				magicGamePath, new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				// Buy is enabled again as soon as any reply arrives, before the reply is checked.
				btn_buy.setEnabled(true);
				if (CommanVar.debugFlag) {
					System.out.println("Magic Response " + response);
				}
				CommanFunctions.closeProgressDialog(progressDialog, activity);
				// When ErrorHandler reports an error in the reply, nothing else happens and the
				// range dialog stays open.
				if (ErrorHandler.checkResponseError(response, activity, "")) {
					return;
				}
				// A reply without an error closes the range dialog and unticks the checkbox, which
				// also clears the cards through the checkbox listener.
				if (dialogNumberRangeSelection != null && dialogNumberRangeSelection.isShowing()) {
					dialogNumberRangeSelection.dismiss();
					checkbox_number_range.setChecked(false);
				}

                try {
                    // The reply is run through JWT.JWTDecode and JWT.toJSON to get the JSON text
                    // that is read below.
                    String decodedResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (decodedResponse==null || decodedResponse.isEmpty()){
                        CommanFunctions.showDialog("Invalid response data from server.",activity,"Message",false);
                    }else {

                        // Customers get a ticket dialog with transNo and qty. Operators also get
                        // an updated credit limit and balance, the last transaction number and
                        // amount saved to preferences, and print data passed to the ticket dialog.
                        // A status other than SUCCESS shows nothing here.
                        if (!CommanVar.isoperator) {
                            try {
                                JSONObject jsonObjectResponse = new JSONObject(decodedResponse);
                                String status = jsonObjectResponse.getString("status");
                                if (status.equalsIgnoreCase("SUCCESS")) {

                                    CommanFunctions.showTicketViewDialog(activity, jsonObjectResponse.getString("transNo"), jsonObjectResponse.getString("qty"),"",false);
                                    resetText();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jsonObjectResponse = new JSONObject(decodedResponse);
                                String status = jsonObjectResponse.getString("status");
                                if (status.equalsIgnoreCase("SUCCESS")) {
                                    CommanVar.crlimit=Float.parseFloat(jsonObjectResponse.getString("creditlimit"));
                                    CommanVar.currentbal=Float.parseFloat(jsonObjectResponse.getString("currentbal"));
                                    MainActivity.showUpdatedBal(activity);
                                    // Only the part before the first "-" is saved, so "123-4" is
                                    // stored as "123".
                                    CommanFunctions.saveGamePrefAll(activity,CommanVar.gamePreferenceName,"user_trno",jsonObjectResponse.getString("tableTransno").split("-")[0]);
                                    CommanFunctions.saveGamePrefAll(activity,CommanVar.gamePreferenceName,"user_tramt",jsonObjectResponse.getString("TotalMrp"));
                                    CommanFunctions.showTicketViewDialog(activity, jsonObjectResponse.getString("tableTransno"), jsonObjectResponse.getString("TotalMrp"), jsonObjectResponse.getString("printData"),CommanVar.isoperator);
                                    resetText();
                                    ((MainActivity)activity).getGamePref();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btn_buy.setEnabled(true);
				CommanFunctions.closeProgressDialog(progressDialog, activity);
				ErrorHandler.checkVolleyError(error, activity);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				urlParamsMap.put("param1", CommanVar.retailercode);
				urlParamsMap.put("param2", CommanVar.customercode);

				urlParamsMap.put("agentcode", CommanVar.retailercode);
				urlParamsMap.put("userType", CommanVar.loginType);
				urlParamsMap.put("brand", CommanVar.brandcode);
				urlParamsMap.put("brandstate", CommanVar.brandState);
				urlParamsMap.put("param7", CommanVar.sessionid);
				urlParamsMap.put("param8", CommanVar.loginName);

				urlParamsMap.putAll(CommanVar.commonParameters);

				// param51 is the result of JNIClass.runJni on the retailer code followed by the
				// customer code.
				String ssrc = JNIClass.runJni(CommanVar.retailercode + CommanVar.customercode);
				urlParamsMap.put("param51", ssrc);

				Map<String, String> params = urlParamsMap;
				if (CommanVar.debugFlag) {
					System.out.println("Magic parameters " + params);
				}

				// Values are copied into a Map<String, Object> because that is the type
				// JWT.JWTEncode takes.
				Map<String, Object> finalParams = new HashMap<>();

				for (Map.Entry<String, String> entry : params.entrySet()) {
					finalParams.put(entry.getKey().toString(), entry.getValue());
				}

				String jwtToken = JWT.JWTEncode(finalParams);
				Map<String, String> newParams = new HashMap<String, String>();

				newParams.put("paramList",jwtToken);

				if (CommanVar.debugFlag) {
					System.out.println("Magic parameters " + jwtToken);
				}

				return newParams;
			}

		};
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// A 20 second timeout with zero retries means Volley never re-sends a sale that timed out.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	/**
	 * Recomputes the card total after any edit to a card field; the other two TextWatcher
	 * callbacks do nothing.
	 */
	private class TextChangeListner implements TextWatcher {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			updateTotalRs();
		}

	}

	/**
	 * Live quantity and amount for the range dialog; it writes tv_qty, tv_mrp and et_total, and it
	 * stores number_range_from and number_range_to for generateSaleUrl. The mrp is fixed when the
	 * dialog opens.
	 */
	private class TextChangeListnerNumberRange implements TextWatcher {
		private EditText et_from;
		private EditText et_to;
		private TextView tv_mrp;
		private TextView tv_qty;
		private Double amountMrp;

		public TextChangeListnerNumberRange(TextView tv_mrp, EditText et_from, EditText et_to, TextView tv_qty, Double amountMrp) {
			this.tv_mrp = tv_mrp;
			this.et_from = et_from;
			this.et_to = et_to;
			this.tv_qty = tv_qty;
			this.amountMrp = amountMrp;
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
            Double amount = 0.0;
            int totalQty = 0;
            try {
                // A non-numeric lotdigit or number lands in the catch, and zeros are shown.
                int lotdigitValue = Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
                if (et_from.getText().toString().trim().isEmpty() || et_to.getText().toString().trim().isEmpty()) {
                    // incomplete range, totals stay zero
                } else {

                    String number_string_from = et_from.getText().toString().trim();
                    String number_string_to = et_to.getText().toString().trim();

                    Log.d("NumberRange", "number_from : " + number_string_from + " number_to : " + number_string_to);
                    if (number_string_from.length() != lotdigitValue || number_string_to.length() != lotdigitValue) {
                        // wrong digit count, totals stay zero
                    } else if (Integer.parseInt(number_string_from) > Integer.parseInt(number_string_to)) {
                        // reversed range, totals stay zero
                    } else {
                        // With lotdigit 4, "0010" to "0019" gives 10 tickets, and with mrp 5.0 an
                        // amount of 50.00.
                        number_range_from = Integer.parseInt(et_from.getText().toString().trim());
                        number_range_to = Integer.parseInt(et_to.getText().toString().trim());

                        totalQty = ((number_range_to - number_range_from + 1) + totalQty);


                        amount = (totalQty * amountMrp);
                        Log.d("NumberRange", "number_from : " + number_string_from + " number_to : " + number_string_to + " totalAmount : " + amount);
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // These views are always written, so incomplete or invalid input shows 0 and 0.00, and
            // et_total follows the dialog rather than the cards.
            tv_qty.setText(String.valueOf(totalQty));
            tv_mrp.setText(String.format(Locale.US, "%.2f", amount));
            et_total.setText(String.format(Locale.US, "%.2f", amount));
        }
	}
}
