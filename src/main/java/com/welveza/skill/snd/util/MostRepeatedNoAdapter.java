package com.welveza.skill.snd.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each array element must be an object with "number", "count" and a "drawtimes" array.
 */
public class MostRepeatedNoAdapter extends RecyclerView.Adapter<MostRepeatedNoAdapter.ViewHolder1> {
    private Context context;
    private JSONArray mostRepeatedNoArray;

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public TextView tv_numbers,tv_frequency,tv_drawtime;

        public ViewHolder1(View itemView) {
            super(itemView);
            tv_numbers=itemView.findViewById(R.id.tv_numbers);
            tv_frequency=itemView.findViewById(R.id.tv_frequency);
            tv_drawtime=itemView.findViewById(R.id.tv_draw_times);
        }
    }

    public MostRepeatedNoAdapter(Context context, RecyclerView recyclerView,JSONArray mostRepeatedNoArray) {
        this.context = context;

        this.mostRepeatedNoArray=mostRepeatedNoArray;
    }

    @Override
    public MostRepeatedNoAdapter.ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_mostrepeatedno, parent, false);
        return new MostRepeatedNoAdapter.ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        try {
            // A missing key throws JSONException, which is caught below. The views not yet set
            // keep whatever text they had.
            JSONObject mostRepeatedNoObject=(JSONObject)mostRepeatedNoArray.get(position);
            holder.tv_numbers.setText(mostRepeatedNoObject.getString("number"));
            holder.tv_frequency.setText(mostRepeatedNoObject.getString("count"));
            JSONArray drawtimes=mostRepeatedNoObject.getJSONArray("drawtimes");
            String drawTimes="";
            // Joins the draw times one per line with no trailing newline, e.g. ["10:00","11:00"]
            // becomes "10:00\n11:00".
            for (int i=0;i<drawtimes.length();i++){
                if(i==drawtimes.length()-1)
                drawTimes=drawTimes+drawtimes.get(i);
                else
                    drawTimes=drawTimes+drawtimes.get(i)+"\n";
            }
            holder.tv_drawtime.setText(drawTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mostRepeatedNoArray.length();
    }
}
