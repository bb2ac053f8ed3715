package com.welveza.skill.snd.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.Contact_LocateActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;

/**
 * Shows each contact centre's name with its phone numbers listed one per line beneath it.
 */
public class RecycleAdapterContactus extends RecyclerView.Adapter<RecycleAdapterContactus.ViewHolder> {
    private ArrayList<Contact_LocateActivity.LocateUS> mDataset;
    private Typeface custom_font;

    public RecycleAdapterContactus(Activity a, ArrayList<Contact_LocateActivity.LocateUS> myDataset) {
        mDataset = myDataset;
        // The font is loaded once per adapter and applied by every holder created later.
        custom_font = Typeface.createFromAsset(a.getAssets(), "fonts/roboto-light.ttf");
    }

    @Override
    public RecycleAdapterContactus.ViewHolder onCreateViewHolder(ViewGroup
                                                                         parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcy_relative_contactus, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        if ((position % 2) == 0) {
            // Even positions get the orange background and odd positions the blue one, alternating
            // down the list.
            holder.layout_main.setBackgroundResource(R.drawable.dark_orange_gradient);
        } else {
            holder.layout_main.setBackgroundResource(R.drawable.dark_blue_gradient);
        }

        Contact_LocateActivity.LocateUS li = mDataset.get(position);
        holder.txtHeader.setText(li.centername);
        // The first ':'-separated piece is skipped, and each non-empty piece after it goes on its
        // own line. For example, "Phone:123::456" gives "123\n456".
        String[] contact = li.contactno.split(":");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < contact.length; i++) {
            if (!contact[i].isEmpty())
                sb.append(contact[i] + "\n");
        }
        // drop the trailing newline, if any number was appended
        holder.txtHeader1.setText(sb.length() > 0 ? sb.substring(0, (sb.length() - 1)).toString() : "");
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtHeader;
        public TextView txtHeader1;
        public RelativeLayout layout_main;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            txtHeader = (TextView) itemLayoutView.findViewById(R.id.tv_header);
            txtHeader1 = (TextView) itemLayoutView.findViewById(R.id.firstLine);
            layout_main = (RelativeLayout) itemLayoutView.findViewById(R.id.layout_recycle);
            // Only the number lines use the light font; the header keeps the layout's font.
            txtHeader1.setTypeface(custom_font);
        }
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
