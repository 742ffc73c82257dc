/*
 * Runs the game's start screen. onCreate sizes text from the screen height, sets the language
 * flags, shows any stored coin gift, may add a home-screen shortcut and ask for a rating, and then
 * runs the age check. The stored age decides whether the leaderboard and start_vk buttons show and
 * whether the ad-consent dialog appears. A background thread scans a DynamoDB table for promotion
 * entries in the current language, picks one using per-entry show counts kept in default
 * SharedPreferences, and posts it to the UI thread to fill the advert panel. onResume grants coins
 * for stored package keys that are now installed, and each screen change passes through the
 * inProgress flag so only one transition can start.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

public class StartActivity extends Activity {

    /**
     * Created in onCreate and used both by the leaderboard button and by onActivityResult, so it
     * must exist before either can run.
     */
    CustomPlayService playService ;
    /**
     * Set to true as soon as a screen change begins. Navigation, the group link, the leaderboard,
     * the back key and the exit dialog all return early while it is true. Nothing here resets it,
     * because the activity finishes itself right after setting it.
     */
    private Boolean inProgress = false;
    /**
     * Coins granted for each newly detected installed package in checkNewInstalledApp; for
     * example, two new packages give 2 * 50 = 100 coins.
     */
    private final static int forInstall = 50;
    /**
     * Read from the launching intent's "showMessage" extra; when true, onCreate ends by showing
     * the "level_cant_open" message on top of everything it opened.
     */
    private Boolean showMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        // Extras are null when the activity is launched without any, so the flag then keeps its
        // false default; getBoolean also returns false when the key is absent.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            showMessage = extras.getBoolean("showMessage");
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text is scaled from a 580-pixel reference height. For example, a display 1160 px tall
        // gives 1160 / 580 = 2.0, so the 30-unit play label in Localize becomes 60 px. The cast to
        // float keeps the fraction that integer division would drop.
        Constant.startDensity = (float) metrics.heightPixels / 580 ;
        playService = new CustomPlayService();
        // The topic is named after the package, and the subscription is requested only while
        // Constant.isSubscribed reports false.
        if (!Constant.isSubscribed(this)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        }
        ImageButton start_lang_button = findViewById(R.id.start_lang_button);
        // Shows the flag for the stored language on the toggle button; an unmatched language keeps
        // the layout's image. SetLangLocal sets the same image again and also marks the matching
        // entry in the list.
        switch (Constant.GetLang(this)) {
            case Russian:
                start_lang_button.setImageResource(R.drawable.ru); break;
            case English:
                start_lang_button.setImageResource(R.drawable.gb); break;
            case Deutch:
                start_lang_button.setImageResource(R.drawable.de); break;
            case Spain:
                start_lang_button.setImageResource(R.drawable.es); break;
            case France:
                start_lang_button.setImageResource(R.drawable.fr); break;
            case Portugal:
                start_lang_button.setImageResource(R.drawable.pt); break;
            default:
                break;
        }
        // SetLangLocal ends by calling Localize, and onCreate calls Localize again further down.
        // That repeat runs after the age-dependent start_vk visibility may have changed.
        SetLangLocal();
        // The gift dialog only displays the amount; the coins are added and the stored gift is set
        // to 0 when its button is pressed. A gift left unclaimed is therefore shown again on the
        // next start.
        int coins = Constant.GetGiftSize(this);
        if (coins > 0)
            ShowInfoCoins(coins);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The shortcut is added at most once, after ShortCutCreated is stored. It also needs
        // isFirstStart to have been stored as false, because a missing key reads as true and skips
        // the step.
        if (!preferences.getBoolean("ShortCutCreated", false)) {
            if (!preferences.getBoolean("isFirstStart", true)) {
                addShortcut();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("ShortCutCreated", true);
                editor.apply();
            }
        }
        int count = preferences.getInt("rate_count", 0);
        // All four conditions must hold. Because && stops at the first false, checkPrefer, which
        // also rewrites the stored version code, runs only when the device is online. For example,
        // level 12 with rate_count 10, online and not yet asked shows the dialog.
        if (isOnline() && checkPrefer() && Constant.GetLevel(this) >= 10 && count >= 10) {
            AskRate();
        }
        // Whatever Constant.FirstStart decides, a true result grants 150 starting coins in
        // addition to any gift shown above.
        if (Constant.FirstStart(this)) {
            Constant.AddCoinsCount(this, 150);
        }

        Localize();
        // The age dialog does not block, so LoadAdvert and the optional message run right after it
        // is shown, whether or not an age has been chosen.
        CheckOnAge();
        LoadAdvert();
        if (showMessage)
            Constant.ShowInfoMessage(this, Constant.GetLocalization(this, "level_cant_open"));
    }

    /**
     * An age of 0 means none has been stored yet, because the confirm button never saves 0.
     */
    private void CheckOnAge() {
        if (Constant.GetSelectedAge(this) == 0) {
            ShowAgeDialog();
        }
        else {
            AfterAgeEvent();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must move the slider to a non-zero age
     * and confirm. The confirm button stores the age and then runs AfterAgeEvent.
     */
    private void ShowAgeDialog() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age);
        dialog.setCancelable(false);
        // The window is made non-focusable for the show call and focusable again right after it,
        // so it can still take input. The same pair wraps every dialog built in this class.
        final Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        final AutoResizeTextView dialogAgeCount = dialog.findViewById(R.id.dialogAgeCount);
        final HorisontalSeekBar dialogAgeSeekBar = dialog.findViewById(R.id.dialogAgeSeekBar);
        final AutoResizeTextView dialogAgeConfirm = dialog.findViewById(R.id.dialogAgeConfirm);
        final AutoResizeTextView dialogAgeHeader = dialog.findViewById(R.id.dialogAgeHeader);
        if (dialogAgeCount != null)
            dialogAgeCount.setTextSizeFull(45, Constant.startDensity);
        if (dialogAgeHeader != null) {
            dialogAgeHeader.setTextSizeFull(30, Constant.startDensity);
            dialogAgeHeader.setTextAutoSize(Constant.GetLocalization(this, "yourAge"));
        }
        if (dialogAgeSeekBar != null) {
            // The slider starts at 0, and the confirm handler ignores 0, so nothing is stored
            // until the slider is moved.
            dialogAgeSeekBar.setProgress(0);
            dialogAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    playSound(R.raw.button_click);
                    // Every change plays the click sound if sound is on. The value 60 is shown as
                    // "60+"; for example, progress 25 shows "25".
                    String value = progress == 60 ? "60+" : String.valueOf(progress);
                    if (dialogAgeCount != null)
                        dialogAgeCount.setTextAutoSize(value);
                    if (dialogAgeConfirm != null) {
                        // Confirm is disabled while the slider is at 0 and enabled for any other
                        // value.
                        dialogAgeConfirm.setEnabled(!(progress == 0));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // Russian gets one policy address and every other language gets the other.
        String policyLink = Constant.GetLang(this) == Constant.Languages.Russian ? "https://policy.example/ru" : "https://policy.example/en";
        // The localized "agePolicy" string is a format pattern that receives the link. It is
        // rendered as HTML, and LinkMovementMethod makes that link tappable inside the text view.
        String text = String.format(Constant.GetLocalization(this, "agePolicy"), policyLink);
        final AutoResizeTextView dialogAgePolicy = dialog.findViewById(R.id.dialogAgePolicy);
        if (dialogAgePolicy != null) {
            dialogAgePolicy.setTextSizeFull(20, Constant.startDensity);
            dialogAgePolicy.setClickable(true);
            dialogAgePolicy.setMovementMethod(LinkMovementMethod.getInstance());
            dialogAgePolicy.setTextAutoSize(Html.fromHtml(text));
        }
        if (dialogAgeConfirm != null) {
            dialogAgeConfirm.setTextSizeFull(20, Constant.startDensity);
            dialogAgeConfirm.setTextAutoSize(Constant.GetLocalization(this, "confirm"));
            dialogAgeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing slider reads as 0, which the following check rejects the same way
                    // as an unmoved slider.
                    int age = dialogAgeSeekBar != null ? dialogAgeSeekBar.getProgress() : 0;
                    if (age == 0)
                        return;
                    playSound(R.raw.button_click);
                    // The age is saved before AfterAgeEvent because that method reads it back from
                    // Constant rather than taking it as an argument.
                    Constant.SetSelectedAge(StartActivity.this, age);
                    AfterAgeEvent();
                    dialog.cancel();
                }
            });
        }
        dialog.show();
        if(window != null) {
            window.clearFlags(FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Applies the stored age. Under 13, the leaderboard and start_vk buttons are hidden. If
     * consent has not been asked yet, an age under 13 records consent as refused without a dialog,
     * and any older age shows the consent dialog. If it has been asked, ads are initialized
     * directly. For example, age 12 on a first run hides both buttons and stores false, and age 30
     * opens the dialog.
     */
    private void AfterAgeEvent() {
        int age = Constant.GetSelectedAge(this);
        if (age < 13) {
            HideGameServices();
            HideVkButton();
        }
        if (!Constant.GetConsentAsked(this)) {
            if (age < 13) {
                Constant.SetConsentAccept(this, false);
            }
            else {
                ShowAdTrackingDialog(null);
            }
        }
        else
            Constant.InitAdvert(this);
    }

    private void HideGameServices() {
        ImageButton leaderboard = findViewById(R.id.start_leader);
        if (leaderboard != null)
            leaderboard.setVisibility(View.GONE);
    }

    private void HideVkButton() {
        ImageButton vkButton = findViewById(R.id.start_vk);
        if (vkButton != null)
            vkButton.setVisibility(View.GONE);
    }

    private void ShowVkButton() {
        ImageButton vkButton = findViewById(R.id.start_vk);
        if (vkButton != null)
            vkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pending gift amount with a coin image. The second text line is hidden, and the
     * dialog cannot be cancelled, so the button is the only way out.
     */
    public void ShowInfoCoins(final int count) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        TextView viewWinner = dialog.findViewById(R.id.WinnerCount);
        // The count is prefixed with a space, so 30 appears as " 30".
        if (viewWinner != null)
            viewWinner.setText(" " + count);
        TextView viewText = dialog.findViewById(R.id.WinnerTextView);
        if (viewText != null)
            viewText.setText(Constant.GetLocalization(this, "your_winning"));
        TextView viewText2 = dialog.findViewById(R.id.WinnerTextView2);
        if (viewText2 != null)
            viewText2.setVisibility(View.GONE);
        ImageView imWin = dialog.findViewById(R.id.WinnerImage);
        if (imWin != null)
            imWin.setImageResource(R.drawable.coin);
        ImageButton btnWinner = dialog.findViewById(R.id.WinnerButtonInfo);
        btnWinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss, sound, credit and reset all happen in one press. The gift is zeroed
                // only after the coins are added, so it is never credited twice.
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(StartActivity.this, count);
                Constant.SetGiftSize(StartActivity.this, 0);
            }
        });
        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows a fixed English notice with two buttons. Accept records the change through
     * Constant.SetPolicyStart and closes the dialog. The read button opens the language-specific
     * policy page and leaves the dialog open.
     */
    private void ShowPolicyChangeDialog() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_newpolicy);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        ImageButton dialog_policy_accept = dialog.findViewById(R.id.dialog_policy_accept);
        if (dialog_policy_accept != null)
            dialog_policy_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Constant.SetPolicyStart(StartActivity.this);
                    dialog.cancel();
                }
            });
        ImageButton dialog_policy_read = dialog.findViewById(R.id.dialog_policy_read);
        if (dialog_policy_read != null)
            dialog_policy_read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Uri uri = Uri.parse(Constant.GetLang(StartActivity.this) == Constant.Languages.Russian ? "https://policy.example/ru" : "https://policy.example/en");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app can view the address, the exception is swallowed and the
                    // tap does nothing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ignore
                    }
                }
            });
        AutoResizeTextView dialog_newpolicy_text = dialog.findViewById(R.id.dialog_newpolicy_text);
        if (dialog_newpolicy_text != null) {
            dialog_newpolicy_text.setTextAutoSize("Privacy Policy was updated. " +
                    "Read the policy by clicking the \"Privacy Policy\" button bellow or by going" +
                    " to the game settings.\n\nBy clicking the \"Accept\" button below and playing our game, you agree" +
                    " to the Privacy Policy applies.");
        }
        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the settings dialog, which offers a sound toggle, a policy link and a button that
     * reopens the ad-consent dialog. It can be cancelled, and its close button does the same.
     */
    public void SettingsClick(View view) {
        playSound(R.raw.button_click);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        AutoResizeTextView dialog_settings_header = dialog.findViewById(R.id.dialog_settings_header);
        if (dialog_settings_header != null)
            dialog_settings_header.setTextAutoSize(Constant.GetLocalization(this, "settings"));
        AutoResizeTextView dialog_settings_soundtext = dialog.findViewById(R.id.dialog_settings_soundtext);
        if (dialog_settings_soundtext != null)
            dialog_settings_soundtext.setTextAutoSize(Constant.GetLocalization(this, "sound"));
        ImageButton dialog_settings_closebtn = dialog.findViewById(R.id.dialog_settings_closebtn);
        if (dialog_settings_closebtn != null)
            dialog_settings_closebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    dialog.cancel();
                }
            });
        final ImageButton dialog_settings_sound = dialog.findViewById(R.id.dialog_settings_sound);
        if (dialog_settings_sound != null) {
            if (Constant.GetSounded(this))
                dialog_settings_sound.setImageResource(R.drawable.checked);
            else
                dialog_settings_sound.setImageResource(R.drawable.unchecked);
            dialog_settings_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is flipped and saved before the click plays. Because
                    // playSound checks the saved value, switching sound on is audible and
                    // switching it off is silent.
                    boolean sounded = Constant.GetSounded(StartActivity.this);
                    sounded = !sounded;
                    Constant.SetSoundPreference(StartActivity.this, sounded);
                    playSound(R.raw.button_click);
                    if (sounded)
                        dialog_settings_sound.setImageResource(R.drawable.checked);
                    else
                        dialog_settings_sound.setImageResource(R.drawable.unchecked);
                }
            });
        }
        Button dialog_settings_police = dialog.findViewById(R.id.dialog_settings_police);
        if (dialog_settings_police != null) {
            dialog_settings_police.setText(Constant.GetLocalization(this, "police"));
            dialog_settings_police.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Uri uri = Uri.parse(Constant.GetLang(StartActivity.this) == Constant.Languages.Russian ? "https://policy.example/ru" : "https://policy.example/en");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ignore
                    }
                }
            });
        }
        Button dialog_settings_ad_tracking = dialog.findViewById(R.id.dialog_settings_ad_tracking);
        if (dialog_settings_ad_tracking != null) {
            dialog_settings_ad_tracking.setText(Constant.GetLocalization(this, "adtracking"));
            dialog_settings_ad_tracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    // The consent dialog opens on top of the still-visible settings dialog, and
                    // choosing either answer overwrites the stored consent.
                    ShowAdTrackingDialog(null);
                }
            });
        }

        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * The view argument is not read, so code paths pass null. The dialog cannot be cancelled, and
     * each of its two buttons stores a consent answer before closing it.
     */
    public void ShowAdTrackingDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadtracking);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        ImageButton dialog_tracking_accept = dialog.findViewById(R.id.dialog_tracking_accept);
        if (dialog_tracking_accept != null)
            dialog_tracking_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Constant.SetConsentAccept(StartActivity.this, true);
                    dialog.cancel();
                }
            });
        ImageButton dialog_tracking_notaccept = dialog.findViewById(R.id.dialog_tracking_notaccept);
        if (dialog_tracking_notaccept != null)
            dialog_tracking_notaccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    Constant.SetConsentAccept(StartActivity.this, false);
                    dialog.cancel();
                }
            });
        AutoResizeTextView dialog_adtracking_text = dialog.findViewById(R.id.dialog_adtracking_text);
        if (dialog_adtracking_text != null) {
            String message = "\"Find Difference: Landscapes\" personalizes your advertising experience using Appodeal. Appodeal and its partners may collect and process personal data such as device identifiers, location data, and other demographic and interest data to provide advertising experience tailored to you. By consenting to this improved ad experience, you`ll see ads that Appodeal and its partners believe are more relevant to you." +
                    " \n\nBy agreeing, you confirm that you are over the age of 13 and would like a personalized ad experience.\n\nIf you disagree, you will see ads anyway, but Appodeal won`t collect your data for personalized advertising in this app.";
            dialog_adtracking_text.setTextAutoSize(message);
        }

        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Plays the click, marks navigation as started, finishes this activity and opens BuyActivity
     * with a "from_activity" extra of 0, using the custom transition. StartBuyActivity repeats
     * these same steps.
     */
    public void LoadBuyActivity(View view) {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        inProgress = true;
        // finish() only schedules this activity's teardown, so the start call below still launches
        // the next screen.
        finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 0);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Shows the localized "license_start" text in the HTML info dialog, so any links in it can be
     * tapped.
     */
    public void ShowLicense(View view) {
        playSound(R.raw.button_click);
        ShowInfoMessageLicense(Constant.GetLocalization(this, "license_start"));
    }

    /**
     * First every language entry gets its normal background, shaped top, center or bottom by its
     * place in the list. Then only the current language's entry gets the pressed version, the
     * toggle button shows its flag, and Localize refreshes the texts. Calling this again after a
     * change therefore clears the previous highlight.
     */
    private void SetLangLocal() {
        ImageButton start_lang_button = findViewById(R.id.start_lang_button);
        ImageButton lang_ru = findViewById(R.id.lang_ru);
        ImageButton lang_en = findViewById(R.id.lang_en);
        ImageButton lang_de = findViewById(R.id.lang_de);
        ImageButton lang_es = findViewById(R.id.lang_es);
        ImageButton lang_fr = findViewById(R.id.lang_fr);
        ImageButton lang_pt = findViewById(R.id.lang_pt);
        // Padding is set again after each background change because applying a new background
        // drawable can replace the view's padding.
        if (lang_ru != null) {
            Constant.setBack(this, lang_ru, R.drawable.states_lang_top);
            lang_ru.setPadding(5, 5, 5, 5);
        }
        if (lang_en != null) {
            Constant.setBack(this, lang_en, R.drawable.states_lang_center);
            lang_en.setPadding(5, 5, 5, 5);
        }
        if (lang_fr != null) {
            Constant.setBack(this, lang_fr, R.drawable.states_lang_center);
            lang_fr.setPadding(5, 5, 5, 5);
        }
        if (lang_es != null) {
            Constant.setBack(this, lang_es, R.drawable.states_lang_center);
            lang_es.setPadding(5, 5, 5, 5);
        }
        if (lang_de != null) {
            Constant.setBack(this, lang_de, R.drawable.states_lang_center);
            lang_de.setPadding(5, 5, 5, 5);
        }
        if (lang_pt != null) {
            Constant.setBack(this, lang_pt, R.drawable.states_lang_bottom);
            lang_pt.setPadding(5, 5, 5, 5);
        }
        switch (Constant.GetLang(this)) {
            case Russian:
                start_lang_button.setImageResource(R.drawable.ru);
                if (lang_ru != null) {
                    Constant.setBack(this, lang_ru, R.drawable.lang_back_top_pressed);
                    lang_ru.setPadding(5, 5, 5, 5);
                }
                break;
            case English:
                start_lang_button.setImageResource(R.drawable.gb);
                if (lang_en != null) {
                    Constant.setBack(this, lang_en, R.drawable.lang_back_pressed);
                    lang_en.setPadding(5, 5, 5, 5);
                }
                break;
            case Deutch:
                start_lang_button.setImageResource(R.drawable.de);
                if (lang_de != null) {
                    Constant.setBack(this, lang_de, R.drawable.lang_back_pressed);
                    lang_de.setPadding(5, 5, 5, 5);
                }
                break;
            case Spain:
                start_lang_button.setImageResource(R.drawable.es);
                if (lang_es != null) {
                    Constant.setBack(this, lang_es, R.drawable.lang_back_pressed);
                    lang_es.setPadding(5, 5, 5, 5);
                }
                break;
            case France:
                start_lang_button.setImageResource(R.drawable.fr);
                if (lang_fr != null) {
                    Constant.setBack(this, lang_fr, R.drawable.lang_back_pressed);
                    lang_fr.setPadding(5, 5, 5, 5);
                }
                break;
            case Portugal:
                start_lang_button.setImageResource(R.drawable.pt);
                if (lang_pt != null) {
                    Constant.setBack(this, lang_pt, R.drawable.lang_back_bottom_pressed);
                    lang_pt.setPadding(5, 5, 5, 5);
                }
                break;
            default:
                break;
        }
        Localize();
    }

    /**
     * Toggles the language list. From INVISIBLE it becomes visible and slides up from one full
     * height below its place. Any other state is hidden and slides down by its own height over 300
     * ms.
     */
    public void PressOnLang(View view) {
        playSound(R.raw.button_click);
        LinearLayout container_lang = findViewById(R.id.language_linear);
        if (container_lang != null) {
            if (container_lang.getVisibility() == View.INVISIBLE) {
                container_lang.setVisibility(View.VISIBLE);
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                anim.setDuration(300);
                container_lang.startAnimation(anim);
            }
            else {
                container_lang.setVisibility(View.INVISIBLE);
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f);
                anim.setDuration(300);
                container_lang.startAnimation(anim);
            }
        }
    }

    /**
     * Sizes the play label to 30 * startDensity pixels as its maximum, its source size and its
     * current size. It then sets the localized text and makes a tap start the level screen.
     */
    private void Localize() {
        AutoResizeTextView tvPlay = findViewById(R.id.start_playgame);
        if (tvPlay != null) {
            tvPlay.setMaxTextSize(Constant.startDensity * 30);
            tvPlay.sourceTextSize = Constant.startDensity * 30;
            tvPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.startDensity * 30);
            tvPlay.setTextAutoSize(Constant.GetLocalization(this, "play"));
            tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartLevelActivity(view);
                }
            });
        }
        // start_vk is shown only for Russian with a stored age above 12, so age 12 or unset keeps
        // it hidden, which matches the under-13 hiding in AfterAgeEvent.
        if (Constant.GetLang(this) != Constant.Languages.Russian)
            HideVkButton();
        else {
            if (Constant.GetSelectedAge(this) > 12) {
                ShowVkButton();
            }
        }
    }

    /**
     * Closes the language list and, for a tapped entry, stores the language that matches the
     * view's resource entry name, then refreshes the flags and texts. A null view only hides the
     * list, with no animation and no change.
     */
    public void ChangeLanguage(View view) {
        playSound(R.raw.button_click);
        ImageButton start_lang_button = findViewById(R.id.start_lang_button);
        start_lang_button.setVisibility(View.VISIBLE);
        LinearLayout container_lang = findViewById(R.id.language_linear);
        container_lang.setVisibility(View.INVISIBLE);
        if (view == null)
            return;
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(300);
        container_lang.startAnimation(anim);
        // The language is found from the id's entry name, so a view named, for example, "lang_fr"
        // contains "_fr" and selects France. Renaming these ids breaks the mapping.
        String resourse = getResources().getResourceEntryName(view.getId());
        if (resourse.contains("_en"))
            Constant.SetLang(this, Constant.Languages.English);
        if (resourse.contains("_ru"))
            Constant.SetLang(this, Constant.Languages.Russian);
        if (resourse.contains("_fr"))
            Constant.SetLang(this, Constant.Languages.France);
        if (resourse.contains("_es"))
            Constant.SetLang(this, Constant.Languages.Spain);
        if (resourse.contains("_de"))
            Constant.SetLang(this, Constant.Languages.Deutch);
        if (resourse.contains("_pt"))
            Constant.SetLang(this, Constant.Languages.Portugal);
        // SetLangLocal moves the highlight to the new entry and calls Localize, so the play label
        // and start_vk visibility follow the new language at once.
        SetLangLocal();
    }

    /**
     * Blocked once navigation has started, then opens a fixed web address in a viewer app.
     */
    public void GoToGroup(View view) {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        Uri address = Uri.parse("https://group.example/public");
        Intent openlink = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlink);
    }

    /**
     * Displays HTML text with clickable links in the info dialog. The dialog can be cancelled, and
     * its button also closes it.
     */
    public void ShowInfoMessageLicense(String text) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        AutoResizeTextView textView = dialog.findViewById(R.id.InfoTextView);
        if (textView != null) {
            textView.setClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // This uses plain setText rather than setTextAutoSize, so the HTML spans are kept
            // exactly as Html.fromHtml produced them.
            textView.setText(Html.fromHtml(text));
        }
        ImageButton btnShowInfo = dialog.findViewById(R.id.dialogButtonInfo);
        btnShowInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });
        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Flips the stored sound preference and swaps the start_sounds icon. Because the click plays
     * after saving, only switching sound on is heard.
     */
    public void SoundClick(View view) {
        boolean sounded = Constant.GetSounded(this);
        sounded = !sounded;
        Constant.SetSoundPreference(this, sounded);
        playSound(R.raw.button_click);
        ImageButton buttSound = findViewById(R.id.start_sounds);
        if (sounded)
            buttSound.setImageResource(R.drawable.states_sound_on_btn);
        else
            buttSound.setImageResource(R.drawable.states_sound_off_btn);
    }

    /**
     * Holds the one promotion the panel shows; the code fills text, image, link and id. An id of
     * "-1" means nothing was chosen, and BuildAdvertLayout then turns it into the fallback rating
     * prompt.
     */
    public class adverts {
        public int priority;
        public int lang;
        public String package_name, id;
        public String text;
        public String link;
        public String image;
    }

    /**
     * The credentials provider and client are built on the UI thread, while the scan and
     * preference updates run on a new thread. The result is cached in Constant.Advert for later
     * starts.
     */
    private void LoadAdvert() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this.getApplicationContext(),
                "us-west-2:IDENTITY_POOL_ID_PLACEHOLDER", // Identity Pool ID
                Regions.US_WEST_2 // Region
        );
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(credentialsProvider);
        final DynamoDBMapper mapper = new DynamoDBMapper(client);
        client.setRegion(Region.getRegion(Regions.US_WEST_2));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A cached entry with a real id is reused without any network call. A cached
                    // "-1" placeholder falls through, so the next start tries the scan again.
                    if (Constant.Advert != null && !Constant.Advert.id.equals("-1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BuildAdvertLayout(Constant.Advert);
                            }
                        });
                        return;
                    }
                    // The installed-package list is needed by isAppInstalled below; without it
                    // every entry would count as not installed.
                    if (Constant.packages == null)
                        Constant.uploadPackages(StartActivity.this);
                    // The table stores language as the enum's ordinal, so reordering
                    // Constant.Languages would change which rows match.
                    int id = Constant.GetLang(StartActivity.this).ordinal();
                    Constant.Advert = new adverts();
                    // The placeholder is cached before the online check. When offline the method
                    // returns without posting BuildAdvertLayout, so the panel keeps its layout
                    // defaults.
                    Constant.Advert.id = "-1";
                    if (!isOnline())
                        return;
                    Map<String, AttributeValue> eav = new HashMap<String, AttributeValue>();
                    // The values fill the filter below: rows whose lang equals the ordinal and
                    // whose priority is above 0.
                    eav.put(":val1", new AttributeValue().withN(String.valueOf(id)));
                    eav.put(":val2", new AttributeValue().withN("0"));
                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                            .withFilterExpression("lang = :val1 and priority > :val2")
                            .withExpressionAttributeValues(eav);
                    // The paginated list may fetch further pages when size() or get() is called,
                    // which is another reason this work stays off the UI thread.
                    PaginatedScanList<advertAndroidClass> adverts = mapper.scan(advertAndroidClass.class, scanExpression);
                    if (adverts.size() == 0)
                        return;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Show counts are kept in preferences under each entry's id, turned into a
                    // string.
                    for (int i = 0; i < adverts.size(); i++) {
                        advertAndroidClass onlineAdvert = adverts.get(i);
                        // An installed package's key may hold the install reward's Boolean, so it is not read as a count.
                        int count = isAppInstalled(onlineAdvert.getpackage_name()) ? 0 : preferences.getInt(String.valueOf(onlineAdvert.getid()), 0);
                        // First pass: take the first entry that is not installed and has been
                        // shown fewer times than its priority, then raise its count. For example,
                        // priority 3 with a stored count of 2 is shown and stored as 3; on the
                        // next run 3 < 3 fails and that entry is skipped.
                        if (!isAppInstalled(onlineAdvert.getpackage_name()) && count < onlineAdvert.getPriority()) {
                            count++;
                            editor.putInt(String.valueOf(onlineAdvert.getid()), count);
                            editor.apply();
                            Constant.Advert.text = onlineAdvert.gettext();
                            Constant.Advert.image = onlineAdvert.getimage();
                            Constant.Advert.link = onlineAdvert.getlink();
                            Constant.Advert.id = String.valueOf(onlineAdvert.getid());
                            break;
                        }
                    }

                    // Second pass, reached only when every candidate is used up: each entry that
                    // is not installed has its count reset to 0, and the first one with a priority
                    // above 0 is picked and stored with count 1. For example, exhausted entries A
                    // and B both drop to 0, and then A is shown and set to 1.
                    if (Constant.Advert.id.equals("-1")) {
                        for (int i = 0; i < adverts.size(); i++) {
                            advertAndroidClass onlineAdvert = adverts.get(i);
                            if (!isAppInstalled(onlineAdvert.getpackage_name())) {
                                editor.putInt(String.valueOf(onlineAdvert.getid()), 0);
                                editor.apply();

                                if (onlineAdvert.getPriority() > 0 && Constant.Advert.id.equals("-1") ) {
                                    Constant.Advert.text = onlineAdvert.gettext();
                                    Constant.Advert.image = onlineAdvert.getimage();
                                    Constant.Advert.link = onlineAdvert.getlink();
                                    Constant.Advert.id = String.valueOf(onlineAdvert.getid());
                                    editor.putInt(String.valueOf(onlineAdvert.getid()), 1);
                                    editor.apply();
                                }
                            }
                        }
                    }

                    // The panel is built on the UI thread because BuildAdvertLayout changes views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BuildAdvertLayout(Constant.Advert);
                        }
                    });
                }
                catch (Exception e) {

                }
            }
        };
        // The thread is not tracked or cancelled, and any exception inside it is swallowed, which
        // leaves the "-1" placeholder cached and the panel unbuilt.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Checks for an exact string match in Constant.packages. A null list returns false, so every
     * package then counts as not installed.
     */
    private Boolean isAppInstalled(String uri) {
        if (Constant.packages == null)
            return false;
        for (int i = 0, count = Constant.packages.size(); i < count; i++)
            if (Constant.packages.get(i).equals(uri))
                return true;
        return false;
    }

    /**
     * Fills the advert panel and makes its layout, image and text all open the entry's link.
     */
    private void BuildAdvertLayout(final adverts advert) {
        LinearLayout advertLayout = findViewById(R.id.start_advert_layout);
        if (advertLayout == null)
            return;
        // With no chosen entry, the panel becomes a rating prompt pointing to this app's own store
        // page. Showing it also stores isAsked, so checkPrefer stops offering the rating dialog
        // until the app version changes.
        if (advert.id.equals("-1")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAsked", true);
            editor.apply();
            advert.link = "market://details?id=" + getPackageName();
            advert.package_name = getPackageName();
            advert.text = "support the project by rating and giving feedback it on google play!";
        }
        advertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvertClick(advert.link);
            }
        });
        ImageButton btnLoad = findViewById(R.id.advert_image);
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvertClick(advert.link);
            }
        });
        btnLoad.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The fallback prompt loads no image, so the image button keeps whatever the layout gave
        // it.
        if (!advert.id.equals("-1"))
            new ImageLoader(getApplicationContext()).DisplayImage(advert.image, R.drawable.progress, btnLoad);
        TextView textView = findViewById(R.id.advert_text);
        textView.setText(advert.text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvertClick(advert.link);
            }
        });
    }

    /**
     * Opens any link in a viewer app and quietly does nothing when no installed app can handle it.
     */
    public void AdvertClick(String link) {
        playSound(R.raw.button_click);
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    /**
     * Offers three choices. Rate and never both store isAsked; rate also opens the store page.
     * Later only resets rate_count, so the dialog can return once the onCreate conditions hold
     * again.
     */
    public void AskRate() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ask_rate);
        Window window = dialog.getWindow();
        if(window != null) {
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(R.drawable.dialog);
        }
        TextView rate_header = dialog.findViewById(R.id.rate_header);
        rate_header.setText(Constant.GetLocalization(this, "rate_text"));

        Button btnRate = dialog.findViewById(R.id.dialogButtonRate);
        btnRate.setText(Constant.GetLocalization(this, "rate"));
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isAsked", true);
                editor.apply();
                dialog.dismiss();
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market: scheme, the store's web page for the same
                    // package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        Button btnNeverRate = dialog.findViewById(R.id.dialogButtonCancelRate);
        btnNeverRate.setText(Constant.GetLocalization(this, "never_ask"));
        btnNeverRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.cancel();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isAsked", true);
                editor.apply();
            }
        });
        Button btnLater = dialog.findViewById(R.id.dialogButtonLater);
        btnLater.setText(Constant.GetLocalization(this, "ask_later"));
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.cancel();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                // After a reset to 0, the onCreate test count >= 10 fails until the stored count
                // reaches 10 again.
                editor.putInt("rate_count", 0);//not now
                editor.apply();
            }
        });
        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns true when the rating dialog has not been answered, or when the app's versionCode
     * differs from the stored one. A package lookup failure returns false.
     */
    private Boolean checkPrefer() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        if (info == null)
            return false;
        int version = info.versionCode;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isAsked = preferences.getBoolean("isAsked", false);
        int codeSaved = preferences.getInt("codeVersion", 0);
        Boolean versionChanged = false;
        // The new version is stored right away, so only the first call after an update counts as a
        // change. For example, stored 5 and installed 6 writes 6 and returns true even if isAsked
        // is set; the next call compares 6 with 6. A missing key reads as 0, so the very first
        // call also counts as a change.
        if (codeSaved != version) {
            versionChanged = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("codeVersion", version);
            editor.apply();
        }
        if (!isAsked || versionChanged)
            return true;
        return false;
    }

    /**
     * Returns true when there is an active network that is connected or still connecting; no
     * active network returns null info and gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same steps as LoadBuyActivity: guard, click, mark in progress, finish, and open
     * BuyActivity with "from_activity" 0.
     */
    public void StartBuyActivity(View view) {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("from_activity", 0);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Reached from its own handler and from the play label's tap in Localize, so the inProgress
     * guard stops a double start from both.
     */
    public void StartLevelActivity(View view) {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();
        Intent intent = new Intent(this, LevelActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Plays through the shared CustomSoundPool only while the stored sound preference is on.
     */
    private void playSound(Integer sound) {
        if (!Constant.GetSounded(this))
            return;
        CustomSoundPool.playSound(sound);
    }

    /**
     * Asks before leaving. Yes dismisses the dialog and finishes the activity, and no only
     * dismisses it. Cancelling the dialog, for example with the back key, also finishes the
     * activity through the cancel listener.
     */
    public void AskExit() {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        TextView txtC = dialog.findViewById(R.id.CustomTextView);
        txtC.setText(Constant.GetLocalization(this, "exit_game"));
        Button btnCustom = dialog.findViewById(R.id.dialogButtonCustom);
        btnCustom.setText(Constant.GetLocalization(this, "yes"));
        btnCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
                StartActivity.this.finish();
            }
        });
        Button btnCCustom = dialog.findViewById(R.id.dialogButtonCancelCustom);
        btnCCustom.setText(Constant.GetLocalization(this, "no"));
        btnCCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });
        // Dismissing the dialog does not trigger this listener, so the no button keeps the
        // activity open while a cancel closes it.
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                StartActivity.this.finish();
            }
        });
        dialog.show();
        if(window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * super is not called, so the back key never closes the screen directly; it does nothing once
     * navigation has started and otherwise opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (inProgress)
            return;
        AskExit();
    }

    /**
     * Sends the launcher broadcast that asks for a home-screen shortcut to InitActivity with
     * ACTION_MAIN, labelled with the app name and launcher icon. Only launchers that listen for
     * this broadcast act on it.
     */
    private void addShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), InitActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        // The "duplicate" extra set to false asks the launcher not to add a second copy of the
        // same shortcut.
        addIntent .putExtra("duplicate", false);
        addIntent .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The install check runs every time the screen returns to the foreground, for example after
     * the user installs a promoted app and comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNewInstalledApp();
    }

    /**
     * Reloads the package list, then rewards each stored preference key containing "com.garbevan"
     * whose value is not yet true and whose package is now installed. Each such key is set to
     * true, so a package is rewarded only once.
     */
    private void checkNewInstalledApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from onResume, which already runs on the UI thread, so the Runnable runs
                // at once; any exception here is swallowed and skips the reward.
                try {
                    Constant.uploadPackages(StartActivity.this);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    int count = 0;
                    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                        if (entry.getKey().contains("com.garbevan")) {
                            Boolean isInstalled = isAppInstalled(entry.getKey());
                            // Boolean.valueOf on the value's text is true only for "true", so a
                            // stored count such as 2 reads as not yet rewarded.
                            if (!Boolean.valueOf(entry.getValue().toString()) && isInstalled) {
                                editor.putBoolean(entry.getKey(), true);
                                count++;
                                editor.apply();
                            }
                        }
                    }
                    // The reward scales with the number found; for example, 3 new installs add 3 *
                    // 50 = 150 coins, with one coin sound and one toast.
                    if (count > 0) {
                        Constant.AddCoinsCount(StartActivity.this, count * forInstall);
                        playSound(R.raw.coin);
                        Toast toast = Toast.makeText(StartActivity.this, Constant.GetLocalization(StartActivity.this, "for_install"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                catch (Exception e) {

                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ignored once navigation has started. Otherwise it flags the play service for rating before
     * asking it to show the leaderboard.
     */
    public void GoToLeaders(View view) {
        if (inProgress)
            return;
        playSound(R.raw.button_click);
        playService.isRating = true;
        playService.showLeaderboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the same playService instance created in onCreate.
        playService.activityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the start_head view's background through the App object and runs Constant's
        // teardown. Any exception is ignored, so a failure here does not crash while the activity
        // is being destroyed.
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.start_head));
            Constant.onDestroy(this);
        }
        catch (Exception e) {

        }
    }
}
