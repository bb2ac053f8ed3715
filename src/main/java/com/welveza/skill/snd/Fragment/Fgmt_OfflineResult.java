/*
 * Lists the files saved in a folder under the app's internal files directory, newest first, and
 * lets the user delete one by swiping it left. onActivityCreated reads and sorts the folder,
 * strips each name's extension and hands the names to RecyclerAdapter, or shows tv_msg when there
 * are none. initSwipe then attaches an ItemTouchHelper that draws a delete background while a row
 * slides and opens confirmDeleteDialog. The activity's bottom strip is hidden during setup and
 * shown again in onDetach.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.RecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Fgmt_OfflineResult extends Fragment
{

    private RecyclerAdapter adapter;
    private RecyclerView mRecycleview;
    private LinearLayoutManager mlinearLayoutManager;
    private Context context;
    private TextView tv_msg;
    private String storagepath;
    private View view;
    private RelativeLayout bottmstrip;

    /**
     * File names without extension, in the sorted newest-first order. This list is passed to the
     * adapter.
     */
    private ArrayList<String> pdfFileNameList = new ArrayList<>();
    /**
     * A single Paint reused by every onChildDraw frame.
     */
    private Paint paint = new Paint();

    public Fgmt_OfflineResult()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_offline_result, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        // Hidden until the folder turns out to be empty.
        tv_msg.setVisibility(View.GONE);

        bottmstrip=(RelativeLayout)getActivity().findViewById(R.id.bottm_strip);
        bottmstrip.setVisibility(View.GONE);

        // get complete path of the directory
        storagepath = getContext().getFilesDir().getPath() + "/" + CommanVar.localDiractoryPath;
        // Cleared first so that running onActivityCreated again does not duplicate names.
        pdfFileNameList.clear();
        // get all files from the directory
        File[] files = new File(storagepath).listFiles();
        // sort files based on last modified time
        if (files != null)
        {
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    // Sorts by lastModified in descending order. If f1 was changed later than f2
                    // the result is -1 and f1 sorts first; for example, times 200 and 100 order as
                    // 200, then 100.
                    if (f2.lastModified() < f1.lastModified())
                        return -1;
                    else if (f2.lastModified() == f1.lastModified())
                        return 0;
                    else
                        return 1;
                }
            });
            for (File file : files)
                // add files name inside Arraylist
                pdfFileNameList.add(file.getName().substring(0,file.getName().lastIndexOf(".")));
        }
        // if arraylist is empty then show the message view
        if (pdfFileNameList.isEmpty())
        {
            tv_msg.setVisibility(View.VISIBLE);
            // Returning here skips the recycler and swipe setup, so adapter stays unset for an
            // empty folder.
            return;
        }

        mRecycleview = (RecyclerView) view.findViewById(R.id.recyclerView);
        mlinearLayoutManager = new LinearLayoutManager(context);

        mRecycleview.setLayoutManager(mlinearLayoutManager);

        // pass file names arraylist to Recycleradapter
        adapter = new RecyclerAdapter(getContext(), pdfFileNameList, mRecycleview);
        mRecycleview.setAdapter(adapter);

        initSwipe();
    }

    // for swipe to delete functionality. (left swipe)
    private void initSwipe()
    {
        // Drag directions are 0 and only left swipes are enabled.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
        {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // The position is read at swipe time and carried into the dialog, where removal
                // uses it.
                final int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT)
                {
                    confirmDeleteDialog(position);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Returning false refuses every move.
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - itemView.getTop();
                    // width is a third of the row height and sizes the icon. For a 90px row, width
                    // is 30 and the icon spans from right minus 90 to right minus 30 at full row
                    // height.
                    float width = height / 3;

                    // A rightward offset returns before super, so nothing is drawn for it.
                    if (dX > 0)
                    {
                        //swiped of screen from right side
                        return;
                    }
                    else
                    {
                        paint.setColor(Color.parseColor("#FFF1F3F5"));
                        /*-----------------------deleting item------------------------------------*/
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);

                        // The icon bitmap is decoded again on every draw frame during the swipe.
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_pdf);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 3 * width, (float) itemView.getTop(), (float) itemView.getRight() - width, (float) itemView.getBottom());
                        c.drawBitmap(bm, null, icon_dest, paint);
                    }
                }
                // super offsets the row by dX. It runs after the background is drawn, so the row
                // is painted over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecycleview);
    }

    // to confirm delete option
    private void confirmDeleteDialog(final int position)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        // The dialog cannot be cancelled, so the user must press yes or no, and the swiped row is
        // either removed or restored.
        dialog.setCancelable(false);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_warning));

        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(getResources().getString(R.string.txt_sure_to_delete_file));

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removal goes through adapter.removeAt with the position captured when the swipe
                // finished.
                adapter.removeAt(position);
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The swiped row stays slid off screen until the adapter rebinds it, which
                // notifyDataSetChanged triggers.
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The heading is set on each resume, so it is reapplied whenever the fragment comes back
        // into view.
        TextView tv_heading = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_heading.setText(getResources().getString(R.string.option_offlineResult_btn_txt));
        tv_heading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Shows the strip that onActivityCreated hid.
        bottmstrip.setVisibility(View.VISIBLE);
    }
}
