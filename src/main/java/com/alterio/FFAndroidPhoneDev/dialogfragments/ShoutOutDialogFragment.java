/*
 * Shows an alert whose title and message come from the fragment arguments. "Ok" closes it. "Visit
 * Store" opens ShopDetailActivity and passes the stored shop data under the "RowData" extra. Build
 * it with newInstance, because onCreateDialog and the click handler read every value from the
 * arguments bundle.
 */
package com.alterio.FFAndroidPhoneDev.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alterio.FFAndroidPhoneDev.ShopDetailActivity;

public class ShoutOutDialogFragment extends DialogFragment {

	private static final String KEY_SHOUTOUT_TITLE = "shoutout title key";
	private static final String KEY_SHOUTOUT_MESSAGE = "shoutout message key";
	private static final String KEY_SHOP = "Shop data key";

	/**
	 * All three values go into the arguments rather than fields, so they are still there when the
	 * fragment manager recreates the fragment.
	 */
	public static ShoutOutDialogFragment newInstance(String title, String message,String shopData){
		ShoutOutDialogFragment dialog = new ShoutOutDialogFragment();
		Bundle b = new Bundle();
		b.putString(KEY_SHOUTOUT_TITLE, title);
		b.putString(KEY_SHOUTOUT_MESSAGE, message);
		b.putString(KEY_SHOP, shopData);
		dialog.setArguments(b);
		return dialog;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		String title = args.getString(KEY_SHOUTOUT_TITLE);
		String message = args.getString(KEY_SHOUTOUT_MESSAGE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);

		dialog.setMessage(message).setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNegativeButton("Visit Store", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						// The shop data is read from the arguments again at click time instead of
						// being captured when the dialog was built.
						Bundle args = getArguments();
						String shopData = args.getString(KEY_SHOP);
						Intent iShop = new Intent(getActivity(),ShopDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("RowData", shopData);
						iShop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						iShop.putExtras(bundle);
						startActivity(iShop);
						
					}
				});

		return dialog.create();
	}
}
