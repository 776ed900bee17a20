/*
 * Robolectric tests for the night clock activity NCAppMain. Each test seeds default shared
 * preferences, launches the activity from its launcher intent, then clicks views, advances the
 * main looper's clock or reads shadows to check what the clock shows, stores, dials and starts.
 * SettingsTest and WidgetTest import the static helpers defined here. zone holds the default time
 * zone captured when the class loads, so the changes setHour makes can be undone. Tests that read
 * the date or the gem call setHour first, because both depend on the local hour.
 */
package com.quaronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NCAppMainTest {

    /**
     * Captured once when the class loads, before any setHour call, so it holds the machine's own
     * zone; WidgetTest restores this same value.
     */
    static final TimeZone zone = TimeZone.getDefault();

    /**
     * setHour replaces the JVM-wide default zone, which would otherwise carry into later tests and
     * shift every date they format.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes alternating key and value arguments. A Boolean value is stored with putBoolean and
     * anything else is cast to String, so other types throw ClassCastException and an odd count
     * throws ArrayIndexOutOfBoundsException on the missing value.
     */
    static void prefs(Object... keyValues) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) {
                editor.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            } else {
                editor.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        // commit writes synchronously, so the values are in place before a test launches the
        // activity that reads them.
        editor.commit();
    }

    /** Starts the night clock from the launcher intent that the manifest declares. */
    static ActivityController<NCAppMain> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), NCAppMain.class.getName());
        // Fails here unless the manifest declares NCAppMain as a launcher activity.
        assertNotNull(context().getPackageManager().resolveActivity(launcher, 0));
        // setup drives the activity through create, start and resume and makes it visible, so
        // views and scheduled timers already exist when a test reads them.
        return Robolectric.buildActivity(NCAppMain.class, launcher).setup();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every posted or delayed task that
     * falls due in that span, so timed screens are tested without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reports the resource a drawable was inflated from, with 0 standing for no drawable at all,
     * so assertions can compare against R.drawable ids.
     */
    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Hands the activity a Back key press, as the window does. */
    static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Pops the oldest started intent not yet read, so consecutive calls return successive starts
     * in order.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Makes the local hour of day equal to hour, whatever the machine's clock says. */
    static void setHour(int hour) {
        // Reads the current UTC hour with a formatter pinned to UTC, so the result does not depend
        // on the default zone.
        int utcHour = Integer.parseInt(new SimpleDateFormat("H") {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}.format(new Date()));
        // Picks the whole-hour offset from -12 to +11 that maps utcHour to hour. For hour 13 at 20
        // UTC: floorMod(13 - 20 + 12, 24) - 12 = -7. For hour 0 at 23 UTC it gives +1.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d pads the signed offset to two digits, so -7 becomes the fixed-offset zone
        // "GMT-07:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void openingShowsDateInChosenOrderSizeAndGem() {
        // At hour 13 the expected gem is blue, index 4 of the table in
        // gemFollowsTheHourInThreeHourSteps.
        setHour(13);
        prefs("dateformatPref", "Month.Day.Year", "textsizePref", "24");
        NCAppMain activity = launch().get();
        TextView date = (TextView) view(activity, R.id.date_text);
        // Month.Day.Year is expected to render as the abbreviated month, the day and the year
        // joined by " - ".
        assertEquals(new SimpleDateFormat("MMM - dd - yyyy").format(new Date()), date.getText().toString());
        // The text size preference is taken as scaled pixels, so 24 is compared after conversion
        // with the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics()), date.getTextSize(), 0.01);
        assertEquals(R.drawable.clockgem_blue_nc, resId(((ImageView) view(activity, R.id.clockface_gem)).getDrawable()));

        // A second launch picks up the changed order, because the clock reads the preference when
        // it starts.
        prefs("dateformatPref", "Day.Month.Year");
        activity = launch().get();
        assertEquals(new SimpleDateFormat("dd - MMM - yyyy").format(new Date()),
                ((TextView) view(activity, R.id.date_text)).getText().toString());
    }

    @Test
    public void gemFollowsTheHourInThreeHourSteps() {
        NCAppMain activity = launch().get();
        // Eight gems, one per three-hour block, indexed by hour / 3. Hours 0 to 2 give silver, 12
        // to 14 blue and 21 to 23 purple, so the colours mirror around midday.
        int[] gems = {R.drawable.clockgem_silver_nc, R.drawable.clockgem_purple_nc, R.drawable.clockgem_orange_nc,
                R.drawable.clockgem_green_nc, R.drawable.clockgem_blue_nc, R.drawable.clockgem_green_nc,
                R.drawable.clockgem_orange_nc, R.drawable.clockgem_purple_nc};
        for (int hour = 0; hour < 24; hour++) {
            setHour(hour);
            // A tap on the clock face is what makes the activity redraw after the zone change.
            view(activity, R.id.QuaroNix_Night).performClick();
            assertEquals("hour " + hour, gems[hour / 3], resId(((ImageView) view(activity, R.id.clockface_gem)).getDrawable()));
        }
    }

    @Test
    public void darknessButtonCyclesAndLevelIsStoredOnPause() {
        // Stored level "4" is expected to show the fourth button, which is index 3 in these
        // arrays.
        prefs("ncdarknessPref", "4");
        ActivityController<NCAppMain> controller = launch();
        NCAppMain activity = controller.get();
        int[] buttons = {R.id.darkness_icon1, R.id.darkness_icon2, R.id.darkness_icon3, R.id.darkness_icon4, R.id.darkness_icon5};
        int[] overlays = {R.drawable.nc_darkness1, R.drawable.nc_darkness2, R.drawable.nc_darkness3, R.drawable.nc_darkness4, R.drawable.nc_darkness5};
        for (int step = 0; step < 7; step++) {
            // Each tap advances one level and wraps from five back to one. The seven passes
            // therefore expect indices 3, 4, 0, 1, 2, 3, 4, and the final tap on index 4 leaves
            // level one.
            int level = (3 + step) % 5;
            for (int i = 0; i < 5; i++) {
                // Only the button for the current level is visible; the other four are GONE.
                assertEquals(i == level ? View.VISIBLE : View.GONE, view(activity, buttons[i]).getVisibility());
            }
            assertEquals(overlays[level], resId(view(activity, R.id.darkness_layout).getBackground()));
            view(activity, buttons[level]).performClick();
        }
        // The level is stored on pause, so the preference is read only after this call, and a
        // fresh launch then starts at level one.
        controller.pause();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context()).getString("ncdarknessPref", null));
        assertEquals(View.VISIBLE, view(launch().get(), R.id.darkness_icon1).getVisibility());
    }

    @Test
    public void unknownStoredDarknessFallsToLevelFive() {
        // A stored value outside the five levels is expected to fall back to the darkest level.
        prefs("ncdarknessPref", "9");
        NCAppMain activity = launch().get();
        assertEquals(View.VISIBLE, view(activity, R.id.darkness_icon5).getVisibility());
        assertEquals(R.drawable.nc_darkness5, resId(view(activity, R.id.darkness_layout).getBackground()));
    }

    @Test
    public void tappingClockRefreshesDateAndTogglesPanel() {
        NCAppMain activity = launch().get();
        TextView date = (TextView) view(activity, R.id.date_text);
        String shown = date.getText().toString();
        // Overwriting the text proves the tap rewrites the date rather than leaving what was
        // there.
        date.setText("stale");
        view(activity, R.id.QuaroNix_Night).performClick();
        assertEquals(shown, date.getText().toString());
        // The first tap hides the date panel and the second brings it back.
        assertEquals(View.GONE, view(activity, R.id.date_layout).getVisibility());
        view(activity, R.id.QuaroNix_Night).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.date_layout).getVisibility());
    }

    @Test
    public void longPressShowsFlashlightUntilCancelOrEnd() {
        // A thirty-second flashlight, given in milliseconds.
        prefs("flashlightdurationPref", "30000");
        NCAppMain activity = launch().get();
        View main = view(activity, R.id.main_layout);
        View flash = view(activity, R.id.flash_layout);
        view(activity, R.id.QuaroNix_Night).performLongClick();
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, flash.getVisibility());
        idle(1000);
        // One second in, the countdown line is expected to begin with 2, as 29 of the 30 seconds
        // remain.
        assertTrue(((TextView) view(activity, R.id.flash_text)).getText().toString().startsWith("flashlight\n(2"));
        // Cancel ends the flashlight early and restores the main layout.
        view(activity, R.id.flash_cancel_button).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, flash.getVisibility());

        view(activity, R.id.QuaroNix_Night).performLongClick();
        // At 29 seconds of a 30-second flashlight it still shows. Two seconds later, past 30, it
        // is expected to have closed by itself.
        idle(29000);
        assertEquals(View.VISIBLE, flash.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, flash.getVisibility());
    }

    @Test
    public void screenBlanksEachIntervalForTwentySeconds() {
        // A five-minute interval between blanks, given in milliseconds.
        prefs("blankintervalPref", "300000");
        NCAppMain activity = launch().get();
        View main = view(activity, R.id.main_layout);
        View blank = view(activity, R.id.blank_layout);
        // One second short of the interval the screen is still shown; one second past it, the
        // blank layout replaces the main one.
        idle(299000);
        assertEquals(View.GONE, blank.getVisibility());
        idle(2000);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, blank.getVisibility());
        // One second into a 20-second blank, the countdown is expected to begin with 1.
        assertTrue(((TextView) view(activity, R.id.blank_text)).getText().toString().startsWith("timeout\n(1"));
        idle(20000);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, blank.getVisibility());

        // This reaches 601 seconds after launch, and the blank is expected to be showing again.
        // Blanks started every 300 seconds from launch give that result. Counting from the end of
        // the first blank would not fire until 620 seconds.
        idle(280000);
        assertEquals(View.VISIBLE, blank.getVisibility());
        view(activity, R.id.blank_cancel_button).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, blank.getVisibility());
    }

    @Test
    public void quickDialNumbersShowIconsThatDialAndToast() {
        // Only the police number and the second friend number are set, and icons are expected only
        // for numbers that are set.
        prefs("policenumPref", "110", "friend2Pref", "555 0100");
        NCAppMain activity = launch().get();
        assertEquals(View.GONE, view(activity, R.id.ambulance_icon).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.fire_icon).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.friend1_icon).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.police_icon).getVisibility());
        view(activity, R.id.police_icon).performClick();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // A tap dials through ACTION_VIEW with a tel: URI built from the stored number.
        assertEquals("tel:110", dial.getDataString());
        view(activity, R.id.friend2_icon).performLongClick();
        // A long press only announces the number in a toast.
        assertEquals("friend/family: 555 0100", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutIconsStartTheirChosenComponent() {
        // A shortcut value joins a package name and an activity class name with "---".
        prefs("shortcutIIIPref", "com.example.clock---com.example.clock.Alarms");
        NCAppMain activity = launch().get();
        // A shortcut with no stored component is expected to stay hidden.
        assertEquals(View.GONE, view(activity, R.id.calendar_icon).getVisibility());
        view(activity, R.id.alarm_icon).performClick();
        assertEquals("com.example.clock.Alarms", nextStarted(activity).getComponent().getClassName());
    }

    static File feed(String... titles) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss><channel>");
        for (String title : titles) {
            xml.append("<item><title>").append(title).append("</title><link>http://127.0.0.1/").append(title).append("</link></item>");
        }
        File file = File.createTempFile("feed", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.append("</channel></rss>").toString().getBytes("UTF-8"));
        return file;
    }

    /** Waits up to three seconds for the feed thread to hand its headlines to the UI thread. */
    static String headlines(Activity activity) throws InterruptedException {
        LinearLayout container = (LinearLayout) view(activity, R.id.rss_container);
        // Polls at most 60 times at 50 ms. Each pass runs the main looper so a post from the feed
        // thread can land, and polling stops as soon as any child appears.
        for (int wait = 0; wait < 60 && container.getChildCount() == 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Ends each headline's text with a semicolon, so two items read "one;two;" and an
            // empty panel reads "".
            text.append(((TextView) container.getChildAt(i)).getText()).append(';');
        }
        return text.toString();
    }

    @Test
    public void feedIsReadShownRefreshedAndOpened() throws Exception {
        File file = feed("one", "two");
        // The feed address is a file: URI, and the refresh interval of 1800000 ms is thirty
        // minutes.
        prefs("rssPref", file.toURI().toString(), "rssintervalPref", "1800000");
        NCAppMain activity = launch().get();
        assertEquals("one;two;", headlines(activity));
        View panel = view(activity, R.id.outer_rss_scroll_wrapper);
        // A short tap on the feed icon toggles the headline panel.
        view(activity, R.id.rss_icon).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        view(activity, R.id.rss_icon).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        ((LinearLayout) view(activity, R.id.rss_container)).getChildAt(1).performClick();
        // Tapping the second headline is expected to open its link.
        assertEquals("http://127.0.0.1/two", nextStarted(activity).getDataString());

        // The file is overwritten in place with a single-item feed, so a reload must read the same
        // address again.
        Files.write(file.toPath(), Files.readAllBytes(feed("three").toPath()));
        // A long press forces a reload, which is expected to replace the old headlines rather than
        // append to them.
        view(activity, R.id.rss_icon).performLongClick();
        assertEquals("three;", headlines(activity));

        Files.write(file.toPath(), Files.readAllBytes(feed("four").toPath()));
        // Advancing by exactly the thirty-minute interval is expected to trigger the timed
        // refresh.
        idle(1800000);
        assertEquals("four;", headlines(activity));
    }

    @Test
    public void feedIsFetchedWithoutHoldingTheScreen() throws Exception {
        // The handler waits on this latch for up to five seconds, so no response can arrive until
        // the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back below to build the feed
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
                byte[] body = Files.readAllBytes(feed("late").toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                answered.set(true);
            } catch (Exception e) {
            }
            exchange.close();
        });
        server.start();
        try {
            prefs("rssPref", "http://localhost:" + server.getAddress().getPort() + "/feed");
            NCAppMain activity = launch().get();
            // launch returned while the server was still holding its response, which shows the
            // activity does not wait for the fetch before its screen is ready.
            assertFalse(answered.get());
            // Releasing the latch lets the server answer, after which headlines polls for the late
            // item.
            release.countDown();
            assertEquals("late;", headlines(activity));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void badFeedAddressLeavesPanelEmpty() throws Exception {
        // An address that cannot be parsed as a URL.
        prefs("rssPref", "not a url");
        NCAppMain activity = launch().get();
        // The feed icon still shows, and after headlines waits its full three seconds the panel is
        // expected to hold nothing.
        assertEquals(View.VISIBLE, view(activity, R.id.rss_icon).getVisibility());
        assertEquals("", headlines(activity));
    }

    @Test
    public void ringerIsSilentWhilePreferenceIsOnAndRestoredAfter() {
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is the mode the test expects back once silencing ends.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        prefs("ringerPref", true);
        ActivityController<NCAppMain> controller = launch();
        // With the preference on, launching is expected to switch the ringer to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        controller.pause();
        prefs("ringerPref", false);
        // Resuming with the preference off is expected to restore the mode saved before silencing.
        controller.resume();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        prefs("ringerPref", true);
        // Turning the preference on again takes effect on the next resume.
        controller.pause().resume();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Destroying the activity while the ringer is silent also restores the earlier mode.
        controller.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void moreThanFiveIconsShowScrollArrows() {
        // With two quick-dial numbers, the icon strip has no arrow background.
        prefs("policenumPref", "1", "firenumPref", "2");
        ActivityController<NCAppMain> controller = launch();
        View strip = view(controller.get(), R.id.outer_scrollview_wrapper);
        assertNull(strip.getBackground());
        controller.pause();
        // A third number, read on resume, is expected to add the ncscrollarrows background to the
        // strip.
        prefs("friend1Pref", "3");
        controller.resume();
        assertEquals(R.drawable.ncscrollarrows, resId(strip.getBackground()));
    }

    @Test
    public void configIconWaitsAndOpensSettingsHub() {
        NCAppMain activity = launch().get();
        // The config tap shows a wait message in the date line and a wait icon before starting the
        // settings hub.
        view(activity, R.id.config_icon).performClick();
        assertEquals(activity.getString(R.string.nc_configwaittext), ((TextView) view(activity, R.id.date_text)).getText().toString());
        assertEquals(R.drawable.nc_icon_wait, resId(((ImageView) view(activity, R.id.config_icon)).getDrawable()));
        assertEquals(NCAppConfigure.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void exitAndBackFinish() {
        NCAppMain activity = launch().get();
        // Both the exit icon and the Back key are expected to finish the activity; each check uses
        // a fresh launch.
        view(activity, R.id.exit_icon).performClick();
        assertTrue(activity.isFinishing());
        activity = launch().get();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
