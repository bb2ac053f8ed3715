/*
 * Runs the thunder ball sale screen: it fills a draw-time spinner from the game's lottery data,
 * keeps CommanVar.currentLtryCode on the chosen draw, counts down to that draw and hosts two pick
 * pages in a ViewPager. onCreate resets the static cart (saleHelper, lpSaleModel,
 * mSelectedFragment) before any page adds to it. onActivityCreated then wires the views and
 * spinner listeners, and loads the pages through an AsyncTask. A spinner pick, the timer running
 * out and a page switch each rebuild the draw list or header as needed and then reset the visible
 * page. The static addSale and addLPToSaleModel put items into the cart slot of whichever page
 * mSelectedFragment names.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.ActivityWebviewNew;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SaleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Screen for the thunder ball game (activegame 12): a draw-time spinner, a countdown to the
 * selected draw and a pager with FgmtThunderBallNormal (page 0) and FgmtThunderBallCombination
 * (page 1). The pages and the thunder adapters read the number ranges, cart and draw date from the
 * statics here; Home and GameListFragment set the ranges before the screen opens.
 */
public class FgmtThunderBallMain extends Fragment implements View.OnClickListener {

	public static int numSelectionCnt;
	/**
	 * Starts at 1; nothing in this class changes it.
	 */
	public static int thunderSelectionCnt = 1;
	public static int MinNumber;
	public static int MaxNumber;
	public static int MinNumberThunderBall;
	public static int MaxNumberThunderBall;
	/**
	 * Null until the first onCreate runs, so addSale and addLPToSaleModel can only be used while
	 * this screen has been created.
	 */
	public static SaleHelper saleHelper;
	public static SaleModel lpSaleModel = new SaleModel();
	/**
	 * Pager page index, 0 or 1, used directly as the slot index in saleHelper, which onCreate
	 * builds with two slots. onPageSelected is the only place that moves it off 0.
	 */
	public static int mSelectedFragment;
	/**
	 * Draw date of the selected draw, in the form the sale requests send it (format_yyyymmdd).
	 */
	public static String drawdate;

	private ViewPager myPager;
	private FragmentAdapter adapter = null;
	private Vector<ClickableFragment> mFragmentsVector = null;
	private FgmtThunderBallNormal thunderBallNormalFragment;
	private FgmtThunderBallCombination thunderBallCombinationFragment;
	private Spinner spnDrTime;
	private ArrayAdapter<String> drawtimeAdapter;
	private TextView mTvTimer;
	private TextView mTvTabNormal;
	private TextView mTvTabLP;
	private TextView mTvTabLN;
	private TextView mTvdrdate;
	private TextView tv_lotteryname;
	private ProgressDialog dialog;

	private Context Ctx;
	/**
	 * Set true only in onPostExecute; the spinner and timer callbacks read mFragmentsVector only
	 * after this, since they can fire before the pages exist.
	 */
	private boolean isf1Loaded = false;
	/**
	 * At most one countdown runs: initializeScreenHeader cancels the old one before starting
	 * another, and onDetach cancels it.
	 */
	private CountDownTimer drawCountDown = null;
	/**
	 * Text and position of the last spinner pick; while the text is still empty the touch handler
	 * skips re-matching.
	 */
	private String selectedDrawtime = "";
	private int selectedDrawtimeindex;
	private Activity activity;

	public FgmtThunderBallMain() { }

	/**
	 * Each sale goes to the page that is currently selected.
	 */
	public static void addSale(ArrayList<SaleModel> saleList) {
		for (SaleModel sale : saleList) {
			saleHelper.addSale(mSelectedFragment, sale);
		}
	}

	public static void addLPToSaleModel() {
		// Hands lpSaleModel to the slot of the current page as LP data, as opposed to addSale's
		// normal sale items.
		saleHelper.addLPSaleData(mSelectedFragment, lpSaleModel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Ctx = getActivity();
		// A new cart for every screen, one slot per page.
		saleHelper = new SaleHelper(2);
		lpSaleModel = new SaleModel();
		mSelectedFragment = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgmt_nummain, container, false);
	}

	/**
	 * Opens the prize scheme page for the current lottery in ActivityWebviewNew.
	 */
	private void invokLotteryScheme(String phppath) {
		Intent intent = new Intent(activity, ActivityWebviewNew.class);
		Bundle b = new Bundle();
		b.putString("title", activity.getResources().getString(R.string.JAVA_txt_title_Lottery_Schemes));
		b.putString("url", CommanVar.connectionIP + phppath + "/prizescheme.php3?lotcode=" + CommanVar.currentLtryCode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button btnMoreNumber = (Button) activity.findViewById(R.id.btn_moreNumber);
		// The button may be absent from the layout, so it is hidden only when found.
		if (btnMoreNumber != null) {
			btnMoreNumber.setVisibility(View.INVISIBLE);
		}
		getControlRef();
		// Guests see no balance here; onResume still calls showUpdatedBal without this check.
		if (!CommanVar.isGuest) {
			MainActivity.showUpdatedBal(activity);
		}
		// Page 0 is the normal pick and page 1 the combination; the second tab shows the same
		// name followed by a period, and the third tab is not used.
		String lotteryName = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
		mTvTabNormal.setText(lotteryName);
		mTvTabLP.setText(lotteryName + ".");
		mTvTabLN.setVisibility(View.GONE);
		mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
		mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
		mTvTabNormal.setEnabled(false);
		mTvTabLP.setEnabled(true);

		// The adapter is built over permDrawTimeList itself, which getDrawTimeList refills.
		drawtimeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_red, CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList);
		drawtimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
		spnDrTime.setAdapter(drawtimeAdapter);
		drawtimeAdapter.notifyDataSetChanged();
		// Fills the list and sets currentLtryCode to the next upcoming draw before the spinner
		// reports its first selection.
		getDrawTimeList(false);

		spnDrTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The list is rebuilt before the dropdown opens, and the chosen time is found
				// again by its text.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getDrawTimeList(false);
					if (!selectedDrawtime.isEmpty()) {
						// 100 stays as a sentinel when the old text is no longer in the rebuilt
						// list; if several entries match, the last one wins.
						int matchIndex = 100;
						for (int i = 0; i < CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.size(); i++) {
							if (selectedDrawtime.equals(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(i))) {
								matchIndex = i;
							}
						}
						// Example: the old pick sat at index 3. If it is now found at index 2, the
						// spinner moves to 2 and its code is used. If it is at 4 or not found, the
						// spinner is left alone and the code is taken from whatever time now sits
						// at index 3.
						if (matchIndex <= selectedDrawtimeindex) {
							spnDrTime.setSelection(matchIndex);
							CommanVar.currentLtryCode = FgmtMagicMain.getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(matchIndex)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
						} else {
							CommanVar.currentLtryCode = FgmtMagicMain.getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(selectedDrawtimeindex)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
						}
					}
				}
				// Returning false lets the spinner still handle the touch and open its dropdown.
				return false;
			}
		});

		spnDrTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
				try {
					// getDrawTimeList resets currentLtryCode to the next upcoming draw; the lines
					// below then overwrite it with the chosen draw, so this call must come first.
					getDrawTimeList(false);
					selectedDrawtime = spnDrTime.getSelectedItem().toString();
					selectedDrawtimeindex = index;
					CommanVar.currentLtryCode = FgmtMagicMain.getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(index)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
					// Must follow the code lookup, because the header reads name and mrp by
					// currentLtryCode.
					initializeScreenHeader();
					// The pages exist only once getGameFragment has filled the pager.
					if (isf1Loaded)
						mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		tv_lotteryname.setOnClickListener(this);
		mTvTabNormal.setOnClickListener(this);
		mTvTabLP.setOnClickListener(this);
		dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
		// The pages are built off the UI thread and attached in onPostExecute; until then
		// isf1Loaded stays false and adapter stays null.
		new getGameFragment().execute();
	}

	/**
	 * Header for the current lottery: name with price, draw date and a fresh countdown to the
	 * selected draw time. A draw time already past today counts down to the same time tomorrow.
	 */
	private void initializeScreenHeader() {
		try {
			// Name and mrp are looked up by currentLtryCode; an mrp that is not a number is caught
			// and leaves the title text unchanged.
			String ltName = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("name");
			Double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
			tv_lotteryname.setText(ltName + " (" + getResources().getString(R.string.Rs) + " " + String.format(Locale.US, "%.2f", mrp) + ")");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Date today = new Date();
		Date tomorrow = DateTimeFormat.addDays(today, 1);
		// time24hour turns the spinner's hh:mm a text into the HH:mm:ss form that getTimeDiff
		// splits.
		long millis = getTimeDiff(DateTimeFormat.time24hour(spnDrTime.getSelectedItem().toString()));
		Log.d("Timer", " " + millis);
		// Example: now 21:00 and draw 20:00 gives -3600000; adding one day (86400000) gives
		// 82800000, a 23-hour countdown, and the shown date becomes tomorrow.
		if (millis < 0) {
			millis = millis + 86400000;
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(tomorrow));
		} else {
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(today));
		}
		// drawdate is derived from the displayed date text, so the sale date always matches what
		// the header shows.
		drawdate = DateTimeFormat.format_yyyymmdd(mTvdrdate.getText().toString());
		if (drawCountDown != null) {
			drawCountDown.cancel();
		}
		drawCountDown = new getTimer(millis, 1000);
		drawCountDown.start();
	}

	private void getControlRef() {
		myPager = (ViewPager) activity.findViewById(R.id.myViewPager);
		spnDrTime = (Spinner) activity.findViewById(R.id.spinner_drawtime);
		mTvTimer = (TextView) activity.findViewById(R.id.tv_timer);
		mTvTabNormal = (TextView) activity.findViewById(R.id.tab_Normal);
		mTvTabLP = (TextView) activity.findViewById(R.id.tab_luckypls);
		mTvTabLN = (TextView) activity.findViewById(R.id.tab_lkyno);
		mTvdrdate = (TextView) activity.findViewById(R.id.tv_drdate);
		tv_lotteryname = (TextView) activity.findViewById(R.id.tv_tabLotName);
	}

	/**
	 * @param selectedTime drawtime in HH:mm:ss
	 * @return milliseconds from now (GMT+5:30) until that time today; 0 if it does not parse
	 */
	private long getTimeDiff(String selectedTime) {
		String[] strTime = selectedTime.split(":");
		Date dd = null;
		Date selDate = null;
		try {
			int hour = Integer.parseInt(strTime[0]);
			int min = Integer.parseInt(strTime[1]);
			int sec = Integer.parseInt(strTime[2]);
			// Keeps today's date in GMT+5:30 and replaces only the time. Example: now 14:00:00 and
			// "14:30:00" give 1800000.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
			dd = cal.getTime();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, min, sec);
			selDate = cal.getTime();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		long diff = 0;
		try {
			// If parsing failed, selDate is still null; the exception is caught and diff stays 0.
			diff = selDate.getTime() - dd.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * Rebuilds the draw-time list from the game's lottery data and makes the first draw after the
	 * device time the current lottery.
	 *
	 * @param isNextDay true when the timer ran out: the current lottery's draw date moves on a day
	 */
	private void getDrawTimeList(Boolean isNextDay) {
		// Cleared in place rather than replaced, because drawtimeAdapter holds this same list
		// object.
		if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.size() > 0) {
			CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.clear();
		}
		if (isNextDay) {
			// The current lottery's stored drawdate is parsed as dd-MM-yyyy, moved on one day and
			// written back into ltryData; a parse failure leaves it as it was.
			SimpleDateFormat temDs = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size() > 0)
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
			String tmpDrwdate = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate");
			try {
				Date tmpDrwDate2 = DateTimeFormat.addDays(temDs.parse(tmpDrwdate), 1);
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).put("drawdate", temDs.format(tmpDrwDate2));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The time map is rebuilt from ltryData, so a date moved above is reflected in the times.
		CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
		try {
			Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(DateTimeFormat.getDeviceDateTime());
			// The flag makes only the first entry, in the map's iteration order, whose time is
			// after the device time become the current lottery; if none is later, currentLtryCode
			// is left as it was.
			boolean isTimeNotCrossed = true;
			SimpleDateFormat dateformat12hr = new SimpleDateFormat("hh:mm a", Locale.US);
			for (Map.Entry<Date, String> ltTimemap : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet()) {
				// Each key is shown as hh:mm a, for example 19:00 becomes "07:00 PM", which
				// time24hour later reverses.
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.add(dateformat12hr.format(ltTimemap.getKey()));
				if ((date.before(ltTimemap.getKey())) && (isTimeNotCrossed)) {
					isTimeNotCrossed = false;
					CommanVar.currentLtryCode = ltTimemap.getValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, so the spinner always reflects the cleared or refilled
		// list.
		drawtimeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The two tabs only move the pager; the tab colours and enabled state change in
		// onPageSelected.
		switch (v.getId()) {
			case R.id.tab_Normal:
				myPager.setCurrentItem(0);
				break;
			case R.id.tab_luckypls:
				myPager.setCurrentItem(1);
				break;
			case R.id.tv_tabLotName:
				// The scheme page path comes from the active game's phpGamepath.
				invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath);
				break;
		}
	}

	private class getGameFragment extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			// Only constructs the page objects; attaching them to the pager needs the UI thread
			// and happens in onPostExecute.
			if (CommanVar.debugFlag) {
				System.out.println("Fragment : Loading");
			}
			thunderBallNormalFragment = new FgmtThunderBallNormal();
			thunderBallCombinationFragment = new FgmtThunderBallCombination();
			mFragmentsVector = new Vector<ClickableFragment>();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Page 0 is the normal page and page 1 the combination page, as onClick expects.
			mFragmentsVector.add(thunderBallNormalFragment);
			mFragmentsVector.add(thunderBallCombinationFragment);
			adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
			myPager.setAdapter(adapter);
			myPager.setCurrentItem(0);
			isf1Loaded = true;
			// The advance-draw lists are cleared when the pages load and on each page change.
			ActivityAdvanceDraw.setAdvanceLotList("");
			ActivityAdvanceDraw.setAdvanceDrTimeList("");
			myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The page is reset before mSelectedFragment moves, so later sales go to the
					// new page.
					mFragmentsVector.get(position).onPageSelectFragmentlode(activity, "RESET");
					// Set after the reset, so sales added from then on go to the new page's slot.
					mSelectedFragment = position;
					ActivityAdvanceDraw.setAdvanceLotList("");
					ActivityAdvanceDraw.setAdvanceDrTimeList("");
					switch (position) {
						// The selected tab is shown in white and disabled; the other is enabled in
						// the normal text colour.
						case 0:
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
							mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setEnabled(false);
							mTvTabLP.setEnabled(true);
							break;
						case 1:
							mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setEnabled(true);
							mTvTabLP.setEnabled(false);
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// The progress dialog closes only after the pager and its listener are in place.
			CommanFunctions.closeProgressDialog(dialog, activity);
		}
	}

	/**
	 * countdown timer to show time when draw will happen
	 */
	private class getTimer extends CountDownTimer {
		int hour = 0, min = 0, sec = 0;
		String minStr = null, secStr = null, houStr = null;

		public getTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3725000 ms gives sec 3725, min 62, hour 1, then min 2 and sec 5, shown as
			// "01:02:05". Each part is zero-padded to two digits.
			sec = (int) (millisUntilFinished / 1000);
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
			mTvTimer.setText(houStr + ":" + minStr + ":" + secStr);
		}

		@Override
		public void onFinish() {
			// The draw is over: move on to the next draw and reset the visible page.
			getDrawTimeList(true);
			initializeScreenHeader();
			if (isf1Loaded)
				mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the page currently shown in the pager.
		Fragment fragment = adapter.getItem(myPager.getCurrentItem());
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the balance on every resume, including for guests.
		MainActivity.showUpdatedBal(activity);
		Log.d("Fragment 1", FgmtThunderBallMain.class.getName() + " onResume");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the countdown so it no longer ticks after the fragment is detached.
		if (drawCountDown != null) {
			drawCountDown.cancel();
		}
		Log.d("Fragment 1", FgmtThunderBallMain.class.getName() + " onDetach");
	}
}
