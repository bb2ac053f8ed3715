/*
 * Shows a list of saved page names and acts on them. Tapping a row opens OfflineWebActivity on the
 * matching ".mht" file under the app's files directory and CommanVar.localDiractoryPath, with the
 * name as the title. Each row's delete button opens a yes/no dialog, and yes calls removeAt, which
 * deletes the file and removes the name. The list passed to the constructor is the same one this
 * adapter reads and modifies.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder1> {

    private ArrayList<String> pdfFileNameList = new ArrayList<>();
    Context context;
    private ImageView btn_del;
    Intent i;
    private String filename;
    /**
     * Used to turn a clicked row view back into its adapter position at the time of the click.
     */
    private RecyclerView mRecyclerview;

    public RecyclerAdapter(Context context, ArrayList<String> data, RecyclerView rv) {
        this.pdfFileNameList = data;
        this.context = context;
        this.mRecyclerview = rv;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_offline_recycler, parent, false);

        final ViewHolder1 viewHolder = new ViewHolder1(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reading the position on each click, rather than when the holder is created,
                // keeps it correct after rows are recycled or removed.
                final int adapterPosition = mRecyclerview.getChildAdapterPosition(v);

                filename = pdfFileNameList.get(adapterPosition);
                i = new Intent(context, OfflineWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", filename);
                bundle.putString("url", "file://" + context.getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath + "/" + filename + ".mht");
                i.putExtras(bundle);
                context.startActivity(i);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder1 holder, int position) {
        holder.tv.setText(pdfFileNameList.get(position));
        // Bind the delete button of this row, not the one last created
        holder.itemView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is read at click time, so it stays right after
                // earlier rows are removed. It can be NO_POSITION, which removeAt catches.
                confirmDeleteDialog(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pdfFileNameList.size();
    }

    /**
     * A position past the end falls back to the last index; with three names, position 3 removes
     * index 2. An index still out of range, such as -1, throws IndexOutOfBoundsException, which is
     * caught and printed, and the list and file stay unchanged.
     */
    public void removeAt(int position) {
        String filename;
        try {
            if (position < pdfFileNameList.size()) {
                filename = pdfFileNameList.get(position);
            } else {
                filename = pdfFileNameList.get(position - 1);
            }
            File file = new File(context.getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath + "/", filename + ".mht");
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception ex) {
                    throw new IllegalStateException("File wasn't deleted");
                }
            }
            // The name is removed after the file. The removal is then notified, and the rows from
            // that index on are rebound so their positions refresh.
            if (position < pdfFileNameList.size()) {
                pdfFileNameList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, pdfFileNameList.size());
            } else {
                pdfFileNameList.remove(position - 1);
                notifyItemRemoved(position - 1);
                notifyItemRangeChanged(position - 1, pdfFileNameList.size());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public TextView tv;
        public RelativeLayout layout_recycler_item;

        public ViewHolder1(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_pdfname);
            btn_del = (ImageView) view.findViewById(R.id.btn_delete);
            layout_recycler_item = (RelativeLayout) view.findViewById(R.id.layout_offline_recycler_item);
        }

    }

    /**
     * The position is fixed when the dialog opens. YES passes it to removeAt and then refreshes
     * the whole list, while NO only closes the dialog and refreshes.
     */
    private void confirmDeleteDialog(final int position) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        // Because it is not cancelable, the dialog closes only through YES or NO.
        dialog.setCancelable(false);

        TextView txt = (TextView) dialog.findViewById(R.id.tv_title);
        txt.setText(context.getResources().getString(R.string.txt_warning));

        TextView text = (TextView) dialog.findViewById(R.id.tv_content);
        text.setText(context.getResources().getString(R.string.txt_sure_to_delete));

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        dialogButton.setText(context.getResources().getString(R.string.txt_YES));

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAt(position);
                notifyDataSetChanged();
                dialog.dismiss();
            }

        });

        Button closeButton = (Button) dialog.findViewById(R.id.btn_cancel);
        closeButton.setText(context.getResources().getString(R.string.txt_NO));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyDataSetChanged();
            }
        });

        dialog.show();

    }
}
