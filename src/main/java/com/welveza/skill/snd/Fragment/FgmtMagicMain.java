/*
 * Shows a three-page ViewPager for the active game, together with a draw-time spinner, a countdown
 * to the chosen draw and a header with the lottery name and price. onActivityCreated finds the
 * views and binds the spinner to the shared permDrawTimeList of the active game's entry in
 * CommanVar.masterGameHashMap. It then starts getNormalFgmt, whose onPostExecute installs the
 * pager adapter with the first page and starts the two tasks that append the other pages. Spinner
 * picks and timer expiry rewrite the shared CommanVar.currentLtryCode, rebuild the header and
 * timer through initializeScreenHeader, and reset the visible page. getDrawTimeList refills the
 * shared list in place, so the spinner adapter, which holds that same list, sees the change after
 * notifyDataSetChanged.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class FgmtMagicMain extends Fragment implements View.OnClickListener {

	private ViewPager myPager;
	private FragmentAdapter adapter = null;
	/**
	 * Pages in pager order. The vector is created by getNormalFgmt and handed to the
	 * FragmentAdapter by reference, so pages appended later show up after
	 * adapter.notifyDataSetChanged.
	 */
	private Vector<ClickableFragment> mFragmentsVector = null;
	private FgmtMagicScreen3 fragmentf1;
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
	 * Date of the selected draw, formatted by DateTimeFormat.format_ddmmyy. initializeScreenHeader
	 * sets it to today, or to tomorrow when the draw time has already passed.
	 */
	public static String drawdate;
	/**
	 * Set once the pager adapter exists. Until then the spinner listener must not reach into
	 * mFragmentsVector, which may still be null or empty.
	 */
	private boolean isf1Loaded = false;
	/**
	 * Index of the visible page, kept by onPageSelected. The spinner listener and the timer use it
	 * to reset that page.
	 */
	private int mSelectedFragment = 0;
	private CountDownTimer drawCountDown = null;
	/**
	 * Text and position of the last spinner pick. The touch listener uses them to find that draw
	 * time again after the list is rebuilt.
	 */
	private String selectedDrawtime = "";
	private int selectedDrawtimeindex;
	private Activity activity;
	public static String lotteryPrizeSpot;

	public FgmtMagicMain() { }

	/**
	 * Available balance is credit limit minus current balance, for example 5000 - 1250.5 shown as
	 * "3749.50". Locale.US keeps the decimal separator a dot.
	 */
	public static void showUpdatedBal(Activity f) {
		TextView mTvBal = (TextView) f.findViewById(R.id.tv_tabBal);
		float availbal;
		availbal = CommanVar.crlimit - CommanVar.currentbal;
		mTvBal.setText(String.format(Locale.US, "%.2f", availbal));
	}

	/**
	 * Returns the "lotcode" of the first ltryData entry, in map iteration order, whose "drawtime"
	 * equals drTime ignoring case. drTime comes from DateTimeFormat.time24hour, so entries must
	 * use that same form. On an empty map, no match, or any exception (such as an entry without
	 * "drawtime"), the current CommanVar.currentLtryCode is returned unchanged.
	 */
	public static String getCurrentLotteryCode(final String drTime, final Map<String, HashMap<String, String>> ltryDataTmp) {
		String lotCode = CommanVar.currentLtryCode;
		try {
			if (ltryDataTmp.size() > 0) {
				for (Map.Entry<String, HashMap<String, String>> entry : ltryDataTmp.entrySet()) {
					Log.d("Lotus", "Drawtime 1 :" + ltryDataTmp.get(entry.getKey()).get("drawtime") + " Drawtime 2 :" + drTime);
					if (ltryDataTmp.get(entry.getKey()).get("drawtime").equalsIgnoreCase(drTime)) {
						return ltryDataTmp.get(entry.getKey()).get("lotcode");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lotCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Ctx = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgmt_nummain, container, false);
	}

	/**
	 * Opens the prize scheme page in ActivityWebviewNew. The URL is connectionIP + phppath +
	 * "/prizescheme.php3" with the current lottery code, session, login and brand values as query
	 * parameters.
	 */
	private void invokLotteryScheme(String phppath) {
		Intent intent = new Intent(activity, ActivityWebviewNew.class);
		Bundle b = new Bundle();
		b.putString("title", activity.getResources().getString(R.string.JAVA_txt_title_Lottery_Schemes));
		b.putString("url", CommanVar.connectionIP+phppath+"/prizescheme.php3?lotcode=" + CommanVar.currentLtryCode + "&param7=" + CommanVar.sessionid + "&param8=" + CommanVar.loginName + "&brand=" + CommanVar.brandcode + "&brandstate=" + CommanVar.brandState);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up on the hosting activity, not on this fragment's view, so they must
		// be reachable from the activity's hierarchy by the time this runs.
		Button btnMoreNumber = (Button) activity.findViewById(R.id.btn_moreNumber);
		btnMoreNumber.setVisibility(View.INVISIBLE);
		getControlRef();
		if (!CommanVar.isGuest) {
			MainActivity.showUpdatedBal(activity);
		}
		// Games 14 and 11 get their own tab labels; any other game uses the generic ones.
		if(CommanVar.activegame == 14){
			mTvTabNormal.setText(activity.getResources().getString(R.string.txt_screen1_MagicStar));
			mTvTabLP.setText(activity.getResources().getString(R.string.txt_screen2_MagicStar));
			mTvTabLN.setText(activity.getResources().getString(R.string.txt_screen3_MagicStar));
		}
		else if(CommanVar.activegame == 11){
			mTvTabNormal.setText(activity.getResources().getString(R.string.txt_screen1_Zizo));
			mTvTabLP.setText(activity.getResources().getString(R.string.txt_screen2_Zizo));
			mTvTabLN.setText(activity.getResources().getString(R.string.txt_screen3_Zizo));
		}else{
			mTvTabNormal.setText(activity.getResources().getString(R.string.txt_screen1));
			mTvTabLP.setText(activity.getResources().getString(R.string.txt_screen2));
			mTvTabLN.setText(activity.getResources().getString(R.string.txt_screen3));
		}
		// The first page starts selected: its tab is white and disabled, so tapping the current
		// tab does nothing. This matches case 0 in onPageSelected.
		mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
		mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
		mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
		mTvTabNormal.setEnabled(false);
		mTvTabLN.setEnabled(true);
		mTvTabLP.setEnabled(true);
		// The adapter wraps permDrawTimeList itself rather than a copy of it, which is why
		// getDrawTimeList can clear and refill that list and only needs to notify.
		drawtimeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_red, CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList);
		drawtimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
		spnDrTime.setAdapter(drawtimeAdapter);
		drawtimeAdapter.notifyDataSetChanged();
		// Fills the list and points currentLtryCode at the first draw after the device time,
		// before any user choice.
		getDrawTimeList(false);

		// On finger-up the list is rebuilt, then the last position whose text equals the stored
		// pick is found; 100 means not found. If that position is at or before the stored index,
		// it is re-selected and the code recomputed. Example: "06:00 PM" was index 3 and is now
		// index 2, so setSelection(2). Otherwise, including not found, the code is taken from the
		// stored index in the new list. Returning false lets the spinner still open its dropdown.
		spnDrTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getDrawTimeList(false);
					if (!selectedDrawtime.isEmpty()) {
						int matchIndex = 100;
						for (int i = 0; i < CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.size(); i++) {
							if (selectedDrawtime.equals(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(i))) {
								matchIndex = i;
							}
						}
						if (matchIndex <= selectedDrawtimeindex) {
							spnDrTime.setSelection(matchIndex);
							CommanVar.currentLtryCode = getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(matchIndex)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
						} else {
							CommanVar.currentLtryCode = getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(selectedDrawtimeindex)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
						}
					}
				}
				return false;
			}
		});

		spnDrTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> adapterView, View view, final int index, long l) {
				try {
					// The rebuild runs first because it resets currentLtryCode to the next
					// upcoming draw; the line after it must then overwrite that with the code for
					// the chosen time. In the reverse order the pick would be lost. Any exception
					// in this block is swallowed.
					getDrawTimeList(false);
					selectedDrawtime = spnDrTime.getSelectedItem().toString();
					selectedDrawtimeindex = index;
					CommanVar.currentLtryCode = getCurrentLotteryCode(DateTimeFormat.time24hour(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.get(index)), CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
					initializeScreenHeader();
					if (isf1Loaded)
						mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {
			}
		});
		tv_lotteryname.setOnClickListener(this);
		mTvTabNormal.setOnClickListener(this);
		mTvTabLP.setOnClickListener(this);
		mTvTabLN.setOnClickListener(this);
		// Closed in getMagicScreen3.onPostExecute, after the last page is added.
		dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
		new getNormalFgmt().execute();
	}

	/**
	 * Sets the header to "<name> (<Rs string> <mrp>)", for example mrp "10" shown as "10.00". It
	 * then resolves the draw date and restarts the countdown for the selected draw time.
	 */
	private void initializeScreenHeader() {
		Double mrp;
		Log.d("Lotus", "Selected Lotcode  :" + CommanVar.currentLtryCode);
		Log.d("Lotus", "Selected Lotname  :" + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("name"));
		Log.d("Lotus", "Selected LotMRP :" + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
		String ltName;
		try {
			ltName = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("name");
			mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
			tv_lotteryname.setText(ltName + " (" + getResources().getString(R.string.Rs) + " " + String.format(Locale.US, "%.2f", mrp) + ")");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Date today = new Date();
		Date tomorrow = DateTimeFormat.addDays(today, 1);
		String drTime;
		drTime = spnDrTime.getSelectedItem().toString();
		long millis = getTimeDiff(DateTimeFormat.time24hour(drTime));
		Log.d("Timer", " " + millis);
		// A negative difference means today's draw time has already passed, so the target becomes
		// the same time tomorrow. Example: at 20:00 a 18:00 draw gives -7,200,000 ms; adding
		// 86,400,000 gives 79,200,000 ms, which is 22 hours.
		if (millis < 0) {
			millis = millis + 86400000;
			drawdate = DateTimeFormat.format_ddmmyy(tomorrow);
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(tomorrow));
		} else {
			drawdate = DateTimeFormat.format_ddmmyy(today);
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(today));
		}
		// The old timer is cancelled so that only one timer writes mTvTimer and fires onFinish.
		if (drawCountDown != null){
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
	 * get time difference from selected drawtime
	 *
	 * @param selectedTime drawtime in HH:mm:ss
	 * @return milliseconds from now until the drawtime today
	 */
	private long getTimeDiff(String selectedTime) {
		SimpleDateFormat result_sdf = null;
		String[] strTime = selectedTime.split(":");
		Date dd = null;
		Date selDate = null;
		try {
			int hour = Integer.parseInt(strTime[0]);
			int min = Integer.parseInt(strTime[1]);
			int sec = Integer.parseInt(strTime[2]);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
			dd = cal.getTime();
			result_sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
			result_sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, min, sec);
			selDate = cal.getTime();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		if (CommanVar.debugFlag) {
			System.out.println("debugging : selected dateTime--" + selDate);
			System.out.println("debugging : current time--" + dd);
		}
		// If the time string does not parse, selDate stays null, the subtraction throws and is
		// caught, and 0 is returned.
		long diff = 0;
		try {
			diff = selDate.getTime() - dd.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * rebuilds the drawtime list shared with the other panels
	 *
	 * @param isNextDay true if timer expires and need for next draw day
	 */
	private void getDrawTimeList(Boolean isNextDay) {
		String tmpDrwdate;
		Date tmpDrwDate2;
		// Clearing first stops repeated calls from appending duplicate entries. The list is
		// emptied in place, not replaced, because the spinner adapter holds this instance.
		if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.size() > 0) {
			CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.clear();
		}
		// Next-day mode moves only the current lottery's "drawdate" (dd-MM-yyyy) forward one day,
		// so the rebuilt time map places its draw on the following day.
		if (isNextDay) {
			SimpleDateFormat temDs = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size() > 0)
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
			tmpDrwdate = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate");
			tmpDrwDate2 = null;
			try {
				tmpDrwDate2 = DateTimeFormat.addDays(temDs.parse(tmpDrwdate), 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).put("drawdate", temDs.format(tmpDrwDate2));
		}
		// The time map is replaced, not refilled, from ltryData. Its Date keys carry each
		// lottery's draw date and time, and its values carry the lottery code.
		CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
		try {
			Date date;
			date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(DateTimeFormat.getDeviceDateTime());
			boolean isTimeNotCrossed = true;
			SimpleDateFormat dateformat12hr = new SimpleDateFormat("hh:mm a", Locale.US);
			// Every map key is added to the list as "hh:mm a". The first key after the device
			// time, in iteration order, becomes currentLtryCode. If none is later, the code keeps
			// its previous value.
			for (Map.Entry<Date, String> ltTimemap : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet()) {
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).permDrawTimeList.add(dateformat12hr.format(ltTimemap.getKey()));
				if ((date.before(ltTimemap.getKey())) && (isTimeNotCrossed)) {
					isTimeNotCrossed = false;
					CommanVar.currentLtryCode = ltTimemap.getValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All callers (listeners, onFinish) run on the main thread, where adapter notifications
		// belong.
		drawtimeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Tab-to-page mapping: Normal is 0, luckypls is 1, lkyno is 2. The pager's page listener
		// then recolours the tabs.
		switch (v.getId()) {
			case R.id.tab_Normal:
				myPager.setCurrentItem(0);
				break;
			case R.id.tab_lkyno:
				myPager.setCurrentItem(2);
				break;
			case R.id.tab_luckypls:
				myPager.setCurrentItem(1);
				break;
			case R.id.tv_tabLotName:
				invokLotteryScheme(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath);
				break;
		}
	}

	/**
	 * Builds the second page: Fgmt_Magic_Star for games 14 and 11, FgmtMagicScreen1 otherwise.
	 */
	private class getMagicScreen2 extends AsyncTask<Void, Void, ClickableFragment> {
		@Override
		protected ClickableFragment doInBackground(Void... voids) {
			try {
				if (CommanVar.debugFlag) {
					System.out.println("debuging:asyn normal f5");
				}
				if(CommanVar.activegame == 14 || CommanVar.activegame == 11) {
					Fgmt_Magic_Star fragmentf2;
					fragmentf2 = new Fgmt_Magic_Star();
					return fragmentf2;
				}else{
					FgmtMagicScreen1 fragmentf2;
					fragmentf2= new FgmtMagicScreen1();
					return fragmentf2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClickableFragment page) {
			// The pager's pages change on the main thread only
			mFragmentsVector.add(page);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the third page. With AsyncTask's default serial executor it finishes after
	 * getMagicScreen2, so it appends last and is the one to close the progress dialog.
	 */
	private class getMagicScreen3 extends AsyncTask<Void, Void, ClickableFragment> {
		@Override
		protected ClickableFragment doInBackground(Void... voids) {
			try {
				if (CommanVar.debugFlag) {
					System.out.println("debuging:asyn normal f5");
				}
				FgmtMagicScreen2 fragmentf3;
				fragmentf3 = new FgmtMagicScreen2();
				return fragmentf3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(ClickableFragment page) {
			mFragmentsVector.add(page);
			adapter.notifyDataSetChanged();
			CommanFunctions.closeProgressDialog(dialog, activity);
		}
	}

	/**
	 * Creates the first page and a fresh page vector. onPostExecute then installs the pager
	 * adapter and, only after that, starts the tasks that need it.
	 */
	private class getNormalFgmt extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			if (CommanVar.debugFlag) {
				System.out.println("debuging:asyn normal f1");
			}
			fragmentf1 = new FgmtMagicScreen3();
			mFragmentsVector = new Vector<ClickableFragment>();
			return "";
		}


		@Override
		protected void onPostExecute(final String result) {
			if (CommanVar.debugFlag) {
				System.out.println("debuging:asyn complete normal f1");
			}
			mFragmentsVector.add(fragmentf1);
			// The adapter uses the child fragment manager because the pages are nested inside this
			// fragment.
			adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
			myPager.setAdapter(adapter);
			myPager.setCurrentItem(0);
			isf1Loaded = true;
			// Empty strings are passed to ActivityAdvanceDraw's setters here and again on every
			// page change.
			ActivityAdvanceDraw.setAdvanceLotList("");
			ActivityAdvanceDraw.setAdvanceDrTimeList("");
			myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(final int position) {
					// A newly shown page is told to reset, and its index becomes the target for
					// later spinner and timer resets.
					mFragmentsVector.get(position).onPageSelectFragmentlode(activity, "RESET");
					mSelectedFragment = position;
					ActivityAdvanceDraw.setAdvanceLotList("");
					ActivityAdvanceDraw.setAdvanceDrTimeList("");
					// The selected tab turns white and disabled; the other two return to colorText
					// and enabled.
					switch (position) {
						case 0:
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
							mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setEnabled(false);
							mTvTabLN.setEnabled(true);
							mTvTabLP.setEnabled(true);
							break;
						case 1:
							mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
							mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setEnabled(true);
							mTvTabLP.setEnabled(false);
							mTvTabLN.setEnabled(true);
							break;
						case 2:
							mTvTabLN.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
							mTvTabLP.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
							mTvTabNormal.setEnabled(true);
							mTvTabLP.setEnabled(true);
							mTvTabLN.setEnabled(false);
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(final int state) {
				}
			});
			// These tasks start here, not in onActivityCreated, because their onPostExecute calls
			// adapter.notifyDataSetChanged, which needs the adapter created just above.
			new getMagicScreen2().execute();
			new getMagicScreen3().execute();
		}
	}

	/**
	 * countdown timer to show time when draw will happen
	 */
	private class getTimer extends CountDownTimer {
		int hour = 0, min = 0, sec = 0;
		String minStr = null, secStr = null, houStr = null;

		public getTimer(final long millisInFuture, final long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// The cast applies before the division. Example: 5,400,000 ms gives 5400 s, then 90
			// min, then 1 hour 30 min 0 s, shown as "01:30:00". Each field is zero-padded below
			// 10.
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
			mTvTimer.setText(houStr + ":" + minStr + ":" + secStr);
		}

		@Override
		public void onFinish() {
			// The date rolls forward first, so initializeScreenHeader computes the next draw and
			// starts a new timer for it. The visible page is then reset.
			getDrawTimeList(true);
			initializeScreenHeader();

			mFragmentsVector.get(mSelectedFragment).onPageSelectFragmentlode(activity, "RESET");
		}
	}


	private int dpToPx(final int dp){
		// Scales by horizontal physical pixels per inch over 160. Example: 10 dp at xdpi 320 gives
		// 20 px.
		float density = activity.getResources().getDisplayMetrics().xdpi;
		return Math.round((float)dp * (density / 160f));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Result:", "fgmt main");
		// Forwards the result to the page the adapter returns for the pager's current position.
		Fragment fragment = adapter.getItem(myPager
				.getCurrentItem());
		if (fragment != null) {
			Log.d("Result:", "fgmt main in if01");
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Fragment 1", FgmtMagicMain.class.getName() + " onStart");

	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is refreshed on every resume, not only when the fragment is created.
		MainActivity.showUpdatedBal(activity);
		onAttach(Ctx);
		Log.d("Fragment 1", FgmtMagicMain.class.getName() + " onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Fragment 1", FgmtMagicMain.class.getName() + " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Fragment 1", FgmtMagicMain.class.getName() + " onStop");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling stops onFinish from running after detach. onFinish uses getResources and the
		// activity's views, and getResources throws once the fragment is no longer attached.
		if (drawCountDown != null) {
			drawCountDown.cancel();
		}
		Log.d("Fragment 1", FgmtMagicMain.class.getName() + " onDetach");
	}
}
