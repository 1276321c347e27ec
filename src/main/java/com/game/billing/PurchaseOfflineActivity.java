/*
 * Handles completed in-app purchases in an abstract activity that sets up purchasing in onCreate.
 * If the order id is non-empty and already recorded in DataProvider, the purchase is only
 * confirmed. Otherwise a blocking progress dialog is shown while PurchaseVerifyTask posts the
 * purchase to getVerifyUrl(). On success the subclass receives the item, the purchase is logged,
 * the order id is recorded and the purchase is confirmed. A server rejection does nothing, and any
 * other result shows an alert.
 */
package com.game.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.melverio.dungeon.R;

public abstract class PurchaseOfflineActivity extends PurchaseActivity {

	protected String VERIFY_URL_DEFAULT = "http://verify.example/main/Verify.php";

	private ProgressDialog _progressDialog = null;

	public PurchaseOfflineActivity(String base64EncodeKey, int purchaseRequestCode) {
		super(base64EncodeKey, purchaseRequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPurchase();
	}

	protected String getVerifyUrl() {
		return VERIFY_URL_DEFAULT;
	}

	protected abstract void buyItemFinished(String itemId, String orderId, String extra);

	@Override
	public void buyItemFinished(final Purchase purchase) {
		final String orderId = purchase.getOrderId();
		// Recording the order id after a successful verification lets a repeated callback for that
		// id skip straight to confirmation without handing the item over again.
		if (DataProvider.getDP().isExist(orderId))
		{
			if(!orderId.isEmpty())
			{
				confirmPurchase(purchase);
				return;
			}
		}
		showLoading();
		new PurchaseVerifyTask(purchase, getVerifyUrl(), new PurchaseVerifyTask.VerifyListener() {

			@Override
			public void onVerifyFinished(ErrorType result) {
				hideLoading();
				if (result == ErrorType.NONE) {
					String sku = purchase.getSku();
					buyItemFinished(sku, orderId, purchase.getDeveloperPayload());
					logPurchase(sku, orderId);
					DataProvider.getDP().add(orderId);
					confirmPurchase(purchase);
				} else if (result == ErrorType.SERVER_VERIFY_ERROR) {

				} else {
					alertVerifyingError();
				}
			}
		}).execute();
	}

	/**
	 * Any dialog still open is dismissed first, so _progressDialog tracks at most one dialog; the
	 * new one is indeterminate and cannot be cancelled by the user.
	 */
	private void showLoading() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
		_progressDialog = ProgressDialog.show(this, "", getString(R.string.purchase_verifying_tip), true,
				false);
	}

	private void hideLoading() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * The OK button has no listener, so it only closes the dialog.
	 */
	void alertVerifyingError() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(R.string.purchase_verify_error_message);
		bld.setCancelable(false);
		bld.setPositiveButton(android.R.string.ok, null);
		AlertDialog dlg = bld.create();
		dlg.show();
	}

}
