package com.daltefen.freebitcoin1.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.utils.Constant;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rotator: shows the ready faucets one after another in a WebView. The faucets are read once
 * when the fragment is created; Next, Hide and Remove only move forward through that list.
 */
public class WebViewTurboFragment extends Fragment {

    /**
     * Wallet preference keys by coin number (FAUCET_TYPE_ID), the same keys as
     * MainActivity.isWalletConfigured. Index 0 and unknown coins use the BTC wallet.
     */
    private static final String[] WALLET_KEYS = {Constant.BTC_W, Constant.BTC_W, Constant.LTC_W,
            Constant.DOGE_W, Constant.PEER_W, Constant.DASH_W, Constant.PRIME_W, Constant.ETH_W,
            Constant.BLK_W, Constant.BCH_W, Constant.B3C_W, Constant.BTX_W, Constant.POT_W};

    private OnFragmentInteractionListener mListener;
    private LoadFaucetCallbacks mCallbacks;

    private final List<RotatorFaucet> faucets = new ArrayList<>();
    private int position = 0;
    private RotatorFaucet current;
    private boolean customRotator;
    private int rotatorId;
    private Context appContext;

    private WebView webView;
    private ProgressBar progressBar;
    private Button enterButton;
    private View controls;
    private TextView noFaucetText;

    public static WebViewTurboFragment newInstance() {
        return new WebViewTurboFragment();
    }

    public WebViewTurboFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        if (context instanceof LoadFaucetCallbacks) {
            mCallbacks = (LoadFaucetCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rotator items of R.menu.main are inflated by MainActivity and handled here.
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        loadFaucets();
    }

    /**
     * Reads the faucets to show, in order, and keeps the ones that are not hidden and whose timer
     * has run out. The cursor and the database are closed before returning.
     */
    private void loadFaucets() {
        Context ctx = getActivity();
        customRotator = PreferencesHelper.isCustomRotator(ctx);
        rotatorId = PreferencesHelper.getSelectedRotator(ctx);
        boolean shuffle = false;

        FaucetDatabase db = new FaucetDatabase(ctx);
        Cursor c;
        if (customRotator) {
            // Own rotator: its mapped faucets in map order
            c = db.getFaucetRotatorById(rotatorId);
        } else {
            Integer coin = PreferencesHelper.getSelectedCoin(ctx);
            boolean hard = true;
            boolean reg = true;
            String payout = null;
            boolean redirect = true;
            // Opened from the drawer: no filters, every faucet of the coin
            if (!PreferencesHelper.isResetFilter(ctx)) {
                hard = PreferencesHelper.isIncludeHard(ctx);
                reg = PreferencesHelper.isIncludeRegistration(ctx);
                payout = PreferencesHelper.getPayoutType(ctx);
                redirect = PreferencesHelper.isIncludeRedirect(ctx);
            }
            Constant.ROTATOR_ORDER order = Constant.ROTATOR_ORDER.values()[PreferencesHelper.getRotatorOrder(ctx)];
            if (order == Constant.ROTATOR_ORDER.NEW) {
                c = db.getFaucetOrderNew(coin, hard, reg, payout, redirect);
            } else {
                // PAYOUT is the default order of getFaucet; RANDOM shuffles it below
                c = db.getFaucet(coin, hard, reg, payout, redirect, null);
                shuffle = order == Constant.ROTATOR_ORDER.RANDOM;
            }
        }

        c.moveToFirst();
        while (!c.isAfterLast()) {
            RotatorFaucet f = new RotatorFaucet(c);
            // Hidden faucets and faucets whose timer has not run out are skipped.
            // LAST_CLAIM holds epoch milliseconds, so it is read as text.
            if (!PreferencesHelper.isFaucetHidden(ctx, String.valueOf(f.id))
                    && Utils.isFaucetClaimEnabled(f.lastClaim, f.timer) >= 0) {
                faucets.add(f);
            }
            c.moveToNext();
        }
        c.close();
        db.close();

        if (shuffle) {
            Collections.shuffle(faucets);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view_turbo, container, false);

        webView = (WebView) rootView.findViewById(R.id.rotator_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.rotator_progress);
        controls = rootView.findViewById(R.id.rotator_controls);
        enterButton = (Button) rootView.findViewById(R.id.rotator_enter);
        noFaucetText = (TextView) rootView.findViewById(R.id.rotator_no_faucet);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new RotatorWebViewClient());

        // Next: the claim time is recorded, so the faucet waits for its timer
        rootView.findViewById(R.id.rotator_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    FaucetDatabase db = new FaucetDatabase(getActivity());
                    db.updateFaucetTime(current.id);
                }
                showNextFaucet();
            }
        });

        // Hide: the faucet stays hidden (15 days, see PreferencesHelper.saveHideFaucet)
        rootView.findViewById(R.id.rotator_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    PreferencesHelper.saveHideFaucet(getActivity(), String.valueOf(current.id));
                }
                showNextFaucet();
            }
        });

        // Enter: submits the faucet's form, for SUBMIT_BUTTON faucets only
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:" + Constant.submit);
            }
        });

        showFaucet();
        return rootView;
    }

    private void showNextFaucet() {
        position++;
        showFaucet();
    }

    /**
     * Loads the faucet at the current position, or shows the "none left" line.
     */
    private void showFaucet() {
        if (position >= faucets.size()) {
            current = null;
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            controls.setVisibility(View.GONE);
            noFaucetText.setVisibility(View.VISIBLE);
            if (mCallbacks != null) {
                mCallbacks.onEditMenu(false, false);
            }
            return;
        }
        current = faucets.get(position);
        enterButton.setVisibility(current.submitButton ? View.VISIBLE : View.GONE);
        if (mCallbacks != null) {
            mCallbacks.onFaucetLoading(current.name);
            mCallbacks.onEditMenu(current.description != null && !current.description.isEmpty(),
                    current.submitButton);
        }
        webView.loadUrl(current.url);
    }

    /**
     * The wallet saved for the coin, "" when none.
     */
    private String getWallet(int coin) {
        String key = coin > 0 && coin < WALLET_KEYS.length ? WALLET_KEYS[coin] : Constant.BTC_W;
        return PreferencesHelper.getPref(appContext, key);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (current == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.tip_menu) {
            new MaterialDialog.Builder(getActivity())
                    .title(current.name)
                    .content(current.description == null ? "" : current.description)
                    .positiveText(R.string.ok)
                    .show();
            return true;
        } else if (id == R.id.add_faucet_rotator && customRotator) {
            // AddFaucet lists the faucets of the current faucet's coin not yet in this rotator
            Intent intent = new Intent(getActivity(), AddFaucet.class);
            intent.putExtra("ROTATOR_ID", rotatorId);
            intent.putExtra("FAUCET_TYPE", current.coin);
            startActivity(intent);
            return true;
        } else if (id == R.id.remove_faucet_rotator && customRotator) {
            FaucetDatabase db = new FaucetDatabase(getActivity());
            db.deleteFaucetFromRotatorById(rotatorId, current.id);
            showNextFaucet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RotatorWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (PreferencesHelper.showWebviewProgress(appContext)) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (current == null) {
                return;
            }
            // Fill in the wallet of the faucet's own coin
            view.loadUrl("javascript:" + Constant.getEditPage(getWallet(current.coin)));
            if (Constant.REMOVE_AD) {
                view.loadUrl("javascript:" + Constant.adremoval);
            }
            if (current.custom && current.customJs != null && !current.customJs.isEmpty()) {
                view.loadUrl("javascript:" + current.customJs);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Banned resources get an empty answer
            if (Utils.isUrlABannedResource(url, appContext)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * The columns of one faucet row that the rotator uses.
     */
    private static class RotatorFaucet {
        final int id;
        final String name;
        final String url;
        final String description;
        final int coin;
        final String lastClaim;
        final int timer;
        final boolean custom;
        final String customJs;
        final boolean submitButton;

        RotatorFaucet(Cursor c) {
            id = c.getInt(c.getColumnIndex("FAUCET_ID"));
            name = c.getString(c.getColumnIndex("FAUCET_NAME"));
            url = c.getString(c.getColumnIndex("FAUCET_URL"));
            description = c.getString(c.getColumnIndex("FAUCET_DESCRIPTION"));
            coin = c.getInt(c.getColumnIndex("FAUCET_TYPE_ID"));
            lastClaim = c.getString(c.getColumnIndex("LAST_CLAIM"));
            timer = c.getInt(c.getColumnIndex("TIMER"));
            custom = Boolean.parseBoolean(c.getString(c.getColumnIndex("CUSTOM")));
            customJs = c.getString(c.getColumnIndex("CUSTOM_JS"));
            submitButton = Utils.parseBooleanOneZero(c.getString(c.getColumnIndex("SUBMIT_BUTTON")));
        }
    }

    /**
     * Implemented by the host activity (MainActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Lets the host show the faucet's name as title and the tip/enter actions.
     */
    public interface LoadFaucetCallbacks {
        void onFaucetLoading(String faucetName);

        void onEditMenu(boolean showTipButton, boolean showEnterButton);
    }
}
