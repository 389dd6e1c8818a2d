/*
 * Shows a purchase prompt offering a one-time full version and a monthly subscription, along with
 * the number of free tries left and the prices that Inapp's inventory query cached. Both buy rows
 * hand off to the shared App.inapp instance, or show an alert while billing is unavailable. The
 * cancel link dismisses the dialog and, in trial mode, first notifies a listener registered
 * through setOnCancelForNext, so that listener must be set before the user taps cancel.
 */
package com.jalsalio.lloyd.inapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

public class DialogInapp extends Dialog implements View.OnClickListener{
	
	 Context context = null;

	 int _typeTest = 0;
	 DefaultActivity _activity;
	 private boolean periodeEssai;

	/**
	 * The Context must be a DefaultActivity, because it is cast here and again when the display
	 * size is read; any other Context throws ClassCastException. The title feature is requested
	 * before setContentView, as Android requires.
	 */
	public DialogInapp(Context c, boolean periodeEssai) { 
        super(c, R.style.DialogWithRoundBorder);
        _activity = (DefaultActivity) c;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_inapp);
        this.periodeEssai = periodeEssai;

        TextView textview_inapp_complement_title = (TextView) findViewById(R.id.textview_inapp_complement_title);
        TextView textview_inappPriceFullVersion = (TextView) findViewById(R.id.textview_inappPriceFullVersion);
        TextView textview_inappPriceAbonnement = (TextView) findViewById(R.id.textview_inappPriceAbonnement);
        TextView textview_inapp_choix_cancel = (TextView) findViewById(R.id.textview_inapp_choix_cancel);

        LinearLayout linearlayout_buyFullVersion = (LinearLayout) findViewById(R.id.linearlayout_buyFullVersion);
        linearlayout_buyFullVersion.setOnClickListener(this);
        LinearLayout linearlayout_buyMensuelleVersion = (LinearLayout) findViewById(R.id.linearlayout_buyMensuelleVersion);
        linearlayout_buyMensuelleVersion.setOnClickListener(this);

        // Remaining number of free tries
        int remainingTries = Inapp.MAX_NB_TRY - Inapp.FIT_TESTS_NB_TRY;
        // With MAX_NB_TRY of 3 and one try used, remainingTries is 2 and the plural suffix is
        // chosen; with two used it is 1, and with three used it is 0, and both of those take the
        // singular suffix because only values above 1 go plural.
        String complement = XML.getString("inapp_popup_firstMessage") + " " + remainingTries + " ";
        if (remainingTries > 1) {
        	complement = complement + XML.getString("inapp_popup_afterNbTry");
        } else {
        	complement = complement + XML.getString("inapp_popup_afterNbTryOne");
        }
        textview_inapp_complement_title.setText(complement);

        // Prices come from the "Inapp" preferences that Inapp's inventory listener fills; until a
        // query has stored them the text reads "...".
        textview_inappPriceFullVersion.setText(App.c.getSharedPreferences("Inapp", 0)
        		.getString(Inapp.FIT_TESTS_FULL_VERSION_PRICE, "..."));
        textview_inappPriceAbonnement.setText(App.c.getSharedPreferences("Inapp", 0)
        		.getString(Inapp.FIT_TESTS_SUBSCRIPTION_MENSUELLE_PRICE, "...")
        		+ " " + XML.getString("inapp_suffix_VersionMensuelle"));

        textview_inapp_choix_cancel.setOnClickListener(this);

        Display display = ((DefaultActivity) c).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Small screens get the full width; otherwise the dialog takes 70% of the display width,
        // so a 1080-pixel display gives 756 pixels.
        if (XML.getString("screenSize").equals("low")) {
        	getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
        	getWindow().setLayout((int) (width * 0.7F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_buyFullVersion:
			// billingSupported turns true only after IabHelper setup succeeds, so a tap before
			// that, or after a failed setup, shows the warning instead of a purchase flow. The
			// dialog stays open after either buy tap.
			if (App.inapp.billingSupported) {
				App.inapp.buyInapp(Inapp.FIT_TESTS_FULL_VERSION);
			} else {
				Alert a = new Alert(_activity,XML.getString("inapp_warnPurchasesDisTitle"),XML.getString("inapp_warnPurchasesDis"));
				a.show();
			}
			break;

		case R.id.linearlayout_buyMensuelleVersion:
			if (App.inapp.billingSupported) {
				App.inapp.buyInapp(Inapp.FIT_TESTS_SUBSCRIPTION_MENSUELLE);
			} else {
				Alert a = new Alert(_activity,XML.getString("inapp_warnPurchasesDisTitle"),XML.getString("inapp_warnPurchasesDis"));
				a.show();
			}
			break;

		case R.id.textview_inapp_choix_cancel:
			// The listener hears of the cancellation only in trial mode, but the dialog is
			// dismissed in every case.
			if (periodeEssai && listener!=null) {
				listener.cancelForNext();
			}
			dismiss();
			break;
		}

	}

	private OnCancelForNext listener;
	public void setOnCancelForNext(OnCancelForNext listener) {
        this.listener = listener;
    }

    public interface OnCancelForNext {
        void cancelForNext();
    }
	
}
