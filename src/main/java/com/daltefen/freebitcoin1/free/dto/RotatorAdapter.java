/*
 * Builds one row per Rotator showing its name, with edit and delete buttons that report the row's
 * position to the ConfigureRotator listeners given at construction. Each call inflates a new row,
 * so no recycled view keeps old tags or click handlers.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daltefen.freebitcoin1.free.ConfigureRotator;

import java.util.List;

public class RotatorAdapter extends ArrayAdapter<Rotator> {
	private static final String TAG = "RotatorAdapter";

	private int resourceId = 0;
	private LayoutInflater inflater;
	private ConfigureRotator.EditClickListener mEditListener = null;
	private ConfigureRotator.DeleteClickListener mDeleteListener = null;
	private Context context = null;

	public RotatorAdapter(Context context, int textViewResourceId,
			List<Rotator> objects, ConfigureRotator.EditClickListener editListener,
			ConfigureRotator.DeleteClickListener deleteListener) {
		super(context, 0, objects);
		resourceId = textViewResourceId;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.mEditListener = editListener;
		this.mDeleteListener = deleteListener;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(resourceId, parent, false);

		RotatorCache cache = new RotatorCache(v);
		Rotator item = getItem(position);

		// The position goes into each button's tag, and the click handlers read it back from the
		// clicked view. The reported index is therefore the one the row was bound with.
		cache.getDelete().setTag(Integer.valueOf(position));
		cache.getEdit().setTag(Integer.valueOf(position));

		cache.getTitle().setText(item.getRotatorName());

		cache.getDelete().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null listener makes the button do nothing instead of failing.
				if (mDeleteListener != null) {
					mDeleteListener.onDeleteClick((Integer) v.getTag());
				}
			}
		});

		cache.getEdit().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEditListener != null) {
					mEditListener.onEditClick((Integer) v.getTag());
				}
			}
		});

		return v;
	}
}
