/*
 * Store screen that sells two in-app items through the bound billing service, grants coins for
 * watched rewarded videos, and returns the player to whichever screen opened it. onCreate binds
 * the billing service, and the connection callback fills mService. A purchase click runs
 * BuySomething on a worker thread, which looks up the SKU and launches the buy flow with request
 * code 1001; onActivityResult then unlocks all levels or enables unlimited tips. Both
 * rewarded-video listeners lead to giveAReward, which shows a dialog whose button adds the coins
 * and refreshes the counter. The inProgress flag lets only the first navigation call finish the
 * activity.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {

    /**
     * Product IDs sent to the billing service; onActivityResult compares the returned productId
     * against these to decide what to grant.
     */
    static final String ITEM_SKU_OPENAll = "find_nature_openall";
    static final String ITEM_SKU_TIPS = "find_nature_tips";

    /**
     * Set asynchronously by mServiceConn some time after bindService; it is null until connected
     * and after a disconnect, so BuySomething returns silently if a click arrives too early.
     */
    IInAppBillingService mService;
    /**
     * Guards the navigation methods so repeated taps or back presses start at most one next
     * screen; it is never reset, because the activity finishes right after setting it.
     */
    private Boolean inProgress = false;
    /**
     * Caller code from the launching intent: 0 returns to the start screen, 1 to the level list
     * and 2 to the game with game_id; any other value makes back do nothing.
     */
    int from_activity = 0;
    /**
     * Read from the extras only when from_activity is 2, and passed back to the game activity.
     */
    int game_id = 0;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy);

        // Among these Appodeal callbacks, only a finished video grants the reward; every other
        // event is ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }

            @Override
            public void onRewardedVideoExpired() {
            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        // Second rewarded source from the mobile ads SDK: onRewarded grants the same reward as the
        // Appodeal path, and closing the ad calls Constant.LoadRewarded with this activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                Constant.LoadRewarded(BuyActivity.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }
        });

        // UpdateCoins posts to the UI thread, so the same call also works from the dialog and ad
        // callbacks.
        UpdateCoins();

        // Without extras, from_activity stays 0, so back leads to the start screen.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            from_activity = b.getInt("from_activity");
            if (from_activity == 2) {
                game_id = b.getInt("game_id");
            }
        }


        //LOCALIZATION
        AutoResizeTextView tv = this.findViewById(R.id.buy_text_unlimited);
        if (tv != null) {
            tv.setTextAutoSize(Constant.GetLocalization(BuyActivity.this, "unlimited_tips"));
        }
        tv = this.findViewById(R.id.buy_text_openall);
        if (tv != null) {
            tv.setTextAutoSize(Constant.GetLocalization(BuyActivity.this, "open_all"));
        }
        tv = this.findViewById(R.id.buyDisableAdvertText);
        if (tv != null) {
            tv.setTextAutoSize(Constant.GetLocalization(BuyActivity.this, "advert_disable_text"));
        }
        // LOCALIZATION


        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding with an implicit action requires an explicit package; the connection result
        // arrives later through mServiceConn rather than from this call.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        if (Constant.FisrtBuyShow(this)) {
            Constant.ShowInfoMessage(this, Constant.GetLocalization(this, "buy_info"));
        }

        // Both banner placements are hidden while the store screen is shown.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts the purchase of one SKU. The click sound and the Constant.isOk check run on the
     * calling thread, while the remote details query and buy-intent request run on a new thread.
     * It uses billing API version 3 and type inapp. A nonzero RESPONSE_CODE, an unbound service or
     * a missing BUY_INTENT ends it silently, and remote, JSON and send errors are swallowed. For
     * example, find_nature_tips sends the payload inapp:<package name>:find_nature_tips.
     */
    public void BuySomething(final String inapp) {
        playSound(R.raw.button_click);
        if(!Constant.isOk(this)) {
            Constant.ShowInfoMessage(this, "In-app purchases temporarily unavailable");
            return;
        }

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(inapp);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        // One-element array so the anonymous Runnable can store the result of getSkuDetails in a
        // final local.
        final Bundle[] skuDetails = new Bundle[1];
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mService == null) return;
                    skuDetails[0] = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int response = skuDetails[0].getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails[0].getStringArrayList("DETAILS_LIST");

                        // Only the entry whose productId matches the requested SKU launches the
                        // buy flow; its result comes back to onActivityResult with request code
                        // 1001.
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            if (sku.equals(inapp)) {
                                String developerPayload = "inapp:" + getPackageName() + ":" + inapp;
                                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", developerPayload);
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                if (pendingIntent == null) return;
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                            }
                        }
                    }

                } catch (RemoteException | org.json.JSONException | IntentSender.SendIntentException e) {
                }
            }
        }).start();
    }

    public void buyClickOpenAll(View view) {
        BuySomething(ITEM_SKU_OPENAll);
    }

    public void buyClickUnlimitedTip(View view) {
        BuySomething(ITEM_SKU_TIPS);
    }

    /**
     * Acts only on request 1001 with RESULT_OK and non-null data. It reads productId from
     * INAPP_PURCHASE_DATA and calls consumePurchase before granting, so a remote failure there, or
     * unparsable JSON, skips the grant. The open-all item unlocks every level in the database, the
     * tips item sets the isUnlimitedTips preference, and either one also calls
     * Constant.DisableAdvert.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (data == null) return;
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String developerPayload = "inapp:" + getPackageName() + ":" + sku;
                    mService.consumePurchase(3, getPackageName(), developerPayload);
                    if (sku.equals(ITEM_SKU_OPENAll)) {
                        Constant.DisableAdvert(this);
                        OpenAllLevels();
                    }
                    if (sku.equals(ITEM_SKU_TIPS)) {
                        Constant.DisableAdvert(this);
                        GiveUnlimitedTips();
                    }
                } catch (org.json.JSONException | RemoteException e) {
                }
            }
        }
    }

    /**
     * The database is opened only for the unlock call and closed right after it.
     */
    private void OpenAllLevels() {
        DbAdapter mDb = new DbAdapter(this);
        mDb.open();
        mDb.DislockAllLevels();
        mDb.close();
    }

    /**
     * Stored in the default shared preferences; apply writes in the background without blocking
     * the UI thread.
     */
    private void GiveUnlimitedTips() {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putBoolean("isUnlimitedTips", true);
        ed.apply();
    }

    private Boolean videoViewed = false;

    /**
     * Ad callbacks are not tied to the UI thread, so the dialog is posted with runOnUiThread.
     */
    private void giveAReward() {
        videoViewed = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog announcing the coin reward. Coins are added only when its
     * button is pressed, which also plays the coin sound and refreshes the counter. The window is
     * non-focusable while show runs and is made focusable again right after.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);

        final Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView textView = dialog.findViewById(R.id.WinnerCount);
        // Fixed reward per video; the same value is both displayed and added, so changing it here
        // changes both.
        int coinsCount = 10;
        if (textView != null) textView.setText(" " + coinsCount);
        textView = dialog.findViewById(R.id.WinnerTextView);
        if (textView != null) textView.setText(Constant.GetLocalization(BuyActivity.this, "your_winning"));
        textView = dialog.findViewById(R.id.WinnerTextView2);
        if (textView != null) textView.setText(Constant.GetLocalization(BuyActivity.this, "addition_info"));
        ImageView wimage = dialog.findViewById(R.id.WinnerImage);
        if (wimage != null)  wimage.setImageResource(R.drawable.coin);

        // Unlike the other views, this button has no null check, so winner_dialog must contain
        // WinnerButtonInfo.
        ImageButton button = dialog.findViewById(R.id.WinnerButtonInfo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(BuyActivity.this, coinsCount);
                UpdateCoins();
            }
        });

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the localized offline message before returning false, so callers only need to return.
     */
    private Boolean CheckOnline() {
        if (isOnline()) return true;
        Constant.ShowInfoMessage(this, Constant.GetLocalization(BuyActivity.this, "internet_not_connected"));
        return false;
    }

    public void onRewardedViewDisplay(View v) {
        playSound(R.raw.button_click);
        if(!CheckOnline())return;
        // Constant.ShowRewardedAdvert only starts the ad; coins arrive later through the listeners
        // registered in onCreate.
        Constant.ShowRewardedAdvert(this);
    }

    /**
     * A network that is still connecting counts as online; a null active network counts as
     * offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Finishes this screen and opens the game with the game_id taken from the launching intent,
     * using the custom enter and exit animations.
     */
    public void StartGameActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();

        Intent intent = new Intent(BuyActivity.this, GameActivity.class);
        intent.putExtra("game_id", game_id);
        BuyActivity.this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Plays only when Constant.GetSounded allows it; CustomSoundPool maps five resource ids, and
     * any other id plays the first sound.
     */
    private void playSound(Integer soundResourceId) {
        if (!Constant.GetSounded(this))
            return;
        CustomSoundPool.playSound(soundResourceId);
    }

    /**
     * Routes back by from_activity; super is never called, so a press during navigation, or with
     * an unknown code, leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        if (inProgress) return;
        if (from_activity == 0) {
            LoadStartActivity();
        }
        if (from_activity == 1) {
            LoadLevelActivity();
        }
        if (from_activity == 2) {
            StartGameActivity();
        }
    }

    /**
     * Same guard-finish-start sequence as StartGameActivity, targeting the start screen without
     * extras.
     */
    public void LoadStartActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();

        Intent intent = new Intent(BuyActivity.this, StartActivity.class);
        BuyActivity.this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Same sequence, targeting the level list.
     */
    public void LoadLevelActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        finish();

        Intent intent = new Intent(BuyActivity.this, LevelActivity.class);
        BuyActivity.this.startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Reads the stored coin count and shows it in buy_coinscount, posting to the UI thread so any
     * caller can use it.
     */
    private void UpdateCoins() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoResizeTextView bgCoins = findViewById(R.id.buy_coinscount);
                String coinsText = String.valueOf(Constant.GetCoinsCount(BuyActivity.this));
                if (bgCoins != null)
                    bgCoins.setTextAutoSize(coinsText);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unbinds only if a connection was made; any exception from unbinding, unloading the
     * background or Constant.onDestroy is caught, so destruction continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mService != null) {
                unbindService(mServiceConn);
            }

            App application = (App) getApplication();
            application.unloadBackground(findViewById(R.id.buy_head));
            Constant.onDestroy(this);
        } catch (Exception ee) {

        }

    }
}
