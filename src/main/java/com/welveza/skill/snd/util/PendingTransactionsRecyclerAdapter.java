/*
 * Shows wallet transactions from a JSONArray as one card per entry and lets the user register a
 * refund request for entries whose comp_status is "0". Each bind reads the entry's fields, formats
 * the amount after the currency symbol, hides empty time and provider lines, and colours the card
 * and provider text red when the entry is pending or light green when it is not. Tapping the
 * refund button sends a JWT request with the entry's reference number and amount. On a SUCCESS
 * status the same JSONArray entry is changed in place and the list is redrawn, so the button
 * disappears on the next bind.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingTransactionsRecyclerAdapter
        extends RecyclerView.Adapter<PendingTransactionsRecyclerAdapter.TransctionViewHolder>
{
    /**
     * Used to inflate rows and to read strings and colours; also handed to the dialogs and to the
     * request handler.
     */
    private Activity context;
    /**
     * Held by reference, not copied. It is read by position on every bind and edited in place
     * after a successful refund registration, and its length is the item count.
     */
    private JSONArray transactionDataArray;


    /**
     * Caches the views of one row, so binding does not look them up again for each recycled row.
     */
    public class TransctionViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout mainLayout;
        public TextView tvDate,tvRefNo,tvAmount,tvAction,tvServiceProvider,tvTime;
        public Button btnRequestRefund;

        public TransctionViewHolder(View view)
        {
            super(view);
            mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
            tvAmount = (TextView)view.findViewById(R.id.tvAmount);
            tvDate = (TextView)view.findViewById(R.id.tvDate);
            tvTime = (TextView)view.findViewById(R.id.tvTime);
            tvAction = (TextView)view.findViewById(R.id.tvAction);
            tvRefNo = (TextView)view.findViewById(R.id.tvRefNo);
            btnRequestRefund = (Button)view.findViewById(R.id.btnRequestRefund);
            tvServiceProvider = (TextView)view.findViewById(R.id.tvServiceProvider);
        }
    }

    public PendingTransactionsRecyclerAdapter(Activity context, RecyclerView recyclerView, JSONArray transactionDataArray)
    {
        this.context = context;
        this.transactionDataArray = transactionDataArray;
    }

    @Override
    public PendingTransactionsRecyclerAdapter.TransctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pending_transaction_wallet, viewGroup, false);
        return new PendingTransactionsRecyclerAdapter.TransctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PendingTransactionsRecyclerAdapter.TransctionViewHolder holder, int position)
    {
        try
        {
            JSONObject transactionObject = (JSONObject) transactionDataArray.get(position);
            String date = transactionObject.optString("date","");
            String time = transactionObject.optString("time","");
            String amount = transactionObject.optString("amount","");
            String refNo = transactionObject.optString("ref_num","");
            // comp_status defaults to "0" when the key is absent, so an entry without it counts as
            // pending and gets a refund button.
            String compStatus = transactionObject.optString("comp_status","0");
            String action = transactionObject.optString("comp_status_desc","");
            String serviceProvider = transactionObject.optString("service_provider_text","");
            // An empty description shows as "Pending" whatever the status is.
            if(action.isEmpty())
            {
                action = "Pending";
            }


            // mutate() gives this row's background its own state, so setColor below does not
            // recolour other rows that share the same drawable resource. The cast expects the row
            // layout's background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable)holder.mainLayout.getBackground().mutate();

            double rupees;
            // A non-numeric or empty amount shows as zero. For example, "12.5" becomes 12.50 and
            // "abc" becomes 0.00.
            try
            {
                rupees = Double.parseDouble(amount);
            }
            catch (NumberFormatException nfe)
            {
                rupees = 0;
            }

            // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
            // From here on, amount is display text only; the refund request reads the raw value
            // from the JSON again.
            amount = context.getResources().getString(R.string.rs_symbol) + String.format(Locale.ENGLISH, "%.2f", rupees);

            holder.tvDate.setText(date);
            holder.tvAmount.setText(amount);

            // Both branches set visibility because holders are recycled, and a row without a time
            // must hide a view that an earlier row made visible.
            if(!time.isEmpty())
            {
                holder.tvTime.setText(time);
                holder.tvTime.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvTime.setVisibility(View.GONE);
            }
            if(!serviceProvider.isEmpty())
            {
                holder.tvServiceProvider.setText(serviceProvider);
                holder.tvServiceProvider.setVisibility(View.VISIBLE);
            }
            else
            {
                // The text is cleared as well as hidden, so a recycled holder keeps no provider
                // text from an earlier row.
                holder.tvServiceProvider.setText("");
                holder.tvServiceProvider.setVisibility(View.GONE);
            }
            holder.tvAction.setText(action);
            holder.tvRefNo.setText(refNo);
            // Only status "0" shows the refund button and the red colour. Any other value, such as
            // "1" after a successful request, hides the button and uses light green.
            if(compStatus.equalsIgnoreCase("0"))
            {
                holder.btnRequestRefund.setVisibility(View.VISIBLE);
                // Each bind sets a new listener holding this row's object and position, which
                // replaces the listener left from the holder's previous row.
                holder.btnRequestRefund.setOnClickListener(new RefundClickListener(transactionObject,position));
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorRedDark));
                holder.tvServiceProvider.setTextColor(ContextCompat.getColor(context, R.color.colorRedDark));
            }
            else
            {
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorLightgreen));
                holder.tvServiceProvider.setTextColor(ContextCompat.getColor(context, R.color.colorLightgreen));
                holder.btnRequestRefund.setVisibility(View.GONE);
            }
        }
        catch (JSONException | NullPointerException e)
        {

        }
    }

    /**
     * Carries the row's JSON object and its adapter position as they were at bind time, so the
     * click acts on that entry.
     */
    public class RefundClickListener implements Button.OnClickListener
    {
        private JSONObject transactionObject;
        private int transPosition;

        public RefundClickListener(JSONObject transactionObject, int transPosition)
        {
            this.transactionObject = transactionObject;
            this.transPosition = transPosition;
        }

        @Override
        public void onClick(View v)
        {
            // The position is passed along so that the success callback can update the matching
            // array entry.
            sendRequestForRefund(transactionObject,transPosition);
        }
    }

    @Override
    public int getItemCount()
    {
        // Every array entry takes up a row, including one whose bind fails partway.
        return transactionDataArray.length();
    }

    /**
     * Reads the raw ref_num, amount and service_provider fields from the entry. service_provider
     * is a different key from the service_provider_text shown in the row. It then posts them with
     * the shared common parameters and handles the reply in the anonymous callbacks below.
     */
    private void sendRequestForRefund(JSONObject transactionObject,final int transPosition)
    {
        final String refNo = transactionObject.optString("ref_num","");
        final String amount = transactionObject.optString("amount","");
        String serviceProvider = transactionObject.optString("service_provider","");

        // When refNo or amount is empty, a dialog is shown and no request is built.
        if(transactionObject == null || refNo.isEmpty() || amount.isEmpty())
        {
            CommanFunctions.showDialog("your request can't be processed without reference number.",context,context.getResources().getString(R.string.app_name),false);
            return;
        }

        // The endpoint is built from the shared connection address and folder held in CommanVar.
        String jwtURL = CommanVar.connectionIP+"/androidpos/"+ CommanVar.mainFolder+"/wallet/WalletHandler.php";

        HashMap<String,String> jwtObjArgs = new HashMap<>();

        // The common parameters go in first, so the request-specific keys put after them replace
        // any common entry with the same name.
        jwtObjArgs.putAll(CommanVar.commonParameters);

        jwtObjArgs.put("action", "REGISTER_PENDING_TRANS");
        jwtObjArgs.put("refNo", refNo);
        jwtObjArgs.put("amount", amount);
        jwtObjArgs.put("userType", CommanVar.loginType);
        jwtObjArgs.put("serviceProvider",serviceProvider);




        // The dialog is given to the handler and closed in both the response and the error
        // callback.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(context,R.layout.custom_dialog);

        new VolleyJwtRequestHandler(context,jwtObjArgs,jwtURL,progressDialog)
        {
            @Override
            public void onResponse(String jwtResponse)
            {
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : "+jwtResponse);


                // The dialog is closed before any check, so it does not stay up on any response
                // path.
                CommanFunctions.closeProgressDialog(progressDialog,context);

                // When the error handler flags the response, the callback returns and the row
                // stays unchanged.
                boolean errFlag = ErrorHandler.checkResponseError(jwtResponse,context,"JSON_ERROR");
                if(errFlag)
                {
                    return;
                }

                try
                {
                    // The response is decoded as a JWT and its claims are turned into JSON, which
                    // is then serialised and parsed again below.
                    Object decodedClaim = JWT.JWTDecode(jwtResponse);
                    JSONObject jwtResponseJSON = JWT.toJSON(decodedClaim);
                    String stringData = jwtResponseJSON.toString();

                    if(stringData == null || stringData.isEmpty())
                    {
                        CommanFunctions.showDialog("Invalid response data from server.",context,context.getResources().getString(R.string.app_name),false);
                        return;
                    }

                    JSONObject jwtResObject = new JSONObject(stringData);

                    String status,message;

                    // Only a status present and equal to SUCCESS, compared ignoring case, changes
                    // anything. A missing status or any other value ends with no dialog and no row
                    // change.
                    if(! jwtResObject.isNull("status"))
                    {
                        status = jwtResObject.getString("status");

                        if(status.equalsIgnoreCase("SUCCESS"))
                        {
                            if(! jwtResObject.isNull("message"))
                            {
                                // The server's message is shown when present; otherwise a fixed
                                // success text is shown.
                                message = jwtResObject.getString("message");
                                CommanFunctions.showDialog(message,context,context.getResources().getString(R.string.app_name),false);
                            }
                            else
                            {
                                CommanFunctions.showDialog("Request Registered Successfully.",context,context.getResources().getString(R.string.app_name),false);
                            }
                            // Marks the entry as no longer pending in the shared array. After
                            // notifyDataSetChanged, the next bind hides the button, shows "Request
                            // Registered" and colours the card green. This depends on the array
                            // keeping the same order between the bind and the response.
                            transactionDataArray.getJSONObject(transPosition).put("comp_status","1");
                            transactionDataArray.getJSONObject(transPosition).put("comp_status_desc","Request Registered");
                            PendingTransactionsRecyclerAdapter.this.notifyDataSetChanged();
                        }
                    }

                }
                catch (JSONException je)
                {
                    // Malformed decoded data ends here: it is logged and a generic dialog is
                    // shown.
                    Log.d("JWT_REQUEST","JSONException : "+je.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.",context,context.getResources().getString(R.string.app_name),false);
                }
                catch (NullPointerException npe)
                {
                    Log.d("JWT_REQUEST","NullPointerException : "+npe.getMessage());
                    CommanFunctions.showDialog("Unexpected response data.",context,context.getResources().getString(R.string.app_name),false);
                }

            }
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());
                // On a network or HTTP failure the dialog is closed and the error is passed to the
                // shared handler; the row stays unchanged.
                CommanFunctions.closeProgressDialog(progressDialog,context);
                ErrorHandler.checkVolleyError(error,context);
            }
        };
    }
}
