/*
 * Binds Faucet objects into read-only list rows for the animated list library's ArrayAdapter.
 * getView reuses a recycled row or inflates a new one and looks up its widgets through a
 * FaucetCache. It then writes the faucet name, the "min - max" claim range, the claim timer after
 * the claim_time label, and a coin icon chosen by the numeric type id.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltefen.freebitcoin1.free.R;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class FaucetAdapter extends ArrayAdapter<Faucet> {

    private static final String TAG = "FaucetAdapter";

    private LayoutInflater inflater;
    private Context context;

    private int resourceId = 0;

    public FaucetAdapter(Context ctx, int aResourceId, List<Faucet> s) {
        super(s);
        resourceId = aResourceId;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list track rows across data changes. getItemId supplies them.
        return true;
    }

    @Override
    public long getItemId(int i) {
        // Faucet keeps Object's hashCode, so the id is the object's identity hash. The same object
        // keeps its id, while a new object with equal fields gets a different one.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Reuse the recycled row view when available, otherwise inflate one.
        View view = convertView;
        if (view == null) {
            // A null convertView means no row can be recycled. A fresh row is then inflated
            // without attaching it to parent, since the list does that itself.
            view = LayoutInflater.from(context).inflate(R.layout.faucet_view, parent, false);
        }

        // The cache lives only for this call, so each bind looks up the widgets once per getter.
        FaucetCache cache = new FaucetCache(view);
        Faucet faucet = getItem(pos);
        // A null item leaves the row as it was, so a recycled row keeps the previous faucet's
        // content.
        if (faucet != null) {
            // Set the text for the title text caption.
            cache.getTitle().setText(faucet.getFaucetName());
            // Set the minClaim/Max
            cache.getMinClaim().setText(String.valueOf(faucet.getMin()) + " - " + String.valueOf(faucet.getMax()));
            // Set the minutes/timer
            cache.getMinutes().setText(context.getResources().getString(R.string.claim_time) + " " +
                    String.valueOf(faucet.getTimer()));

            // Type ids 1 to 12 each pick one coin drawable. Other numbers leave the current image,
            // and a non-numeric id makes Integer.valueOf throw.
            switch (Integer.valueOf(faucet.getFaucetTypeId())) {
                case 1:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.bitcoin));
                    break;
                case 2:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.litecoin));
                    break;
                case 3:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.dogecoin));
                    break;
                case 4:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.peercoin));
                    break;
                case 5:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.dash));
                    break;
                case 6:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.primecoin));
                    break;
                case 7:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ethereum));
                    break;
                case 8:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.blk));
                    break;
                case 9:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.bitcoincash));
                    break;
                case 10:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.b3coin));
                    break;
                case 11:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.bitcore));
                    break;
                case 12:
                    cache.getCoinImg().setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.potcoin));
                    break;
                default:
                    break;
            }
        }
        return view;
    }
}
