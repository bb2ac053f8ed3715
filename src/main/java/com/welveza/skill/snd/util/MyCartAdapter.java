package com.welveza.skill.snd.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Flattens the cart map into Alldata. Each row shows one ball button per selection, a quantity
 * field, and update and delete buttons.
 */
public class MyCartAdapter extends RecyclerView.Adapter<MyCartAdapter.myViewHolder> {
    public ArrayList<SaleModel> Alldata;
    private TreeMap<Integer, ArrayList<SaleModel>> saleData;
    private Activity activity;
    private Fragment fragContext;
    private OnCartChangeListener cartChangeListener;

    public MyCartAdapter(Activity activity, Fragment fragment, TreeMap<Integer, ArrayList<SaleModel>> saleData) {
        this.saleData = saleData;
        this.activity = activity;
        this.fragContext = fragment;
        this.Alldata = new ArrayList<SaleModel>();
        // The fragment must implement OnCartChangeListener, or this cast throws
        // ClassCastException.
        cartChangeListener = (OnCartChangeListener) fragment;
        // TreeMap iterates keys in ascending order, so rows follow page index and then list order.
        // Alldata holds the same SaleModel objects as saleData.
        for (Integer key : saleData.keySet()) {
            Alldata.addAll(saleData.get(key));
        }
    }

    @Override
    public void onBindViewHolder(final myViewHolder viewholder, final int position) {
        // Buttons are added to the grid on every bind. Reusing a holder would pile new buttons on
        // top of the earlier ones.
        viewholder.setIsRecyclable(false);
        final SaleModel saleModel = Alldata.get(position);
        final ArrayList<Integer> NumbersList = saleModel.getNumbers();
        int gridrowcnt = 0;

        // gridrowcnt is half the selection count rounded up, e.g. 7 gives 4 and 8 gives 4. Above 6
        // selections the balls fill that many columns over two rows; otherwise they sit in one
        // row.
        if ((saleModel.getSelectionQuantity() % 2 == 0)) {
            gridrowcnt = saleModel.getSelectionQuantity() / 2;
        } else {
            gridrowcnt = saleModel.getSelectionQuantity() / 2 + 1;
        }
        if (saleModel.getSelectionQuantity() > 6) {
            viewholder.gridNumbers.setColumnCount(gridrowcnt);
        } else {
            viewholder.gridNumbers.setColumnCount(saleModel.getSelectionQuantity());
        }

        Log.d("CART_ADAPTER", " position : " + position);
        Log.d("CART_ADAPTER", " NumberList : " + NumbersList);
        Log.d("CART_ADAPTER", " saleModel.getSelectionQuantity() : " + saleModel.getSelectionQuantity());



            // One button is made per selection slot, even when NumbersList is shorter. Missing
            // slots are handled below.
            for (int NumbersListIndex = 0; NumbersListIndex < saleModel.getSelectionQuantity(); NumbersListIndex++) {
                boolean isLp = false;

                try {
                    // isLp marks an empty slot on a non-LP sale: either a null entry or an index
                    // past the end of the list. An LP sale never sets it.
                    if (!saleModel.isLp() && NumbersList.get(NumbersListIndex) == null) {
                        isLp = true;
                    } else {
                        isLp = false;
                    }
                } catch (IndexOutOfBoundsException e) {

                    Log.d("CART_ADAPTER", " ArrayIndexOutOfBoundsException number pos : " + NumbersListIndex + " saleModel.isLp() : " + saleModel.isLp());
                    if (!saleModel.isLp()) {
                        isLp = true;
                    } else {
                        isLp = false;
                    }
                }

                Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_cart_round_buttton, viewholder.gridNumbers, false);

Log.d("MYCART:1 ",saleModel.getNumbers().toString());
Log.d("MYCART:2 ",CommanVar.activegame+"   "+NumbersListIndex+"     "+FgmtThunderBallMain.numSelectionCnt);


            // For games 18, 12 and 29, slots at or beyond FgmtThunderBallMain.numSelectionCnt are
            // orange. An empty slot there shows "LP" and skips number formatting.
            if (((CommanVar.activegame==18) || (CommanVar.activegame==12) || (CommanVar.activegame==29)) && NumbersListIndex >= FgmtThunderBallMain.numSelectionCnt ) {
                    button.setBackgroundResource(R.drawable.orange_ball_selector);
                    if (isLp) {
                        button.setText("LP");
                        viewholder.gridNumbers.addView(button);
                        continue;
                    }
                }

                // An LP sale labels every slot "LP".
                if (saleModel.isLp()) {
                    button.setText("LP");
                } else {

                    try {
                            String Number = String.valueOf(NumbersList.get(NumbersListIndex));
                            Log.d("CART_ADAPTER", " Number : " + Number);
                            // Single digits are zero-padded, e.g. 7 becomes "07". A null entry
                            // throws NullPointerException on unboxing, which is caught, and the
                            // button keeps its layout text.
                            if (NumbersList.get(NumbersListIndex) < 10) {
                                Number = "0" + Number;
                            }
                            button.setText(Number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewholder.gridNumbers.addView(button);
            }

        viewholder.etQuantity.setText(String.valueOf(saleModel.getQuantity()));

        viewholder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from both the flat list and its page list, then reports the
                // whole map before redrawing.
                Alldata.remove(position);
                saleData.get(saleModel.getPageIndex()).remove(saleModel);
                cartChangeListener.cartChanged(saleData);
                notifyDataSetChanged();
            }
        });

        viewholder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String quantity = viewholder.etQuantity.getText().toString().trim();

                int quantityInt = 0;

                try {
                    // Non-numeric input leaves quantityInt at 0, which triggers the error below.
                    quantityInt = Integer.parseInt(quantity);
                } catch (NumberFormatException | NullPointerException nfe) {
                }

                // Rejects empty, non-numeric, zero or negative quantities.
                if (viewholder.etQuantity.getText().toString().length() <= 0 || quantityInt <= 0) {
                    viewholder.etQuantity.setError("Enter valid quantity to update.");
                    viewholder.etQuantity.requestFocus();
                } else if (!viewholder.etQuantity.getText().toString().isEmpty() && Integer.parseInt(viewholder.etQuantity.getText().toString()) > 0) {
                    // Looks up the entry with indexOf, which uses equals, and updates it in
                    // saleData. The object is shared with Alldata, so the row sees the change.
                    int currentIndex = saleData.get(saleModel.getPageIndex()).indexOf(saleModel);
                    saleData.get(saleModel.getPageIndex()).get(currentIndex).setQuantity(Integer.parseInt(viewholder.etQuantity.getText().toString()));
                    cartChangeListener.cartChanged(saleData);
                    android.widget.Toast.makeText(activity, "Quantity updated....", Toast.LENGTH_SHORT).show();
                } else {
                    android.widget.Toast.makeText(activity, "Please Enter valid quantity....", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Alldata.size();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_lotto_cart_row, parent, false);

        return new myViewHolder(itemView);
    }

    public class myViewHolder extends RecyclerView.ViewHolder {
        public GridLayout gridNumbers;
        public EditText etQuantity;
        public Button btnUpdate, btnDelete;

        public myViewHolder(View view) {
            super(view);
            gridNumbers = (GridLayout) view.findViewById(R.id.gridNumbers);
            etQuantity = (EditText) view.findViewById(R.id.etQuantity);
            btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
        }
    }

}
