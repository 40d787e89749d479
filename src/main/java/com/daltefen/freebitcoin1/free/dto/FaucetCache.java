/*
 * Wraps one row view and finds its title, timer, claim-range and coin-image widgets on first
 * request, keeping each result for later calls on the same cache.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.R;

public class FaucetCache {
	private View  baseView;
	private TextView title;
	private TextView minutes;
	private TextView minClaim;
	
	private ImageView img;
	
	public FaucetCache(View baseView) {
		this.baseView = baseView;
	}
	
	public TextView getMinClaim() {
		// Looked up only once, except that a null result from findViewById is looked up again on
		// the next call.
		if(minClaim == null) {
			minClaim = (TextView) this.baseView.findViewById(R.id.min_claim);
		}
		return minClaim;
	}
	
	public TextView getMinutes() {
		if(minutes == null) {
			minutes = (TextView) this.baseView.findViewById(R.id.minutes);
		}
		return minutes;
	}
	
	public TextView getTitle() {
		if(title == null) {
			title = (TextView) this.baseView.findViewById(R.id.faucet_title);
		}
		return title;
	}
	
	public ImageView getCoinImg(){
		if(img == null) {
			img = (ImageView) this.baseView.findViewById(R.id.coin_img);
		}
		return img;
	}
}
