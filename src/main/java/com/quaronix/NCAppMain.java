/*
 * Runs a night-clock screen that dims itself, blanks on a timer and offers a flashlight, a
 * headline feed, app shortcuts and phone buttons. onCreate binds the views, restores the saved
 * darkness level and records the ringer mode. onResume rereads every preference, rebinds the
 * optional buttons and starts repeating date, feed and blanking jobs on one main-thread Handler.
 * onPause removes those jobs and saves the darkness level, so each resume starts one fresh set
 * instead of stacking copies. The feed is parsed on a worker thread, and its headlines come back
 * through the same Handler.
 */
package com.quaronix;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AnalogClock;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Activity that keeps its own state in fields. The static preference strings are refreshed on
 * every onResume and read later by click handlers and timers, so those see the values from the
 * latest resume.
 */
public class NCAppMain extends Activity {

    /**
     * Default shared preferences, assigned in onCreate and used by onResume and ncSaveDarkness;
     * both run after onCreate.
     */
    static SharedPreferences myPrefs;

    /**
     * Package and class names for the two shortcut buttons, split from the stored
     * "package---class" preferences; the click handlers read them when pressed.
     */
    public static String pkgIII = "";
    public static String clsIII = "";
    public static String pkgIV = "";
    public static String clsIV = "";

    /**
     * Intervals are kept as strings of milliseconds and parsed with Long.parseLong when a timer is
     * posted. The default 7200000 ms is two hours between feed refreshes.
     */
    public static String myrssintervalPref = "7200000";
    public static String myrssPref = "";
    /**
     * True means the ringer is forced silent while the screen is resumed.
     */
    public static boolean myringerPreference = false;
    public static boolean mynotificationPreference = false;

    /**
     * 600000 ms (10 minutes) between blank-screen spells; 60000 ms (60 seconds) of flashlight per
     * long press on the clock.
     */
    public static String myblankintervalPref = "600000";
    public static String myflashlightdurationPref = "60000";

    /**
     * SimpleDateFormat pattern chosen in onResume; it ends in "---H" so ncSetDate can split the
     * hour off the visible date.
     */
    String dateFormatString = "";
    /**
     * Ringer mode captured once in onCreate, before any change, so onResume and onDestroy can put
     * it back.
     */
    public static int originalRingerMode = 0;
    /**
     * Current darkness level "1" to "5", changed by the darkness buttons and written to
     * preferences in onPause.
     */
    String darknessVal = "3";

    /**
     * Notification object whose flags and defaults are adjusted in onResume and onPause; the bits
     * are ORed in and never cleared here.
     */
    final Notification myNotification = new Notification();
    static
    NotificationManager myNotificationManager;
    static
    AudioManager myAudioManager;

    /**
     * Repeating jobs for the date, the feed and the blank screen. They are rebuilt on each resume
     * and kept in fields so onPause can remove the exact instances that were posted.
     */
    Runnable dRunner;
    Runnable rRunner;
    Runnable sRunner;
    /**
     * Created with the activity on the main thread, so everything it runs may touch views.
     */
    final Handler myHandler = new Handler();

    /**
     * Kept so the cancel buttons can stop a running countdown before its onFinish swaps the
     * layouts back.
     */
    CountDownTimer blankCounter;
    CountDownTimer flashCounter;

    ImageView alarmButton;
    ImageView calendarButton;
    ImageView rssButton;
    ImageView configButton;
    ImageView exitButton;
    ImageView policeButton;
    ImageView ambulanceButton;
    ImageView fireButton;
    ImageView friend1Button;
    ImageView friend2Button;
    AnalogClock clockButton;
    ImageView clockfaceGem;
    LinearLayout optionsPanel;
    TextView dateText;
    DigitalClock dclockText;
    LinearLayout mainLayout;
    LinearLayout darknessLayout;
    LinearLayout blankLayout;
    LinearLayout flashLayout;
    TextView blankText;
    TextView flashText;
    TextView blankCancelButton;
    TextView flashCancelButton;
    LinearLayout outerScrollViewWrapper;
    LinearLayout rssWrapper;
    LinearLayout rssContainer;
    ImageView darknessBtn1;
    ImageView darknessBtn2;
    ImageView darknessBtn3;
    ImageView darknessBtn4;
    ImageView darknessBtn5;

    /**
     * Binds views and sets up listeners that do not depend on preferences; the preference-driven
     * buttons are bound in onResume because settings can change while this activity sits behind
     * the configure screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nclayout_standard);

        // The application context gives the same default preferences as the configure screen,
        // which writes them.
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String mydarknessPreference = myPrefs.getString("ncdarknessPref", "3");

        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before onResume can set the ringer to silent, so this is the mode to restore.
        originalRingerMode = myAudioManager.getRingerMode();
        myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        darknessLayout = (LinearLayout) findViewById(R.id.darkness_layout);
        blankLayout = (LinearLayout) findViewById(R.id.blank_layout);
        blankText = (TextView) findViewById(R.id.blank_text);
        flashLayout = (LinearLayout) findViewById(R.id.flash_layout);
        flashText = (TextView) findViewById(R.id.flash_text);
        blankCancelButton = (TextView) findViewById(R.id.blank_cancel_button);
        flashCancelButton = (TextView) findViewById(R.id.flash_cancel_button);
        outerScrollViewWrapper = (LinearLayout) findViewById(R.id.outer_scrollview_wrapper);
        rssWrapper = (LinearLayout) findViewById(R.id.outer_rss_scroll_wrapper);
        rssContainer = (LinearLayout) findViewById(R.id.rss_container);

        dateText = (TextView) findViewById(R.id.date_text);
        dclockText = (DigitalClock) findViewById(R.id.dclock_text);

        alarmButton = (ImageView) findViewById(R.id.alarm_icon);
        calendarButton = (ImageView) findViewById(R.id.calendar_icon);
        rssButton = (ImageView) findViewById(R.id.rss_icon);
        configButton = (ImageView) findViewById(R.id.config_icon);
        exitButton = (ImageView) findViewById(R.id.exit_icon);
        policeButton = (ImageView) findViewById(R.id.police_icon);
        ambulanceButton = (ImageView) findViewById(R.id.ambulance_icon);
        fireButton = (ImageView) findViewById(R.id.fire_icon);
        friend1Button = (ImageView) findViewById(R.id.friend1_icon);
        friend2Button = (ImageView) findViewById(R.id.friend2_icon);
        clockButton = (AnalogClock) findViewById(R.id.QuaroNix_Night);
        clockfaceGem = (ImageView) findViewById(R.id.clockface_gem);
        optionsPanel = (LinearLayout) findViewById(R.id.date_layout);
        darknessBtn1 = (ImageView) findViewById(R.id.darkness_icon1);
        darknessBtn2 = (ImageView) findViewById(R.id.darkness_icon2);
        darknessBtn3 = (ImageView) findViewById(R.id.darkness_icon3);
        darknessBtn4 = (ImageView) findViewById(R.id.darkness_icon4);
        darknessBtn5 = (ImageView) findViewById(R.id.darkness_icon5);

        // Shows the one darkness button matching the saved level and applies its background. Any
        // stored value other than "1" to "4" falls through to level 5.
        if (mydarknessPreference.equals("1")) {
            darknessBtn1.setVisibility(View.VISIBLE);
            darknessLayout.setBackgroundResource(R.drawable.nc_darkness1);
            darknessVal = "1";
        } else if (mydarknessPreference.equals("2")) {
            darknessBtn2.setVisibility(View.VISIBLE);
            darknessLayout.setBackgroundResource(R.drawable.nc_darkness2);
            darknessVal = "2";
        } else if (mydarknessPreference.equals("3")) {
            darknessBtn3.setVisibility(View.VISIBLE);
            darknessLayout.setBackgroundResource(R.drawable.nc_darkness3);
            darknessVal = "3";
        } else if (mydarknessPreference.equals("4")) {
            darknessBtn4.setVisibility(View.VISIBLE);
            darknessLayout.setBackgroundResource(R.drawable.nc_darkness4);
            darknessVal = "4";
        } else {
            darknessBtn5.setVisibility(View.VISIBLE);
            darknessLayout.setBackgroundResource(R.drawable.nc_darkness5);
            darknessVal = "5";
        }

        // A tap refreshes the date and gem at once, instead of waiting up to 10 minutes for the
        // date job, then shows or hides the options panel.
        clockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ncSetDate();
                toggleMainPanel();
            }
        });

        // Returning true consumes the long press, so the normal click (panel toggle) does not also
        // fire.
        clockButton.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                ncFlashTimer();
                return true;
            }
        });

        // The five darkness buttons form a cycle 1, 2, 3, 4, 5, 1: each click hides its own
        // button, shows the next one and applies the next background, so exactly one level stays
        // selectable. The new level is saved only when the activity pauses.
        darknessBtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                darknessBtn1.setVisibility(View.GONE);
                darknessBtn2.setVisibility(View.VISIBLE);
                darknessLayout.setBackgroundResource(R.drawable.nc_darkness2);
                darknessVal = "2";
            }
        });

        darknessBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                darknessBtn2.setVisibility(View.GONE);
                darknessBtn3.setVisibility(View.VISIBLE);
                darknessLayout.setBackgroundResource(R.drawable.nc_darkness3);
                darknessVal = "3";
            }
        });

        darknessBtn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                darknessBtn3.setVisibility(View.GONE);
                darknessBtn4.setVisibility(View.VISIBLE);
                darknessLayout.setBackgroundResource(R.drawable.nc_darkness4);
                darknessVal = "4";
            }
        });

        darknessBtn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                darknessBtn4.setVisibility(View.GONE);
                darknessBtn5.setVisibility(View.VISIBLE);
                darknessLayout.setBackgroundResource(R.drawable.nc_darkness5);
                darknessVal = "5";
            }
        });

        darknessBtn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                darknessBtn5.setVisibility(View.GONE);
                darknessBtn1.setVisibility(View.VISIBLE);
                darknessLayout.setBackgroundResource(R.drawable.nc_darkness1);
                darknessVal = "1";
            }
        });

        // The wait text and icon stay until onResume resets the config icon on return, and the
        // date text until the next ncSetDate.
        configButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateText.setText(R.string.nc_configwaittext);
                configButton.setImageResource(R.drawable.nc_icon_wait);
                startActivity(new Intent(NCAppMain.this, NCAppConfigure.class));
            }
        });

        blankCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blankLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                // Cancelling keeps the counter from reaching onFinish, which would switch the
                // layouts again, over a flashlight started meanwhile.
                blankCounter.cancel();
            }
        });

        // Cancelling stops the flashlight countdown so its onFinish cannot run later.
        flashCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                flashCounter.cancel();
            }
        });

        // Finishing leads to onDestroy, which restores the original ringer mode.
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reapplies every preference and restarts the timers. Called after onCreate and on each return
     * from another screen, such as the configure screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Starts at 3 for the buttons that are not optional; each optional button shown adds one,
        // and the total decides whether scroll arrows are drawn.
        int totalicons = 3;

        myringerPreference = myPrefs.getBoolean("ringerPref", false);
        mynotificationPreference = myPrefs.getBoolean("notificationPref", false);
        final String mytextsizePref = myPrefs.getString("textsizePref", "18");
        final String myshortcutIIIPref = myPrefs.getString("shortcutIIIPref", "none---none");
        final String myshortcutIVPref = myPrefs.getString("shortcutIVPref", "none---none");

        // "none---none" splits into two "none" parts; a stored "pkg---cls" gives the package in
        // [0] and the class in [1].
        String[] shortcutIII = myshortcutIIIPref.split("---");
        String[] shortcutIV = myshortcutIVPref.split("---");

        pkgIII = shortcutIII[0];
        clsIII = shortcutIII[1];

        pkgIV = shortcutIV[0];
        clsIV = shortcutIV[1];

        myrssintervalPref = myPrefs.getString("rssintervalPref", "7200000");
        myrssPref = myPrefs.getString("rssPref", "");
        myblankintervalPref = myPrefs.getString("blankintervalPref", "600000");
        myflashlightdurationPref = myPrefs.getString("flashlightdurationPref", "60000");
        final String mypolicenumPref = myPrefs.getString("policenumPref", "");
        final String myambulancenumPref = myPrefs.getString("ambulancenumPref", "");
        final String myfirenumPref = myPrefs.getString("firenumPref", "");
        final String myfriend1Pref = myPrefs.getString("friend1Pref", "");
        final String myfriend2Pref = myPrefs.getString("friend2Pref", "");

        // Undoes the wait icon that the config button set before opening the configure screen.
        configButton.setImageResource(R.drawable.nc_icon_config);

        // When the preference is off, the mode recorded in onCreate comes back, so turning the
        // option off in settings takes effect on return.
        if (myringerPreference) {
            myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            myAudioManager.setRingerMode(originalRingerMode);
        }

        /*
        defaults             Set of default notification values (lights, vibrate, sound), or all of them using DEFAULT_ALL.
        flags                 Combination of FLAG_SHOW_LIGHTS, FLAG_AUTO_CANCEL, and FLAG_ONGOING_EVENT
        ledARGB          The color of the LED as a packed 32 bit argb value.
        */
        if (mynotificationPreference) {
            // With the preference on, the lights flag is added and the LED colour is packed ARGB
            // 0; otherwise all default sound, vibrate and light behaviour is added.
            myNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            myNotification.ledARGB = 0;
        } else {
            myNotification.defaults |= Notification.DEFAULT_ALL;
        }

        // Both patterns end in "---H" (hour 0 to 23) for the gem colour; only the order of day and
        // month differs.
        if (myPrefs.getString("dateformatPref", "Day.Month.Year").equals("Day.Month.Year")) {
            dateFormatString = "dd - MMM - yyyy---H";
        } else {
            dateFormatString = "MMM - dd - yyyy---H";
        }

        // Text size comes from a string preference, default "18", applied to both the date text
        // and the digital clock.
        dateText.setTextSize(Integer.parseInt(mytextsizePref));
        dclockText.setTextSize(Integer.parseInt(mytextsizePref));

        // Each optional button is hidden when its preference holds the empty marker; otherwise it
        // is shown, given fresh listeners and counted. Rebinding on every resume replaces the old
        // listener, so no duplicates pile up.
        if (myshortcutIIIPref.equals("none---none")) {
            alarmButton.setVisibility(View.GONE);
        } else {
            alarmButton.setVisibility(View.VISIBLE);
            alarmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent alarmIntent = new Intent();
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Opens the activity named by the package and class split from the preference;
                    // the intent is kept out of recents.
                    alarmIntent.setClassName(pkgIII, clsIII);
                    startActivity(alarmIntent);
                }
            });

            totalicons += 1;
        }

        if (myshortcutIVPref.equals("none---none")) {
            calendarButton.setVisibility(View.GONE);
        } else {
            calendarButton.setVisibility(View.VISIBLE);
            calendarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent calendarIntent = new Intent();
                    calendarIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    calendarIntent.setClassName(pkgIV, clsIV);
                    startActivity(calendarIntent);
                }
            });

            totalicons += 1;
        }

        // With no feed address, old headlines are removed and the panel and button are hidden, so
        // a feed that was just cleared in settings leaves nothing behind.
        if (myrssPref.equals("")) {
            rssContainer.removeAllViews();
            rssWrapper.setVisibility(View.GONE);
            rssButton.setVisibility(View.GONE);
        } else {
            rssButton.setVisibility(View.VISIBLE);

            rssButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                toggleRSSPanel();
                }
            });

            // A long press fetches the feed at once, outside the repeating schedule.
            rssButton.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "refreshing feed" , Toast.LENGTH_LONG).show();
                    ncGetRssFeed();
                    return true;
                }
            });

            totalicons += 1;
        }

        if (mypolicenumPref.equals("")) {
            policeButton.setVisibility(View.GONE);
        } else {
            policeButton.setVisibility(View.VISIBLE);

            // A tap opens the stored number as a tel: URI with ACTION_VIEW; a long press only
            // shows the number in a toast. The same pattern repeats for the ambulance, fire and
            // two friend buttons.
            policeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mypolicenumPref));
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });

            policeButton.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "police: " + mypolicenumPref , Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            totalicons += 1;
        }

        if (myambulancenumPref.equals("")) {
            ambulanceButton.setVisibility(View.GONE);
        } else {
            ambulanceButton.setVisibility(View.VISIBLE);

            ambulanceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + myambulancenumPref));
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });

            ambulanceButton.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "ambulance: " + myambulancenumPref , Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            totalicons += 1;
        }

        if (myfirenumPref.equals("")) {
            fireButton.setVisibility(View.GONE);
        } else {
            fireButton.setVisibility(View.VISIBLE);

            fireButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + myfirenumPref));
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });

            fireButton.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "fire dept: " + myfirenumPref , Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            totalicons += 1;
        }

        if (myfriend1Pref.equals("")) {
            friend1Button.setVisibility(View.GONE);
        } else {
            friend1Button.setVisibility(View.VISIBLE);

            friend1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + myfriend1Pref));
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });

            friend1Button.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "friend/family: " + myfriend1Pref , Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            totalicons += 1;
        }

        if (myfriend2Pref.equals("")) {
            friend2Button.setVisibility(View.GONE);
        } else {
            friend2Button.setVisibility(View.VISIBLE);

            friend2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + myfriend2Pref));
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });

            friend2Button.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), "friend/family: " + myfriend2Pref , Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            totalicons += 1;
        }

        // Arrows appear only when more than two optional buttons are shown. Example: shortcut III
        // and police set gives 3 + 2 = 5, no arrows; adding fire makes 6, arrows shown.
        if (totalicons > 5) {
            outerScrollViewWrapper.setBackgroundResource(R.drawable.ncscrollarrows);
        } else {
            outerScrollViewWrapper.setBackgroundResource(0);
        }

        // The date job runs at once and then every 10 minutes, so the gem colour follows the hour.
        ncDateTimer();

        if (!myrssPref.equals("")) {
            ncRssTimer();
        }

        // The blank job is posted with a delay, so the screen does not blank as soon as it is
        // resumed.
        ncScreenTimer();

    }

    /**
     * Removes the pending repeating posts so the next onResume, which builds new runnables, does
     * not leave the old ones also running.
     */
    @Override
    protected void onPause() {
        super.onPause();

        myHandler.removeCallbacks(dRunner);
        myHandler.removeCallbacks(rRunner);
        myHandler.removeCallbacks(sRunner);
        // Saving here means a level chosen by tapping survives a restart, since onCreate reads it
        // back.
        ncSaveDarkness();

        // Adds the default sound, vibrate and light behaviour back to the notification object
        // while the screen is paused.
        myNotification.defaults |= Notification.DEFAULT_ALL;
    }

    /**
     * Puts the ringer back even when the preference had set it silent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myAudioManager.setRingerMode(originalRingerMode);
    }

    /**
     * Posts a job that updates the date and then posts itself again 600000 ms later, forming a
     * loop that only removeCallbacks in onPause stops.
     */
    private void ncDateTimer() {
        dRunner = new Runnable() {
            public void run() {
                ncSetDate();
                myHandler.postDelayed(this, 600000); // runs every 10 minutes
            }
        };

        myHandler.post(dRunner);
    }

    /**
     * Same self-reposting loop for the feed, first run at once. The delay is reparsed on every
     * run, so a new interval from the latest resume applies to the following post.
     */
    private void ncRssTimer() {
        rRunner = new Runnable() {
            public void run() {
                ncGetRssFeed();
                myHandler.postDelayed(this, (Long.parseLong(myrssintervalPref)));
            }
        };

        myHandler.post(rRunner);
    }

    /**
     * Loop that blanks the screen every blankinterval milliseconds. Each run hides the main
     * layout, starts a 20 second countdown that shows it again, and reposts itself. With the
     * default 600000, the screen blanks for 20 seconds every 10 minutes.
     */
    private void ncScreenTimer() {
        sRunner = new Runnable() {
            public void run() {
                mainLayout.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);

                // A new CountDownTimer replaces the field each run; the cancel button only reaches
                // the latest one.
                blankCounter = new CountDownTimer(20000, 1000) {    //20 second countdown

                    @Override
                    public void onFinish() {
                        blankLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTick(long millisToUnblank) {
                        // Integer division turns the remaining milliseconds into whole seconds,
                        // e.g. 19400 ms shows as 19.
                        blankText.setText("timeout\n(" + millisToUnblank/1000 + " seconds)\n");
                    }

                }.start();

                myHandler.postDelayed(this, (Long.parseLong(myblankintervalPref)));
            }
        };

        // The first run waits a full interval rather than starting at once.
        myHandler.postDelayed(sRunner, (Long.parseLong(myblankintervalPref)));
    }

    /**
     * Switches to the flashlight layout for the configured duration; onFinish or the cancel button
     * switches back. Each long press starts a new countdown and points the field at it.
     */
    private void ncFlashTimer() {
        mainLayout.setVisibility(View.GONE);
        flashLayout.setVisibility(View.VISIBLE);

        // Duration comes from the preference string, 60000 ms by default, with one tick per second
        // for the countdown text.
        flashCounter = new CountDownTimer(Long.parseLong(myflashlightdurationPref), 1000) {

            @Override
            public void onFinish() {
                flashLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }


            @Override
            public void onTick(long millisToUnflash) {
                flashText.setText("flashlight\n(" + millisToUnflash/1000 + " seconds)\n");
            }

        }.start();
    }

    /**
     * Formats now with the chosen pattern, shows the date part and colours the clock gem by hour.
     */
    private void ncSetDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatString);
        // Example: at 14:20 the text ends in "---14", so [0] is the date text and [1] is "14".
        String[] breakDate = formatter.format(new Date()).split("---");
        String dateString = breakDate[0];

        int gemsInt = Integer.parseInt(breakDate[1]);

        // Three-hour bands: 0-2 silver, 3-5 purple, 6-8 orange, 9-11 green, 12-14 blue, 15-17
        // green, 18-20 orange, 21-23 purple. Hour 14 picks blue.
        if (gemsInt < 3) {
            clockfaceGem.setImageResource(R.drawable.clockgem_silver_nc);
        } else if (gemsInt < 6) {
            clockfaceGem.setImageResource(R.drawable.clockgem_purple_nc);
        } else if (gemsInt < 9) {
            clockfaceGem.setImageResource(R.drawable.clockgem_orange_nc);
        } else if (gemsInt < 12) {
            clockfaceGem.setImageResource(R.drawable.clockgem_green_nc);
        } else if (gemsInt < 15) {
            clockfaceGem.setImageResource(R.drawable.clockgem_blue_nc);
        } else if (gemsInt < 18) {
            clockfaceGem.setImageResource(R.drawable.clockgem_green_nc);
        } else if (gemsInt < 21) {
            clockfaceGem.setImageResource(R.drawable.clockgem_orange_nc);
        } else {
            clockfaceGem.setImageResource(R.drawable.clockgem_purple_nc);
        }

        dateText.setText(dateString);
    }

    /**
     * Clears the headlines on the calling thread, then downloads and parses the feed on a new
     * thread, and adds one clickable heading per item back on the main thread. Any exception in
     * either stage is caught and dropped, so a failed fetch leaves the container empty.
     */
    private void ncGetRssFeed() {
        rssContainer.removeAllViews();

        // The feed is fetched and parsed on its own thread, since network access on the UI thread
        // throws or freezes the screen. The headlines are then added on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(myrssPref);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // keep the remote feed from pulling in external entities
                    try {
                        // Unsupported features throw ParserConfigurationException, which is
                        // swallowed so parsing still goes ahead with the remaining settings.
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputStream feedStream = url.openStream();
                    Document doc;
                    try {
                        doc = db.parse(new InputSource(feedStream));
                    } finally {
                        // Closed whether or not the feed parses, so no refresh leaves a stream open.
                        feedStream.close();
                    }
                    // Normalizing merges adjacent text nodes, so each title and link is read as
                    // one first child below.
                    doc.getDocumentElement().normalize();
                    final NodeList nodeList = doc.getElementsByTagName("item");
                    // Views may only be changed on the main thread, so building the headings is
                    // posted to the Handler created there.
                    myHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // For each item, the first title and first link element are used,
                                // and their first child node supplies the text. An item missing
                                // either one throws inside this try; headings already added stay
                                // and the rest are skipped.
                                TextView[] rssheading = new TextView[nodeList.getLength()];

                                for (int i = 0; i < nodeList.getLength(); i++) {
                                    Node node = nodeList.item(i);
                                    Element itemElement = (Element) node;
                                    NodeList titleList = itemElement.getElementsByTagName("title");
                                    Element titleElement = (Element) titleList.item(0);
                                    titleList = titleElement.getChildNodes();

                                    NodeList linkList = itemElement.getElementsByTagName("link");
                                    Element linkElement = (Element) linkList.item(0);
                                    linkList = linkElement.getChildNodes();

                                    rssheading[i] = new TextView(NCAppMain.this);
                                    rssheading[i].setEllipsize(TextUtils.TruncateAt.END);
                                    rssheading[i].setHorizontallyScrolling(true);
                                    rssheading[i].setText(titleList.item(0).getNodeValue());
                                    rssContainer.addView(rssheading[i]); //add the heading to the rss layout.
                                    // Copied to a final local so each heading's click handler
                                    // opens its own link.
                                    final String rssurl = linkList.item(0).getNodeValue();
                                    rssheading[i].setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rssurl));
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * commit writes the darkness level synchronously before onPause returns; onCreate reads it
     * back under the same key.
     */
    private void ncSaveDarkness() {
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("ncdarknessPref", darknessVal);
        prefsEditor.commit();
    }

    /**
     * Flips the options panel between gone and visible; any state other than gone counts as shown
     * and is hidden.
     */
    void toggleMainPanel() {
        if (optionsPanel.getVisibility() == View.GONE) {
            optionsPanel.setVisibility(View.VISIBLE);
        } else {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Same flip for the feed panel; the headlines stay in the container while it is hidden.
     */
    void toggleRSSPanel() {
        if (rssWrapper.getVisibility() == View.GONE) {
            rssWrapper.setVisibility(View.VISIBLE);
        } else {
            rssWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Back finishes the activity and is reported handled; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }


}
