/*
 * Runs a number-game screen: a pager of game pages, a draw-time spinner, a header with the lottery
 * name and price, and a countdown to the selected draw. onCreate picks the active game and a
 * default numrange. onActivityCreated binds views from the activity, fills the spinner through
 * getNumDrawTimeList and starts a chain of AsyncTasks that build the pages and the pager adapter.
 * Choosing a draw time sets CommanVar.currentLtryCode and calls initializeScreenHeader, which
 * restarts the countdown; when the countdown ends, the draw date moves forward and the current
 * page is reset. State is shared through CommanVar's static maps, keyed by
 * String.valueOf(CommanVar.activegame), and subclasses change the game, layout and pages through
 * the protected factory methods.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.ActivityWebview;
import com.welveza.skill.snd.resultpanel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class Fgmt_NumberMainOnline extends Fragment implements View.OnClickListener {

	/**
	 * The one countdown that writes mTvTimer; initializeScreenHeader cancels it before making a
	 * new one, and onDetach cancels it.
	 */
	private CountDownTimer drawCountDown;
	private View mainView;
	private LinearLayout below_top;
	/**
	 * selectedDrawtime holds the spinner text of the last selection in "hh:mm a" form and is empty
	 * until the first selection; the touch listener uses it to find that draw again after the list
	 * is rebuilt.
	 */
	private String selectedDrawtime = "",phpPath;
	private ViewPager myPager;
	private Activity activity;
	private TextView mTvTimer,mTvBal,mTvTabNormal,mTvTabLP,mTvTabLN,tv_creditlimit,mTvdrdate;
	private TextView tv_lotteryname;
	/**
	 * Milliseconds until the selected draw, already moved forward one day when today's time has
	 * passed.
	 */
	private long timeDiff;
	private Spinner spnDrTime;
	private FragmentAdapter adapter = null;
	private ClickableFragment fragmentf1;
	private ClickableFragment fragmentf3;
	private ClickableFragment fragmentf5;
	/**
	 * Pages in pager order: 0 is the normal page, 1 is lucky plus, and 2 is lucky number when
	 * enableTab is 3; onClick and the page listener depend on these positions.
	 */
	private Vector<ClickableFragment> mFragmentsVector = null;
	/**
	 * Becomes true once the pager has its adapter, so the spinner listener does not reset a page
	 * before mFragmentsVector holds one.
	 */
	private boolean isf1Loaded = false;
	private ArrayAdapter<String> allArrayAdapter,drawtimeAdapter;
	private ProgressDialog dialog;
	/**
	 * Pager position last reported by onPageSelected; the spinner listener and the countdown's
	 * onFinish reset the page at this index.
	 */
	private int mSelectedFragment = 0;
	private Context Ctx;
	public static int numberDigit = 8;
	/**
	 * Draw date label in dd-mm-yy form, written by initializeScreenHeader; it is static, so every
	 * instance shares the last value written.
	 */
	public static String drawdate;

	/**
	 * Spinner position of the last selection; the touch listener restores a found draw only if its
	 * new position is not past this one.
	 */
	public static int selectedDrawtimeindex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Ctx = getActivity();
		setActiveGame();

		// Fills numrange only when it is empty, preferring a "5", then "3", then "1" found
		// anywhere in appBlcoknumrange, else its first character. For example "31" gives "3", "15"
		// gives "5", "7" gives "7", and an empty string gives "5". Any exception, such as from a
		// null string, also falls back to "5".
		try {
			if (CommanVar.numrange.isEmpty()) {
				if (CommanVar.appBlcoknumrange.isEmpty() || CommanVar.appBlcoknumrange.equals("")) {
					CommanVar.numrange = "5";
				} else {
					if (CommanVar.appBlcoknumrange.contains("5")) {
						CommanVar.numrange = "5";
					} else if (CommanVar.appBlcoknumrange.contains("3")) {
						CommanVar.numrange = "3";
					} else if (CommanVar.appBlcoknumrange.contains("1")) {
						CommanVar.numrange = "1";
					} else {
						CommanVar.numrange = CommanVar.appBlcoknumrange.charAt(0) + "";
					}
				}
			}
		} catch (Exception e) {
			CommanVar.numrange = "5";
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(CommanVar.debugFlag)System.out.println("debugging:  method-onCreateView class-"+this.getClass().getName());
		// layout() is overridable, so a subclass can inflate its own screen through this same
		// method.
		mainView = inflater.inflate(layout(), container, false);
		return mainView;
	}

	/**
	 * Builds the prize-scheme URL from the lottery code of the selected draw: spinner text, then
	 * time24hour, then the key into mapLotcodeNumber for the active game. It then opens
	 * ActivityWebview with "title" and "url" extras, so spnDrTime must already be bound.
	 */
	public void invokLotteryScheme(String phpPath) {
		//Code to open WebView with prize scheme
		Intent intent = new Intent(activity, ActivityWebview.class);
		Bundle bundle1 = new Bundle();
		bundle1.putString("title", activity.getString(R.string.JAVA_txt_title_Lottery_Schemes));

		String drawtime = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(spnDrTime.getSelectedItemPosition()));

		String inputURL = CommanVar.connectionIP + phpPath + "/prizescheme.php3?lotcode=" +
				CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime) + "&brand=" + CommanVar.brandcode+"&brandstate="+CommanVar.brandState;
		bundle1.putString("url", inputURL);
		intent.putExtras(bundle1);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up on the activity, not on mainView, so the activity's layout must
		// contain these ids.
		final Button btn_more = (Button) activity.findViewById(R.id.btn_moreNumber);

		final DrawerLayout drawer = (DrawerLayout) activity.findViewById(com.payumoney.core.R.id.drawer_layout);

		// Set up the More button for the number game
		if (CommanVar.activegame == 58) {
			btn_more.setText(getResources().getString(R.string.txt_more) + " " + getResources().getString(R.string.txt_number));

			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					drawer.closeDrawer(GravityCompat.START);
					Fragment currentPage = adapter.getItem(myPager.getCurrentItem());
					if (currentPage != null) {
						CommanFunctions.createDialogNumber(activity, 0, currentPage);
					}

				}
			});
		}


		// getControlRef must run before any line below that touches a view field.
		getControlRef();
		showBalance();

		// The starting tab state matches page 0: the active tab is white and disabled, and the
		// lucky-number tab stays hidden until getNormalFgmt shows it when enableTab is 3.
		mTvTabLN.setVisibility(View.GONE);
		mTvTabNormal.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
		mTvTabLN.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
		mTvTabLP.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
		mTvTabNormal.setEnabled(false);
		mTvTabLN.setEnabled(true);
		mTvTabLP.setEnabled(true);

		allArrayAdapter	= new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		allArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		allArrayAdapter.add("All");
		allArrayAdapter.add("Even");
		allArrayAdapter.add("Odd");

		// The adapter wraps the list object kept in CommanVar.numDrawTimeList. getNumDrawTimeList
		// clears and refills that same list and then notifies this adapter, so the spinner shows
		// fresh times without a new adapter.
		drawtimeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view_red, CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)));
		drawtimeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);

		spnDrTime.setAdapter(drawtimeAdapter);
		drawtimeAdapter.notifyDataSetChanged();
		// Also sets currentLtryCode to the first draw found after the device time, before any
		// selection has been made.
		getNumDrawTimeList(false);

		// On finger-up, the list is rebuilt and the last selected time is searched for again; 100
		// marks "not found", and the loop keeps the last match. For example, if "06:00 PM" was at
		// index 3 and is now at 2, then 2 <= 3, so it is reselected and its lottery code restored.
		// Returning false lets the spinner still handle the touch and open.
		spnDrTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP)
				{
					getNumDrawTimeList(false);
					if (!selectedDrawtime.isEmpty()) {
						int tempSpinnerPosition = 100;
						for (int i = 0; i < CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).size(); i++) {
							if (selectedDrawtime.equals(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(i))) {
								tempSpinnerPosition = i;
							}
						}
						if (tempSpinnerPosition <= selectedDrawtimeindex ) {
							spnDrTime.setSelection(tempSpinnerPosition);
							CommanVar.currentLtryCode = CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(DateTimeFormat.time24hour(selectedDrawtime));
						}
					}
				}
				return false;
			}
		});

		// A selection rebuilds the list, records its text and index, maps the time to a lottery
		// code, redraws the header and timer, and resets the current page once the pager is ready.
		// Any exception here is swallowed.
		spnDrTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try
				{

					getNumDrawTimeList(false);
					selectedDrawtime = spnDrTime.getSelectedItem().toString();
					selectedDrawtimeindex = position;
					CommanVar.currentLtryCode = CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(DateTimeFormat.time24hour(spnDrTime.getSelectedItem().toString()));
					initializeScreenHeader();

				if (isf1Loaded) {
					ClickableFragment fgmt = mFragmentsVector.get(mSelectedFragment);
					fgmt.onPageSelectFragmentlode(activity, "RESET");
				}
				}catch (Exception ex){

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		tv_lotteryname.setOnClickListener(this);
		mTvTabNormal.setOnClickListener(this);
		mTvTabLP.setOnClickListener(this);
		mTvTabLN.setOnClickListener(this);

		// Closed by the page tasks' onPostExecute once their pages are added.
		dialog = CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);



		// Starts the page-building chain; the other page tasks are started from its onPostExecute.
		new getNormalFgmt().execute();
	}

	protected void initializeScreenHeader() {

		String drawtime = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(spnDrTime.getSelectedItemPosition()));
		try {
			// The price is shown with two decimals in an English locale, so an MRP of "12.5" shows
			// as "12.50". Only a bad number is caught here.
			tv_lotteryname.setText(CommanVar.mapLotNameNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime) + " (" + getString(R.string.Rs) + " " + String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(drawtime))) + ")");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

			Date curDate = new Date();
			Date tomorrow = DateTimeFormat.addDays(curDate, 1);

			// A negative difference means today's draw time has passed. For example, at 21:00 a
			// 09:00 draw gives -12 h, plus one day gives 12 h, and tomorrow's date is shown.
			timeDiff = getTimeDiff(DateTimeFormat.time24hour(spnDrTime.getSelectedItem().toString()),spnDrTime.getSelectedItemPosition());
			Log.d("Timer"," "+timeDiff );
		if(timeDiff<0)
		{
			timeDiff = timeDiff + DateUtils.DAY_IN_MILLIS;
			drawdate=DateTimeFormat.format_ddmmyy(tomorrow);
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(tomorrow));
		}
		else{
			drawdate=DateTimeFormat.format_ddmmyy(curDate);
			mTvdrdate.setText(DateTimeFormat.format_ddmmyy(curDate));
		}

		if (drawCountDown != null) {
			drawCountDown.cancel();
		}

		drawCountDown = new getTimer(timeDiff, 1000);
		drawCountDown.start();
	}

	/**
	 * Shows the remaining time as zero-padded HH:MM:SS. For example, 3,725,000 ms gives 3725 s, 62
	 * min and 1 h, so min becomes 2, sec becomes 5, and the text is "01:02:05".
	 */
	private class getTimer extends CountDownTimer {

		int hour = 0, min = 0, sec = 0;
		String minStr = null, secStr = null, houStr = null;

		public getTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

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
				minStr = ("0" + min);
			} else {
				minStr = (String.valueOf(min));
			}

			if (sec < 10) {
				secStr = ("0" + sec);
			} else {
				secStr = (String.valueOf(sec));
			}

			mTvTimer.setText(houStr + ":" + minStr + ":" + secStr);
		}

		@Override
		public void onFinish() {
			// Passing true moves the current lottery's draw date forward one day before the list
			// and the timer are rebuilt for the next draw.
			getNumDrawTimeList(true);
			initializeScreenHeader();
			ClickableFragment fgmt = mFragmentsVector.get(mSelectedFragment);
			fgmt.onPageSelectFragmentlode(activity, "RESET");
		}
	}

	private void getControlRef() {
		myPager = (ViewPager) activity.findViewById(R.id.myViewPager);
		spnDrTime = (Spinner) activity.findViewById(R.id.spinner_drawtime);
		mTvTimer = (TextView) activity.findViewById(R.id.tv_timer);
		mTvBal = (TextView) activity.findViewById(R.id.tv_tabBal);
		mTvTabNormal = (TextView) activity.findViewById(R.id.tab_Normal);
		mTvTabLP = (TextView) activity.findViewById(R.id.tab_luckypls);
		mTvTabLN = (TextView) activity.findViewById(R.id.tab_lkyno);
		below_top = (LinearLayout) activity.findViewById(R.id.below_top);
		mTvdrdate = (TextView) activity.findViewById(R.id.tv_drdate);
		tv_lotteryname =(TextView) activity.findViewById(R.id.tv_tabLotName);
	}

	/**
	 * doInBackground only creates the normal page and a new vector. onPostExecute builds the
	 * adapter, attaches the page listener and only then starts the other page tasks, because their
	 * onPostExecute adds to mFragmentsVector and notifies this adapter.
	 */
	private class getNormalFgmt extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			 if(CommanVar.debugFlag)System.out.println("debuging:asyn normal f1");
			fragmentf1 = normalPage();
			mFragmentsVector = new Vector<ClickableFragment>();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			 if(CommanVar.debugFlag)System.out.println("debuging:asyn complete normal f1");
			mFragmentsVector.add(fragmentf1);

			adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
			myPager.setAdapter(adapter);
			myPager.setCurrentItem(0);
			isf1Loaded = true;
			// The advance-draw lists are cleared whenever the pages are built and whenever the
			// page changes.
			ActivityAdvanceDraw.setAdvanceLotList("");
			ActivityAdvanceDraw.setAdvanceDrTimeList("");
			// On a page change, the new page is reset, its index is recorded, and the tab colours
			// and enabled states are set so that only the other tabs can be clicked.
			myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					ClickableFragment fgmt = mFragmentsVector.get(position);
					fgmt.onPageSelectFragmentlode(activity, "RESET");
					mSelectedFragment = position;
					ActivityAdvanceDraw.setAdvanceLotList("");
					ActivityAdvanceDraw.setAdvanceDrTimeList("");
					switch (position) {
						case 0:
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
							mTvTabLN.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabLP.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabNormal.setEnabled(false);
							mTvTabLN.setEnabled(true);
							mTvTabLP.setEnabled(true);
							break;
						case 1:
							mTvTabLP.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
							mTvTabLN.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabNormal.setEnabled(true);
							mTvTabLN.setEnabled(true);
							mTvTabLP.setEnabled(false);
							break;
						case 2:
							mTvTabLN.setTextColor(ContextCompat.getColor(activity,R.color.colorWhite));
							mTvTabLP.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabNormal.setTextColor(ContextCompat.getColor(activity,R.color.colorText));
							mTvTabNormal.setEnabled(true);
							mTvTabLN.setEnabled(false);
							mTvTabLP.setEnabled(true);
							break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			new getLuckyPlusFgmt().execute();
			if(CommanVar.enableTab==3){
				mTvTabLN.setVisibility(View.VISIBLE);
				new getLuckyNumberFgmt().execute();
			}
		}
	}

	/**
	 * Replaces all pages with a single PlaceholderFragment under a new adapter and closes the
	 * progress dialog.
	 */
	private class getBlankFgmt extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				 if(CommanVar.debugFlag)System.out.println("debuging:asyn normal f3");
				mFragmentsVector = new Vector<ClickableFragment>();
				PlaceholderFragment fgmtBlank = new PlaceholderFragment();
				mFragmentsVector.add(fgmtBlank);
			}catch (Exception e) {e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CommanFunctions.closeProgressDialog(dialog,activity);
			 if(CommanVar.debugFlag)System.out.println("debuging:asyn complete blank");
			adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentsVector);
			myPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds the lucky-plus page off the main thread; a failure only prints a stack trace.
	 */
	private class getLuckyPlusFgmt extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				 if(CommanVar.debugFlag)System.out.println("debuging:asyn normal f3");
				fragmentf3 = luckyPlusPage();
			}catch (Exception e) {e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The pager's pages change on the main thread only
			mFragmentsVector.add(fragmentf3);
			adapter.notifyDataSetChanged();
			CommanFunctions.closeProgressDialog(dialog,activity);
		}
	}

	/**
	 * Builds the lucky-number page; it is started only when enableTab is 3, and its page is meant
	 * for pager position 2.
	 */
	private class getLuckyNumberFgmt extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				 if(CommanVar.debugFlag)System.out.println("debuging:asyn normal f5");
				fragmentf5 = luckyNumberPage();
			}catch (Exception e) {e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mFragmentsVector.add(fragmentf5);
			adapter.notifyDataSetChanged();
			CommanFunctions.closeProgressDialog(dialog,activity);
		}
	}

	/**
	 * Parses "HH:mm:ss", sets that time on today's date in the same calendar, and returns the draw
	 * time minus the current time in ms. For example, "18:30:00" at 17:00 gives 5,400,000, and a
	 * draw time already past gives a negative value. If a number fails to parse, drawDate stays
	 * null and the caught exception leaves the result at 0.
	 */
	private long getTimeDiff(String drawTime, int spnDrpos) {
		String[] timeDetailsArr = drawTime.split(":");

		Date drawDate = null;
		Date currentDate = null;
		try {
			int drawHour = Integer.parseInt(timeDetailsArr[0]);
			int drawMin = Integer.parseInt(timeDetailsArr[1]);
			int drawSec = Integer.parseInt(timeDetailsArr[2]);

			// Draw time on today's date in GMT+5:30
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
			currentDate = cal.getTime();

			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					drawHour, drawMin, drawSec);

			drawDate = cal.getTime();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		 if(CommanVar.debugFlag)System.out.println("debugging : selected dateTime--"+drawDate);
		 if(CommanVar.debugFlag)System.out.println("debugging : current time--"+currentDate);

		long differnceTime = 0;
		try {
			differnceTime = drawDate.getTime() - currentDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return differnceTime;
	}

	/**
	 * Clears the shared draw-time list, and when getNextDT is true moves the current lottery's
	 * "dd-MM-yyyy" drawdate forward one day. ltryTimeTmap is then rebuilt from ltryData, and one
	 * "hh:mm a" label is added per entry in the map's iteration order. The first entry whose time
	 * is after the device time sets currentLtryCode.
	 */
	protected void getNumDrawTimeList(Boolean getNextDT) {

		// Set once the first upcoming draw time has been selected
		boolean drawSelected = true;

		if (CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).size() > 0) {
			CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).clear();
		}

		if (getNextDT) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.size() > 0) {
				CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.clear();
			}

			String drawDate = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawdate").toString();

			Date addDays = null;
			try {
				addDays = DateTimeFormat.addDays(simpleDateFormat.parse(drawDate), 1);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).put("drawdate", simpleDateFormat.format(addDays));
		}

		CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap = CommanFunctions.getTimeMapDate(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData);
		try {
			Date deviceDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(DateTimeFormat.getDeviceDateTime());
			SimpleDateFormat sdff = new SimpleDateFormat("hh:mm a", Locale.US);
			for (Map.Entry<Date, String> mapEntry : CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryTimeTmap.entrySet()) {
				CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).add(sdff.format(mapEntry.getKey()));
				if ((deviceDateTime.before(mapEntry.getKey())) && drawSelected) {
					drawSelected = false;
					CommanVar.currentLtryCode = mapEntry.getValue().toString();
				}
			}
		}catch (Exception e){e.printStackTrace();}

		// The spinner adapter wraps this same list, so this refreshes the shown times.
		drawtimeAdapter.notifyDataSetChanged();
	}

	/**
	 * Tab ids map to fixed pager positions. Tapping the lottery name opens the prize scheme using
	 * the active game's phpGamepath.
	 */
	@Override
	public void onClick(View v) {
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
	 * Forwards results to the page at the current pager position, so the adapter must already
	 * exist.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("Result:","fgmt main");
		Fragment currentPage = adapter.getItem(myPager.getCurrentItem());
		if (currentPage != null) {
			Log.d("Result:","fgmt main in if01");
			currentPage.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Fragment 1", Fgmt_NumberMainOnline.class.getName() + " onStart");

	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is refreshed each time the screen returns to the foreground.
		showBalance();
		onAttach(Ctx);
		Log.d("Fragment 1", Fgmt_NumberMainOnline.class.getName() + " onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Fragment 1", Fgmt_NumberMainOnline.class.getName() + " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Fragment 1", Fgmt_NumberMainOnline.class.getName() + " onStop");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (drawCountDown != null) {
			drawCountDown.cancel();
		}
		Log.d("Fragment 1", Fgmt_NumberMainOnline.class.getName() + " onDetach");
	}

	/**
	 * The body is empty, so showBalance has no effect here unless a subclass overrides it.
	 */
	static void showUpdatedBal() {
	}

	// The customer's screen and pages. Fgmt_NumberMain is this screen for the operator's games 58
	// and 30 (MainActivity sets the game), with its own layout, pages and balance.
	protected void setActiveGame() {
		// Every CommanVar lookup in this class is keyed by String.valueOf of this value, here
		// "58".
		CommanVar.activegame = 58;
	}

	protected int layout() {
		return R.layout.fgmt_nummain_online;
	}

	protected void showBalance() {
		showUpdatedBal();
	}

	/**
	 * The page factories run inside AsyncTask doInBackground, off the main thread; they only
	 * construct fragments, and the pages are added to the pager later in onPostExecute.
	 */
	protected ClickableFragment normalPage() {
		return new FgmtNumberGameNormalOnline();
	}

	protected ClickableFragment luckyPlusPage() {
		return new FgmtNumberGameLuckyPlusOnline();
	}

	protected ClickableFragment luckyNumberPage() {
		return new FgmtNumberGameLkyNoOnline();
	}
}
