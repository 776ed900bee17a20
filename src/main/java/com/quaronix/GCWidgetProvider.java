/*
 * Draws a home-screen clock widget from the default shared preferences and runs a dome that opens
 * when its knob is tapped and closes again by itself. A knob tap arrives in onReceive as a
 * DOME_TOGGLE broadcast. onReceive flips the static domestate, schedules a broadcast five seconds
 * later when the dome opens, and then redraws every instance through onUpdate. onUpdate calls
 * updateAppWidget once per widget id. updateAppWidget maps preference names to resources through
 * parallel arrays and builds one complete RemoteViews. domestate is shared by every instance, and
 * onDisabled resets it to "on".
 */
package com.quaronix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The platform creates a fresh instance for each broadcast, so any state that must persist between
 * taps is kept in static fields rather than instance fields.
 */
public class GCWidgetProvider extends AppWidgetProvider {

	/**
	 * One action string serves two broadcasts: the knob tap wired up in updateAppWidget and the
	 * delayed broadcast scheduled in onReceive.
	 */
	public static String DOME_ACTION = "DOME_TOGGLE";
	/**
	 * Holds "on" or "off". onReceive writes it and updateAppWidget reads it to choose which dome
	 * views to show. Because it is static and not keyed by widget id, every instance shows the
	 * same dome state.
	 */
	public static String domestate = "on";
	/**
	 * Holds the most recently scheduled pending broadcast. It is only ever created with request
	 * code 0 and FLAG_CANCEL_CURRENT, so a new schedule cancels and replaces any earlier one.
	 */
	static PendingIntent myPendingDomeActionIntent;
	/**
	 * Both this field and myCalendar are reassigned on every broadcast and are only used inside
	 * onReceive.
	 */
	static AlarmManager myAlarmManager;
	static Calendar myCalendar;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onDisabled and the
		// other callbacks, so it must run before the custom handling below.
		super.onReceive(context, intent);
		// Initialize alarm manager
		myAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		myCalendar = Calendar.getInstance();

		// Toggle the dome; when it is switched off, schedule a broadcast that switches it back on after five seconds
		if (DOME_ACTION.equals(intent.getAction())) {	
			// Any value other than "off" becomes "off". A tap on a fresh or reset state therefore
			// always opens the dome first.
			if (domestate.equals("off")) { domestate = "on"; }
			else { domestate = "off"; }
			// Only the switch to "off" schedules a broadcast. It goes to this provider with the knob's extras
			// and is due five seconds from now. RTC does not wake the device, so a sleeping device
			// receives it late.
			if (domestate.equals("off")) {
				// Copying the tapped intent's extras carries EXTRA_APPWIDGET_ID along. The delayed
				// broadcast therefore has non-null extras and triggers the redraw below. When it
				// arrives, "off" turns back to "on", and no further broadcast is scheduled.
				Intent alarmIntent = new Intent(context, GCWidgetProvider.class).setAction(DOME_ACTION).putExtras(intent);
				// PendingIntent matching ignores extras. Every delayed broadcast therefore has the
				// same identity, and a new one cancels any one still pending.
				myPendingDomeActionIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				// The due time is the current wall clock plus five seconds. For example,
				// 10:00:00.000 becomes 10:00:05.000.
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				myCalendar.add(Calendar.SECOND, 5);
				myAlarmManager.set(AlarmManager.RTC, myCalendar.getTimeInMillis(), myPendingDomeActionIntent);
			}
		}

		// Tap intents and delayed broadcasts both carry the widget id extra, so they always reach
		// this block. A broadcast without extras only gets the base class handling.
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final ComponentName thisAppWidget = new ComponentName(context.getPackageName(), GCWidgetProvider.class.getName());
			// All ids of this provider are redrawn, not just the tapped one, because domestate is
			// shared by every instance.
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Perform this loop procedure for each App Widget that belongs to this provider
		final int N = appWidgetIds.length;
		// Each id is rebuilt independently, but all of them read the same preferences. As a
		// result, every instance ends up with identical settings.
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Rebuilds the whole widget from the layout each time and reapplies every setting. Any view
	 * that no branch below touches shows the layout's default state.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Load user preferences
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each default below applies only when its key has never been stored.
		String myfacePreference = myPreferences.getString("facePref", "Arcade");
		String myfacetintPreference = myPreferences.getString("facetintPref", "Black");
		boolean myfacemarkingsvisibilityPreference = myPreferences.getBoolean("facemarkingsvisibilityPref", false);
		String myfacemarkingsPreference = myPreferences.getString("facemarkingsPref", "Modern");
		boolean myshieldvisibilityPreference = myPreferences.getBoolean("shieldvisibilityPref", false);
		boolean mydomevisibilityPreference = myPreferences.getBoolean("domevisibilityPref", false);
		String mydomePreference = myPreferences.getString("domePref", "Default");
		String mystrapgenderPreference = myPreferences.getString("strapgenderPref", "Girly");
		String mystrapshapePreference = myPreferences.getString("strapshapePref", "Chiseled");
		String mystrapcolorPreference = myPreferences.getString("strapcolorPref", "Black");
		String mystrapbrightnessPreference = myPreferences.getString("strapbrightnessPref", "Normal");
		boolean mystrapwidthPreference = myPreferences.getBoolean("strapwidthPref", true);
		boolean mydatevisibilityPreference = myPreferences.getBoolean("dateformatvisibilityPref", true);
		String mydatePreference = myPreferences.getString("dateformatPref", "Day.Month.Year");
		// Shortcuts are stored as a "package---class" pair. The default "none---none" gives a
		// package and a class both named "none".
		String myshortcutIPref = myPreferences.getString("shortcutIPref", "none---none");
		String myshortcutIIPref = myPreferences.getString("shortcutIIPref", "none---none");

		// Split shortcut preferences into package and class names
		String[] shortcutI = myshortcutIPref.split("---");
		// The stored value must contain at least one "---". Without it, split returns a single
		// element and index 1 throws ArrayIndexOutOfBoundsException.
		String pkgI = shortcutI[0]; String clsI = shortcutI[1];
		String[] shortcutII = myshortcutIIPref.split("---");
		String pkgII = shortcutII[0]; String clsII = shortcutII[1];

		// Decipher current date
		String myDateFormatString;
		// Any value other than "Day.Month.Year" falls through to the month-first pattern.
		if (mydatePreference.equals("Day.Month.Year")) {
			// One format call packs three fields separated by literal "---": the date, the
			// four-digit year and the hour as 0–23. For example, day 7 of month 3 at 14:05 gives
			// "07.03", the year and "14".
			myDateFormatString = "dd.MM---yyyy---H";
		} else {
			myDateFormatString = "MM.dd---yyyy---H";
		} 
		SimpleDateFormat formatter = new SimpleDateFormat(myDateFormatString); 

		// The date is formatted once, so the date, year and hour all come from the same instant
		// and cannot straddle midnight.
		String[] breakDate = formatter.format(new Date()).split("---");
		String dateString = breakDate[0];
		String yearString = breakDate[1];
		int gemsInt = Integer.parseInt(breakDate[2]);

		// Initialize options lists
		String[][] colorVals = {
				{"Beige",	"#66ffffff"},
				{"Black",	"#66ffffff"},
				{"Blue", 	"#66ffffff"},
				{"Brown", 	"#66ffffff"},
				{"Gray", 	"#66ffffff"},
				{"Green", 	"#66ffffff"},
				{"Mauve",	"#66ffffff"},
				{"Navy",	"#66ffffff"},
				{"Olive",	"#66ffffff"},
				{"Purple",	"#66ffffff"},
				{"Red",		"#66ffffff"},
				{"Rose",	"#66ffffff"},
				{"Saran",	"#eeffffff"},
				{"Teal",	"#66ffffff"},
				{"White",	"#66000000"}
		};
		// Rows follow the order of colorVals, and the color loop's index s selects the row here.
		// Column 0 is the "Girly" strap and column 1 is used for every other gender value. Both
		// arrays need the same 15 rows.
		int[][] strapResIDs = {
				{
					R.drawable.clockstrap_beige_female, 
					R.drawable.clockstrap_beige_male
				},
				{
					R.drawable.clockstrap_black_female, 
					R.drawable.clockstrap_black_male
				},
				{
					R.drawable.clockstrap_blue_female, 
					R.drawable.clockstrap_blue_male
				},
				{
					R.drawable.clockstrap_brown_female, 
					R.drawable.clockstrap_brown_male
				},
				{
					R.drawable.clockstrap_gray_female, 
					R.drawable.clockstrap_gray_male
				},
				{
					R.drawable.clockstrap_green_female, 
					R.drawable.clockstrap_green_male
				},
				{
					R.drawable.clockstrap_mauve_female, 
					R.drawable.clockstrap_mauve_male
				},
				{
					R.drawable.clockstrap_navy_female, 
					R.drawable.clockstrap_navy_male
				},
				{
					R.drawable.clockstrap_olive_female, 
					R.drawable.clockstrap_olive_male
				},
				{
					R.drawable.clockstrap_purple_female, 
					R.drawable.clockstrap_purple_male
				},
				{
					R.drawable.clockstrap_red_female, 
					R.drawable.clockstrap_red_male
				},
				{
					R.drawable.clockstrap_rose_female, 
					R.drawable.clockstrap_rose_male
				},
				{
					R.drawable.clockstrap_saran_female, 
					R.drawable.clockstrap_saran_male
				},
				{
					R.drawable.clockstrap_teal_female, 
					R.drawable.clockstrap_teal_male
				},
				{
					R.drawable.clockstrap_white_female, 
					R.drawable.clockstrap_white_male
				}
		};
		// This array and strapshapeResIDs are matched by position, four entries each, with the
		// same female/male column order as the strap colors.
		String[] strapshapeVals = {
				"Chiseled", 
				"Curved",
				"Flat", 
				"Sloped"
		};
		int[][] strapshapeResIDs = {
                {
                    R.drawable.strapshadow_female_chiseled,
                    R.drawable.strapshadow_male_chiseled
                },
                {
					R.drawable.strapshadow_female_curved,
					R.drawable.strapshadow_male_curved
				},
				{
					R.drawable.strapshadow_female_flat,
					R.drawable.strapshadow_male_flat
				},
				{
					R.drawable.strapshadow_female_sloped,
					R.drawable.strapshadow_male_sloped
				}
		};
		// This array is indexed by position in colorVals, not by its own names list. Its 15
		// entries must keep the colorVals order, or face tints will show the wrong background.
		int[] facetintResIDs = {
				R.drawable.clockface_bgd_beige,
				R.drawable.clockface_bgd_black, 
				R.drawable.clockface_bgd_blue, 
				R.drawable.clockface_bgd_brown, 
				R.drawable.clockface_bgd_gray, 
				R.drawable.clockface_bgd_green, 
				R.drawable.clockface_bgd_mauve, 
				R.drawable.clockface_bgd_navy, 
				R.drawable.clockface_bgd_olive, 
				R.drawable.clockface_bgd_purple, 
				R.drawable.clockface_bgd_red, 
				R.drawable.clockface_bgd_rose, 
				R.drawable.clockface_bgd_saran,
				R.drawable.clockface_bgd_teal, 
				R.drawable.clockface_bgd_white
		};
		// Faces map to view ids in clockResIDs, not to drawables. Each face is a separate view in
		// the layout and is chosen by visibility.
		String[] clockVals = {
                "Arcade",
                "Jigsaw",
				"Orbits",
				"Overlord",
				"Sonar",
				"Yinyang"
		};
		int[] clockResIDs = {
                R.id.QuaroNix_Arcade,
                R.id.QuaroNix_Jigsaw,
				R.id.QuaroNix_Orbits,
				R.id.QuaroNix_Overlord,
				R.id.QuaroNix_Sonar,
				R.id.QuaroNix_Yinyang
		};		
		// Markings names and markingsResIDs are parallel arrays of seven entries each.
		String[] markingsVals = {
				"Basic",
				"Bubbles",
				"Indents",
				"Mayan",
				"Modern",
				"Roman",
				"Urnfield"				
		};
		int[] markingsResIDs = {
				R.drawable.clockface_markings_basic,
				R.drawable.clockface_markings_bubbles,
				R.drawable.clockface_markings_indents,
				R.drawable.clockface_markings_mayan,
				R.drawable.clockface_markings_modern,
				R.drawable.clockface_markings_roman,
				R.drawable.clockface_markings_urnfield
		};
		// Dome names and domeResIDs are parallel arrays of twelve entries each. Names must match
		// the stored preference strings exactly, including spaces.
		String[] domeVals = {
                "Anarchy",
				"Android I",
				"Android II",
				"Default",
				"Floral I",
				"Floral II",
				"Hazard",
				"Paw",
				"Sparkle",
				"Sunrays",
				"Thirdeye",
				"Yinyang"
		};
		int[] domeResIDs = {
				R.drawable.clockface_dome_anarchy,
				R.drawable.clockface_dome_android1,
				R.drawable.clockface_dome_android2,
				R.drawable.clockface_dome_default,
				R.drawable.clockface_dome_floral1,
				R.drawable.clockface_dome_floral2,
				R.drawable.clockface_dome_hazard,
				R.drawable.clockface_dome_paw,
				R.drawable.clockface_dome_sparkle,
				R.drawable.clockface_dome_sunrays,
				R.drawable.clockface_dome_thirdeye,
				R.drawable.clockface_dome_yinyang
		};

		// Construct the RemoteViews object
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.gclayout_standard);

		// Update textviews
		for (int s = 0; s < colorVals.length; s++) {
			// The row is read before the name check; this is valid because both arrays have the
			// same length. If no color name matches, neither the date text nor the wristband is
			// set at all.
			String[] colorVal = colorVals[s];
			int[] strapResID = strapResIDs[s];
			if (colorVal[0].equals(mystrapcolorPreference)) {
				// The date and year text colors come from the strap color's row in colorVals, not
				// from the face tint.
				if (mydatevisibilityPreference) {
					// Both the date and the year use the ARGB string in colorVal[1].
					updateViews.setTextColor(R.id.datetext, Color.parseColor(colorVal[1]));
					updateViews.setTextColor(R.id.yeartext, Color.parseColor(colorVal[1])); 
					updateViews.setTextViewText(R.id.datetext, dateString);
					updateViews.setTextViewText(R.id.yeartext, yearString);
				} else {
					// A hidden date becomes a single space and its color is left unchanged. The
					// shortcut click handlers are still attached to both text views later on.
					updateViews.setTextViewText(R.id.datetext, " ");
					updateViews.setTextViewText(R.id.yeartext, " ");
				}

				// Update wristband colors and accents
				if (mystrapgenderPreference.equals("Girly")) {
					updateViews.setImageViewResource(R.id.wristband_color, strapResID[0]);
					updateViews.setImageViewResource(R.id.wristband_clasp, R.drawable.clasp_female);
					if (mystrapbrightnessPreference.equals("Darker")) {
						updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_darker_female);
					} else if (mystrapbrightnessPreference.equals("Lighter")) {
						updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_lighter_female);
					} else {
						// Resource 0 leaves the brightness overlay without an image for "Normal"
						// or any other unrecognised value.
						updateViews.setImageViewResource(R.id.wristband_brightness, 0);
					}
				} else {
					updateViews.setImageViewResource(R.id.wristband_color, strapResID[1]);
					updateViews.setImageViewResource(R.id.wristband_clasp, R.drawable.clasp_male);
					if (mystrapbrightnessPreference.equals("Darker")) {
						updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_darker_male);
					} else if (mystrapbrightnessPreference.equals("Lighter")) {
						updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_lighter_male);
					} else {
						updateViews.setImageViewResource(R.id.wristband_brightness, 0);
					}
				}
				break;
			}
		}						

		// Update wristband shape
		for (int b = 0; b < strapshapeVals.length; b++) {
			// A shape name that matches none of the four values leaves the shadow view unset.
			if (strapshapeVals[b].equals(mystrapshapePreference)) {
				int[] strapshapeResID = strapshapeResIDs[b];
				if (mystrapgenderPreference.equals("Girly")) {
					updateViews.setImageViewResource(R.id.wristband_shadow, strapshapeResID[0]);
				} else {
					updateViews.setImageViewResource(R.id.wristband_shadow, strapshapeResID[1]);
				}
				break;
			}
		}

		// Update background color
		for (int f = 0; f < colorVals.length; f++) {
			// Face tint names are checked against the strap color list, so both preferences use
			// the same 15 names.
			if (colorVals[f][0].equals(myfacetintPreference)) {
				updateViews.setImageViewResource(R.id.clockface_background, facetintResIDs[f]);
				break;
			}
		}
		
		// Update gem color by hour of day
		if (gemsInt < 3) { 	
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_silver);
		} else if (gemsInt < 6) {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_purple);
		} else if (gemsInt < 9) {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_orange);
		} else if (gemsInt < 12) {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_green);
		} else if (gemsInt < 15) {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_blue); 		
		} else if (gemsInt < 18) {		
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_green);
		} else if (gemsInt < 21) {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_orange);
		} else {
			updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_purple);
		}

		// Update clockface type
		for (int c = 0; c < clockVals.length; c++) {
			int clockResID = clockResIDs[c];
			// Every face is hidden first and only the matching one is shown. An unknown face name
			// therefore leaves all of them hidden.
			updateViews.setViewVisibility(clockResID, View.GONE);
			if (clockVals[c].equals(myfacePreference)) {
				updateViews.setViewVisibility(clockResID, View.VISIBLE);
			}
		}

		// Update strap width
		if (mystrapwidthPreference) {
			// True hides both padding views and false shows both.
			updateViews.setViewVisibility(R.id.left_padding, View.GONE);
			updateViews.setViewVisibility(R.id.right_padding, View.GONE);
		} else {
			updateViews.setViewVisibility(R.id.left_padding, View.VISIBLE);
			updateViews.setViewVisibility(R.id.right_padding, View.VISIBLE);
		}

		// Update clockface shield
		if (myshieldvisibilityPreference) {
			updateViews.setViewVisibility(R.id.clockface_shield, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(R.id.clockface_shield, View.GONE);
		}

		// Update clockface markings
		if (myfacemarkingsvisibilityPreference) {
			// When markings are enabled but no name matches, the markings view is neither shown
			// nor given an image.
			for (int m = 0; m < markingsVals.length; m++) {
				if (markingsVals[m].equals(myfacemarkingsPreference)) {
					updateViews.setViewVisibility(R.id.clockface_markings, View.VISIBLE);
					updateViews.setImageViewResource(R.id.clockface_markings, markingsResIDs[m]);
					break;
				}
			}
		} else {
			updateViews.setViewVisibility(R.id.clockface_markings, View.GONE);
		}

		// Dome visibility
		if (mydomevisibilityPreference) {
			// Update dome type
			for (int d = 0; d < domeVals.length; d++) {
				// An unmatched dome name leaves the design view without a chosen image.
				if (domeVals[d].equals(mydomePreference)) {
					updateViews.setImageViewResource(R.id.clockface_domedesign, domeResIDs[d]);
					break;
				}
			}

			// Dome on/off variables
			if (domestate.equals("on")) {
				updateViews.setViewVisibility(R.id.clockface_hotspot, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.VISIBLE);
				updateViews.setViewVisibility(R.id.clockface_domebase, View.VISIBLE);
				updateViews.setViewVisibility(R.id.clockface_domedesign, View.VISIBLE);
				updateViews.setViewVisibility(R.id.clockface_domering, View.VISIBLE);
			} else {
				updateViews.setViewVisibility(R.id.clockface_domebase, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domedesign, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domering, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.GONE);
				updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.VISIBLE);
				updateViews.setViewVisibility(R.id.clockface_hotspot, View.VISIBLE);
			}
		} else {
			// With the dome disabled, no knobs are shown and the hotspot is always visible, so
			// domestate has no visible effect.
			updateViews.setViewVisibility(R.id.clockface_domebase, View.GONE);
			updateViews.setViewVisibility(R.id.clockface_domedesign, View.GONE);
			updateViews.setViewVisibility(R.id.clockface_domering, View.GONE);
			updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.GONE);
			updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.GONE);
			updateViews.setViewVisibility(R.id.clockface_hotspot, View.VISIBLE);
		}

		// Links
		// Dome knobs can toggle dome on/off
		Intent domeIntent = new Intent(context, GCWidgetProvider.class);
		domeIntent.setAction(GCWidgetProvider.DOME_ACTION);
		// The id extra guarantees non-null extras in onReceive, which is what triggers the redraw
		// there.
		domeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intents that differ only in extras match as the same PendingIntent, so using the widget
		// id as the request code keeps each instance's intent separate. FLAG_CANCEL_CURRENT
		// replaces the previous one on every redraw.
		PendingIntent pendingdomeIntent = PendingIntent.getBroadcast(context, appWidgetId, domeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.clockface_domeknobs_out, pendingdomeIntent);

		// Hotspot linked to configure activity
		Intent prefsIntent = new Intent(context, GCWidgetConfigure.class);
		prefsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		prefsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The request code is again the widget id, so each instance opens the configure activity
		// with its own id extra.
		PendingIntent pendingprefsIntent = PendingIntent.getActivity(context, appWidgetId, prefsIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.clockface_hotspot, pendingprefsIntent);

		// Shortcut buttons linked to apps
		// Date button linked to first activity
		Intent shortcutInamesIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkgI,clsI));
		shortcutInamesIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Both shortcut intents use request code 0 but name different components, so they stay
		// distinct. With flags 0, an existing matching PendingIntent is reused unchanged.
		PendingIntent pendingshortcutInamesIntent = PendingIntent.getActivity(context, 0, shortcutInamesIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.datetext, pendingshortcutInamesIntent);
		// Year button linked to second activity
		Intent shortcutIInamesIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkgII,clsII));
		shortcutIInamesIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent pendingshortcutIInamesIntent = PendingIntent.getActivity(context, 0, shortcutIInamesIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.yeartext, pendingshortcutIInamesIntent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);	
	}

	@Override
	public void onDisabled(Context context) {
		// The platform calls this when the last instance is removed. The reset makes the next
		// added widget start with the dome on.
		domestate = "on";
	}
}
