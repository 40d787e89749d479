/*
 * Turns each LeftMenu item into a drawer row. getView inflates a new row, reaches its children
 * through a fresh LeftMenuCache and sets the title text. Divider items become a thin dark strip
 * with the title and icon hidden. The row then picks its icon and bold-italic style by comparing
 * the shown title with localized string resources. The news row also gets an email badge with a
 * red unread count when that count is positive.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.daltefen.freebitcoin1.free.R;

import java.util.List;

public class LeftMenuAdapter extends ArrayAdapter<LeftMenu> {
	private static final String TAG = "LeftMenuAdapter";

	private int resourceId = 0;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * textViewResourceId is the row layout that getView inflates, and the context is kept for
	 * string and drawable lookups.
	 */
	public LeftMenuAdapter(Context context, int textViewResourceId,
			List<LeftMenu> objects) {
		// Passing 0 as the resource to ArrayAdapter does nothing here, because getView is
		// overridden and inflates resourceId itself.
		super(context, 0, objects);
		resourceId = textViewResourceId;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated every time, so a divider's 10-pixel
		// height or hidden children never carry over into a reused row. The cost is one inflation
		// per displayed item.
		View v = inflater.inflate(resourceId, parent, false);

		LeftMenuCache cache = new LeftMenuCache(v);
		LeftMenu item = getItem(position);

		if (cache.getTitle() != null)
			cache.getTitle().setText(item.getTitle());

		if (item.isDivider()) {
			v.setBackgroundColor(Color.parseColor("#454444"));
			// The cast relies on inflate having generated layout params from parent, which are
			// AbsListView.LayoutParams when this adapter backs a ListView.
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v
					.getLayoutParams();
			// The height is in pixels, not dp, so the strip is 10 physical pixels at any screen
			// density.
			layoutParams.height = 10;
			v.setLayoutParams(layoutParams);
			cache.getTitle().setVisibility(View.GONE);
			cache.getImg().setVisibility(View.GONE);
		}

		// Each check is a separate if that needs exact equality between the item title and the
		// localized string. A title that matches none of them keeps the icon and typeface from the
		// layout.
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_home))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.ic_menu_home));
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_settings))) {
			cache.getImg().setImageDrawable(
					context.getResources()
							.getDrawable(R.drawable.ic_menu_manage));
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_about))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(
							R.drawable.ic_menu_info_details));
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_configure_rotator))) {
			// This entry shows no icon at all, only the bold-italic title.
			cache.getImg().setVisibility(View.GONE);
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_translate))) {
			cache.getImg().setImageDrawable(
					context.getResources()
							.getDrawable(R.drawable.ic_menu_manage));
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_news))) {
			cache.getImgNews().setImageDrawable(
					context.getResources().getDrawable(
							android.R.drawable.ic_dialog_email));
			cache.getTitle().setTypeface(null, Typeface.BOLD_ITALIC);

			// getNews() is a boxed value, so it is checked for null first. For example, a count of
			// 3 shows "3" in red and makes the badge visible, while null or 0 leaves both as the
			// layout set them.
			if (item.getNews() != null && item.getNews() > 0) {
				cache.getImgText().setText("" + item.getNews());
				cache.getImgText().setTextColor(Color.RED);
				cache.getImgText().setVisibility(View.VISIBLE);
				cache.getImgNews().setVisibility(View.VISIBLE);
				
			}
			
			// Besides the badge, the main icon of the news row is set to an email symbol.
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(
							R.drawable.sym_action_email));
			
		}

		// The coin rotator entries only swap the icon and keep the default typeface.
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_btc_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.bitcoin));
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_ltc_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.litecoin));
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_doge_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.dogecoin));
		}

		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_peer_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.peercoin));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_dash_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.dash));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_prime_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.primecoin));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_eth_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.ethereum));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_blk_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.blk));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_bch_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.bitcoincash));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_b3c_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.b3coin));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_btx_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.bitcore));
		}
		
		if (cache.getTitle().getText().toString()
				.equals(context.getString(R.string.menu_pot_rotator))) {
			cache.getImg().setImageDrawable(
					context.getResources().getDrawable(R.drawable.potcoin));
		}
		
		return v;
	}
}
