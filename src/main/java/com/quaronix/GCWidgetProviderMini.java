/*
 * Draws a wristwatch-style home-screen widget and lets a tap on its dome knobs open the dome for a
 * few seconds. Every redraw goes through updateAppWidget, which reads the saved preferences, the
 * current time and the shared dome flag, sets the layers of one RemoteViews layout, and then
 * publishes it. onReceive flips the dome flag when a knob tap or its delayed alarm arrives, and
 * then redraws every instance of this provider. The flag is static, so all instances show the same
 * dome state, and onDisabled puts it back to its starting value.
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
 * The platform creates a new receiver object for each broadcast, so state that must last from a
 * knob tap to its follow-up alarm has to be in static fields, not instance fields.
 */
public class GCWidgetProviderMini extends AppWidgetProvider {

  /**
   * This action string is set on both the knob-tap intent and the alarm intent, and onReceive
   * matches it with equals to tell these broadcasts apart from the standard widget ones.
   */
  public static String DOME_ACTION =  "DOME_TOGGLE_MINI";
  /**
   * Shared dome flag, "on" or "off": "on" draws the dome and its outer knobs, and "off" removes
   * them and exposes the settings hotspot. It lives only in process memory, so a fresh process
   * starts at "on" again.
   */
  public static String domestate = "on";

  /**
   * These three are refreshed on every onReceive and used only inside it: the calendar computes
   * the alarm time, and the pending intent is the one handed to the alarm.
   */
  static AlarmManager myAlarmManager;
  static Calendar myCalendar;
  static PendingIntent myPendingDomeActionIntent;

  @Override
  public void onReceive(Context context, Intent intent) {

    // Lets the base class dispatch standard widget broadcasts, such as an update request to
    // onUpdate, before the dome action is checked.
    super.onReceive(context, intent);

    // Alarms
    myAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    myCalendar = Calendar.getInstance();

    // Handle dome action
    if (DOME_ACTION.equals(intent.getAction())) {
      // Change dome state
      if(domestate.equals("off")){
        // A tap while the dome is off, or the alarm that follows an opening tap, brings the dome
        // back.
        domestate="on";
      }else{
        domestate="off";
      }
      // Set an alarm to switch the dome state
      if(domestate.equals("off")){
        // It names this provider and carries the knob's extras, so that it arrives and redraws.
        Intent alarmIntent = new Intent(context, GCWidgetProviderMini.class).setAction(DOME_ACTION).putExtras(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any alarm intent still pending under
        // that code and builds a fresh one. The copied extras matter, because onReceive only
        // redraws when the incoming intent has extras.
        myPendingDomeActionIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        myCalendar.setTimeInMillis(System.currentTimeMillis());
        // Five seconds from now in wall-clock time; when the alarm arrives, the toggle above flips
        // the flag back to "on".
        myCalendar.add(Calendar.SECOND, 5);
        // An RTC alarm does not wake a sleeping device; it is delivered when the device next
        // wakes.
        myAlarmManager.set(AlarmManager.RTC, myCalendar.getTimeInMillis(), myPendingDomeActionIntent);
      }
    }

    // Any broadcast with extras redraws every instance of this provider, not only the one named in
    // the extras. That includes the knob tap, which carries the widget ID, and the alarm, which
    // carries the tap's extras. Broadcasts with no extras stop here.
    Bundle extras = intent.getExtras();
    if (extras != null) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      ComponentName thisAppWidget = new ComponentName(context.getPackageName(), GCWidgetProviderMini.class.getName());
      // Every instance of this component is redrawn, so the shared dome flag looks the same on
      // each.
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
      onUpdate(context, appWidgetManager, appWidgetIds);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // There may be multiple widgets active, so update all of them
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    // Draws each listed widget ID in turn; an empty array draws nothing.
    final int N = appWidgetIds.length;
    for (int i=0; i<N; i++) {
      int appWidgetId = appWidgetIds[i];
      updateAppWidget(context, appWidgetManager, appWidgetId);
    }
  }

  /**
   * Builds the whole view for one widget instance on each call, so any layer it does not set keeps
   * the layout's own default. Each choice is made by finding the preference string in a name array
   * and using its index in a parallel resource array. A preference that matches no name leaves
   * that layer untouched.
   */
  public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

    // Retrieve all the user preference values
    SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The second argument of each getString or getBoolean is used when the key was never saved, so
    // these defaults decide how a newly added widget looks.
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
    // Shortcut values are stored as a package and a class joined by "---", and the default
    // "none---none" splits into two parts.
    String myshortcutIPref = myPreferences.getString("shortcutIPref", "none---none");
    String myshortcutIIPref = myPreferences.getString("shortcutIIPref", "none---none");

    // Handle package and class names of the shortcut apps
    String[] shortcutI = myshortcutIPref.split("---");
    String pkgI = shortcutI[0];
    // String.split drops trailing empty strings. A value with no "---", or nothing after it,
    // therefore splits into one element, and this [1] read throws ArrayIndexOutOfBoundsException.
    String clsI = shortcutI[1];
    String[] shortcutII = myshortcutIIPref.split("---");
    String pkgII = shortcutII[0];
    String clsII = shortcutII[1];

    // Date display
    String dateFormatString;
    // Any value other than "Day.Month.Year" picks the month-first pattern.
    if(mydatePreference.equals("Day.Month.Year")){
      // One format call yields date, year and hour joined by "---", so all three come from the
      // same instant. At 15:40 on day 7 of month 3 it gives "07.03", the four-digit year, and
      // "15".
      dateFormatString = "dd.MM---yyyy---H";
    }else{
      dateFormatString = "MM.dd---yyyy---H";
    }
    // SimpleDateFormat uses the default locale and time zone, so the hour that picks the gem is
    // local time.
    SimpleDateFormat formatter = new SimpleDateFormat(dateFormatString);
    String breakDate[] = formatter.format(new Date()).split("---");
    String dateString = breakDate[0];
    String yearString = breakDate[1];
    // H is the hour from 0 to 23 with no leading zero, so parseInt gets only digits; the example
    // above gives gemsInt 15.
    int gemsInt = Integer.parseInt(breakDate[2]);

    // Color choices [themeName, textColor]
    String[][] colorOptions = new String[][]{
      {"Beige", "#66ffffff"}, 
      {"Black", "#66ffffff"},
      {"Blue", "#66ffffff"},
      {"Brown", "#66ffffff"},
      {"Gray", "#66ffffff"},
      {"Green", "#66ffffff"},
      {"Mauve", "#66ffffff"},
      {"Navy", "#66ffffff"},
      {"Olive", "#66ffffff"},
      {"Purple", "#66ffffff"},
      {"Red", "#66ffffff"},
      {"Rose", "#66ffffff"},
      {"Saran", "#eeffffff"}, 
      {"Teal", "#66ffffff"},
      {"White", "#66000000"},
    };  

    // Strap color choices
    int[][] strapResIDs = new int[][]{
      {R.drawable.clockstrap_beige_female, R.drawable.clockstrap_beige_male},
      {R.drawable.clockstrap_black_female, R.drawable.clockstrap_black_male},
      {R.drawable.clockstrap_blue_female, R.drawable.clockstrap_blue_male},
      {R.drawable.clockstrap_brown_female, R.drawable.clockstrap_brown_male},
      {R.drawable.clockstrap_gray_female, R.drawable.clockstrap_gray_male},
      {R.drawable.clockstrap_green_female, R.drawable.clockstrap_green_male},
      {R.drawable.clockstrap_mauve_female, R.drawable.clockstrap_mauve_male},
      {R.drawable.clockstrap_navy_female, R.drawable.clockstrap_navy_male},
      {R.drawable.clockstrap_olive_female, R.drawable.clockstrap_olive_male},
      {R.drawable.clockstrap_purple_female, R.drawable.clockstrap_purple_male},
      {R.drawable.clockstrap_red_female, R.drawable.clockstrap_red_male},
      {R.drawable.clockstrap_rose_female, R.drawable.clockstrap_rose_male},
      {R.drawable.clockstrap_saran_female, R.drawable.clockstrap_saran_male},
      {R.drawable.clockstrap_teal_female, R.drawable.clockstrap_teal_male},
      {R.drawable.clockstrap_white_female, R.drawable.clockstrap_white_male}
    };

    // Strap shape choices and their drop shadows
    String[] strapshapeVals = new String[]{
      "Chiseled",
      "Curved",
      "Flat",
      "Sloped"
    };
    // Rows follow strapshapeVals. Column 0 is used for "Girly" and column 1 for any other strap
    // gender, the same column rule as strapResIDs.
    int[][] strapshapeResIDs = new int[][]{
      {R.drawable.strapshadow_female_chiseled, R.drawable.strapshadow_male_chiseled},
      {R.drawable.strapshadow_female_curved, R.drawable.strapshadow_male_curved},
      {R.drawable.strapshadow_female_flat, R.drawable.strapshadow_male_flat},
      {R.drawable.strapshadow_female_sloped, R.drawable.strapshadow_male_sloped}
    };

    // Background images for clock face
    int[] facetintResIDs = new int[]{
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

    // Clock styles choices
    String[] clockVals = new String[]{
      "Arcade",
      "Jigsaw",
      "Orbits",
      "Overlord",
      "Sonar",
      "Yinyang"
    };
    // These are view IDs, not drawables: each clock style is a separate view in the layout that is
    // shown or hidden. The order matches clockVals.
    int[] clockResIDs = new int[]{
      R.id.QuaroNix_Arcade,     
      R.id.QuaroNix_Jigsaw,        
      R.id.QuaroNix_Orbits,   
      R.id.QuaroNix_Overlord,
      R.id.QuaroNix_Sonar,
      R.id.QuaroNix_Yinyang
    };  

    // Markings choices
    String[] markingsVals = new String[]{
      "Basic",
      "Bubbles",
      "Indents",
      "Mayan",
      "Modern",
      "Roman",
      "Urnfield"
    };
    // The order matches markingsVals index for index, so a new name needs its drawable at the same
    // position.
    int[] markingsResIDs = new int[]{
      R.drawable.clockface_markings_basic,
      R.drawable.clockface_markings_bubbles,
      R.drawable.clockface_markings_indents,
      R.drawable.clockface_markings_mayan,
      R.drawable.clockface_markings_modern,
      R.drawable.clockface_markings_roman,
      R.drawable.clockface_markings_urnfield
    };

    // Styles of dome design choices
    String[] domeVals = new String[]{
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
    // The order matches domeVals; both have twelve entries.
    int[] domeResIDs = new int[]{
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

    // Style the strap with the selected color
    for(String[] strapColor : colorOptions){
      // colorOptions, strapResIDs and facetintResIDs are parallel, fifteen rows each, so one
      // colour name picks the strap and the face background by the same index. indexOf compares
      // the arrays by reference and finds this very row. The lookup runs for every row before the
      // name test.
      int[] strapResID = strapResIDs[java.util.Arrays.asList(colorOptions).indexOf(strapColor)];
      // If no row name equals the strap colour preference, this whole block is skipped: strap,
      // clasp, brightness and the date and year text are all left as the layout has them.
      if(strapColor[0].equals(mystrapcolorPreference)){
        // The date and year text take their colour from the strap colour's row, not from the face
        // tint.
        if(mydatevisibilityPreference){
          // Colors are #AARRGGBB: 66 is about 40% opacity and ee about 93%.
          updateViews.setTextColor(R.id.datetext, Color.parseColor(strapColor[1]));
          updateViews.setTextColor(R.id.yeartext, Color.parseColor(strapColor[1]));
          updateViews.setTextViewText(R.id.datetext, dateString);
          updateViews.setTextViewText(R.id.yeartext, yearString);
        }else{
          // A hidden date writes a space instead of the date. The tap targets registered later on
          // these text views are still set.
          updateViews.setTextViewText(R.id.datetext, " ");
          updateViews.setTextViewText(R.id.yeartext, " ");
        }
        // Only the exact value "Girly" picks column 0 and the female clasp; any other value picks
        // column 1 and the male clasp.
        if(mystrapgenderPreference.equals("Girly")){
          updateViews.setImageViewResource(R.id.wristband_color, strapResID[0]);
          updateViews.setImageViewResource(R.id.wristband_clasp, R.drawable.clasp_female);
          if(mystrapbrightnessPreference.equals("Darker")){
            updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_darker_female);
          }else if(mystrapbrightnessPreference.equals("Lighter")){
            updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_lighter_female);
          }else{
            // Any brightness value other than "Darker" or "Lighter" passes resource 0, so the
            // overlay shows no image.
            updateViews.setImageViewResource(R.id.wristband_brightness, 0);
          }
        }else{
          updateViews.setImageViewResource(R.id.wristband_color, strapResID[1]);
          updateViews.setImageViewResource(R.id.wristband_clasp, R.drawable.clasp_male);
          if(mystrapbrightnessPreference.equals("Darker")){
            updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_darker_male);
          }else if(mystrapbrightnessPreference.equals("Lighter")){
            updateViews.setImageViewResource(R.id.wristband_brightness, R.drawable.clockstrap_lighter_male);
          }else{
            updateViews.setImageViewResource(R.id.wristband_brightness, 0);
          }
        }
        break;
      }
    } 

    // Style the strap shape with the selected drop shadow 
    for(String strapshape : strapshapeVals){
      // A shape name that matches nothing leaves the shadow view as the layout has it.
      if(strapshape.equals(mystrapshapePreference)){
        int id = java.util.Arrays.asList(strapshapeVals).indexOf(strapshape);
        if(mystrapgenderPreference.equals("Girly")){
          updateViews.setImageViewResource(R.id.wristband_shadow, strapshapeResIDs[id][0]);
        }else{
          updateViews.setImageViewResource(R.id.wristband_shadow, strapshapeResIDs[id][1]);
        }
        break;
      }
    } 

    // Style the clock face background with the selected tint
    for(String[] facetint : colorOptions){
      if(facetint[0].equals(myfacetintPreference)){
        int id = java.util.Arrays.asList(colorOptions).indexOf(facetint);
        // The face tint uses the same colorOptions names. For example, "Saran" is row 12 and picks
        // the thirteenth background.
        updateViews.setImageViewResource(R.id.clockface_background, facetintResIDs[id]);
        break;
      }
    } 

    // Style the gem hour
    if(gemsInt < 3){
      // The gem colour changes every three hours and mirrors around noon: silver 0-2, purple 3-5,
      // orange 6-8, green 9-11, blue 12-14, green 15-17, orange 18-20, purple 21-23. At hour 15
      // the chain first passes the under-18 test and picks green.
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_silver);
    }else if(gemsInt < 6){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_purple);
    }else if(gemsInt < 9){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_orange);
    }else if(gemsInt < 12){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_green);
    }else if(gemsInt < 15){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_blue);
    }else if(gemsInt < 18){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_green);
    }else if(gemsInt < 21){
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_orange);
    }else{
      updateViews.setImageViewResource(R.id.clockface_gem, R.drawable.clockgem_purple);
    }

    // Show selected clock drawing, hide the rest
    for(String clock : clockVals){
      // Each clock view is hidden first, and only the match is then shown. RemoteViews applies its
      // actions in the order they were added, so the later VISIBLE wins. An unknown face name
      // leaves all six hidden.
      updateViews.setViewVisibility(clockResIDs[java.util.Arrays.asList(clockVals).indexOf(clock)], View.GONE);
      if(clock.equals(myfacePreference)){
        updateViews.setViewVisibility(clockResIDs[java.util.Arrays.asList(clockVals).indexOf(clock)], View.VISIBLE);
      }
    }        

    // Hide or show padding borders to enlarge the face 
    if(mystrapwidthPreference){
      // The default true removes both paddings.
      updateViews.setViewVisibility(R.id.left_padding, View.GONE);
      updateViews.setViewVisibility(R.id.right_padding, View.GONE);
    }else{
      updateViews.setViewVisibility(R.id.left_padding, View.VISIBLE);
      updateViews.setViewVisibility(R.id.right_padding, View.VISIBLE);
    }

    // Hide or show shield
    if(myshieldvisibilityPreference){
      updateViews.setViewVisibility(R.id.clockface_shield, View.VISIBLE);
    }else{
      updateViews.setViewVisibility(R.id.clockface_shield, View.GONE);
    }

    // Hide or show face markings and style them
    if(myfacemarkingsvisibilityPreference){
      for(String facemarking : markingsVals){
        if(facemarking.equals(myfacemarkingsPreference)){
          // With markings turned on but a name that matches nothing, the markings view's
          // visibility is not set at all.
          updateViews.setViewVisibility(R.id.clockface_markings, View.VISIBLE);
          updateViews.setImageViewResource(R.id.clockface_markings, markingsResIDs[java.util.Arrays.asList(markingsVals).indexOf(facemarking)]);
          break;
        }
      }
    }else{
      updateViews.setViewVisibility(R.id.clockface_markings, View.GONE);
    }

    // Hide or show dome
    if(mydomevisibilityPreference){
      // Style dome
      for(String orbdomedesign : domeVals){
        if(orbdomedesign.equals(mydomePreference)){
          // Only the dome design image depends on the name; an unmatched name keeps the layout's
          // drawable.
          updateViews.setImageViewResource(R.id.clockface_domedesign, domeResIDs[java.util.Arrays.asList(domeVals).indexOf(orbdomedesign)]);
          break;
        }
      }
      // Open or closed
      if(domestate.equals("on")){
        // Dome drawn: the outer knobs carry the tap intent set below, and the settings hotspot is
        // gone, so a tap on the knobs must open the dome before settings can be reached.
        updateViews.setViewVisibility(R.id.clockface_hotspot, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.VISIBLE);
        updateViews.setViewVisibility(R.id.clockface_domebase, View.VISIBLE);
        updateViews.setViewVisibility(R.id.clockface_domedesign, View.VISIBLE);
        updateViews.setViewVisibility(R.id.clockface_domering, View.VISIBLE);
      }else{
        // Dome open: the outer knobs are gone and the hotspot is shown until the alarm flips the
        // flag back.
        updateViews.setViewVisibility(R.id.clockface_domebase, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domedesign, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domering, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.GONE);
        updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.VISIBLE);
        updateViews.setViewVisibility(R.id.clockface_hotspot, View.VISIBLE);
      }
    }else{
      // With the dome turned off in preferences, the flag is ignored and the hotspot stays
      // reachable.
      updateViews.setViewVisibility(R.id.clockface_domebase, View.GONE);
      updateViews.setViewVisibility(R.id.clockface_domedesign, View.GONE);
      updateViews.setViewVisibility(R.id.clockface_domering, View.GONE);
      updateViews.setViewVisibility(R.id.clockface_domeknobs_in, View.GONE);
      updateViews.setViewVisibility(R.id.clockface_domeknobs_out, View.GONE);
      updateViews.setViewVisibility(R.id.clockface_hotspot, View.VISIBLE);
    }  

    // Send dome intent action when the dome knobs are tapped
    Intent domeIntent = new Intent(context, GCWidgetProviderMini.class);
    // The widget ID extra gives the broadcast non-null extras, which is what makes onReceive
    // redraw after the toggle. Using the ID as the request code gives each instance its own
    // PendingIntent, and FLAG_CANCEL_CURRENT replaces the one made on the previous redraw.
    domeIntent.setAction(DOME_ACTION);
    // Pass the widget ID along with the intent
    domeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Now build a pending intent wrapping it
    PendingIntent pendingdomeIntent = PendingIntent.getBroadcast(context, appWidgetId, domeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    // Register the pending dome intent on the outer dome knobs view
    updateViews.setOnClickPendingIntent(R.id.clockface_domeknobs_out, pendingdomeIntent);          


    // Send pending prefs intent when the hotspot is pressed
    Intent prefsIntent = new Intent(context, GCWidgetConfigureMini.class);
    // Pass the widget ID along with the intent
    prefsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Keeps the settings screen out of the recent tasks list.
    prefsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Now build a pending intent wrapping it
    PendingIntent pendingprefsIntent = PendingIntent.getActivity(context, appWidgetId, prefsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    // Assign preferences intent to hotspot
    updateViews.setOnClickPendingIntent(R.id.clockface_hotspot, pendingprefsIntent);


    // Create the shortcut intent I
    Intent shortcutInamesIntent = (new Intent(Intent.ACTION_MAIN)).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkgI,clsI));
    shortcutInamesIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Both shortcut intents use request code 0 and stay separate PendingIntents only because their
    // components differ. Flag 0 reuses an existing matching PendingIntent rather than replacing
    // it.
    PendingIntent pendingshortcutInamesIntent = PendingIntent.getActivity(context, 0, shortcutInamesIntent, 0);    
    // A tap on the date text opens shortcut I, and one on the year text opens shortcut II, whether
    // or not the date is shown.
    updateViews.setOnClickPendingIntent(R.id.datetext, pendingshortcutInamesIntent);

    // Create the shortcut intent II
    Intent shortcutIInamesIntent = (new Intent(Intent.ACTION_MAIN)).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkgII,clsII));
    shortcutIInamesIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    PendingIntent pendingshortcutIInamesIntent = PendingIntent.getActivity(context, 0, shortcutIInamesIntent, 0);    
    updateViews.setOnClickPendingIntent(R.id.yeartext, pendingshortcutIInamesIntent);

    // Publish updateViews to widget
    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
  }

  @Override 
  public void onDisabled(Context context) {
    // Runs after the last instance of this provider is removed, so the next widget added starts
    // with the dome drawn.
    domestate ="on";
  }
}
