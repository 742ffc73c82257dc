/*
 * Startup screen that loads sounds, shows a progress dialog and initializes the database on a
 * background thread. When initialization succeeds it schedules three one-shot reminder alarms
 * (one, three and six days ahead) that start MyAlarmService with localized text, then replaces
 * itself with StartActivity. When a SQLiteException occurs it shows an error dialog whose button
 * finishes the activity. The pendingIntent field is shared by the three scheduling methods, and
 * each overwrites it.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Calendar;

public class InitActivity extends Activity {

    /**
     * Each displayNotification method overwrites this, so after a successful start it holds the
     * six-day alarm's intent.
     */
    PendingIntent pendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Sounds are loaded before the layout and the database work, so later screens can play
        // them.
        CustomSoundPool.InitSound(this);
		setContentView(R.layout.init_activity);

		// The database work runs off the UI thread, and the result comes back to onPostExecute on
		// the UI thread.
		new AppInitializerTask().execute();
	}

    /**
     * Schedules the first reminder 24 * 3600 * 1000 = 86,400,000 ms from now; its request code
     * differs from the other two methods, so the three PendingIntents stay separate alarms instead
     * of replacing one another.
     */
    private void displayNotification() {
        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this,"push"));
        pendingIntent = PendingIntent.getService(this, 100500, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm left by an earlier launch with this request code, so
        // the countdown restarts from this launch.
        alarmService.cancel(pendingIntent);

        Calendar cal = Calendar.getInstance();
        long timeInMillis = cal.getTimeInMillis();
        // RTC uses wall-clock time and does not wake the device, so the alarm is delivered once
        // the device is next awake after that moment.
        alarmService.set(AlarmManager.RTC, timeInMillis+(24 * 3600 * 1000), pendingIntent);
    }

    /**
     * Same as the one-day reminder but with the "push2" text and its own request code.
     */
    private void displayNotification2() {
        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this,"push2"));
        pendingIntent = PendingIntent.getService(this, 100505, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmService.cancel(pendingIntent);

        Calendar cal = Calendar.getInstance();
        long timeInMillis = cal.getTimeInMillis();
        // Three days is 259,200,000 ms; the product is computed in int and still fits below
        // Integer.MAX_VALUE.
        alarmService.set(AlarmManager.RTC, timeInMillis+(3 * 24 * 3600 * 1000), pendingIntent);
    }

    private void displayNotification3() {
        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this,"push3"));
        pendingIntent = PendingIntent.getService(this, 100510, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmService.cancel(pendingIntent);

        Calendar cal = Calendar.getInstance();
        long timeInMillis = cal.getTimeInMillis();
        // Six days is 518,400,000 ms, still within int range before being added to the long
        // timestamp.
        alarmService.set(AlarmManager.RTC, timeInMillis+(6 * 24 * 3600 * 1000), pendingIntent);
    }

	/**
	 * Shows the progress dialog before the work, runs SQLhelper.Initialize in the background and
	 * routes the Boolean result to either the alarms and next screen or the error dialog.
	 */
	private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = showInitProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only a SQLiteException becomes a false result; any other exception is not caught
				// here.
				SQLhelper.Initialize();
			} catch (SQLiteException e) {				
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed before branching so neither the success path nor the error dialog leaves
			// the spinner on screen.
			progress.dismiss();
			if (result) {
                displayNotification();
                displayNotification2();
                displayNotification3();

                // Alarms are rescheduled on every successful launch before moving on to the start
                // screen.
                startMainActivity();
			} else {
				// The message is a fixed English literal, not a localized string.
				showInitErrorDialog("Initialization error");
			}
		}
	}

	/**
	 * If show throws BadTokenException the exception is swallowed and the dialog is still
	 * configured and returned, so onPostExecute can call dismiss on it.
	 */
	private ProgressDialog showInitProgressDialog() {
		ProgressDialog dlg = new ProgressDialog(this);
        Window wnd = dlg.getWindow();
        // FLAG_NOT_FOCUSABLE keeps the dialog from taking window focus while it appears, and it is
        // cleared once show has returned.
        if (wnd != null)
            wnd.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                         WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        try {
            dlg.show();
            if (wnd != null)
                wnd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (WindowManager.BadTokenException e) {
		}
		// Not cancelable, so Back cannot close it before initialization ends; the custom layout is
		// set after show.
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.progressdialog);
		return dlg;
	}

	private void showInitErrorDialog(String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("error =(");
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setMessage(message);
		ad.setNegativeButton("Ok", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				// Finishing here ends the app's start-up with no next screen, since StartActivity
				// is only launched on success.
				InitActivity.this.finish();				
			}
		});
		ad.create().show();
	}

	private void startMainActivity() {
		finish();
		startActivity(new Intent(this, StartActivity.class));
		// Passing 0,0 suppresses the transition animation into the start screen.
		overridePendingTransition(0,0);
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onStop() {
    	super.onStop();
	}	

    @Override
	protected void onDestroy() {
	    super.onDestroy();
        // Releases shared resources held by Constant and unloads the background of the init_head
        // view through the App instance.
        Constant.onDestroy(this);

        ((App) getApplication()).unloadBackground(findViewById(R.id.init_head));
    }
}
