/*
 * Shows one group of settings, chosen by the "section" string in the starting intent. onCreate
 * loads the matching preference XML and keeps references to that group's preferences. For the
 * shortcut groups it also calls findApps, which fills both shortcut lists with installed launcher
 * activities. createSummaries then writes a "currently set" summary under each kept preference. It
 * runs from onResume, and again on every shared-preference change while the listener is
 * registered, from onResume until onPause.
 */
package com.quaronix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.Collections;
import java.util.List;

public class PackagePreferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * These keys are passed to findPreference, so each must match the key of a preference in the
	 * loaded XML. Being public static final, they can be referenced without an instance.
	 */
	public static final String rssintervalPrefKey = "rssintervalPref";
	public static final String rssPrefKey = "rssPref";
	public static final String blankintervalPrefKey = "blankintervalPref";
	public static final String textsizePrefKey = "textsizePref";
	public static final String strapbrightnessPrefKey = "strapbrightnessPref";
	public static final String flashlightdurationPrefKey = "flashlightdurationPref";
	public static final String strapcolorPrefKey = "strapcolorPref";
	public static final String dateformatPrefKey = "dateformatPref";
	public static final String strapgenderPrefKey = "strapgenderPref";
	public static final String strapshapePrefKey = "strapshapePref";
	public static final String policenumPrefKey = "policenumPref";
	public static final String ambulancenumPrefKey = "ambulancenumPref";
	public static final String firenumPrefKey = "firenumPref";
	public static final String friend1PrefKey = "friend1Pref";
	public static final String friend2PrefKey = "friend2Pref";
	// Prefs for Quaronix
	public static final String shortcutIPrefKey = "shortcutIPref";
	public static final String shortcutIIPrefKey = "shortcutIIPref";
	public static final String facePrefKey = "facePref";
	public static final String facetintPrefKey = "facetintPref";
	public static final String facemarkingsPrefKey = "facemarkingsPref";
	public static final String domePrefKey = "domePref";
	public static final String shortcutIIIPrefKey = "shortcutIIIPref";
	public static final String shortcutIVPrefKey = "shortcutIVPref";
	/**
	 * Only the fields for the section loaded in onCreate are assigned. createSummaries branches on
	 * the same section string, so it only touches those.
	 */
	private ListPreference mydateformatPref;
	private ListPreference mystrapgenderPref;
	private ListPreference mystrapshapePref;
	private ListPreference myfacetintPref;
	private ListPreference mystrapbrightnessPref;
	private ListPreference myfacemarkingsPref;
	private ListPreference mystrapcolorPref;
	private ListPreference myshortcutIPref;
	private ListPreference myshortcutIIPref;
	private ListPreference myshortcutIIIPref;
	private ListPreference myshortcutIVPref;
	private ListPreference myfacePref;
	private ListPreference myrssintervalPref;
	private ListPreference myblankintervalPref;
	private ListPreference mytextsizePref;
	private EditTextPreference myrssPref;
	private EditTextPreference mypolicenumPref;
	private EditTextPreference myambulancenumPref;
	private EditTextPreference myfirenumPref;
	private EditTextPreference myfriend1Pref;
	private EditTextPreference myfriend2Pref;
	private ListPreference mydomePref;
	private ListPreference myflashlightdurationPref;
	/**
	 * Holds the "section" extra; both onCreate and createSummaries branch on this value.
	 */
	String prefSection = "";
	/**
	 * Value stored for a disabled shortcut. It keeps the same "package---activity" shape as the
	 * app entries built in findApps.
	 */
	String shortcutDisabled = "none---none";
	String versionText = "";
	/**
	 * Set to true by findApps when the stored value of the first or second shortcut list matches
	 * an installed app's entry value.
	 */
	boolean appIExists = false;
	boolean appIIExists = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Every branch below compares this string with equals.
		prefSection = intent.getStringExtra("section");
		// Apply selected main preference xml.
		if (prefSection.equals("face")) {
			addPreferencesFromResource(R.xml.gcprefs_face);
			myfacePref = (ListPreference)getPreferenceScreen().findPreference(facePrefKey);
			myfacetintPref = (ListPreference)getPreferenceScreen().findPreference(facetintPrefKey);
			myfacemarkingsPref = (ListPreference)getPreferenceScreen().findPreference(facemarkingsPrefKey);
			mydomePref = (ListPreference)getPreferenceScreen().findPreference(domePrefKey);
		} else if (prefSection.equals("strap")) {
			addPreferencesFromResource(R.xml.gcprefs_strap);
			mystrapgenderPref = (ListPreference)getPreferenceScreen().findPreference(strapgenderPrefKey);
			mystrapshapePref = (ListPreference)getPreferenceScreen().findPreference(strapshapePrefKey);
			mystrapcolorPref = (ListPreference)getPreferenceScreen().findPreference(strapcolorPrefKey);
			mystrapbrightnessPref = (ListPreference)getPreferenceScreen().findPreference(strapbrightnessPrefKey);
			mydateformatPref = (ListPreference)getPreferenceScreen().findPreference(dateformatPrefKey);
		} else if (prefSection.equals("gcshortcuts")) {
			addPreferencesFromResource(R.xml.gcprefs_shortcuts);
			myshortcutIPref = (ListPreference)getPreferenceScreen().findPreference(shortcutIPrefKey);
			myshortcutIIPref = (ListPreference)getPreferenceScreen().findPreference(shortcutIIPrefKey);
			// Find installed apps after prefs are created.
			findApps(myshortcutIPref, myshortcutIIPref); 
		} else if (prefSection.equals("alerts")) {
				// No references are kept for alerts, and createSummaries has no alerts branch, so
				// these summaries stay as the XML defines them.
				addPreferencesFromResource(R.xml.ncprefs_alerts);
		} else if (prefSection.equals("date")) {
			addPreferencesFromResource(R.xml.ncprefs_date);
			// The date section reuses the dateformat key that the strap section also looks up.
			mydateformatPref = (ListPreference)getPreferenceScreen().findPreference(dateformatPrefKey);
			mytextsizePref = (ListPreference)getPreferenceScreen().findPreference(textsizePrefKey);
		} else if (prefSection.equals("quickdial")) {
			addPreferencesFromResource(R.xml.ncprefs_quickdial);
			mypolicenumPref = (EditTextPreference)getPreferenceScreen().findPreference(policenumPrefKey);
			myambulancenumPref = (EditTextPreference)getPreferenceScreen().findPreference(ambulancenumPrefKey);
			myfirenumPref = (EditTextPreference)getPreferenceScreen().findPreference(firenumPrefKey);
			myfriend1Pref = (EditTextPreference)getPreferenceScreen().findPreference(friend1PrefKey);
			myfriend2Pref = (EditTextPreference)getPreferenceScreen().findPreference(friend2PrefKey);
		} else if (prefSection.equals("rss")) {
			addPreferencesFromResource(R.xml.ncprefs_rss);
			myrssintervalPref = (ListPreference)getPreferenceScreen().findPreference(rssintervalPrefKey);
			myrssPref = (EditTextPreference)getPreferenceScreen().findPreference(rssPrefKey);
		} else if (prefSection.equals("ncshortcuts")) {
			addPreferencesFromResource(R.xml.ncprefs_shortcuts);
			myshortcutIIIPref = (ListPreference)getPreferenceScreen().findPreference(shortcutIIIPrefKey);
			myshortcutIVPref = (ListPreference)getPreferenceScreen().findPreference(shortcutIVPrefKey);
			// Find installed apps after prefs are created.
			findApps(myshortcutIIIPref, myshortcutIVPref); 
		} else if (prefSection.equals("timing")) {
			addPreferencesFromResource(R.xml.ncprefs_timing);
			myblankintervalPref = (ListPreference)getPreferenceScreen().findPreference(blankintervalPrefKey);
			myflashlightdurationPref = (ListPreference)getPreferenceScreen().findPreference(flashlightdurationPrefKey);
		}
	}
		
	// Get list of installed apps for the shortcut preferences
	@SuppressWarnings("unchecked")
	public void findApps(ListPreference shortcut1, ListPreference shortcut2) {
	// The stored values are read before the entries are replaced, so the check below compares
	// against what was saved earlier.
	String currentshortcutI, currentshortcutII;
	currentshortcutI = shortcut1.getValue();
	currentshortcutII = shortcut2.getValue(); 
    PackageManager pkgman = getPackageManager();
    // An ACTION_MAIN intent with CATEGORY_LAUNCHER matches the activities that appear in the
    // launcher.
    Intent applistIntent = new Intent(Intent.ACTION_MAIN, null);
    applistIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> list = pkgman.queryIntentActivities(applistIntent, 0); 
    // Sorts the list by display label, so the apps appear alphabetically after the disabled entry.
    Collections.sort(list, new ResolveInfo.DisplayNameComparator(pkgman));
    // Slot 0 holds the "(Disabled)" entry, the apps follow it
    CharSequence[] appListEntries = new CharSequence[list.size() + 1];
    CharSequence[] appListEntryValues = new CharSequence[list.size() + 1];
    appListEntries[0] = "(Disabled)";
    appListEntryValues[0] = shortcutDisabled;
  // Include each installed app in the list
    for(int i=1;i<=list.size();i++){ 
       // The index is shifted by one because slot 0 is taken by the disabled entry.
       appListEntries[i] = (list.get(i - 1)).activityInfo.loadLabel(pkgman);
       // The stored value joins the package name and the activity class name with "---", for
       // example "pkg---pkg.MainActivity", so one string names a launchable activity.
       appListEntryValues[i] = list.get(i - 1).activityInfo.packageName + "---" + list.get(i - 1).activityInfo.name;
    // Check for each entry whether previously selected app still exists    
       if (appListEntryValues[i].equals(currentshortcutI)) {
    	   appIExists = true;
       }
       if (appListEntryValues[i].equals(currentshortcutII)) {
    	   appIIExists = true;
       }
    }
    // Set to disabled if previously selected app no longer exists
    if (appIExists == false) { 
    	shortcut1.setValue(shortcutDisabled);
    }
    if (appIIExists == false) {
    	shortcut2.setValue(shortcutDisabled);
    }
   	// Both lists get the same two arrays, so they offer identical choices.
   	shortcut1.setEntries(appListEntries);
	shortcut1.setEntryValues(appListEntryValues);
	shortcut2.setEntries(appListEntries);
	shortcut2.setEntryValues(appListEntryValues);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are refreshed before the listener is registered, so they are current when the
		// screen appears. The listener is kept only while the screen is visible and is removed in
		// onPause.
		createSummaries();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called for a change to any key in these shared preferences. It rebuilds every summary of the
	 * current section rather than only the one for the changed key.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		createSummaries();
	}
	
	//Set summaries to show current settings
	void createSummaries() {
		// Each summary is the str_currentlyset string, a space, then the entry label, which is the
		// text shown to the user rather than the stored value.
		if (prefSection.equals("face")) {
			myfacePref.setSummary(getString(R.string.str_currentlyset) + " " + myfacePref.getEntry().toString());
			myfacetintPref.setSummary(getString(R.string.str_currentlyset) + " "+ myfacetintPref.getEntry().toString());
			myfacemarkingsPref.setSummary(getString(R.string.str_currentlyset) + " " + myfacemarkingsPref.getEntry().toString());
			mydomePref.setSummary(getString(R.string.str_currentlyset) + " "+ mydomePref.getEntry().toString());
		} else if (prefSection.equals("strap")) {
			mystrapgenderPref.setSummary(getString(R.string.str_currentlyset) + " "+ mystrapgenderPref.getEntry().toString());
			mystrapshapePref.setSummary(getString(R.string.str_currentlyset) + " "+ mystrapshapePref.getEntry().toString());
			mystrapcolorPref.setSummary(getString(R.string.str_currentlyset) + " " + mystrapcolorPref.getEntry().toString());
			mystrapbrightnessPref.setSummary(getString(R.string.str_currentlyset) + " "+ mystrapbrightnessPref.getEntry().toString());
			mydateformatPref.setSummary(getString(R.string.str_currentlyset) + " "+ mydateformatPref.getEntry().toString());
		} else if (prefSection.equals("gcshortcuts")) {
			// For shortcut lists the entry label is the app name found by findApps, or
			// "(Disabled)" when the value is shortcutDisabled.
			myshortcutIPref.setSummary(getString(R.string.str_currentlyset) + " "+ myshortcutIPref.getEntry().toString());
			myshortcutIIPref.setSummary(getString(R.string.str_currentlyset) + " " + myshortcutIIPref.getEntry().toString());
		} else if (prefSection.equals("date")) {
			mydateformatPref.setSummary(getString(R.string.str_currentlyset) + " "+ mydateformatPref.getEntry().toString());
			mytextsizePref.setSummary(getString(R.string.str_currentlyset) + " "+ mytextsizePref.getEntry().toString());
		} else if (prefSection.equals("quickdial")) {
				// Text preferences have no entry labels, so the typed text is shown, or "(empty)"
				// when it is an empty string.
				if (mypolicenumPref.getText().toString().equals("")) {
					mypolicenumPref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
				} else {
					mypolicenumPref.setSummary(getString(R.string.str_currentlyset) + " " + mypolicenumPref.getText().toString());
				}
				if (myambulancenumPref.getText().toString().equals("")) {
					myambulancenumPref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
				} else {
					myambulancenumPref.setSummary(getString(R.string.str_currentlyset) + " " + myambulancenumPref.getText().toString());
				}
				if (myfirenumPref.getText().toString().equals("")) {
					myfirenumPref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
				} else {
					myfirenumPref.setSummary(getString(R.string.str_currentlyset) + " " + myfirenumPref.getText().toString());
				}
				if (myfriend1Pref.getText().toString().equals("")) {
					myfriend1Pref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
				} else {
					myfriend1Pref.setSummary(getString(R.string.str_currentlyset) + " " + myfriend1Pref.getText().toString());
				}
				if (myfriend2Pref.getText().toString().equals("")) {
					myfriend2Pref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
				} else {
					myfriend2Pref.setSummary(getString(R.string.str_currentlyset) + " " + myfriend2Pref.getText().toString());
				}	
		} else if (prefSection.equals("rss")) {
			// The RSS section mixes both kinds: the interval list shows its entry label and the
			// feed text shows its text, or "(empty)".
			myrssintervalPref.setSummary(getString(R.string.str_currentlyset) + " "+ myrssintervalPref.getEntry().toString());
			if (myrssPref.getText().toString().equals("")) {
				myrssPref.setSummary(getString(R.string.str_currentlyset) + " " + "(empty)");
			} else {
				myrssPref.setSummary(getString(R.string.str_currentlyset) + " " + myrssPref.getText().toString());
			}
		} else if (prefSection.equals("ncshortcuts")) {
			// These labels come from the entries that findApps set in onCreate.
			myshortcutIIIPref.setSummary(getString(R.string.str_currentlyset) + " "+ myshortcutIIIPref.getEntry().toString());
			myshortcutIVPref.setSummary(getString(R.string.str_currentlyset) + " " + myshortcutIVPref.getEntry().toString());
		} else if (prefSection.equals("timing")) {
			// The timing lists show their chosen entry labels, the same way as the other list
			// preferences.
			myblankintervalPref.setSummary(getString(R.string.str_currentlyset) + " "+ myblankintervalPref.getEntry().toString());
			myflashlightdurationPref.setSummary(getString(R.string.str_currentlyset) + " "+ myflashlightdurationPref.getEntry().toString());
		}
	}

}
