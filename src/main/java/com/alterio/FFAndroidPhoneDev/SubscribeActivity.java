/*
 * Collects a name, mobile number and email and sends them to a web service as query parameters.
 * onCreate takes the title, label and base request URL from intent extras, falling back to a
 * resource title. The submit button checks that all three fields are filled, appends the encoded
 * values to requestURL, starts a WebServiceDocument load, and locks the form behind a loader. The
 * load's listener only posts to one of two Handlers, whose dialogs then run on the thread that
 * created them; either dialog's OK closes the screen.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomEditText;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class SubscribeActivity extends Activity {

	String requestURL = "";
	String title = "";
	FFCustomButton submitBtn = null;
	/**
	 * Set in onCreate and used by every dialog builder here, so it must be assigned before any
	 * click or load result arrives.
	 */
	Context thisContext = null;

	/**
	 * Built during field setup of the activity, so messages are handled on the main thread, where
	 * the dialog and view changes are allowed.
	 */
	Handler onRequestDone = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A screen the user has already left shows no dialog.
			if (isFinishing())
				return;
			AlertDialog.Builder bd = new AlertDialog.Builder(thisContext);
			bd.setTitle("Registered Successfully !!");
			bd.setMessage("Thanks for signing up.. :)");
			bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			bd.show();
			// The loader shown at submit stays up until one of the two handlers hides it.
			findViewById(R.id.loaderView).setVisibility(View.GONE);
		};
	};

	Handler onRequestError = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A screen the user has already left shows no dialog.
			if (isFinishing())
				return;
			AlertDialog.Builder bd = new AlertDialog.Builder(thisContext);
			bd.setTitle("An error occurred !! ");
			bd.setMessage("Please try again later.. :)");
			bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			bd.show();
			findViewById(R.id.loaderView).setVisibility(View.GONE);
		};
	};

	/**
	 * Only the Document result and errors matter; the other callbacks do nothing.
	 */
	FFEventListener ffSubscribeListener = new FFEventListener() {

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
		}

		@Override
		public void onComplete(Drawable item) {
		}

		@Override
		public void onComplete(Document item) {
			// The document's content is not read, so any delivered document counts as a successful
			// signup.
			Message msg = new Message();
			onRequestDone.sendMessage(msg);
		}

		@Override
		public void onComplete(String item) {

		}

		@Override
		public void onError(Throwable error) {
			Message msg = new Message();
			onRequestError.sendMessage(msg);
		}

		@Override
		public void onComplete(ArrayList<JSONObject> item) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		thisContext = this;

		Intent i = getIntent();

		// Without a Title extra the heading is the upper-cased event_sign_up string.
		if (i.getStringExtra("Title") != null) {
			title = i.getStringExtra("Title");
		} else
			title = getResources().getString(R.string.event_sign_up).toUpperCase();

		if (i.getStringExtra("Label") != null) {
			FashionFinderCustomLabel subLabel = (FashionFinderCustomLabel) findViewById(R.id.subscribe_label);
			subLabel.setText(i.getStringExtra("Label"));
		}
		// Without this extra requestURL stays empty and the parameters become the whole request
		// string.
		if (i.getStringExtra("RequestURL") != null)
			requestURL = i.getStringExtra("RequestURL");

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.subscribe_titleLayout);
		FashionFinderCustomLabel titleLabel = (FashionFinderCustomLabel) titleBar.findViewById(R.id.trends_titleLabel);
		titleLabel.setText(title);

		submitBtn = (FFCustomButton) findViewById(R.id.subscribe_submit);
		submitBtn.setClickable(true);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FFCustomEditText name = (FFCustomEditText) findViewById(R.id.subscribe_edit_name);
				FFCustomEditText mobile = (FFCustomEditText) findViewById(R.id.subscribe_edit_mobile);
				FFCustomEditText email = (FFCustomEditText) findViewById(R.id.subscribe_edit_email);

				// Lengths are not trimmed, so a field holding only spaces passes.
				if (name.getText().length() > 0 && mobile.getText().length() > 0 && email.getText().length() > 0) {
					// Encoded, so a space or a '+' in a field reaches the service as typed.
					requestURL = requestURL.concat("cName=" + Uri.encode(name.getText().toString()));
					requestURL = requestURL.concat("&&cEmail=" + Uri.encode(email.getText().toString()));
					requestURL = requestURL.concat("&&cPno=" + Uri.encode(mobile.getText().toString()));

					WebServiceDocument webLoader = new WebServiceDocument(requestURL, ffSubscribeListener);
					webLoader.load();
					// The keyboard is hidden for each field's window so the loader and result
					// dialog are not covered.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(mobile.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
					name.setEnabled(false);
					mobile.setEnabled(false);
					email.setEnabled(false);
					// requestURL now already holds the parameters, so blocking a second tap keeps
					// them from being appended twice.
					submitBtn.setClickable(false);
					findViewById(R.id.loaderView).setVisibility(View.VISIBLE);
				} else {
					AlertDialog.Builder bd = new AlertDialog.Builder(thisContext);
					bd.setTitle("All fields are mandatory!!");
					bd.setMessage("Please enter information in all fields");
					// The empty listener lets OK just close the dialog, leaving the form open for
					// correction.
					bd.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					bd.show();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
