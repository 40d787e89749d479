/*
 * An info screen built from the R.xml.info preferences, where each of five entries gets a click
 * handler. Three entries open a link from string resources in a viewing app. One shows the change
 * log in a dialog, and one starts SplashscreenActivity with the FROM_INFO flag. Each time its view
 * is created it loads an interstitial ad, shows it on the first load and then sets adDisplayed.
 * Once that flag is set, later loads are not shown and closing the ad starts no new request.
 */
package com.daltefen.freebitcoin1.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class InfoFragment extends PreferenceFragment {

    /**
     * The platform recreates fragments through a public no-argument constructor.
     */
    public InfoFragment () {}

    InterstitialAd mInterstitialAd;
    /**
     * Becomes true on the first ad load and stays true for this fragment instance, even when its
     * view is created again.
     */
    boolean adDisplayed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        SmartFaucetRotatorApplication.setLocale(getActivity());
        /* Let's change the background color of this preference fragment */
        view.setBackgroundColor(Color.WHITE);
        // Create the interstitial
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the first load adDisplayed is already true, so closing the shown ad
                // requests no replacement.
                if(!adDisplayed) {
                    requestNewInterstitial();
                }
            }

            @Override
            public void onAdLoaded() {
                if(!adDisplayed) {
                    // The unit id is set again if it reads back null or empty before the ad is
                    // shown.
                    if (mInterstitialAd.getAdUnitId() == null || mInterstitialAd.getAdUnitId().isEmpty()) {
                        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    }
                    mInterstitialAd.show();
                }
                adDisplayed = true;
            }
        });
        requestNewInterstitial();
        return view;
    }

    /**
     * Each call starts a new load with a default request, which ends in onAdLoaded on success.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest ad = adRequest.build();
        mInterstitialAd.loadAd(ad);
    }

    public interface OnExitSettingsListener {
        void onExit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The five keys read below must exist in R.xml.info; findPreference returns null for a
        // missing key and the listener setup would then fail.
        addPreferencesFromResource(R.xml.info);

        Preference forum = findPreference("forum");
        Preference web = findPreference("web");
        Preference changelog = findPreference("changelog");
        Preference tour = findPreference("tour");
        Preference market = findPreference("market");

        changelog.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The change log view is inflated without a parent because the dialog becomes its
                // container.
                ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) ((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.change_log_view, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.change_log_title);
                alertDialogBuilder.setView(chgList);
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                //Create alert dialog object via builder
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Each handler returns true to mark the click as handled.
                return true;
            }
        });

        forum.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.forum_link)));
                startActivity(i);
                return true;
            }
        });

        web.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.web_link)));
                startActivity(i);
                return true;
            }
        });

        market.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.store_link)));
                startActivity(i);
                return true;
            }
        });

        tour.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SplashscreenActivity.class);
                // The FROM_INFO extra tells the splash screen it was opened from this info screen.
                intent.putExtra("FROM_INFO", true);
                startActivity(intent);
                return true;
            }
        });
    }
}
