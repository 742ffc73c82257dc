/*
 * Tests the splash screen, its reminder alarms and the reminder notification. runSplash builds
 * InitActivity and keeps draining the main looper while a ProgressDialog is the latest dialog, so
 * the background initialisation can finish. On the normal path the splash opens StartActivity with
 * the sound pool loaded, the database file created and three reminder alarms scheduled. When the
 * database path is a directory, it shows an error dialog and schedules nothing. The last test
 * starts the reminder service by hand and inspects the notification it posts.
 */
package com.garbevan.finddifnature;

import static com.garbevan.finddifnature.TestHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so the test can see the splash create the sound pool again.
        CustomSoundPool.soundPool = null;
    }

    private InitActivity runSplash() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Polls at most 1000 times at 10 ms, about 10 s, and stops early once the activity
        // finishes or the progress dialog is replaced.
        for (int i = 0; i < 1000 && !init.isFinishing() && lastDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(10);
            idle();
        }
        return init;
    }

    @Test
    public void splashInitialisesSchedulesRemindersAndOpensStart() throws Exception {
        Constant.SetLang(app, Constant.Languages.Deutch);
        InitActivity init = runSplash();
        // The time is taken after the splash has run, which is why the check below allows a
        // one-minute margin.
        long now = Calendar.getInstance().getTimeInMillis();
        assertTrue(init.isFinishing());
        assertEquals(StartActivity.class.getName(), nextStarted(init).getComponent().getClassName());
        assertNotNull(CustomSoundPool.soundPool);
        assertTrue(app.getDatabasePath("finddifnature.db").isFile());
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        assertEquals(3, alarms.size());
        String[] texts = {"Neue Unterschiede warten auf dich!", "Komm zurück und finde weitere Unterschiede!",
                "Die Natur vermisst dich! Spiel wieder."};
        int[] days = {1, 3, 6};
        for (ScheduledAlarm alarm : alarms) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MyAlarmService.class.getName(), sent.getComponent().getClassName());
            // The position of the text selects the expected delay: the first text fires after 1
            // day, the second after 3, the third after 6. For example, the second should fire near
            // now + 259,200,000 ms.
            int i = java.util.Arrays.asList(texts).indexOf(sent.getStringExtra("text"));
            assertTrue(sent.getStringExtra("text"), i >= 0);
            long ahead = alarm.triggerAtTime - now;
            assertTrue(ahead + " ms", Math.abs(ahead - days[i] * DAY) < 60_000);
        }
    }

    @Test
    public void unopenableDatabaseShowsErrorDialog() throws Exception {
        // Creating a directory where the database file belongs makes opening it fail.
        assertTrue(app.getDatabasePath("finddifnature.db").mkdirs());
        InitActivity init = runSplash();
        AlertDialog error = (AlertDialog) lastDialog();
        assertTrue(error.isShowing());
        assertEquals("error =(", shadowOf(error).getTitle().toString());
        assertFalse(init.isFinishing());
        assertNull(nextStarted(init));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The negative button finishes the splash without starting any other screen.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(init.isFinishing());
        assertNull(nextStarted(init));
    }

    @Test
    public void reminderPostsNotificationOpeningSplash() {
        Intent intent = new Intent(app, MyAlarmService.class).putExtra("text", "Come back");
        MyAlarmService service = Robolectric.buildService(MyAlarmService.class, intent).create().get();
        // onStartCommand is called directly with start id 1, because building the service only
        // runs create.
        service.onStartCommand(intent, 0, 1);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification reopens the splash activity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
