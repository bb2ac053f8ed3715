/*
 * Lists retailers with name, address, city, location and distance, filters them by name, and opens
 * a maps app with directions from the device's current location to a chosen retailer. mValues
 * keeps the full list and mValuesFiltered holds the list being shown. Both start as the same list,
 * and the filter replaces only mValuesFiltered before redrawing. Binding, the item count and the
 * navigation listener all read the shown list by position.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.LocationCheckingService;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.List;

public class RetailerListAdapter extends RecyclerView.Adapter<RetailerListAdapter.ViewHolder> implements Filterable
{

    /**
     * The full list, used as the source for every filter pass.
     */
    private List<RetailerListClass> mValues;
    /**
     * The list currently on screen. It starts as the same object as mValues and is replaced by
     * each filter result.
     */
    private List<RetailerListClass> mValuesFiltered;
    /**
     * Holds this adapter so the anonymous Filter can call notifyDataSetChanged on it.
     */
    private RetailerListAdapter adapter;
    private Activity activity;
    public RetailerListAdapter(List<RetailerListClass> items,Activity activity)
    {
        mValues = items;
        mValuesFiltered = items;
        this.activity = activity;
        adapter = this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_retailer_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        holder.mItem = mValuesFiltered.get(position);
        holder.mName.setText(mValuesFiltered.get(position).getName());
        holder.mAddress.setText(mValuesFiltered.get(position).getAddress());
        holder.mCity.setText(mValuesFiltered.get(position).getCity());
        holder.mLocation.setText(mValuesFiltered.get(position).getLocation());
        // The distance text is shown with a unit suffix, so "3.2" shows as 3.2 km.
        holder.mDistance.setText(mValuesFiltered.get(position).getDistance()+" km");
        holder.btnNav.setOnClickListener(new NavClickListener(position));
    }

    @Override
    public int getItemCount()
    {
        return mValuesFiltered.size();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                String charString = charSequence.toString();
                List<RetailerListClass> result;
                if (charString.isEmpty())
                {
                    result = mValues;
                }
                else
                {
                    List<RetailerListClass> filteredList = new ArrayList<>();
                    for (RetailerListClass row : mValues)
                    {
                        // case-insensitive match on the retailer name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()))
                        {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Swapping the shown list before notifyDataSetChanged makes the item count and
                // later binds use the new results.
                mValuesFiltered = (ArrayList<RetailerListClass>) results.values;
                adapter.notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mName;
        public final TextView mAddress;
        public final TextView mCity;
        public final TextView mLocation;
        public final TextView mDistance;
        public final Button btnNav;
        public RetailerListClass mItem;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.tvName);
            mAddress = (TextView) view.findViewById(R.id.tvAddress);
            mCity = (TextView) view.findViewById(R.id.tvCity);
            mLocation = (TextView) view.findViewById(R.id.tvLocation);
            mDistance = (TextView) view.findViewById(R.id.tvDistance);
            btnNav = (Button) view.findViewById(R.id.btnNav);
        }
    }

    class NavClickListener implements View.OnClickListener
    {
        RetailerListClass retailerListClass;

        public NavClickListener(int position)
        {
            // Stores the item, not the position, so the listener keeps pointing at the retailer it
            // was bound with.
            retailerListClass =  mValuesFiltered.get(position);
        }

        @Override
        public void onClick(View v)
        {
            // A distance of zero or less ends the click without navigating. A non-numeric distance
            // makes parseFloat throw.
            if(Float.parseFloat(retailerListClass.getDistance()) <= 0f)
            {
                return;
            }

            // The source is the location stored in LocationCheckingService, written as
            // "latitude,longitude", and the destination uses the retailer's coordinates in the
            // same form.
            String src = LocationCheckingService.mCurrentLocation.getLatitude()+","+LocationCheckingService.mCurrentLocation.getLongitude();
            String dest = retailerListClass.getLatitude()+","+retailerListClass.getLongitude();
            String uri = "http://maps.google.com/maps?saddr="+src+"&daddr="+dest;
            Log.d("URI",uri);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // setClassName sends the intent to one specific maps activity instead of letting the
            // system choose a handler. startActivity throws ActivityNotFoundException if that
            // component is not installed.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            activity.startActivity(intent);
        }
    }

}
