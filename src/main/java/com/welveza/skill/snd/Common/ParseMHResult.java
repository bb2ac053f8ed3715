/*
 * Turns a JSON array of lottery draws into two outputs: insertResult stores each draw and its
 * prize rows through an MHDBHelper, and createHtmlForResult renders the same kind of array as one
 * HTML page of tables. Each draw object carries lotcode, lotname, drawno, drawdate, series,
 * max_prize and a result_info array of prize rows with result_no, prize, prizeamt, chkseries,
 * sp_prize_interv and noof_sp_prize. The stored Context is kept but neither method reads it. Both
 * methods catch their parse errors and print the stack trace instead of throwing.
 */
package com.welveza.skill.snd.Common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMHResult {
    private Context context;

    public ParseMHResult(Context context) {
        this.context = context;
    }

    /**
     * A draw is stored only when lotcode, lotname, drawdate, drawno and series are non-empty and
     * result_info has at least one entry. A prize row is stored only when result_no, prize,
     * prizeamt and chkseries are non-empty. max_prize, sp_prize_interv and noof_sp_prize are
     * passed on unchecked. A missing key makes getString throw JSONException, which ends the whole
     * loop, so every later draw is skipped.
     */
    public void insertResult(String resultJSON, MHDBHelper mhdb) {
        try {
            JSONArray jsonArray = new JSONArray(resultJSON);

            // An empty array returns before mhdb.open(), so the helper is neither opened nor
            // closed.
            if (jsonArray.length() <= 0)
                return;

            // The helper is opened once for the whole batch and closed in the finally block, even
            // when a JSONException leaves the loop part way through.
            mhdb.open();
            try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                if (!jsonObj.getString("lotcode").isEmpty() && !jsonObj.getString("lotname").isEmpty()
                        && !jsonObj.getString("drawdate").isEmpty() && !jsonObj.getString("drawno").isEmpty()
                        && !jsonObj.getString("series").isEmpty() && jsonObj.getJSONArray("result_info").length() > 0) {
                    mhdb.insertMHlotInfo(jsonObj.getString("lotcode"),
                            jsonObj.getString("lotname"),
                            jsonObj.getString("drawno"),
                            jsonObj.getString("drawdate"),
                            jsonObj.getString("series"),
                            jsonObj.getString("max_prize"));

                    JSONArray jsonResultArray = jsonObj.getJSONArray("result_info");
                    for (int r = 0; r < jsonResultArray.length(); r++) {
                        JSONObject jsonResObj = (JSONObject) jsonResultArray.get(r);
                        if (!jsonResObj.getString("result_no").isEmpty() && !jsonResObj.getString("prize").isEmpty()
                                && !jsonResObj.getString("prizeamt").isEmpty() && !jsonResObj.getString("chkseries").isEmpty()) {
                            // Prize rows carry the parent draw's lotcode and drawdate, which link
                            // them to the draw row inserted above.
                            mhdb.insertMHresult(jsonObj.getString("lotcode"),
                                    jsonObj.getString("drawdate"),
                                    jsonResObj.getString("result_no"),
                                    jsonResObj.getString("prize"),
                                    jsonResObj.getString("prizeamt"),
                                    jsonResObj.getString("chkseries"),
                                    jsonResObj.getString("sp_prize_interv"),
                                    jsonResObj.getString("noof_sp_prize"));
                        }
                    }
                }
            }
            } finally {
                mhdb.close();
            }
        } catch (JSONException e) {
            // This method does not undo rows already inserted before the error.
            e.printStackTrace();
        }
    }

    /**
     * Builds one HTML document with a block of tables per draw: a logo row, a day, draw number and
     * date bar, then a prize table with columns Rank, Prize Amt. and one per series. Prizes with
     * chkseries of 1 or more get one row holding the ticket for each series. Other prizes are
     * listed as common to all series, with generated ticket lists. Any JSONException,
     * ParseException or NumberFormatException abandons the whole page, and the method returns an
     * empty string.
     */
    public String createHtmlForResult(JSONArray resultJSONArray) {
        // Stays empty and is returned only when one of the caught exceptions stops the build.
        String result = "";

        // Server address used as the prefix of the image URLs built below.
        String str_private_Ip = CommanFunctions.getServerConnectionIP();

        StringBuilder htmlResult = new StringBuilder();
        htmlResult.append("<html>");

        htmlResult.append("<head>");
        htmlResult.append("<title>Ltry Result</title>");
        htmlResult.append("</head>");

        htmlResult.append("<BODY " + "style='background-color: #d4ebf9; color : black;' " + ">");

        try {
            for (int j = 0; j < resultJSONArray.length(); j++) {
                // ------- Loterry Info ---------
                JSONObject json_lotterry_info = (JSONObject) resultJSONArray.get(j);
                String logoimg = "";
                // A full logopath from the JSON wins; otherwise the URL is assembled from the
                // server address, CommanVar.phpMainPath and the logoimg file name.
                if (json_lotterry_info.has("logopath")) {
                    logoimg = json_lotterry_info.getString("logopath");
                } else {
                    logoimg = str_private_Ip + CommanVar.phpMainPath + "/mhlottery/images/" + json_lotterry_info.getString("logoimg");
                }

                Log.d("ResultimagePath", logoimg);

                String drawno = json_lotterry_info.getString("drawno");
                String series = json_lotterry_info.getString("series");
                // Series names may be separated by colons or spaces, so "A:B C" becomes [A, B, C].
                // The split is on single spaces, so two separators in a row give an empty name and
                // an empty column.
                String[] m_Series = series.replace(":", " ").trim().split(" ");
                String max_Prize = json_lotterry_info.getString("max_prize");

                SimpleDateFormat fromDate_df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // No locale is given here, so the weekday name comes out in the device's default
                // language, while the two date patterns use Locale.US.
                SimpleDateFormat eee = new SimpleDateFormat("EEEE");
                DateFormat displayDate_df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // drawdate must be yyyy-MM-dd; it is shown as dd/MM/yyyy plus the weekday, and a
                // parse failure drops the whole page.
                Date resultDate = fromDate_df.parse(json_lotterry_info.getString("drawdate"));
                String day = eee.format(resultDate);
                String drawdate = displayDate_df.format(resultDate);
                // ----- Loterry Info Display On Table Row -----
                htmlResult.append("<table width='100%' align='center' cellpadding='0' cellspacing='0' border='0'>");
                // Values from the JSON pass through TextUtils.htmlEncode before going into markup;
                // day and drawdate come from the formatters and are appended as they are.
                htmlResult.append("<tr><td align='center' width='100%'><img  border='0' width='100%' src='" + TextUtils.htmlEncode(logoimg) + "' /></td></tr>");
                htmlResult.append("</table>");
                // ------ Day,DrawNo,Date Display ON Table Row ----
                htmlResult.append("<table width='100%' align='center' cellpadding='0' cellspacing='0' border='0'>");
                htmlResult.append("<tr  " +
                        "style='background :linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%); color : white;' " + ">");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b>Day&nbsp;:&nbsp;</b></font></td>");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b> " + day + "</b></font></td>");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b>Draw&nbsp;No. </b></font></td>");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b>" + TextUtils.htmlEncode(drawno) + "</b></font></td>");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b>Draw&nbsp;Date:<b></font></td>");
                htmlResult.append("<td align='center'><font size='2' face='Verdana, Arial, Helvetica, sans-serif' ><b>" + drawdate + "</b></font></td>");
                htmlResult.append("</tr>");
                htmlResult.append("</table>");
                //                ----- For Series Display ---------
                htmlResult.append("<table width='100%' align='center' cellpadding='1' cellspacing='1' border='0' >");
                htmlResult.append("<tr " + "style='background :linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%); " +
                        "color : white;' " + ">");
                htmlResult.append("<td width='10%' align='Center'><font face='Verdana, Arial, Helvetica, sans-serif' size=2 ><b>Rank<br></b></td>");
                htmlResult.append("<td width='10%' align='Center'><font face='Verdana, Arial, Helvetica, sans-serif' size=2><b>Prize Amt.(Rs.)<br></b></td>");

                for (int i = 0; i < m_Series.length; i++) {
                    htmlResult.append("<td align='center'><font  face='Verdana, Arial, Helvetica, sans-serif' size=2><b>" + TextUtils.htmlEncode(m_Series[i]) + "<br></b></td>");
                }

                boolean isWinner = false;// set once the table for prizes common to all series has been opened
                // ----- For Result Display ----
                JSONArray result_info = json_lotterry_info.getJSONArray("result_info");
                for (int k = 0; k < result_info.length(); k++) {
                    JSONObject json_result_info = (JSONObject) result_info.get(k);
                    // chkseries must be an integer string; 1 or more means the prize has a
                    // different ticket per series.
                    if (Integer.parseInt(json_result_info.getString("chkseries")) >= 1) {
                        htmlResult.append("<tr " + "style='background : linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%); " +
                                "color : white;' " + ">");

                        htmlResult.append("<td style='background :linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%); color : white;'  width='10%' align='center'><font  face='Verdana, Arial, Helvetica, sans-serif' size=2><b>" + TextUtils.htmlEncode(json_result_info.getString("prize")) + " </b></td>");
                        htmlResult.append("<td style='background :linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%); color : white;'  width='10%' align='right'><font  face='Verdana, Arial, Helvetica, sans-serif' size=2><b> " + TextUtils.htmlEncode(json_result_info.getString("prizeamt")) + "&nbsp;</b></td>");
                        String result_no = "";
                        for (int i = 0; i < m_Series.length; i++) {
                            // result_no is expected as series-number pairs. For example, with
                            // "A-1234:B-5678" and series B, the pairs [A-1234, B-5678] are split
                            // on '-', B matches case-insensitively, and 5678 goes in B's column.
                            // The contains test is case-sensitive, and a series it does not find
                            // gets an empty cell.
                            if (json_result_info.getString("result_no").contains(m_Series[i])) {
                                String str[];
                                str = json_result_info.getString("result_no").replace(":", " ").trim().split(" ");
                                for (int l = 0; l < str.length; l++) {
                                    String m_str[] = str[l].split("-");
                                    if (m_str[0].equalsIgnoreCase(m_Series[i])) {
                                        result_no = m_str[1];
                                    }
                                }
                                htmlResult.append("<td align='center'><font  face='Verdana, Arial, Helvetica, sans-serif '  size=2>" + TextUtils.htmlEncode(result_no.trim()) + "</font></td>");
                            } else {
                                htmlResult.append("<td align='center'><font  face='Verdana, Arial, Helvetica, sans-serif ' size=2><b>&nbsp;</b></font></td>");
                            }
                            // Reset for each series column so a value from one column never
                            // carries into the next.
                            result_no = "";
                        }
                        htmlResult.append("</tr>");
                    } else {
                        // The first prize common to all series ends the series table and opens a
                        // new one that all later common prizes share.
                        if (!isWinner) {
                            htmlResult.append("</table>");
                            htmlResult.append("<table width='100%' align='center' cellpadding='0' cellspacing='1' border='0'>");
                            isWinner = true;
                        }
                        // When this prize equals the draw's max_prize, a fixed image from the
                        // server is placed in its own table just before the prize row.
                        if (max_Prize.equalsIgnoreCase(json_result_info.getString("prize"))) {
                            htmlResult.append("</table>");
                            htmlResult.append("<table width='100%' align='center' cellpadding='1' cellspacing='1' border='0' >");
                            htmlResult.append("<tr><td align='center' bgcolor='#FFFFFF' width=100% ><img width=100% border='0' src='" + str_private_Ip + CommanVar.phpMainPath + "/mhlottery/images/mhbottomtext.png' /></td></tr>");
                            htmlResult.append("</table>");
                            htmlResult.append("<table width='100%' align='center' cellpadding='1' cellspacing='1' border='0'>");
                        }
                        htmlResult.append("<tr " +
                                "style='background :linear-gradient(to bottom, #ff6f00 0%, #fc9e55 100%); color : white;' " + ">");
                        htmlResult.append("<td  width='10%' align='center'><font face='Verdana, Arial, Helvetica, sans-serif' size=3><b>" + TextUtils.htmlEncode(json_result_info.getString("prize")) + "</td>");
                        htmlResult.append("<td  width='10%' align='right'><font face='Verdana, Arial, Helvetica, sans-serif' size=3><b>" + TextUtils.htmlEncode(json_result_info.getString("prizeamt")) + "&nbsp;</b></td>");
                        htmlResult.append("<td  width='80%' align='center'><font face='Verdana, Arial, Helvetica, sans-serif ' size=2><b><I> ** Common To All Series</I></b></font></b></td>");
                        htmlResult.append("</td>");
                        htmlResult.append("</tr>");
                        htmlResult.append("<tr>");
                        // The ticket numbers go into a nested table inside a cell spanning the
                        // three columns of the prize row.
                        htmlResult.append("<td  bgcolor='#EAEEFF' width='100%' colspan=3 valign='top'>");

                        htmlResult.append("<table width='100%' align='center' cellpadding='0' cellspacing='1' border='0' >");
                        htmlResult.append("<tr " + "style='background : linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%); color : white;' " + ">");

                        // Colons become spaces so a colon-separated list splits like a
                        // space-separated one below.
                        String result_no = json_result_info.getString("result_no").replace(":", " ");

                        // Both fields must be integer strings even when no interval is used;
                        // otherwise NumberFormatException drops the whole page.
                        int increBy = Integer.parseInt(json_result_info.getString("sp_prize_interv"));
                        int noofSPPrize = Integer.parseInt(json_result_info.getString("noof_sp_prize"));
                        String tktList;
                        // With a positive interval, result_no must be a single number, and
                        // noofSPPrize counts it, so noofSPPrize - 1 more tickets are added. For
                        // example, "9998" with interval 5 and 3 prizes gives 9998, then 10003 cut
                        // to 0003, then 3+5=8 padded to 0008, so "9998 0003 0008".
                        if (increBy > 0) {
                            // Generate the following tickets by adding the interval, keeping the ticket length
                            tktList = result_no.trim();
                            int tktLen = result_no.trim().length();
                            String tmpTkt = "";
                            for (int ticketNo = 1; ticketNo < noofSPPrize; ticketNo++) {
                                String ss = "";
                                // tmpTkt starts as the empty literal, so the first step adds to
                                // result_no and later steps add to the last generated ticket.
                                if (tmpTkt == "") {
                                    ss = String.valueOf(Integer.parseInt(result_no.trim()) + increBy);
                                } else {
                                    ss = String.valueOf(Integer.parseInt(tmpTkt.trim()) + increBy);
                                }
                                // Dropping leading digits wraps the number within tktLen digits,
                                // so 10003 becomes 0003 for four-digit tickets.
                                if (ss.length() >= tktLen) {
                                    ss = ss.substring(ss.length() - tktLen, ss.length());
                                }
                                tmpTkt = String.format("%0" + tktLen + "d", Integer.parseInt(ss));
                                tktList = tktList + " " + tmpTkt;
                            }
                        } else {
                            // Without an interval, result_no is shown as given, one cell per
                            // space-separated token.
                            tktList = result_no;
                        }
                        String[] d = tktList.trim().split(" ");
                        for (int l = 0; l < d.length; l++) {
                            // Starts a new row after every 10 tickets, so 23 tickets fill rows of
                            // 10, 10 and 3.
                            if (l % 10 == 0 && l != 0) {
                                htmlResult.append("</tr>");
                                htmlResult.append("<tr " + "style='background : linear-gradient(to bottom, #303F9F 0%, #6b7bdf 100%); color : white;' " + ">");
                            }
                            htmlResult.append("<td align='center' width='10%'><font face='Verdana, Arial, Helvetica, sans-serif ' size=2>" + TextUtils.htmlEncode(d[l]) + "</font></td>");
                        }
                        // Closes the ticket row and nested table, then the spanning cell and its
                        // row.
                        htmlResult.append("</tr></table>");
                        htmlResult.append("</td></tr>");
                    }
                }
                // Closes whichever prize table is open for this draw, then a rule separates it
                // from the next draw.
                htmlResult.append("</table>");
                htmlResult.append("<hr>");
            }
            htmlResult.append("</body>");
            htmlResult.append("</html>");

            return htmlResult.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
