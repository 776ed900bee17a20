/*
 * Configuration screen for the smaller widget variant, started by the widget host with the widget
 * id as an intent extra. onCreate inflates gclayout_config, stores its views in fields and reads
 * the id. With no id, it shows a how-to page whose ok bar just finishes. With an id, it wires up
 * contact icons, a panel toggle, entries that open PackagePreferences on a named section, and an
 * apply button. Only applyConfig, reached from the apply button or Back, refreshes the widget
 * through GCWidgetProviderMini and returns RESULT_OK; any other exit keeps the canceled result set
 * at the start.
 */
package com.quaronix;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCWidgetConfigureMini extends Activity {

	/**
	 * Holds the id of the widget being configured, or INVALID_APPWIDGET_ID when none was passed.
	 * onCreate and onKeyDown both branch on this value.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	TextView howtoText;
    LinearLayout logoFrame;
    LinearLayout bizBar;
    ImageView bizPhone;
    ImageView bizMobile;
    ImageView bizEmail;
    ImageView bizLocation;
    ImageView bizWeb;
    LinearLayout configFrame;
    LinearLayout configFace;
    LinearLayout configStrap;
    LinearLayout configShortcuts;
    TextView configInfoDesc;
    ImageView configFaceIcon;
    ImageView configStrapIcon;
    ImageView configShortcutsIcon;
    TextView configShortcutsDesc;
    LinearLayout settingsBar;
    TextView configButton;
    TextView configbackButton;
    ImageView nightclockButton;
    TextView applyButton;
    LinearLayout okBar;

    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // The result stays canceled until the configuration is applied.
        setResult(RESULT_CANCELED);

        // The content view has to exist before the findViewById calls that follow, or those
        // lookups find nothing.
        setContentView(R.layout.gclayout_config);

        howtoText = (TextView)findViewById(R.id.howto_text);
        logoFrame = (LinearLayout)findViewById(R.id.logo_frame);
        bizBar = (LinearLayout)findViewById(R.id.biz_bar);
        bizPhone = (ImageView)findViewById(R.id.bizphone);
        bizMobile = (ImageView)findViewById(R.id.bizmobile);
        bizEmail = (ImageView)findViewById(R.id.bizemail);
        bizLocation = (ImageView)findViewById(R.id.bizloc);
        bizWeb = (ImageView)findViewById(R.id.bizweb);
        configFrame = (LinearLayout)findViewById(R.id.config_frame);
        configFace = (LinearLayout)findViewById(R.id.config_face);
        configStrap = (LinearLayout)findViewById(R.id.config_strap);
        configShortcuts = (LinearLayout)findViewById(R.id.config_shortcuts);
        configInfoDesc = (TextView)findViewById(R.id.config_info_desc);
        configFaceIcon = (ImageView)findViewById(R.id.config_face_icon);
        configStrapIcon = (ImageView)findViewById(R.id.config_strap_icon);
        configShortcutsIcon = (ImageView)findViewById(R.id.config_shortcuts_icon);
        configShortcutsDesc = (TextView)findViewById(R.id.config_shortcuts_desc);
        settingsBar = (LinearLayout)findViewById(R.id.settings_bar);
        configButton = (TextView)findViewById(R.id.config_button);
        configbackButton = (TextView)findViewById(R.id.configback_button);
        nightclockButton = (ImageView)findViewById(R.id.nightclock_button);
        applyButton = (TextView)findViewById(R.id.apply_button);
        okBar = (LinearLayout)findViewById(R.id.ok_bar);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id extra yields the invalid default, so it is handled the same way as an
            // intent without extras.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
        Date date=new Date();
        String copyYear=sdf.format(date);
        try {
        	// The version name comes from this package's own PackageInfo. If the lookup throws,
        	// the fallback text drops only the version part, so configInfoDesc is filled either
        	// way.
        	PackageInfo pkginfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            configInfoDesc.setText(getString(R.string.widget_label_standard)+" Bundle ver."+pkginfo.versionName+"\n"+
            		getString(R.string.config_copyright)+copyYear+" "+getString(R.string.config_author));
        }
        catch (PackageManager.NameNotFoundException e) {
        	configInfoDesc.setText(getString(R.string.widget_label_standard)+" Bundle"+"\n"+
            		getString(R.string.config_copyright)+copyYear+" "+getString(R.string.config_author));
        }
        
        // Without a widget id, only the how-to text and the ok bar are shown.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            settingsBar.setVisibility(LinearLayout.GONE);
            configFrame.setVisibility(LinearLayout.GONE);
            bizBar.setVisibility(LinearLayout.GONE);
            okBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            finish();
				}
			});
        }
        else {
        	// The configured path hides the how-to text and ok bar and starts with the config
        	// panel collapsed until configButton is pressed.
        	okBar.setVisibility(LinearLayout.GONE);
        	howtoText.setVisibility(LinearLayout.GONE);
        	configFrame.setVisibility(LinearLayout.GONE);

        	// The string "na" in a contact resource means the item is absent. For the name, the
        	// whole bar is hidden. For every other item, only its icon is hidden, and no listener
        	// is attached.
        	if (getString(R.string.bizval_name).equals("na")) {
        		bizBar.setVisibility(LinearLayout.GONE);
        	}
        	if (getString(R.string.bizval_phone).equals("na")) {
        		bizPhone.setVisibility(LinearLayout.GONE);
        	}
        	else {
            	bizPhone.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		            // Builds a tel: URI from the phone value; for example, 5551234 becomes
    		            // tel:5551234. Excluding the launched activity from recents keeps it out
    		            // of the recent-tasks list.
    		            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+getString(R.string.bizval_phone)));
    		            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		            startActivity(intent);
    				}
    			});
        	}
        	if (getString(R.string.bizval_mobile).equals("na")) {
        		bizMobile.setVisibility(LinearLayout.GONE);
        	}
        	else {
            	bizMobile.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+getString(R.string.bizval_mobile)));
    		            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		            startActivity(intent);
    				}
    			});
        	}
        	if (getString(R.string.bizval_email).equals("na")) {
        		bizEmail.setVisibility(LinearLayout.GONE);
        	}
        	else {
                bizEmail.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		            // The email value follows mailto:, so the viewer opens a message addressed
    		            // to that value.
    		            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:"+getString(R.string.bizval_email)));
    		            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		            startActivity(intent);
    				}
    			});
        	}
        	if (getString(R.string.bizval_location).equals("na")) {
        		bizLocation.setVisibility(LinearLayout.GONE);
        	}
        	else {
                bizLocation.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		            // The location value goes after geo: unchanged, so it needs to be written
    		            // as the geo URI body, such as latitude,longitude.
    		            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("geo:"+getString(R.string.bizval_location)));
    		            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		            startActivity(intent);
    				}
    			});
        	}
        	if (getString(R.string.bizval_web).equals("na")) {
        		bizWeb.setVisibility(LinearLayout.GONE);
        	}
        	else {
                bizWeb.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		            // No scheme is prepended here, so the web value must be a full URI with
    		            // its own scheme.
    		            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.bizval_web)));
    		            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		            startActivity(intent);
    				}
    			});
        	}
            
            configButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Showing the panel hides the logo frame and config button and shows the back
					// button and config frame; the back handler undoes each of these changes.
					logoFrame.setVisibility(LinearLayout.GONE);
					configButton.setVisibility(TextView.GONE);
					configbackButton.setVisibility(TextView.VISIBLE);
					configFrame.setVisibility(LinearLayout.VISIBLE);
				}
			});
            
            configbackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logoFrame.setVisibility(LinearLayout.VISIBLE);
					// Keeps the contact bar hidden when the name value is "na", matching the rule
					// in onCreate.
					if (getString(R.string.bizval_name).equals("na")) {
						bizBar.setVisibility(LinearLayout.GONE);
					}
					configFrame.setVisibility(LinearLayout.GONE);
					configbackButton.setVisibility(TextView.GONE);
					configButton.setVisibility(TextView.VISIBLE);
				}
			});
            
            configFace.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The face icon shows a waiting image while PackagePreferences opens on the
					// face section, and onResume puts the entry image back afterwards.
					configFaceIcon.setBackgroundResource(R.drawable.icon_waitentry);
		            Intent intent = new Intent(GCWidgetConfigureMini.this, PackagePreferences.class);
		            intent.putExtra("section", "face");
		            startActivity(intent);
				}
			});
            
            configStrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					configStrapIcon.setBackgroundResource(R.drawable.icon_waitentry);
		            Intent intent = new Intent(GCWidgetConfigureMini.this, PackagePreferences.class);
		            intent.putExtra("section", "strap");
		            startActivity(intent);
				}
			});
            
            configShortcuts.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					configShortcutsIcon.setBackgroundResource(R.drawable.icon_waitentry);
					// This entry changes its description as well as its icon, and onResume resets
					// both of them.
					configShortcutsDesc.setText(R.string.desc_shortcutswaitentry);
		            Intent intent = new Intent(GCWidgetConfigureMini.this, PackagePreferences.class);
		            intent.putExtra("section", "gcshortcuts");
		            startActivity(intent);
				}
			});
            
            nightclockButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            // Launching NCAppMain leaves the widget unapplied and does not touch the
		            // activity result.
		            Intent intent=new Intent(GCWidgetConfigureMini.this, NCAppMain.class);
		            startActivity(intent); 
				}
			});
            
            applyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	            	applyConfig();
				}
			});
        }
    }

    /**
     * Back applies the configuration and returns RESULT_OK instead of cancelling, so leaving with
     * Back still keeps the widget. Returning true consumes the key, so the default Back handling
     * never runs.
     * Without a widget id the how-to screen has nothing to apply, so Back gets the default
     * handling and the result stays canceled.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        	applyConfig();
        	handled = true;
        }
        else {
        	// Keys other than Back, and Back when there is no widget id, fall through to the
        	// default Activity handling.
        	handled = super.onKeyDown(keyCode, event);
        }
        return(handled);
    }

	@Override
    public void onResume() {
    	super.onResume();

        // Runs on the first display and after each return from a PackagePreferences section,
        // restoring the icons and shortcuts text that the click handlers switched to waiting.
        configFaceIcon.setBackgroundResource(R.drawable.icon_faceentry);
        configStrapIcon.setBackgroundResource(R.drawable.icon_strapentry);
        configShortcutsIcon.setBackgroundResource(R.drawable.icon_shortcutsentry);
        configShortcutsDesc.setText(R.string.desc_shortcutsentry);
    }

	private void applyConfig() {

        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The widget refresh goes through GCWidgetProviderMini for mAppWidgetId and runs before
        // the result is set and the activity finishes.
        GCWidgetProviderMini.updateAppWidget(this, appWidgetManager, mAppWidgetId);
        
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host identifies which widget the result belongs to by this id extra. RESULT_OK keeps
        // the widget, while leaving the canceled result from onCreate removes it.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        resultValue.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        setResult(RESULT_OK, resultValue);
        // Finishing sends the RESULT_OK just set; no other method in this class sets a successful
        // result.
        finish();
	}
}
