/*
 * Fetches a list of customer messages from a PHP endpoint with a Volley POST and shows each one as
 * a coloured row in a vertical list. onCreate starts the single GET_MESSAGE request, and its
 * response handler splits a server-supplied colour list, cycles rows through it and inflates one
 * row per message. Tapping a row opens a dialog with the full text, in the row's colour. If the
 * message was unread when the list loaded, the tap sends msgRequest with the message id as the
 * action and switches the row icon to the read image.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Colours parsed from the server's comma-separated "colorList". Entries are appended, so the
     * list is filled only by the GET_MESSAGE response.
     */
    private ArrayList<String> colorList;
    /**
     * Container that receives one inflated layout_msg row per message, in server order.
     */
    private LinearLayout linearMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("Messages");

        colorList = new ArrayList<>();
        linearMsg = (LinearLayout)findViewById(R.id.linearMsg);
        ImageView img_backbtn=(ImageView)findViewById(R.id.img_backbtn);

        // The list is loaded once per activity creation. Rows are only added, never cleared, by
        // the response handler.
        msgRequest("GET_MESSAGE");

        img_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void msgRequest(final String action) {
        // The URL is built from shared CommanVar settings, so every action this screen sends goes
        // to the same script.
        final String url = CommanVar.connectionIP+"/androidpos/" + CommanVar.mainFolder + "/CustomerMessage.php";

        if (CommanVar.debugFlag)
            System.out.println("Magic Url" + url);
        final StringRequest loginReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (CommanVar.debugFlag)
                            System.out.println("Magic Response " + response);
                        // Only the GET_MESSAGE response is parsed. Calls made with a message id as
                        // the action reach this listener too, but fall through without touching
                        // the UI.
                        if (action.equalsIgnoreCase("GET_MESSAGE")) {
                            if (!ErrorHandler.checkResponseError(response, MessageActivity.this, "")) {
                                JSONObject object;
                                try {
                                    object = new JSONObject(response);
                                    if (object.getString("Status").equalsIgnoreCase("SUCCESS")) {
                                        String colorString=object.getString("colorList");
                                        // split(",") yields at least one element for any string.
                                        // For example, "#e53935, #1e88e5" becomes two entries, and
                                        // trim removes the space before the second one.
                                        String []colorArray=colorString.split(",");
                                        for(int i=0;i<colorArray.length;i++){
                                            colorList.add(colorArray[i].trim());
                                        }
                                        // A non-numeric count throws here, and the catch below
                                        // swallows it, so no rows are shown.
                                        int colorCount=Integer.parseInt(object.getString("colorCount"));
                                        // This guards the a%colorCount lookup below. With three
                                        // parsed colours and colorCount 5, index 3 would be out of
                                        // range, so the list is replaced by the single orange
                                        // fallback. A count smaller than the list size is kept,
                                        // and the extra colours are then never used.
                                        if(colorCount==0 || (colorCount>colorList.size()) || (colorList.size()==0))
                                        {
                                            colorList.clear();
                                            colorList.add("#ff6f00");
                                            // only the single fallback color is available now
                                            colorCount=1;
                                        }
                                        JSONArray dataArray = object.getJSONArray("data");


                                        for (int a = 0; a < dataArray.length(); a++) {
                                            JSONObject tempObj = dataArray.getJSONObject(a);
                                            String title=tempObj.getString("title");
                                            String content=tempObj.getString("content");
                                            String msgdate=tempObj.getString("date");
                                            String msgtime=tempObj.getString("time");
                                            String msgstate=tempObj.getString("status");
                                            String id=tempObj.getString("id");
                                            String msgtype = tempObj.optString( "type", "");
                                            View view=getLayoutInflater().inflate(R.layout.layout_msg,linearMsg,false);

                                            LinearLayout mainLayout=(LinearLayout)view.findViewById(R.id.mainLayout);
                                            TextView tvCount=(TextView) view.findViewById(R.id.tvCount);
                                            TextView tvDate=(TextView) view.findViewById(R.id.tvDate);
                                            TextView tvTime=(TextView) view.findViewById(R.id.tvTime);
                                            TextView tvHeading=(TextView) view.findViewById(R.id.tvHeading);
                                            TextView tvContent=(TextView) view.findViewById(R.id.tvContent);
                                            ImageView imgMsgType=(ImageView) view.findViewById(R.id.imgMsgType);




                                            // Rows cycle through the first colorCount colours.
                                            // With colorCount 3, rows 0 to 4 get colours 0, 1, 2,
                                            // 0, 1.
                                            String color=colorList.get(a%colorCount);
                                            // The number shown is 1-based: the first message
                                            // displays "1".
                                            tvCount.setText((a+1)+"");
                                            // Color.parseColor throws on a malformed entry. The
                                            // exception lands in the catch below, and rows added
                                            // before it stay on screen.
                                            tvCount.setTextColor(Color.parseColor(color));
                                            tvDate.setText(msgdate);
                                            tvTime.setText(msgtime);
                                            tvHeading.setText(title);
                                            tvContent.setText(content);

                                            // Messages of type ALL hide the icon entirely. The
                                            // image is still set just below but is not visible.
                                            if(msgtype.equalsIgnoreCase("ALL"))
                                                imgMsgType.setVisibility(View.GONE);

                                            // Status "2" is treated as read; any other value,
                                            // including an empty one, shows the unread icon.
                                            if(msgstate.equalsIgnoreCase("2"))
                                                imgMsgType.setImageResource(R.drawable.ic_read_msg);
                                            else
                                                imgMsgType.setImageResource(R.drawable.ic_unread_msg);

                                            // mutate() gives this row its own drawable, so
                                            // recolouring it does not change the shared background
                                            // of the other rows inflated from the same layout.
                                            GradientDrawable drawable=(GradientDrawable) mainLayout.getBackground().mutate();
                                            drawable.setColor(Color.parseColor(color));

                                            linearMsg.addView(view);
                                            // The listener captures this row's colour, text, id,
                                            // loaded status and icon view, so a tap can restyle
                                            // the dialog and update this exact icon.
                                            view.setOnClickListener(new MessageClickedListener(color,title,content,id,msgstate,imgMsgType));
                                        }

                                    } else {
                                        // The alert appears only when "Status" is present but not
                                        // SUCCESS. A missing key throws instead and is swallowed
                                        // by the catch.
                                        CommanFunctions.showAlertMsgCtx("Some problem occured. UIMSG01", MessageActivity.this, "ERROR");
                                    }

                                } catch (Exception e) {
                                    // Parse failures are only printed; the user sees whatever rows
                                    // were added before the failure.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go to the shared handler, and no rows are added.
                ErrorHandler.checkVolleyError(error, MessageActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> objparams = new HashMap<String, String>();
                objparams.putAll(CommanVar.commonParameters);
                // action is put after the common parameters, so it replaces any "action" entry
                // they contain.
                objparams.put("action", action);
                return objparams;
            }

        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // Ten-second timeout with zero retries, so a POST that times out is not sent a second time
        // by Volley.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(loginReq);
    }

    /**
     * Per-row click handler. It holds the values from the moment the row was built, not live
     * state.
     */
    class MessageClickedListener implements View.OnClickListener{

        String color,title,content,id,status;
        ImageView imgMsgType;

        MessageClickedListener(String color, String title, String content, String id, String status,ImageView imgMsgType)
        {
            this.color=color;
            this.title=title;
            this.content=content;
            this.id=id;
            // status keeps its loaded value and onClick never changes it. Every tap on a row that
            // was unread at load time therefore repeats the id request.
            this.status=status;
            this.imgMsgType=imgMsgType;
        }

        @Override
        public void onClick(View view) {
            // Inflated with a null parent because the Dialog supplies the window it is placed in.
            View dialogView=getLayoutInflater().inflate(R.layout.dialog_message,null);

            final Dialog myDialog = new Dialog(MessageActivity.this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the dialog layout's own drawable define the
            // visible shape and colour.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.setContentView(dialogView);

            LinearLayout mainLayout=(LinearLayout)dialogView.findViewById(R.id.mainLayout);
            TextView tvHeading=(TextView)dialogView.findViewById(R.id.tvHeading);
            TextView tvContent=(TextView)dialogView.findViewById(R.id.tvContent);


            // As for the rows, mutate() keeps this colour change from leaking to other uses of the
            // dialog background drawable.
            GradientDrawable drawable=(GradientDrawable) mainLayout.getBackground().mutate();
            drawable.setColor(Color.parseColor(color));

            tvHeading.setText(title);
            tvContent.setText(content);


            myDialog.show();


            // marks the message as read on the server; the message id is sent as the action
            if(!status.equalsIgnoreCase("2"))
            {
                // The reply to this request is ignored by the response listener, so the icon below
                // changes immediately, whether or not the server call succeeds.
                msgRequest(id);
                imgMsgType.setImageResource(R.drawable.ic_read_msg);
            }

        }
    }
}
