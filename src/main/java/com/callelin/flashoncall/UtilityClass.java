/*
 * Static helpers shared across an Android app: a preferences handle, Play Store actions and a
 * confirmation dialog. getting_sharedPreference must run before spSetting or editor is used, and
 * the dialog's DONE handler calls it itself before writing. rate, moreapps and share each call
 * isNetConnected first and show a long toast instead of launching anything when it returns false.
 */
package com.callelin.flashoncall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Toast;

/**
 * Static holder shared app-wide; spSetting and editor stay null until
 * getting_sharedPreference runs.
 */
final class UtilityClass {
	static SharedPreferences spSetting;
	static SharedPreferences.Editor editor;
	static int battery_Level;

	// sharedPreference intialization
	static void getting_sharedPreference(Context context) {
		// Each call rebinds both fields to the same named preferences file; MODE_PRIVATE keeps the
		// file to this app.
		spSetting = context.getSharedPreferences(
				"SP_MY_SETTING", Context.MODE_PRIVATE);
		editor = spSetting.edit();
	}

	 // Rate the app
	static void rate(Context context) {
		if (UtilityClass.isNetConnected(context)) {
			// FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an Activity,
			// such as an application or service context.
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.callelin.flashoncall")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			Toast.makeText(context,
					"No internet connection found ! Enable Wi-fi or Mobile-Data", Toast.LENGTH_LONG)
					.show();
		}
	}
	static boolean isNetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null check comes first so the short-circuit && never calls isAvailable on a missing
		// network.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	static void moreapps(Context context, String moreapps) {
		if (UtilityClass.isNetConnected(context)) {
			// moreapps is appended unchanged after "pub:", so an argument of X searches for apps
			// listed under publisher X.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:" + moreapps));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					"No internet connection found ! Enable Wi-fi or Mobile-Data", Toast.LENGTH_LONG)
					.show();
		}
	}

	static void share(Context context) {
		if (UtilityClass.isNetConnected(context)) {
			String subject = context.getResources().getString(R.string.app_name);
			// The link is built from the running package name, while rate uses a fixed id.
			String mylink = "https://play.google.com/store/apps/details?id="
					+ context.getPackageName();

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, mylink);
			// The chooser lets the user pick any app that accepts text/plain instead of using a
			// default handler.
			Intent chooser = Intent.createChooser(emailIntent,
					"Share Fingerprint Lock");
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		} else {
			Toast.makeText(context,
					"No Internet connection found ! Please ensure Wi-fi or Data connection is on",
					Toast.LENGTH_LONG).show();
		}
	}		
	
	/**
	 * Asks the user to confirm turning off the setting stored under spUniqueString. DONE saves
	 * false; CANCEL or cancelling the dialog re-checks checkBox, so the box only stays unchecked
	 * once the value is saved.
	 */
	static void cb_profile_disable_confirm(final Context context,
			String title, String msgText, final String spUniqueString,
			final CheckBox checkBox) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
				R.style.custom_dialog);
		// set title
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msgText);
		// set positive button: stores the setting as disabled
		alertDialogBuilder.setPositiveButton("DONE",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						UtilityClass
								.getting_sharedPreference(context);
						// The "" + prefix means a null spUniqueString is stored under the key
						// "null" instead of passing null.
						editor.putBoolean("" + spUniqueString, false);
						// commit writes to disk synchronously before the handler returns.
						editor.commit();

					}
				});
		// Set negative button to Cancel
		alertDialogBuilder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						checkBox.setChecked(true);
						
					}
				});
		// cancelling the dialog re-checks the box
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				checkBox.setChecked(true);
			}
		});
		// Create alert dialog
		alertDialogBuilder.create();
		// Show alert
		alertDialogBuilder.show();
	}

}
