/*
 * Shows wallet statement entries from a JSONArray as RecyclerView rows. TransctionViewHolder keeps
 * a row's views plus the constant state of its original background. onBindViewHolder reads one
 * JSON object and decides whether it is a credit or a debit. It then tints a fresh copy of that
 * background and fills the texts. getItemCount calls length on the constructor's array, so that
 * array must not be null.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatementRecyclerAdapter extends RecyclerView.Adapter<TransactionStatementRecyclerAdapter.TransctionViewHolder> {

    Context context;
    private JSONArray transactionStatementArr;

    public TransactionStatementRecyclerAdapter(Context context, RecyclerView recyclerView, JSONArray transactionStatementArr) {
        this.context = context;
        this.transactionStatementArr = transactionStatementArr;
    }

    @Override
    public TransactionStatementRecyclerAdapter.TransctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View transaction_view = layoutInflater.inflate(R.layout.layout_transaction_statement_wallet, parent, false);
        return new TransactionStatementRecyclerAdapter.TransctionViewHolder(transaction_view);
    }

    @Override
    public void onBindViewHolder(final TransactionStatementRecyclerAdapter.TransctionViewHolder holder, int position) {
        // amountDouble starts at 0.0 so that, if add is missing or unparsable, the deducted check
        // below still runs.
        String date, time, narration, add, deducted, balance, titleAction, amount = "";
        double amountDouble = 0.0;

        // A JSONException from get, or a NullPointerException, ends the bind early. Views already
        // set keep their new values, and the rest keep whatever the holder showed before.
        try {
            JSONObject jsonObject = (JSONObject) transactionStatementArr.get(position);

            // Missing keys become empty strings, which the parse attempts below reject with
            // NumberFormatException.
            date = jsonObject.optString("date", "");
            time = jsonObject.optString("time", "");
            narration = jsonObject.optString("narration", "");
            add = jsonObject.optString("add", "");
            deducted = jsonObject.optString("deducted", "");
            balance = jsonObject.optString("balance", "");

            // The row layout background must be a GradientDrawable. Each bind starts from a copy of
            // the layout's original background; its colour is changed only when add or deducted is
            // positive.
            GradientDrawable bgShape = (GradientDrawable) holder.defaultBackground.newDrawable().mutate();
            ViewCompat.setBackground(holder.mainLayout, bgShape);

            // An empty or non-numeric balance is displayed as 0.00.
            double balanceDouble = 0.0;
            try {
                balanceDouble = Double.parseDouble(balance);
            } catch (NumberFormatException e) {
            }

            // Example: add "150" gives "Added", a light green background and an amount of 150. An
            // add of "0" clears the title and leaves amountDouble at 0, so deducted is tried next.
            try {
                double addDouble = Double.parseDouble(add);
                if (addDouble > 0) {
                    titleAction = "Added";
                    bgShape.setColor(ContextCompat.getColor(context, R.color.colorLightgreen));
                } else {
                    titleAction = "";
                }
                amountDouble = addDouble;
            } catch (NumberFormatException e) {
                titleAction = "";
            }

            // Deducted is read only when add is zero, negative, missing or unparsable. Example:
            // add "0" with deducted "75.5" gives "Deducted", dark red and 75.50. A parsable
            // deducted value of zero or less is still shown as the amount, with an empty title and
            // the untinted background.
            if (amountDouble <= 0) {
                try {
                    double deductedDouble = Double.parseDouble(deducted);
                    if (deductedDouble > 0) {
                        bgShape.setColor(ContextCompat.getColor(context, R.color.colorRedDark));
                        titleAction = "Deducted";
                    }
                    amountDouble = deductedDouble;
                } catch (NumberFormatException e) {
                    amountDouble = 0.0;
                }
            }
            // Locale.ENGLISH keeps a dot separator and Latin digits on any device locale. "%.2f"
            // rounds to two decimals, so 150 becomes 150.00 after the currency symbol string.
            amount = context.getResources().getString(com.payumoney.sdkui.R.string.rs_symbol) + String.format(Locale.ENGLISH, "%.2f", amountDouble);
            balance = " : " + context.getResources().getString(com.payumoney.sdkui.R.string.rs_symbol) + String.format(Locale.ENGLISH, "%.2f", balanceDouble);

            holder.tvDate.setText(date);
            holder.tvAmount.setText(amount);

            // An empty time hides its view entirely, so the row takes no space for it.
            if (!time.isEmpty()) {
                holder.tvTime.setText(time);
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            holder.tvAction.setText(titleAction);
            holder.tvNarration.setText(narration);
            holder.tvAvailableCash.setText(balance);

        } catch (JSONException | NullPointerException je) {

        }
    }

    @Override
    public int getItemCount() {
        return transactionStatementArr.length();
    }

    public class TransctionViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mainLayout;
        public TextView tvAmount, tvDate, tvTime, tvAction, tvNarration, tvAvailableCash;
        /**
         * Captured in the constructor before any bind swaps the background, so every bind copies
         * the inflated layout's untinted drawable.
         */
        private Drawable.ConstantState defaultBackground;

        public TransctionViewHolder(View v) {
            super(v);
            mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            // mainLayout must have a background drawable, or this line throws while the holder is
            // being built.
            defaultBackground = mainLayout.getBackground().getConstantState();
            tvAmount = (TextView) v.findViewById(R.id.tvAmount);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvAction = (TextView) v.findViewById(R.id.tvAction);
            tvNarration = (TextView) v.findViewById(R.id.tvNarration);
            tvAvailableCash = (TextView) v.findViewById(R.id.tvAvailableCash);
        }
    }
}
