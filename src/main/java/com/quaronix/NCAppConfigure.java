/*
 * Shows the configuration menu, where each row opens the same preference screen,
 * PackagePreferences, passing a "section" extra that picks which group of settings it shows. A row
 * click first swaps that row's icon to a waiting drawable, and onResume puts every icon back when
 * the user returns. The tips button and the tips-back button switch between the settings list and
 * the tips panel. Apply and the back key both close the activity.
 */
package com.quaronix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NCAppConfigure extends Activity {
	/**
	 * The config and tips frames are shown one at a time; the two tips listeners swap which one is
	 * visible.
	 */
	LinearLayout configFrame;
	LinearLayout tipsFrame;
	LinearLayout configAlerts;
	LinearLayout configDate;
	LinearLayout configQuickdial;
	LinearLayout configRss;
	LinearLayout configTiming;
	LinearLayout configShortcuts;
	/**
	 * Each icon gets the waiting drawable in its row's click handler and gets its normal drawable
	 * back in onResume.
	 */
	ImageView configAlertsIcon;
	ImageView configDateIcon;
	ImageView configQuickdialIcon;
	ImageView configRssIcon;
	ImageView configTimingIcon;
	ImageView configShortcutsIcon;
	TextView configShortcutsDesc;
	LinearLayout settingsBar;
	TextView tipsButton;
	TextView tipsbackButton;
	TextView applyButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.nclayout_config);
        configFrame = (LinearLayout) findViewById(R.id.config_frame);
        tipsFrame = (LinearLayout) findViewById(R.id.tips_frame);
        configAlerts = (LinearLayout) findViewById(R.id.config_alerts);
        configDate = (LinearLayout) findViewById(R.id.config_date); 
        configQuickdial = (LinearLayout) findViewById(R.id.config_quickdial);
        configRss = (LinearLayout) findViewById(R.id.config_rss);
        configTiming = (LinearLayout) findViewById(R.id.config_timing);
        configShortcuts = (LinearLayout) findViewById(R.id.config_shortcuts);
        configAlertsIcon = (ImageView) findViewById(R.id.config_alerts_icon);
        configDateIcon = (ImageView) findViewById(R.id.config_date_icon);
        configQuickdialIcon = (ImageView) findViewById(R.id.config_quickdial_icon);
        configRssIcon = (ImageView) findViewById(R.id.config_rss_icon);
        configTimingIcon = (ImageView) findViewById(R.id.config_timing_icon);
        configShortcutsIcon = (ImageView) findViewById(R.id.config_shortcuts_icon);
        configShortcutsDesc = (TextView) findViewById(R.id.config_shortcuts_desc);
        settingsBar = (LinearLayout) findViewById(R.id.settings_bar);
        tipsButton = (TextView) findViewById(R.id.tips_button);
        tipsbackButton = (TextView) findViewById(R.id.tipsback_button); 
        applyButton = (TextView) findViewById(R.id.apply_button); 

        // Hides the settings list and this button, and shows the tips panel and the back button;
        // the tipsback listener does the exact reverse, so one of each pair is visible.
        tipsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	configFrame.setVisibility(View.GONE);
	        	tipsButton.setVisibility(View.GONE);
	        	tipsbackButton.setVisibility(View.VISIBLE);
	        	tipsFrame.setVisibility(View.VISIBLE);	        	
			}
		});
        	
        tipsbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	tipsFrame.setVisibility(View.GONE);
	        	tipsbackButton.setVisibility(View.GONE);
	        	tipsButton.setVisibility(View.VISIBLE);
	        	configFrame.setVisibility(View.VISIBLE);	        	
			}
		});
        
        configAlerts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The waiting icon shows feedback before the preference screen opens; onResume
				// resets it once this activity is visible again.
				configAlertsIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				// The "section" value must match one of the strings PackagePreferences.onCreate
				// compares against; "alerts" makes it load ncprefs_alerts.
				gcpackprefs.putExtra("section", "alerts");
				startActivity(gcpackprefs);		        
			}
		});
        	
        configDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configDateIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				gcpackprefs.putExtra("section", "date");
				startActivity(gcpackprefs);		        
			}
		});

        configQuickdial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configQuickdialIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				gcpackprefs.putExtra("section", "quickdial");
				startActivity(gcpackprefs);		        
			}
		});
        
        configRss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configRssIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				gcpackprefs.putExtra("section", "rss");
				startActivity(gcpackprefs);		        
			}
		});
        
        // Besides the icon, this row also swaps its description text, and onResume restores both.
        configShortcuts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configShortcutsIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				configShortcutsDesc.setText(R.string.desc_shortcutswaitentry);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				// "ncshortcuts" makes PackagePreferences fill its two shortcut lists with the
				// installed launcher apps.
				gcpackprefs.putExtra("section", "ncshortcuts");
				startActivity(gcpackprefs);		        
			}
		});
     
        configTiming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				configTimingIcon.setBackgroundResource(R.drawable.icon_waitentry_nc);
				Intent gcpackprefs = new Intent(NCAppConfigure.this, PackagePreferences.class);
				gcpackprefs.putExtra("section", "timing");
				startActivity(gcpackprefs);		        
			}
		});
        	
     // The preference screens save each value themselves, so apply only has to close this screen.
     applyButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
          
    }
      
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is handled here by finishing and returning true, so the event is consumed; any
    	// other key falls through to the default handling.
    	boolean returnval;
      switch (keyCode) { 
      case KeyEvent.KEYCODE_BACK: 
    	  finish();
          returnval = true; 
          break; 
      default: 
          returnval = super.onKeyDown(keyCode, event); 
          break; 
      } 
      return returnval; 
    }
    
    /**
     * Runs after onCreate and again on each return from PackagePreferences, so it clears any
     * waiting icon left by a row click.
     */
    @Override
    public void onResume() {
    	super.onResume();
        configAlertsIcon.setBackgroundResource(R.drawable.icon_alertsentry);
        configDateIcon.setBackgroundResource(R.drawable.icon_dateentry);
        configQuickdialIcon.setBackgroundResource(R.drawable.icon_quickdialentry);
        configRssIcon.setBackgroundResource(R.drawable.icon_rssentry);
        configShortcutsIcon.setBackgroundResource(R.drawable.icon_shortcutsentry_nc);
		configShortcutsDesc.setText(R.string.desc_shortcutsentry_nc);
        configTimingIcon.setBackgroundResource(R.drawable.icon_timingentry);
    }
      	
}
