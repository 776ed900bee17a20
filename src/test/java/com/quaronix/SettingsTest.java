/*
 * Robolectric tests for the settings hub NCAppConfigure and the PackagePreferences sections it
 * opens, reusing the night clock helpers from NCAppMainTest. Each hub is reached through a fresh
 * clock launch and a tap on the clock's config icon. Each section is reached by tapping a hub row,
 * and the started intent is handed back to Robolectric so the screen gets exactly what the tap
 * asked for. The checks cover the waiting icons and their reset on resume, the "Currently set:"
 * summaries, and whether values set in a section reach a newly launched clock. WidgetTest reuses
 * section and summary for the widget configure screens.
 */
package com.quaronix;

import static com.quaronix.NCAppMainTest.context;
import static com.quaronix.NCAppMainTest.launch;
import static com.quaronix.NCAppMainTest.nextStarted;
import static com.quaronix.NCAppMainTest.pressBack;
import static com.quaronix.NCAppMainTest.prefs;
import static com.quaronix.NCAppMainTest.resId;
import static com.quaronix.NCAppMainTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the hub the way the night clock's config icon does. */
    static ActivityController<NCAppConfigure> hub() {
        // A new clock is launched on every call, so each hub starts from its own intent.
        NCAppMain clock = launch().get();
        view(clock, R.id.config_icon).performClick();
        // Builds the hub from the intent the config tap started, consuming that intent from the
        // clock's queue.
        return Robolectric.buildActivity(NCAppConfigure.class, nextStarted(clock)).setup();
    }

    /** Taps a row of a settings screen and starts the section it asks for. */
    static PackagePreferences section(Activity screen, int row) {
        view(screen, row).performClick();
        // The row's click is expected to start PackagePreferences; the assertion fails otherwise.
        Intent intent = nextStarted(screen);
        assertEquals(PackagePreferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PackagePreferences.class, intent).setup().get();
    }

    static String summary(PackagePreferences screen, String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    @Test
    public void hubRowsWaitOpenTheirSectionAndRestoreOnResume() {
        ActivityController<NCAppConfigure> controller = hub();
        NCAppConfigure activity = controller.get();
        // Each row holds the clickable row, its icon view and the icon's idle background. sections
        // lists, in the same order, the section extra each row is expected to send.
        int[][] rows = {
                {R.id.config_alerts, R.id.config_alerts_icon, R.drawable.icon_alertsentry},
                {R.id.config_date, R.id.config_date_icon, R.drawable.icon_dateentry},
                {R.id.config_quickdial, R.id.config_quickdial_icon, R.drawable.icon_quickdialentry},
                {R.id.config_rss, R.id.config_rss_icon, R.drawable.icon_rssentry},
                {R.id.config_shortcuts, R.id.config_shortcuts_icon, R.drawable.icon_shortcutsentry_nc},
                {R.id.config_timing, R.id.config_timing_icon, R.drawable.icon_timingentry}};
        String[] sections = {"alerts", "date", "quickdial", "rss", "ncshortcuts", "timing"};
        TextView desc = (TextView) view(activity, R.id.config_shortcuts_desc);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][2], resId(view(activity, rows[i][1]).getBackground()));
            view(activity, rows[i][0]).performClick();
            // Right after the tap the icon shows the waiting image, and the started intent names
            // that row's section.
            assertEquals(R.drawable.icon_waitentry_nc, resId(view(activity, rows[i][1]).getBackground()));
            assertEquals(sections[i], nextStarted(activity).getStringExtra("section"));
        }
        // The shortcuts description is also swapped for waiting text, and it stays that way while
        // the other rows are tapped.
        assertEquals(activity.getString(R.string.desc_shortcutswaitentry), desc.getText().toString());
        // Pausing and resuming is what returns every icon and the description to their idle look.
        controller.pause().resume();
        for (int[] row : rows) {
            assertEquals(row[2], resId(view(activity, row[1]).getBackground()));
        }
        assertEquals(activity.getString(R.string.desc_shortcutsentry_nc), desc.getText().toString());
    }

    @Test
    public void tipsButtonSwapsTheListForTipsAndBack() {
        NCAppConfigure activity = hub().get();
        // Tips and the settings list take turns on screen. The tips button hides itself and the
        // list, and tipsback reverses both.
        view(activity, R.id.tips_button).performClick();
        assertEquals(View.GONE, view(activity, R.id.config_frame).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.tips_frame).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tips_button).getVisibility());
        view(activity, R.id.tipsback_button).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.config_frame).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tips_frame).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tipsback_button).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.tips_button).getVisibility());
    }

    @Test
    public void okAndBackCloseTheHub() {
        NCAppConfigure activity = hub().get();
        view(activity, R.id.apply_button).performClick();
        assertTrue(activity.isFinishing());
        activity = hub().get();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sectionSummariesShowCurrentEntryAndFollowChanges() {
        // Each section comes from its own hub, since section consumes the hub's next started
        // intent.
        PackagePreferences timing = section(hub().get(), R.id.config_timing);
        // With nothing stored, the summaries show the default entries: ten minutes for the blank
        // interval and one minute for the flashlight.
        assertEquals("Currently set: 10 minutes", summary(timing, "blankintervalPref"));
        assertEquals("Currently set: 1 minute", summary(timing, "flashlightdurationPref"));
        ((ListPreference) timing.findPreference("flashlightdurationPref")).setValue("300000");
        assertEquals("Currently set: 5 minutes", summary(timing, "flashlightdurationPref"));

        PackagePreferences date = section(hub().get(), R.id.config_date);
        assertEquals("Currently set: Day.Month.Year", summary(date, "dateformatPref"));
        assertEquals("Currently set: Medium", summary(date, "textsizePref"));
        PackagePreferences rss = section(hub().get(), R.id.config_rss);
        assertEquals("Currently set: 2 hours", summary(rss, "rssintervalPref"));
        // An unset text value is shown as "(empty)".
        assertEquals("Currently set: (empty)", summary(rss, "rssPref"));
        assertEquals(false, ((CheckBoxPreference) section(hub().get(), R.id.config_alerts).findPreference("ringerPref")).isChecked());
    }

    @Test
    public void emptyNumberShowsEmptyAndChosenValueReachesTheClock() {
        PackagePreferences quickdial = section(hub().get(), R.id.config_quickdial);
        for (String key : new String[] {"policenumPref", "ambulancenumPref", "firenumPref", "friend1Pref", "friend2Pref"}) {
            assertEquals("Currently set: (empty)", summary(quickdial, key));
        }
        ((EditTextPreference) quickdial.findPreference("policenumPref")).setText("112");
        assertEquals("Currently set: 112", summary(quickdial, "policenumPref"));
        assertEquals(View.VISIBLE, view(launch().get(), R.id.police_icon).getVisibility());
    }

    @Test
    public void shortcutSectionListsLauncherAppsAndDropsVanishedOne() {
        // The alarm shortcut names an app that is not installed; the fourth shortcut names this
        // app's own night clock.
        prefs("shortcutIIIPref", "com.gone.app---com.gone.app.Main",
                "shortcutIVPref", "com.quaronix---com.quaronix.NCAppMain");
        PackagePreferences shortcuts = section(hub().get(), R.id.config_shortcuts);
        ListPreference alarm = (ListPreference) shortcuts.findPreference("shortcutIIIPref");
        List<CharSequence> values = Arrays.asList(alarm.getEntryValues());
        // The first choice is expected to be "none---none", shown as "(Disabled)". The launcher
        // activities found follow it, including this app's mini widget configure screen.
        assertEquals("none---none", values.get(0));
        assertEquals("(Disabled)", alarm.getEntries()[0]);
        assertTrue(values.contains("com.quaronix---com.quaronix.GCWidgetConfigureMini"));
        // A stored component that does not resolve is expected to be reset to the disabled value,
        // and a clock launched afterwards hides the alarm icon.
        assertEquals("none---none", alarm.getValue());
        assertEquals("Currently set: (Disabled)", summary(shortcuts, "shortcutIIIPref"));
        // An installed component is summarised by its activity label.
        assertEquals("Currently set: " + context().getString(R.string.nightclock_label), summary(shortcuts, "shortcutIVPref"));
        assertEquals(View.GONE, view(launch().get(), R.id.alarm_icon).getVisibility());
    }
}
