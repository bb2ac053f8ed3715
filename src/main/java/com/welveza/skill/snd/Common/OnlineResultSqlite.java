/*
 * Keeps lottery draw results fetched online in a local SQLite table and answers queries over them.
 * insertResultDatabase opens the database, asks getDatesToBeInserted which dates are still
 * missing, flattens each matching draw's prize_details into rows, writes them in one transaction
 * and closes again. The other queries and EmptyResultTable use the shared database field, so
 * open() must have run first. Dates are converted with DateTimeFormat.format_yymmddslash before
 * being compared with drawdate, except in getMostRepeatedNumbers, which uses drawDate as given.
 */
package com.welveza.skill.snd.Common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResultSqlite {
	final Context context;
	DatabaseHelper DB_Helper;
	// DATABASE
	static final String DATABASE_NAME = "OnlineResultData";
	static final int DATABASE_VERSION = 1;
	SQLiteDatabase database;

	static final String TABLE_RESULT = "onlineresultdata";

	static final String KEY_GOVTNAME = "govtname";
	static final String KEY_DRAWDATE = "drawdate";
	static final String KEY_DRAWTIME = "drawtime";
	static final String KEY_LOTTERYNAME = "lotname";
	static final String KEY_LOTCODE = "lotcode";
	static final String KEY_PRIZENO = "prize_no";
	static final String KEY_PRIZEAMT = "prize_amt";
	static final String KEY_PRIZENUM = "prize_numbers";
	
	

	/**
	 * Several statements are joined by semicolons because execSQL runs only one statement per
	 * call; onCreate splits them on ';' and runs each non-blank piece in turn.
	 */
	static final String DATABASE_CREATE = "create table "
			+ OnlineResultSqlite.TABLE_RESULT + "(" + OnlineResultSqlite.KEY_GOVTNAME
			+ " varchar(50) " + "NOT NULL DEFAULT ''," 
			+ OnlineResultSqlite.KEY_DRAWDATE + " date NOT NULL DEFAULT '0000-00-00'," 
			+ OnlineResultSqlite.KEY_DRAWTIME + " time NOT NULL DEFAULT '00:00:00'," 
			+ OnlineResultSqlite.KEY_LOTTERYNAME + " varchar(20) " + "NOT NULL DEFAULT ''," 
			+ OnlineResultSqlite.KEY_LOTCODE + " varchar(4) " + "NOT NULL DEFAULT '',"
			+ OnlineResultSqlite.KEY_PRIZENO + " int(2) " + "NOT NULL DEFAULT '2'," 
			+ OnlineResultSqlite.KEY_PRIZEAMT + " double(8,2) " + "NOT NULL DEFAULT '0.00'," 
			+ OnlineResultSqlite.KEY_PRIZENUM + " varchar(900) " + "NOT NULL DEFAULT ''"
			+ ");"
			+ "CREATE INDEX `drawdate` ON `onlineresultdata` (`drawdate` ASC);"
			+ "CREATE INDEX `lotcode` ON `onlineresultdata` (`lotcode`);";

	public OnlineResultSqlite(Context context) {
		this.context = context;
		DB_Helper = new DatabaseHelper(this.context);
	}

	/**
	 * getWritableDatabase creates the database file on first use, which runs onCreate. Returning
	 * this lets callers chain a query onto open().
	 */
	public OnlineResultSqlite open() throws SQLException {
		database = DB_Helper.getWritableDatabase();
		return this;
	}

	public boolean isOpen()
    {
        return database != null && database.isOpen();
    }
	
	/**
	 * The helper closes its database object, so isOpen reports false afterwards even though the
	 * database field stays non-null.
	 */
	public void close() {
		DB_Helper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				   for (String statement : OnlineResultSqlite.DATABASE_CREATE.split(";")) {
					   if (statement.trim().length() > 0) db.execSQL(statement);
				   }
				} catch (SQLException e) {
				   e.printStackTrace();
				}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards every stored result. SQLite drops the two indexes
			// together with the table, so onCreate can create them again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
			onCreate(db);
		}
	}

	//SAVE ONLINE RESULT IN DATABASE
	public void insertResultDatabase(String responseData,String fromDate,String toDate) {
		
		ArrayList<String> dateList = null;
		
		try {
			// Insertion runs only when the database is not already open here. The finally block
			// closes it on every path.
			if(!isOpen()){
				open();
			
				//GET THE NO OF DATE TO BE INSERTED AND CHECK IF THE DATA IS ALREADY IN THE DATABASE
				dateList = getDatesToBeInserted(fromDate,toDate);
	
				int recordCnt=0;

				String queryInsert="insert into "+TABLE_RESULT+"(" + KEY_GOVTNAME + ","
						+ KEY_DRAWDATE + "," 
						+ KEY_DRAWTIME + "," 
						+ KEY_LOTCODE + ","
						+ KEY_LOTTERYNAME + "," 
						+ KEY_PRIZENO + ","
						+ KEY_PRIZEAMT + ","
						+ KEY_PRIZENUM + ""
						+ ") values (?,?,?,?,?,?,?,?)";

				ArrayList<Object[]> rows = new ArrayList<Object[]>();

		
				JSONArray jResultArr =new JSONArray(responseData);

					// PARSING THE ARRAY
					for (int i=0; i < jResultArr.length();i++) {
						JSONObject curObj = jResultArr.getJSONObject(i);
						if(dateList.contains(DateTimeFormat.format_yymmddslash(curObj.getString("drawdate"))))
						{
							// prize_details is read as a string and parsed again, so it may arrive
							// as a nested array or as a string holding one.
							JSONArray pdJsonArr = new JSONArray(curObj.getString("prize_details"));
							
							for(int j=0; j < pdJsonArr.length(); j++)
							{
								recordCnt++;
								JSONObject pdObj = pdJsonArr.getJSONObject(j);
								// One row is added per prize entry, in the column order of
								// queryInsert, where lotcode comes before lotname. For example, a
								// draw with three prize entries adds three rows that share
								// govtname, drawdate, drawtime, lotcode and lotname.
								rows.add(new Object[] { curObj.getString("govtname"),
										DateTimeFormat.format_yymmddslash(curObj.getString("drawdate")),
										curObj.getString("drawtime"),
										curObj.getString("lotcode"),
										curObj.getString("lotname"),
										pdObj.getString("prize_no"),
										pdObj.getString("prize_amt"),
										pdObj.getString("prize_numbers") });
							}				
							
						}
					}
				
				// recordCnt always equals rows.size(); an empty result skips the transaction.
				if(recordCnt!=0)
				{
							Log.d("Result" ,"Query : " + queryInsert);
							
						// All rows commit together or not at all: endTransaction rolls back when
						// setTransactionSuccessful was not reached. Parsing finishes before this
						// point, so a JSONException never leaves a partial write.
						database.beginTransaction();
						try {
							for (Object[] row : rows) {
								database.execSQL(queryInsert, row);
							}
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
				}
			}						
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			//DATABASE CLOSING
			close();
		}
	}
	
	
	//GET DATES TO BE STORED THAT ARE NOT YET IN THE DATABASE (AT MOST TWO)
	private ArrayList getDatesToBeInserted(String fromDate,String toDate)
	{
		ArrayList<String> dateList =new ArrayList<String>();

		// Days are walked from fromDate to toDate inclusive. A negative difference skips the loop
		// and returns an empty list.
		long totalDiffDays = DateTimeFormat.getDaysBetweenDates(fromDate, toDate);

		String newdate=fromDate;
		int j=0;
		for(int i=0;i<=totalDiffDays;i++)
		{
			// Stops after two missing dates. For days 1 to 5 where only day 1 is stored, days 2
			// and 3 are added, and the loop breaks at day 4 because j has reached 2.
			if(j>1) break;
			String formatDate=DateTimeFormat.format_yymmddslash(newdate);
		
				if(!chkResultExist(formatDate))
				{
					j++;
					dateList.add(formatDate);
				}
			// newdate stays in the form produced by dateFormatDD_MM_YYYY; only the lookup value is
			// converted.
			newdate=DateTimeFormat.dateFormatDD_MM_YYYY(DateTimeFormat.addDays(DateTimeFormat.changetoDate(newdate), 1));
			
		}
		
		return dateList;
	}
	
	
	
	//GET THE ONLINE RESULT SQLITE DATA
	public Cursor getOnlineResultSqlite(String date) throws SQLException {
		final Cursor cursor;
		
		date=DateTimeFormat.format_yymmddslash(date);
		
	        // The caller owns the returned cursor and must close it.
	        cursor = database.rawQuery("SELECT  * FROM " + TABLE_RESULT + " WHERE " + KEY_DRAWDATE + " =?", new String[] { date });
	        
		        Log.d("Result" ,"Query : SELECT  * FROM " + TABLE_RESULT + " WHERE " + KEY_DRAWDATE + " ='" + date+"'"+" Count :"+cursor.getCount());
	        	      
		return cursor;
	}
	
	//DELETE BEFORE OLDER RECORDS
	public void EmptyResultTable(int daysDiffrence) {
		
		//A NEGATIVE DIFFERENCE DELETES NOTHING
		if(daysDiffrence>=0){
		
			// date('now', ...) is the current UTC date in SQLite, so 0 deletes today and
			// everything before it. The comparison is textual and follows calendar order only when
			// drawdate uses the same format that date() produces.
			database.execSQL("Delete from " + TABLE_RESULT + " where " + KEY_DRAWDATE + " <= date('now','-"+daysDiffrence+" day')");
				Log.d("Result" ,"DeleteQuery : Delete from " + TABLE_RESULT + " where " + KEY_DRAWDATE + " <= date('now','-"+daysDiffrence+" day')");
		}
	}
	
	//CHECK IF DRAW RESULT EXIST IN DATABASE
	public Boolean chkResultExist (String date) {
		try {
		
			// date must already be converted. An SQLException yields false, so that date is
			// treated as missing.
			Cursor cursor = database.rawQuery("SELECT  * FROM " + TABLE_RESULT + " WHERE "+ KEY_DRAWDATE +" =?", new String[] { date });
			
			Log.d("MostRepeated" ,"Query :SELECT  * FROM " + TABLE_RESULT + " WHERE "+ KEY_DRAWDATE +" ='" + date+"'"+" totalCount" +cursor.getCount());
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				
				return true;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
			
			return false;
		}
		
		return false;
	}

	//MOST REPEATED FUNCTION
	public JSONArray getMostRepeatedNumbers (String drawDate,Integer topCnt){
    	
    	// Rows with prize_no 4 for the date are read, and each distinct number from their
    	// space-separated prize_numbers that lies in 1000–1999, 3000–3999 or 5000–5999 is kept.
    	// Each kept number is then counted across all draws, the numbers are sorted by count with
    	// the highest first, and up to topCnt objects are returned, each with number, count and
    	// drawtimes.
    	JSONArray AppRepeatedJson=new JSONArray();
    	Cursor cursor = null;
    	
    	try 
        {
    			HashMap<String,String> timePrizeArr = new HashMap<String,String>();
    			
        		ArrayList<String> uniquePArr = new ArrayList<String>();
	        	

        		
				cursor = database.rawQuery("SELECT  drawdate,prize_no,prize_amt,drawtime,prize_numbers FROM " + TABLE_RESULT + " WHERE " + KEY_DRAWDATE + " =?"+ " and "+KEY_PRIZENO +" ='4' ORDER BY drawtime", new String[] { drawDate });
				
				if (cursor != null && cursor.getCount() > 0) {
		            	cursor.moveToFirst();
		            	
		            	while (!cursor.isAfterLast()) {
		            		
		            		String presult = cursor.getString(4).trim();
		            		// The map is keyed by drawtime, so a later row with the same time
		            		// replaces the earlier row's numbers. Draw times come out in HashMap
		            		// order.
		            		timePrizeArr.put(cursor.getString(3).trim(), presult);
		            		String[] Narr = presult.split(" ");
		            		
		            		for(int k=0; k<Narr.length; k++)
		            		{
		            		  // A token that is not an integer throws NumberFormatException, which
		            		  // is caught below. The method then returns the array still empty,
		            		  // because results are only added after this loop.
		            		  if(((Integer.parseInt(Narr[k])>=1000 && Integer.parseInt(Narr[k])<=1999) || (Integer.parseInt(Narr[k])>=3000 && Integer.parseInt(Narr[k])<=3999) || (Integer.parseInt(Narr[k])>=5000 && Integer.parseInt(Narr[k])<=5999))
		            				  && !uniquePArr.contains(Narr[k]))
		            		  uniquePArr.add(Narr[k]);
		            			
		            		}
		            		
		            		cursor.moveToNext();
		            	}
		            	cursor.close();
		            	
		            	int substrCount=0;
		            	HashMap<String,Integer> occurMap = new HashMap<String,Integer>();
		            	HashMap<String,JSONArray> occurTimeArr = new HashMap<String,JSONArray>();
		            	for(int i=0; i<uniquePArr.size(); i++)
		            	{
		            		Iterator<Map.Entry<String, String>> iter = timePrizeArr.entrySet().iterator();
		            		JSONArray timeArrUni=new JSONArray();
		            		while (iter.hasNext()) {
		            			Map.Entry<String, String> entry = iter.next();
		            			// Counts substring matches in the whole numbers string rather than
		            			// whole tokens. For example, "1234 5678 1234" gives 2 for "1234".
		            			substrCount =substr_count(entry.getValue().toString(),uniquePArr.get(i));
		            			if(substrCount>0)
		            			{
		            			
		            			if(occurMap.get(uniquePArr.get(i))!=null)
		            			{
		            				// Counts are added up across draws. Every kept number occurs
		            				// in its own draw, so each one ends with a count of at least
		            				// 1.
		            				substrCount +=occurMap.get(uniquePArr.get(i));
		            			}
		            			occurMap.put(uniquePArr.get(i), substrCount);
		            			
		            			timeArrUni.put(entry.getKey().toString());
		            			}
		            			}
		            		occurTimeArr.put(uniquePArr.get(i), timeArrUni);
		            	}

		            	// Numbers with equal counts keep the arbitrary HashMap order.
		            	Object[] Arrsort = arsort(occurMap);
		            	
		            	int j=0;
		            	for(Object s : Arrsort) {
		            		@SuppressWarnings("rawtypes")
							Map.Entry entry = (Map.Entry) s;
		            		JSONObject appRepObj=new JSONObject();
		            		if(j>=topCnt) break;
		            		
		            		appRepObj.put("number", entry.getKey());
		            		
		            		appRepObj.put("count",entry.getValue());
		            		
		            		appRepObj.put("drawtimes",occurTimeArr.get(entry.getKey()));
	                        
		            		Log.d("MostRepeated","Count :"+j);
		            		
	                        AppRepeatedJson.put(appRepObj);
	                        j++;
	                    }
		            	
		            	

				}
        		
        } 
		catch (JSONException e)
		{
		e.printStackTrace();
	    } catch (SQLException e)
		{
		e.printStackTrace();
	    } catch (NumberFormatException e){
	    	 e.printStackTrace();
	    } finally {
	    	if (cursor != null) cursor.close();
	    }
	    
    	return AppRepeatedJson;
    }
	
	public int substr_count(String haystack, String needle)
	{
	    int lastIndex = 0;
	    int count = 0;
	    
	    while(lastIndex != -1){

	        // Each match moves the search past itself, so matches never overlap: "11111" contains
	        // "11" twice.
	        lastIndex = haystack.indexOf(needle,lastIndex);

	        if(lastIndex != -1){
	            count ++;
	            lastIndex += needle.length();
	        }
	    }
	    return count;
	}
	
	// SORTS THE ENTRIES BY VALUE, HIGHEST FIRST
	public Object[] arsort(final HashMap<String,Integer> map)
    {  
        Object[] list = map.entrySet().toArray();
		Arrays.sort(list,new Comparator() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object o1, Object o2) {
                // Comparing o2 with o1 gives descending order. For example, counts {a:2, b:5} sort
                // as b, a.
                return ((Comparable) ((Map.Entry) (o2)).getValue())
                        .compareTo(((Map.Entry) (o1)).getValue());
            }
        });

		return list;
        
    }  
}
