/*
 * Groups static helpers over the app's default SharedPreferences, where each setting is read with
 * a default and written with apply(), so later reads see a write at once. The stored language
 * drives GetLocalization, the stored age drives the content rating sent with AdMob requests, and
 * the disabled flag gates interstitials. Rewarded videos go through Appodeal or AdMob depending on
 * isAppodeal, and InitAdvert initializes both and loads the first AdMob video. onDestroy walks an
 * activity's view tree to drop its drawables.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Locale;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

/**
 * Static helpers: stored settings (default SharedPreferences), localization, dialogs and adverts.
 */
public class Constant {

    private static final String APPODEAL_APP_KEY = "APPODEAL_APP_KEY_PLACEHOLDER";
    private static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final String ADMOB_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Scale factor from a 580-pixel reference height, set by StartActivity.
     */
    public static float startDensity;

    /**
     * The ordinal is the adverts' "lang" number, so the order must stay.
     */
    public enum Languages { Russian, English, Deutch, Spain, France, Portugal }

    /**
     * Locale codes in the order of Languages.
     */
    private static final String[] langCodes = { "ru", "en", "de", "es", "fr", "pt" };

    public static StartActivity.adverts Advert;
    /**
     * Installed package names from the last uploadPackages call; null until then.
     */
    public static ArrayList<String> packages;

    /**
     * Chooses the network for rewarded videos: Appodeal when true, AdMob otherwise; interstitials
     * always use Appodeal.
     */
    public static boolean isAppodeal = true;
    public static boolean isVideoInLevelViewed = false;
    /**
     * Set by LoadRewarded; null until the first load, which the show and loaded checks allow for.
     */
    private static RewardedVideoAd rewardedVideoAd;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Languages GetLang(Context context) {
        // -1 marks no stored choice; a stored ordinal indexes Languages directly, so it must lie
        // in 0..5.
        int lang = getPreferences(context).getInt("lang", -1);
        if (lang >= 0)
            return Languages.values()[lang];
        String deviceLang = Locale.getDefault().getLanguage();
        // Otherwise the device language picks the match in langCodes, e.g. "de" gives index 2,
        // Deutch; no match falls back to English.
        for (int i = 0; i < langCodes.length; i++)
            if (langCodes[i].equals(deviceLang))
                return Languages.values()[i];
        return Languages.English;
    }

    public static void SetLang(Context context, Languages lang) {
        getPreferences(context).edit().putInt("lang", lang.ordinal()).apply();
    }

    public static String GetLocalization(Context context, String key) {
        // A copy of the configuration with the chosen locale yields resources in that language
        // without changing the app's own configuration.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(new Locale(langCodes[GetLang(context).ordinal()]));
        Resources resources = context.createConfigurationContext(conf).getResources();
        // "super" is a Java keyword, which aapt refuses as a resource name.
        if (key.equals("super"))
            key = "super_title";
        // An unknown key gives id 0, and getString then throws Resources.NotFoundException.
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        return resources.getString(id);
    }

    public static int GetCoinsCount(Context context) {
        // Stored as an int; 0 before any coins are added.
        return getPreferences(context).getInt("coins", 0);
    }

    public static void AddCoinsCount(Context context, int count) {
        // Read and write are separate steps, so the stored value is the current balance plus
        // count, e.g. 10 plus 5 stores 15.
        getPreferences(context).edit().putInt("coins", GetCoinsCount(context) + count).apply();
    }

    public static void DecreaseCoinsCount(Context context, int count) {
        // There is no lower bound: 3 coins less 5 stores -2.
        getPreferences(context).edit().putInt("coins", GetCoinsCount(context) - count).apply();
    }

    /**
     * True on the very first call only. Every call also counts a start in "rate_count".
     */
    public static boolean FirstStart(Context context) {
        SharedPreferences preferences = getPreferences(context);
        boolean isFirstStart = preferences.getBoolean("isFirstStart", true);
        SharedPreferences.Editor editor = preferences.edit();
        // Both keys go into one editor, so they are applied together.
        editor.putInt("rate_count", preferences.getInt("rate_count", 0) + 1);
        editor.putBoolean("isFirstStart", false);
        editor.apply();
        return isFirstStart;
    }

    public static int GetGiftSize(Context context) {
        return getPreferences(context).getInt("giftSize", 0);
    }

    public static void SetGiftSize(Context context, int size) {
        getPreferences(context).edit().putInt("giftSize", size).apply();
    }

    /**
     * The last level opened, as LevelActivity stores it.
     */
    public static int GetLevel(Context context) {
        // Defaults to 1 when no level was stored yet.
        return getPreferences(context).getInt("lastGameId", 1);
    }

    public static int GetSelectedAge(Context context) {
        // 0 means no age chosen yet, which GetContentRating treats as under 13.
        return getPreferences(context).getInt("age", 0);
    }

    public static void SetSelectedAge(Context context, int age) {
        getPreferences(context).edit().putInt("age", age).apply();
    }

    public static boolean GetConsentAsked(Context context) {
        return getPreferences(context).getBoolean("consentAsked", false);
    }

    public static void SetConsentAccept(Context context, boolean accept) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("consent", accept);
        // Recording the answer also marks the question as asked, so GetConsentAsked turns true
        // whatever was chosen.
        editor.putBoolean("consentAsked", true);
        editor.apply();
    }

    public static void SetPolicyStart(Context context) {
        // Only ever sets the flag true; nothing here clears it.
        getPreferences(context).edit().putBoolean("policyAccepted", true).apply();
    }

    /**
     * False the first time (the topic is subscribed then), true afterwards.
     */
    public static boolean isSubscribed(Context context) {
        SharedPreferences preferences = getPreferences(context);
        boolean subscribed = preferences.getBoolean("isSubscribed", false);
        if (!subscribed)
            preferences.edit().putBoolean("isSubscribed", true).apply();
        return subscribed;
    }

    public static boolean GetSounded(Context context) {
        return getPreferences(context).getBoolean("sound", true);
    }

    public static void SetSoundPreference(Context context, boolean sounded) {
        getPreferences(context).edit().putBoolean("sound", sounded).apply();
    }

    /**
     * True on the first shop visit only.
     */
    public static boolean FisrtBuyShow(Context context) {
        SharedPreferences preferences = getPreferences(context);
        boolean first = preferences.getBoolean("firstBuyShow", true);
        if (first)
            preferences.edit().putBoolean("firstBuyShow", false).apply();
        return first;
    }

    public static boolean isDisabledAdvert(Context context) {
        // Only the interstitial calls check this flag; rewarded videos ignore it.
        return getPreferences(context).getBoolean("disabledAdvert", false);
    }

    public static void DisableAdvert(Context context) {
        getPreferences(context).edit().putBoolean("disabledAdvert", true).apply();
    }

    /**
     * Ad content rating from the stored age: under 13 (or not chosen) "G", 13..17 "T", 18+ "MA".
     */
    public static String GetContentRating(Context context) {
        int age = GetSelectedAge(context);
        if (age < 13)
            return "G";
        if (age < 18)
            return "T";
        return "MA";
    }

    @SuppressWarnings("deprecation")
    public static void setBack(Context context, View view, int resId) {
        Resources resources = context.getResources();
        // Color resources become a plain background colour; any other type, e.g. a drawable, is
        // set as a background resource.
        if ("color".equals(resources.getResourceTypeName(resId)))
            view.setBackgroundColor(resources.getColor(resId));
        else
            view.setBackgroundResource(resId);
    }

    public static void ShowInfoMessage(final Activity activity, String text) {
        // The dialog style and layout come from app resources; the layout must hold the text view
        // and the button looked up below.
        final Dialog dialog = new Dialog(activity, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        // The window is shown while not focusable, so showing it does not take focus; the flag is
        // cleared after show() so the dialog window can get focus afterwards.
        if (window != null)
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        AutoResizeTextView textView = dialog.findViewById(R.id.InfoTextView);
        if (textView != null)
            textView.setTextAutoSize(text);
        ImageButton btnShowInfo = dialog.findViewById(R.id.dialogButtonInfo);
        btnShowInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound follows the stored sound setting.
                if (GetSounded(activity))
                    CustomSoundPool.playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });
        dialog.show();
        if (window != null)
            window.clearFlags(FLAG_NOT_FOCUSABLE);
    }

    /**
     * Purchases can be made now: a network is connected or connecting.
     */
    public static boolean isOk(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void uploadPackages(Context context) {
        // The list is filled before being assigned, so packages keeps the old list until the new
        // one is complete.
        ArrayList<String> names = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            names.add(info.packageName);
        packages = names;
    }

    public static void InitAdvert(Activity activity) {
        // Consent defaults to false until SetConsentAccept stores an answer, and is passed to
        // Appodeal's initialize.
        boolean consent = getPreferences(activity).getBoolean("consent", false);
        Appodeal.initialize(activity, APPODEAL_APP_KEY,
                Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO, consent);
        MobileAds.initialize(activity, ADMOB_APP_ID);
        // The first AdMob rewarded video is requested right after AdMob is initialized.
        LoadRewarded(activity);
    }

    public static void LoadAdvert(Activity activity) {
        if (isDisabledAdvert(activity))
            return;
        // Asks Appodeal to cache an interstitial for a later ShowAdvert.
        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
    }

    public static void ShowAdvert(Activity activity) {
        if (isDisabledAdvert(activity))
            return;
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    /**
     * Loads AdMob's next rewarded video, rated from the stored age.
     */
    public static void LoadRewarded(Context context) {
        // The shared instance is fetched each time and the stored age is read per request, so an
        // age change applies to the next load.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", GetContentRating(context));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        rewardedVideoAd.loadAd(ADMOB_REWARDED_ID, adRequest);
    }

    public static void ShowRewardedAdvert(Activity activity) {
        if (isAppodeal)
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        else if (rewardedVideoAd != null && rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
    }

    public static boolean RewardedIsLoaded() {
        // Answers for the same network ShowRewardedAdvert would use.
        if (isAppodeal)
            return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    /**
     * Frees the activity's views: unbinds their drawables and empties the view groups.
     */
    public static void onDestroy(Activity activity) {
        // The activity's content root, so only views set by the activity are walked.
        View root = activity.findViewById(android.R.id.content);
        if (root != null)
            unbindDrawables(root);
    }

    private static void unbindDrawables(View view) {
        // Clearing the callback means the drawable no longer points back at its view.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound before their parent is emptied.
            for (int i = 0; i < group.getChildCount(); i++)
                unbindDrawables(group.getChildAt(i));
            // AdapterView rejects removeAllViews with an UnsupportedOperationException, so its
            // children stay attached.
            if (!(view instanceof AdapterView))
                group.removeAllViews();
        }
    }
}
