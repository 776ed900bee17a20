/*
 * Robolectric tests for the two home-screen widget providers, GCWidgetProvider and
 * GCWidgetProviderMini, and their configure screens, GCWidgetConfigure and GCWidgetConfigureMini,
 * paired by index in PROVIDERS and SCREENS. bind registers a widget id with the shadow
 * AppWidgetManager and delivers the update broadcast straight to one provider. widget then returns
 * the view Robolectric inflated from that provider's RemoteViews, and the other helpers read and
 * click that view. The providers' static domestate is shared by every widget and outlives a test,
 * so it is reset before each one, and the default time zone that setHour changes is restored after
 * each. Settings are seeded through NCAppMainTest.prefs, and tests that check the gem fix the hour
 * first.
 */
package com.quaronix;

import static com.quaronix.NCAppMainTest.context;
import static com.quaronix.NCAppMainTest.nextStarted;
import static com.quaronix.NCAppMainTest.pressBack;
import static com.quaronix.NCAppMainTest.prefs;
import static com.quaronix.NCAppMainTest.resId;
import static com.quaronix.NCAppMainTest.setHour;
import static com.quaronix.NCAppMainTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The six face layouts; the tests expect the chosen face visible and the rest GONE.
     */
    static final int[] FACES = {R.id.QuaroNix_Arcade, R.id.QuaroNix_Jigsaw, R.id.QuaroNix_Orbits,
            R.id.QuaroNix_Overlord, R.id.QuaroNix_Sonar, R.id.QuaroNix_Yinyang};
    /**
     * PROVIDERS index i is configured by SCREENS index i, as the hotspot test checks.
     */
    static final List<Class<? extends AppWidgetProvider>> PROVIDERS = List.of(GCWidgetProvider.class, GCWidgetProviderMini.class);
    static final List<Class<? extends Activity>> SCREENS = List.of(GCWidgetConfigure.class, GCWidgetConfigureMini.class);
    /**
     * The four views of a closed dome. While the dome is open, the inner knobs and the hotspot
     * take their place.
     */
    static final int[] DOME = {R.id.clockface_domebase, R.id.clockface_domedesign, R.id.clockface_domering, R.id.clockface_domeknobs_out};

    @Before
    public void domeStartsOn() {
        // domestate is static, so a dome opened in one test would otherwise carry into the next.
        GCWidgetProvider.domestate = "on";
        GCWidgetProviderMini.domestate = "on";
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(NCAppMainTest.zone);
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context());
    }

    /**
     * Runs every task already due on the main looper, such as a broadcast sent through a pending
     * intent, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a widget to the provider and hands that provider the update broadcast, as Android does
     * with an intent that names its receiver (Robolectric's sendBroadcast would also hand it to the
     * other provider, whose filter holds the same action).
     */
    static View bind(Class<? extends AppWidgetProvider> provider, int id) {
        ComponentName component = new ComponentName(context(), provider);
        // Binding an id again attaches it to the given provider, which lets the loops reuse one id
        // for both providers.
        shadowOf(manager()).bindAppWidgetId(id, component);
        // A new receiver instance on each call. Any class other than GCWidgetProvider gets the
        // mini provider.
        AppWidgetProvider receiver = provider == GCWidgetProvider.class ? new GCWidgetProvider() : new GCWidgetProviderMini();
        receiver.onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Reads the view for the id straight after onReceive, so the test relies on the update
        // having been applied before onReceive returns.
        return widget(id);
    }

    static View widget(int id) {
        // The view Robolectric inflated from the RemoteViews last given for this id.
        return shadowOf(manager()).getViewFor(id);
    }

    static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    static int image(View widget, int id) {
        // The resource id of the ImageView's drawable, or 0 when it has none.
        return resId(((ImageView) widget.findViewById(id)).getDrawable());
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a widget view fires the pending intent set on it, and idling lets any broadcast it
     * sent reach its receiver. The result is the next activity the application started, or null
     * when the click only broadcast.
     */
    static Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void widgetIsDrawnFromStoredSettings() {
        // Hour 7 falls in block 2 of the gem table, so orange is expected.
        setHour(7);
        // With strapwidthPref off, both padding views are expected to show. Month.Day.Year is
        // expected to put month and day in the date line and the year on its own line.
        prefs("facePref", "Sonar", "facetintPref", "Teal", "facemarkingsvisibilityPref", true,
                "facemarkingsPref", "Roman", "shieldvisibilityPref", true, "strapcolorPref", "White",
                "strapgenderPref", "Manly", "strapshapePref", "Curved", "strapbrightnessPref", "Darker",
                "strapwidthPref", false, "dateformatPref", "Month.Day.Year");
        // The same settings are checked against both providers, rebinding id 11 on each pass.
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            View widget = bind(provider, 11);
            for (int face : FACES) {
                assertEquals(face == R.id.QuaroNix_Sonar ? View.VISIBLE : View.GONE, visibility(widget, face));
            }
            assertEquals(R.drawable.clockface_bgd_teal, image(widget, R.id.clockface_background));
            assertEquals(View.VISIBLE, visibility(widget, R.id.clockface_markings));
            assertEquals(R.drawable.clockface_markings_roman, image(widget, R.id.clockface_markings));
            assertEquals(View.VISIBLE, visibility(widget, R.id.clockface_shield));
            assertEquals(R.drawable.clockstrap_white_male, image(widget, R.id.wristband_color));
            assertEquals(R.drawable.clasp_male, image(widget, R.id.wristband_clasp));
            assertEquals(R.drawable.strapshadow_male_curved, image(widget, R.id.wristband_shadow));
            assertEquals(R.drawable.clockstrap_darker_male, image(widget, R.id.wristband_brightness));
            assertEquals(View.VISIBLE, visibility(widget, R.id.left_padding));
            assertEquals(View.VISIBLE, visibility(widget, R.id.right_padding));
            assertEquals(new SimpleDateFormat("MM.dd").format(new Date()), text(widget, R.id.datetext));
            assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(widget, R.id.yeartext));
            // The date text colour is expected to be a translucent black.
            assertEquals(Color.parseColor("#66000000"), ((TextView) widget.findViewById(R.id.datetext)).getCurrentTextColor());
            assertEquals(R.drawable.clockgem_orange, image(widget, R.id.clockface_gem));
        }
    }

    @Test
    public void defaultsHiddenDateAndNormalStrap() {
        // Only date visibility and strap brightness are set; every other value comes from the
        // providers' defaults.
        prefs("dateformatvisibilityPref", false, "strapbrightnessPref", "Normal");
        View widget = bind(GCWidgetProvider.class, 12);
        // A hidden date is expected as a single space on both lines.
        assertEquals(" ", text(widget, R.id.datetext));
        assertEquals(" ", text(widget, R.id.yeartext));
        // Normal brightness leaves the brightness overlay without an image.
        assertEquals(0, image(widget, R.id.wristband_brightness));
        assertEquals(R.drawable.clockstrap_black_female, image(widget, R.id.wristband_color));
        assertEquals(R.drawable.strapshadow_female_chiseled, image(widget, R.id.wristband_shadow));
        assertEquals(View.VISIBLE, visibility(widget, R.id.QuaroNix_Arcade));
        assertEquals(View.GONE, visibility(widget, R.id.left_padding));
        assertEquals(View.GONE, visibility(widget, R.id.clockface_shield));
        assertEquals(View.GONE, visibility(widget, R.id.clockface_markings));
        // With the dome off by default, its parts and the inner knobs stay hidden and the hotspot
        // is shown.
        for (int part : DOME) {
            assertEquals(View.GONE, visibility(widget, part));
        }
        assertEquals(View.GONE, visibility(widget, R.id.clockface_domeknobs_in));
        assertEquals(View.VISIBLE, visibility(widget, R.id.clockface_hotspot));
    }

    @Test
    public void unmatchedNamesLeaveViewsUntouchedOrHidden() {
        // Each of these names matches no known choice.
        prefs("facePref", "Cuckoo", "strapcolorPref", "Plaid", "facetintPref", "Plaid",
                "facemarkingsvisibilityPref", true, "facemarkingsPref", "Runes", "strapshapePref", "Wavy");
        View widget = bind(GCWidgetProvider.class, 13);
        // An unknown face hides all six layouts rather than falling back to one.
        for (int face : FACES) {
            assertEquals(View.GONE, visibility(widget, face));
        }
        // The date line is expected to be empty here, unlike the single space of a hidden date.
        assertEquals("", text(widget, R.id.datetext));
        assertEquals(0, image(widget, R.id.wristband_color));
        assertEquals(0, image(widget, R.id.clockface_background));
        assertEquals(0, image(widget, R.id.wristband_shadow));
        // Markings that are switched on but have an unknown style stay visible with no image.
        assertEquals(View.VISIBLE, visibility(widget, R.id.clockface_markings));
        assertEquals(0, image(widget, R.id.clockface_markings));
    }

    @Test
    public void gemFollowsTheHourInThreeHourSteps() {
        // The same three-hour blocks as the night clock's gem test, using the widget's own
        // drawables.
        int[] gems = {R.drawable.clockgem_silver, R.drawable.clockgem_purple, R.drawable.clockgem_orange,
                R.drawable.clockgem_green, R.drawable.clockgem_blue, R.drawable.clockgem_green,
                R.drawable.clockgem_orange, R.drawable.clockgem_purple};
        bind(GCWidgetProvider.class, 14);
        for (int hour = 0; hour < 24; hour++) {
            setHour(hour);
            // Calls the static update directly for the bound id, reusing the existing binding
            // after each zone change.
            GCWidgetProvider.updateAppWidget(context(), manager(), 14);
            assertEquals("hour " + hour, gems[hour / 3], image(widget(14), R.id.clockface_gem));
        }
    }

    @Test
    public void domeKnobsOpenTheDomeUntilTheAlarmClosesIt() throws Exception {
        // Dome switched on with the Paw design.
        prefs("domevisibilityPref", true, "domePref", "Paw");
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            View widget = bind(provider, 15);
            assertEquals(R.drawable.clockface_dome_paw, image(widget, R.id.clockface_domedesign));
            for (int part : DOME) {
                assertEquals(View.VISIBLE, visibility(widget, part));
            }
            // While the dome is closed, the hotspot is hidden.
            assertEquals(View.GONE, visibility(widget, R.id.clockface_hotspot));

            // Taken before the tap, so the trigger time of the alarm can be bounded from both
            // sides.
            long before = System.currentTimeMillis();
            // Tapping the outer knobs opens the dome: its four parts hide, and the inner knobs and
            // the hotspot appear.
            tap(widget, R.id.clockface_domeknobs_out);
            for (int part : DOME) {
                assertEquals(View.GONE, visibility(widget(15), part));
            }
            assertEquals(View.VISIBLE, visibility(widget(15), R.id.clockface_domeknobs_in));
            assertEquals(View.VISIBLE, visibility(widget(15), R.id.clockface_hotspot));

            ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            // The closing alarm is expected about five seconds after the tap on the wall clock,
            // between before + 5000 and now + 5000 ms.
            assertTrue(alarm.triggerAtTime >= before + 5000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
            // The alarm's pending intent targets the same provider that drew the widget.
            assertEquals(provider.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Sending the pending intent by hand and then idling delivers it to the provider, as
            // the alarm firing would.
            alarm.operation.send();
            idle();
            for (int part : DOME) {
                assertEquals(View.VISIBLE, visibility(widget(15), part));
            }
            assertEquals(View.GONE, visibility(widget(15), R.id.clockface_hotspot));
            // Closing the dome leaves no alarm behind, so the next provider's pass starts with
            // none pending.
            assertNull(shadowAlarms.getNextScheduledAlarm());
        }
    }

    @Test
    public void removingTheLastWidgetPutsTheDomeBackOn() {
        // Dome switched on with its default design.
        prefs("domevisibilityPref", true);
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            // Opens the dome on a freshly bound widget before the provider is told that its last
            // widget is gone.
            tap(bind(provider, 16), R.id.clockface_domeknobs_out);
            // The broadcast names the provider component, so only that provider receives
            // ACTION_APPWIDGET_DISABLED.
            context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(context(), provider)));
            idle();
        }
        // After both providers are disabled, both static states are expected to be back at "on".
        assertEquals("on", GCWidgetProvider.domestate);
        assertEquals("on", GCWidgetProviderMini.domestate);
    }

    @Test
    public void hotspotOpensConfigureAndDateAndYearStartShortcuts() {
        // The date line is expected to start the first shortcut and the year line the second.
        prefs("shortcutIPref", "com.quaronix---com.quaronix.NCAppMain",
                "shortcutIIPref", "com.quaronix---com.quaronix.GCWidgetConfigureMini");
        for (int i = 0; i < 2; i++) {
            View widget = bind(PROVIDERS.get(i), 17);
            Intent configure = tap(widget, R.id.clockface_hotspot);
            assertEquals(SCREENS.get(i).getName(), configure.getComponent().getClassName());
            // The configure intent carries the widget's id, which the screen later returns in its
            // result.
            assertEquals(17, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            assertEquals(NCAppMain.class.getName(), tap(widget, R.id.datetext).getComponent().getClassName());
            assertEquals(GCWidgetConfigureMini.class.getName(), tap(widget, R.id.yeartext).getComponent().getClassName());
        }
    }

    /** Starts a configure screen from the hotspot of a bound widget, as a tap on it does. */
    static ActivityController<? extends Activity> configure(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> screen, int id) {
        // The intent keeps the widget id, and the screen's layout depends on whether that id is
        // present, as the launcher test below shows.
        Intent intent = tap(bind(provider, id), R.id.clockface_hotspot);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void configureScreenSwapsLogoForRowsOpensSectionsAndApplies() {
        for (int i = 0; i < 2; i++) {
            // Id 18 is rebound to each provider in turn.
            ActivityController<? extends Activity> controller = configure(PROVIDERS.get(i), SCREENS.get(i), 18);
            Activity activity = controller.get();
            // With a widget id, the how-to text, the OK bar and the settings list start hidden
            // behind the logo.
            assertEquals(View.GONE, view(activity, R.id.howto_text).getVisibility());
            assertEquals(View.GONE, view(activity, R.id.ok_bar).getVisibility());
            assertEquals(View.GONE, view(activity, R.id.config_frame).getVisibility());
            // The config button swaps the logo for the list and shows a back button.
            view(activity, R.id.config_button).performClick();
            assertEquals(View.GONE, view(activity, R.id.logo_frame).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.config_frame).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.configback_button).getVisibility());
            String year = new SimpleDateFormat("yyyy").format(new Date());
            // The info text is expected to include the current year.
            assertEquals("Clock widget Bundle ver.1.0\nCopyright " + year + " the clock's authors",
                    ((TextView) view(activity, R.id.config_info_desc)).getText().toString());

            // Each row holds the row, its icon view and the idle icon. sections lists, in the same
            // order, the section extra each row sends.
            int[][] rows = {{R.id.config_face, R.id.config_face_icon, R.drawable.icon_faceentry},
                    {R.id.config_strap, R.id.config_strap_icon, R.drawable.icon_strapentry},
                    {R.id.config_shortcuts, R.id.config_shortcuts_icon, R.drawable.icon_shortcutsentry}};
            String[] sections = {"face", "strap", "gcshortcuts"};
            for (int row = 0; row < rows.length; row++) {
                view(activity, rows[row][0]).performClick();
                // A tapped row's icon switches to the waiting image until the screen resumes.
                assertEquals(R.drawable.icon_waitentry, resId(view(activity, rows[row][1]).getBackground()));
                assertEquals(sections[row], nextStarted(activity).getStringExtra("section"));
            }
            assertEquals(activity.getString(R.string.desc_shortcutswaitentry),
                    ((TextView) view(activity, R.id.config_shortcuts_desc)).getText().toString());
            // Pausing and resuming returns every row icon to its idle image.
            controller.pause().resume();
            for (int[] row : rows) {
                assertEquals(row[2], resId(view(activity, row[1]).getBackground()));
            }

            // The back button returns to the logo.
            view(activity, R.id.configback_button).performClick();
            assertEquals(View.VISIBLE, view(activity, R.id.logo_frame).getVisibility());
            assertEquals(View.GONE, view(activity, R.id.config_frame).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.config_button).getVisibility());
            // The night clock button starts the clock activity.
            view(activity, R.id.nightclock_button).performClick();
            assertEquals(NCAppMain.class.getName(), nextStarted(activity).getComponent().getClassName());

            // Changed just before Apply so the redraw can be seen on the widget.
            prefs("facePref", "Orbits");
            // Apply is expected to finish with RESULT_OK and the widget id in the result, and the
            // widget is redrawn with the stored face.
            view(activity, R.id.apply_button).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(18, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            assertEquals(View.VISIBLE, visibility(widget(18), R.id.QuaroNix_Orbits));
            // Set back to the default face before the other provider's pass.
            prefs("facePref", "Arcade");
        }
    }

    @Test
    public void widgetSectionsSummariseAndTheChoiceReachesTheWidget() {
        // A configure screen for a big widget bound as id 19; its settings list is opened next.
        Activity activity = configure(GCWidgetProvider.class, GCWidgetConfigure.class, 19).get();
        view(activity, R.id.config_button).performClick();
        // The configure screen's rows start their sections through the same helper as the hub's
        // rows.
        PackagePreferences face = SettingsTest.section(activity, R.id.config_face);
        assertEquals("Currently set: Arcade", SettingsTest.summary(face, "facePref"));
        // The defaults read "Arcade" for the face and "Default" for the dome design.
        assertEquals("Currently set: Default", SettingsTest.summary(face, "domePref"));
        ((ListPreference) face.findPreference("facePref")).setValue("Jigsaw");
        assertEquals("Currently set: Jigsaw", SettingsTest.summary(face, "facePref"));
        PackagePreferences strap = SettingsTest.section(activity, R.id.config_strap);
        assertEquals("Currently set: Female", SettingsTest.summary(strap, "strapgenderPref"));
        assertEquals("Currently set: Normal", SettingsTest.summary(strap, "strapbrightnessPref"));
        PackagePreferences shortcuts = SettingsTest.section(activity, R.id.config_shortcuts);
        assertEquals("Currently set: (Disabled)", SettingsTest.summary(shortcuts, "shortcutIIPref"));
        // Back also finishes with RESULT_OK and redraws the widget with the Jigsaw face chosen in
        // the section.
        pressBack(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(View.VISIBLE, visibility(widget(19), R.id.QuaroNix_Jigsaw));
    }

    @Test
    public void withoutWidgetIdOnlyHowtoAndOkBarWhichCancels() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Launched as from the launcher, with no widget id in the intent.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context(), screen.getName());
            // Checks that the manifest declares each configure screen as a launcher activity.
            assertEquals(screen.getName(), context().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            assertEquals(View.VISIBLE, view(activity, R.id.howto_text).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.ok_bar).getVisibility());
            // Without an id, only the how-to text and the OK bar are shown.
            assertEquals(View.GONE, view(activity, R.id.settings_bar).getVisibility());
            assertEquals(View.GONE, view(activity, R.id.config_frame).getVisibility());
            // The OK bar is expected to finish the screen with RESULT_CANCELED.
            view(activity, R.id.ok_bar).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void businessBarAndContactsStayHiddenWhileNa() {
        // The bar and its five contact views.
        int[] bar = {R.id.biz_bar, R.id.bizphone, R.id.bizmobile, R.id.bizemail, R.id.bizloc, R.id.bizweb};
        for (int i = 0; i < 2; i++) {
            Activity activity = configure(PROVIDERS.get(i), SCREENS.get(i), 20).get();
            for (int id : bar) {
                // All are expected to be hidden from the start, and the bar stays hidden after the
                // settings list is opened and closed.
                assertEquals(View.GONE, view(activity, id).getVisibility());
            }
            view(activity, R.id.config_button).performClick();
            view(activity, R.id.configback_button).performClick();
            assertEquals(View.GONE, view(activity, R.id.biz_bar).getVisibility());
        }
    }
}
