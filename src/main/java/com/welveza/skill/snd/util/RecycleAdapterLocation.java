/*
 * Binds a list of centre entries to rows that show a centre name and three address lines, with
 * orange and blue gradient backgrounds alternating by position. The light font is loaded once in
 * the constructor and applied to the three address lines when each holder is created, so binding
 * only sets text and the background.
 */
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

public class RecycleAdapterLocation extends RecyclerView.Adapter<RecycleAdapterLocation.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's list is what gets displayed and counted.
     */
    private ArrayList<Contact_LocateActivity.LocateUS> mDataset;
    /**
     * Created from the app's assets once per adapter, so each holder reuses it instead of loading
     * the font file again.
     */
    private Typeface custom_font;

    public RecycleAdapterLocation(Activity a, ArrayList<Contact_LocateActivity.LocateUS> myDataset) {
        mDataset = myDataset;
        custom_font = Typeface.createFromAsset(a.getAssets(), "fonts/roboto-light.ttf");
    }

    @Override
    public RecycleAdapterLocation.ViewHolder onCreateViewHolder(ViewGroup
                                                                        parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcy_relative_locateus, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        if ((position % 2) == 0) {
            // Even positions (0, 2, 4) get orange and odd positions get blue. Both branches set a
            // background because a recycled holder keeps the one from its last row.
            holder.layout_main.setBackgroundResource(R.drawable.dark_orange_gradient);
        } else {
            holder.layout_main.setBackgroundResource(R.drawable.dark_blue_gradient);
        }

        Contact_LocateActivity.LocateUS li = mDataset.get(position);
        holder.txtHeader.setText(li.centername);
        holder.txtHeader1.setText(li.address1);
        holder.txtHeader2.setText(li.address2);
        holder.txtHeader3.setText(li.address3);
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtHeader;
        public TextView txtHeader1;
        public TextView txtHeader2;
        public TextView txtHeader3;
        public RelativeLayout layout_main;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            txtHeader = (TextView) itemLayoutView.findViewById(R.id.tv_header);
            txtHeader1 = (TextView) itemLayoutView.findViewById(R.id.firstLine);
            txtHeader2 = (TextView) itemLayoutView.findViewById(R.id.secondLine);
            txtHeader3 = (TextView) itemLayoutView.findViewById(R.id.thirdLine);
            layout_main = (RelativeLayout) itemLayoutView.findViewById(R.id.layout_recycle);
            // The font is set once per holder here rather than on each bind. The header keeps the
            // font from the layout.
            txtHeader1.setTypeface(custom_font);
            txtHeader2.setTypeface(custom_font);
            txtHeader3.setTypeface(custom_font);
        }
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
