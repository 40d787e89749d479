/*
 * Binds a list of Faucet objects into checkable rows. getView fills in the name, the min-max
 * range, the claim timer and a coin icon chosen by the numeric faucet type, then restores the
 * row's checkbox from mCheckedState. Checking or unchecking a box updates that array at the row
 * position and reports the position and state to the AddFaucet.ClickOnFaucetListener given to the
 * constructor.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daltefen.freebitcoin1.free.AddFaucet;
import com.daltefen.freebitcoin1.free.R;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class AddFaucetAdapter extends ArrayAdapter<Faucet> {

	private static final String TAG = "AddFaucetAdapter";

	private LayoutInflater inflater;
	private Context context;

	private int resourceId = 0;
	/**
	 * Holds one flag per list position, sized from the list passed to the constructor, so its
	 * indices cover only that initial size.
	 */
	private final boolean[] mCheckedState;
	private AddFaucet.ClickOnFaucetListener onFaucetListener = null;

	public AddFaucetAdapter(Context ctx, int aResourceId, List<Faucet> s,
			AddFaucet.ClickOnFaucetListener clickOnFaucetListener) {
		super(s);
		resourceId = aResourceId;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = ctx;
		mCheckedState = new boolean[s.size()];
		onFaucetListener = clickOnFaucetListener;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int i) {
		// Faucet does not override hashCode, so each object keeps its identity hash as its id
		// across refreshes, as hasStableIds promises.
		return getItem(i).hashCode();
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Reuse the recycled row view when available, otherwise inflate one.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.add_faucet_view, parent, false);
		}

		// A new cache is made on each call, so the view lookups run again on every bind.
		FaucetCache cache = new FaucetCache(view);
		Faucet faucet = getItem(pos);
		if (faucet != null) {
			// Set the text for the title text caption.
			cache.getTitle().setText(faucet.getFaucetName());
			// Set the minClaim/Max
			cache.getMinClaim().setText(
					String.valueOf(faucet.getMin()) + " - "
							+ String.valueOf(faucet.getMax()));
			// Set the minutes/timer
			cache.getMinutes().setText(
					context.getResources().getString(R.string.claim_time)
							+ " " + String.valueOf(faucet.getTimer()));

			// faucetTypeId is a string. Integer.valueOf throws for a non-numeric one, and a number
			// outside 1 to 12 leaves the image the recycled row already had.
			switch (Integer.valueOf(faucet.getFaucetTypeId())) {
			case 1:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.bitcoin));
				break;
			case 2:
				cache.getCoinImg().setImageDrawable(
						context.getResources()
								.getDrawable(R.drawable.litecoin));
				break;
			case 3:
				cache.getCoinImg().setImageDrawable(
						context.getResources()
								.getDrawable(R.drawable.dogecoin));
				break;
			case 4:
				cache.getCoinImg().setImageDrawable(
						context.getResources()
								.getDrawable(R.drawable.peercoin));
				break;
			case 5:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.dash));
				break;
			case 6:
				cache.getCoinImg().setImageDrawable(
						context.getResources()
								.getDrawable(R.drawable.primecoin));
				break;
			case 7:
				cache.getCoinImg().setImageDrawable(
						context.getResources()
								.getDrawable(R.drawable.ethereum));
				break;
			case 8:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.blk));
				break;
			case 9:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.bitcoincash));
				break;
			case 10:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.b3coin));
				break;
			case 11:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.bitcore));
				break;
			case 12:
				cache.getCoinImg().setImageDrawable(
						context.getResources().getDrawable(R.drawable.potcoin));
				break;
			default:
				break;
			}

			// Restore the stored check state for this row.

			try {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.check);
				// The listener reads the position back from this tag, so it always uses the
				// position from the latest bind of this view.
				checkbox.setTag(pos);

				// Removing the old listener first stops the setChecked calls below from firing
				// onFaucetListener while the row is only being restored.
				checkbox.setOnCheckedChangeListener(null);

				if (mCheckedState[pos]) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}

				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Integer pos = (Integer) buttonView.getTag();

						mCheckedState[pos] = isChecked;
						if (onFaucetListener != null)
							onFaucetListener.onClick(pos, isChecked);
					}
				});

			} catch (Exception ex) {
				// Any failure while wiring the checkbox, such as a position past the end of
				// mCheckedState, is logged, and the row is still returned.
				Utils.LOG("CHECK", ex.getMessage());
			}
		}
		return view;
	}
}
