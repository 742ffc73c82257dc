/*
 * Runs one spot-the-difference round. It loads a question by game id from the database, shows its
 * two images, restores points already found, and checks each tap on either image against the
 * points not yet found. The two TouchImageView instances share one TapListener and copy each
 * other's zoom through onMove callbacks, so markers and viewport stay in step. Each find can pay
 * coins, and the tenth opens a completion dialog. Every navigation method except LoadStartActivity
 * writes the points back through SaveState before finishing, and the inProgress flag lets only one
 * screen transition start.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.EventObject;

public class GameActivity extends Activity {

    /**
     * Set to true once a screen transition begins. LoadBuyActivity, LoadLevelActivity and
     * LoadGameActivity return early while it is set, so repeated taps cannot save, finish and
     * start an activity twice. onBackPressed also reads it.
     */
    Boolean inProgress = false;
    private RewardedVideoAd mRewardedVideoAd;
    private Boolean isSamsung = false;
    private CountDownTimer timer;
    /**
     * Stays 1 when the intent carries no extras. It is also forwarded to BuyActivity.
     */
    int game_id = 1;
    private Boolean isFinished = false;
    /**
     * Counts misses since the last hit. It is reset on a hit and after the fifth miss.
     */
    private int tapCount = 0;
    Question quest = null;
    /**
     * Replaced in onCreate by the database rows for the level. The finded flags are changed in
     * place on these elements, and SaveState writes the list back.
     */
    ArrayList<PointClass> points = new ArrayList<PointClass>();
    /**
     * Includes points restored from the database, not only points found in this session. It is
     * shown as a count out of 10.
     */
    int findedCount = 0;
    TouchImageView topImage, bottomImage;
    /**
     * Marker radius in dp. Every use multiplies it by the display density, so at density 2 a
     * marker is drawn with radius 60 px.
     */
    int radius_draw = 30;
    /**
     * Cleared in giveAReward. onActivityResult grants the coin dialog only while this is true.
     */
    Boolean videoViewed = false;
    TapListener tapListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The layout must be set before PrepareBottomAdvert, because that method looks up and
        // resizes bottomFrameForAdvert.
        Constant.LoadAdvert(this);
        PrepareBottomAdvert();

        // When extras exist but hold no game_id, Bundle.getInt returns 0, and that value is used
        // for the lookup below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            game_id = extras.getInt("game_id");
        }

        points = new ArrayList<PointClass>();

        // The density read here scales both the point coordinates loaded from the database and the
        // marker radius.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Declared final so the tap listener below can update the counter text.
        final AutoResizeTextView finded_text = findViewById(R.id.finded_text);

        // Walks the points in list order, skips those already found, and takes the first whose
        // circle contains the tap. The break means one tap finds at most one point, even where
        // circles overlap. The tap x and y are compared directly with pointX and pointY, which
        // GetPoints already scaled by density.
        tapListener = new TapListener() {

            @Override
            public void TapEventEvent(EventObject event, float x, float y) {
                // Snapshot of the count. If it is unchanged after the loop, the tap is treated as
                // a miss.
                int oldFindedCount = findedCount;
                for (int i = 0; i < points.size(); i++) {
                    PointClass point = points.get(i);

                    if (point.finded) {
                        continue;
                    }

                    if (CheckTap(point.pointX, point.pointY, x, y, point.radius)) {
                        playSound(R.raw.correct);
                        findedCount++;
                        if (finded_text != null) {
                            finded_text.setText(findedCount + "/10");
                        }
                        // Reward schedule: reaching the fifth find pays 5 coins and unlocks the id
                        // GetNextGameId returns when it is nonzero. Each find from six to ten pays
                        // 1 coin, so finds five through ten in one session pay 5+5=10. If five
                        // points were restored from the database, the 5-coin step never fires in
                        // this session.
                        if (findedCount == 5) {
                            Constant.AddCoinsCount(GameActivity.this, 5);
                            DbAdapter mDbHelper = new DbAdapter(GameActivity.this);
                            mDbHelper.open();
                            // level_id is cast to int for these DbAdapter calls.
                            int nextId = mDbHelper.GetNextGameId(GameActivity.this, (int) quest.level_id);
                            if (nextId != 0) {
                                mDbHelper.DislockLevel(GameActivity.this, nextId);
                            }
                            mDbHelper.close();
                        }

                        if (findedCount > 5) {
                            Constant.AddCoinsCount(GameActivity.this, 1);
                        }

                        // The same marker goes onto both images so the pair stays identical.
                        // drawPoints then redraws each image.
                        topImage.AddPoint(point.pointX, point.pointY, radius_draw * dm.density);
                        bottomImage.AddPoint(point.pointX, point.pointY, radius_draw * dm.density);
                        topImage.drawPoints();
                        bottomImage.drawPoints();
                        // Flagging the list element makes later taps skip this point and lets
                        // SaveState persist it.
                        points.get(i).finded = true;
                        tapCount = 0;
                        // The completion dialog opens at exactly ten, matching the fixed total
                        // shown in the counter.
                        if (findedCount == 10) {
                            ShowSuperDialog();
                        }
                        break;
                    }
                }

                // A miss also fires when every point is already found, because the loop then
                // matches nothing.
                if (oldFindedCount == findedCount) {
                    playSound(R.raw.error);
                    tapCount++;
                    // Every fifth miss in a row shows the localized use_lifeline hint and starts
                    // the count over.
                    if (tapCount == 5) {
                        tapCount = 0;
                        Constant.ShowInfoMessage(GameActivity.this, Constant.GetLocalization(GameActivity.this, "use_lifeline"));
                    }
                }
            }
        };

        topImage = findViewById(R.id.image1);
        bottomImage = findViewById(R.id.image2);

        // Moving either image pushes its zoom onto the other through setZoom, which keeps both
        // images on the same region.
        topImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                bottomImage.setZoom(topImage);
            }
        });

        bottomImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                topImage.setZoom(bottomImage);
            }
        });

        // The same listener is registered on both images, so a tap on either image counts.
        topImage.addEventListener(tapListener);
        bottomImage.addEventListener(tapListener);

        DbAdapter mDbHelper = new DbAdapter(GameActivity.this);
        mDbHelper.open();

        // Both early exits close the database first, because the return skips the close further
        // down. A missing question sends the user to the start screen with its message flag. A
        // level_id of 0 sends the user to the level list.
        quest = mDbHelper.getQuestionsById(game_id);
        if (quest == null) {
            mDbHelper.close();
            LoadStartActivity(true);
            return;
        }

        if (quest.level_id == 0) {
            mDbHelper.close();
            LoadLevelActivity();
            return;
        }

        Resources res = getResources();
        // Image names stored on the question are resolved to drawable ids at runtime.
        // Resources.getIdentifier returns 0 for a name it does not know.
        int resID1 = res.getIdentifier(quest.img1, "drawable", getPackageName());
        int resID2 = res.getIdentifier(quest.img2, "drawable", getPackageName());

        topImage.setImageResource(resID1);
        bottomImage.setImageResource(resID2);

        // Points are keyed by level_id, not game_id, and come back already scaled by dm.density.
        points = mDbHelper.GetPoints(quest.level_id, dm.density);
        mDbHelper.close();

        // Rebuilds markers and findedCount from rows marked as found, so a resumed round shows its
        // earlier progress.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).finded) {
                topImage.AddPoint(points.get(i).pointX, points.get(i).pointY, radius_draw * dm.density);
                bottomImage.AddPoint(points.get(i).pointX, points.get(i).pointY, radius_draw * dm.density);
                findedCount++;
            }
        }

        // Redraws only when at least one point was restored.
        if (findedCount > 0) {
            topImage.drawPoints();
            bottomImage.drawPoints();
        }

        if (finded_text != null) {
            finded_text.setText(findedCount + "/10");
        }

        // Of these Appodeal callbacks, only onRewardedVideoFinished acts, by granting the coin
        // reward. The others are left empty.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {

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
            public void onRewardedVideoFinished(double amount, String name) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        // Rewarded video through Google Mobile Ads. onRewarded grants the same coin reward, and
        // closing the ad asks Constant.LoadRewarded to load the next one.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Constant.LoadRewarded(GameActivity.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    private void ShowSuperDialog() {
        // The window is marked not focusable before show() and the flag is cleared right after, so
        // the dialog takes focus only once it is already on screen. The other dialogs here repeat
        // this pattern.
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.super_dialog);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView textView = dialog.findViewById(R.id.super_super);
        if (textView != null) {
            textView.setText(Constant.GetLocalization(GameActivity.this, "super"));
        }

        textView = dialog.findViewById(R.id.super_text);
        if (textView != null) {
            textView.setText(Constant.GetLocalization(GameActivity.this, "all_found"));
        }

        Button button = dialog.findViewById(R.id.super_button);
        button.setText(Constant.GetLocalization(GameActivity.this, "proceed"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next game is looked up again on click. A result of 0 means there is no next
                // game, and the user returns to the level list.
                DbAdapter mDbHelper = new DbAdapter(GameActivity.this);
                mDbHelper.open();
                int nextGameId = mDbHelper.GetNextGameId(GameActivity.this, (int) quest.level_id);
                mDbHelper.close();
                // The dialog is dismissed before navigating, so it is closed before this activity
                // finishes.
                dialog.dismiss();

                if (nextGameId == 0) {
                    LoadLevelActivity();
                } else {
                    LoadGameActivity(nextGameId);
                }
            }
        });
        dialog.show();
        if (wnd != null) {
            wnd.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void PrepareBottomAdvert() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenHeightInPixels = dm.heightPixels;// размер в пикселях
        float density = dm.density; //для XHDPI = 2, HDPI = 1.5, MDPI = 1
        double heightInDp = Math.ceil((screenHeightInPixels / density));

        LinearLayout bottomFrame = findViewById(R.id.bottomFrameForAdvert);
        if (bottomFrame != null) {
            // The banner strip is 52 dp, or 92 dp on a tablet, rounded up to pixels. At density 2
            // that gives 104 px or 184 px.
            int height = (int) Math.ceil(52 * density);
            if (isTablet()) {
                height = (int) Math.ceil(92 * density);
            }
            bottomFrame.getLayoutParams().height = height;
        }

        // With ads turned off, both Appodeal banner kinds are hidden. The method returns early,
        // but the strip keeps the height set above.
        if (Constant.isDisabledAdvert(GameActivity.this)) {
            Appodeal.hide(this, Appodeal.BANNER);
            Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
            return;
        }

        // Constant.isAppodeal chooses the network. Otherwise an AdMob banner is created, placed in
        // the strip, and requested with the app's maximum content rating passed as a network
        // extra.
        if (Constant.isAppodeal) {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        } else {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            if (bottomFrame != null) {
                bottomFrame.addView(mAdView);
            }

            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", Constant.GetContentRating(this));

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Works out the screen diagonal in inches from pixels and densityDpi. For example, 1080x1920
     * at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59, so the screen counts as a
     * phone. A diagonal of 6.5 or more counts as a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = (float) dm.heightPixels / (float) dm.densityDpi;
        float xInches = (float) dm.widthPixels / (float) dm.densityDpi;
        double screenInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return screenInches >= 6.5;
    }

    /**
     * Ad callbacks end here. The dialog is posted to the UI thread because views must be built
     * there.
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
     * The dialog cannot be cancelled, so its button is the only way out, and the 10 coins are
     * credited on that click. The displayed 10 matches this amount.
     */
    public void ShowInfoCoins() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.winner_dialog);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        TextView count = dialog.findViewById(R.id.WinnerCount);
        if (count != null) {
            count.setText(" " + 10);
        }

        ImageView image = dialog.findViewById(R.id.WinnerImage);
        if (image != null) {
            image.setImageResource(R.drawable.coin);
        }

        ImageButton button = dialog.findViewById(R.id.WinnerButtonInfo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                playSound(R.raw.coin);
                Constant.AddCoinsCount(GameActivity.this, 10);
            }
        });

        dialog.show();

        if (wnd != null) {
            wnd.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Steps the zoom by 1 from the top image's current value and applies the same target to both
     * images. Nothing happens when the zoom already equals the maximum exactly. ZoomOutClick does
     * the same toward the minimum.
     */
    public void ZoomInClick(View view) {
        playSound(R.raw.button_click);
        float currentZoom = topImage.getCurrentZoom();
        if (currentZoom == topImage.getMaxZoom()) {
            return;
        }

        topImage.ZoomAnimationClick(currentZoom + 1);
        bottomImage.ZoomAnimationClick(currentZoom + 1);
    }

    public void ZoomOutClick(View view) {
        playSound(R.raw.button_click);
        float currentZoom = topImage.getCurrentZoom();
        if (currentZoom == topImage.getMinZoom()) {
            return;
        }

        topImage.ZoomAnimationClick(currentZoom - 1);
        bottomImage.ZoomAnimationClick(currentZoom - 1);
    }

    /**
     * A hint costs 10 coins unless the isUnlimitedTips preference is set. The balance is checked
     * before anything is spent, and a short balance opens the dialog offering a video or the shop.
     */
    public void UseLifeline(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
        boolean isUnlimitedTips = prefs.getBoolean("isUnlimitedTips", false);
        if (!isUnlimitedTips && Constant.GetCoinsCount(this) < 10) {
            playSound(R.raw.button_click);
            ShowNoLifelineMessage();
            return;
        }

        playSound(R.raw.tip_sound);

        // Hints the first unfound point in list order on both images. Coins are taken only when
        // such a point exists, because the deduction sits inside the loop just before the break.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).finded) {
                continue;
            }

            topImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
            bottomImage.UseLifeline(points.get(i).pointX, points.get(i).pointY);
            if (!isUnlimitedTips) {
                Constant.DecreaseCoinsCount(this, 10);
            }
            break;
        }
    }

    public void ShowLicenceInfo(View view) {
        playSound(R.raw.button_click);

        // Builds an HTML snippet that links the photo source and names its author. Licence type 0
        // uses the localized by text, and any other value uses by_sa.
        String s = "<a href='" + quest.link + "'>Photo</a> by " + quest.info + "/";
        if (quest.licence_type == 0) {
            s += Constant.GetLocalization(GameActivity.this, "by");
        } else {
            s += Constant.GetLocalization(GameActivity.this, "by_sa");
        }

        ShowInfoMessageLicense(s);
    }

    /**
     * Hit test by Euclidean distance, strictly inside the radius. For example, a point at
     * (100,100) with radius 40 and a tap at (130,120) gives a distance of sqrt(1300), about 36.06,
     * which is a hit.
     */
    private Boolean CheckTap(float x1, float y1, float x2, float y2, float radius) {
        double dis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        if ((float) dis < radius) {
            return true;
        }
        return false;
    }

    public void ShowInfoMessageLicense(final String text) {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        AutoResizeTextView textView = dialog.findViewById(R.id.InfoTextView);
        if (textView != null) {
            textView.setClickable(true);
            // LinkMovementMethod, together with the HTML parsed by Html.fromHtml, makes the anchor
            // in the licence text tappable.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextAutoSize(Html.fromHtml(text));
        }

        ImageButton dialogButton = dialog.findViewById(R.id.dialogButtonInfo);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.show();

        if (wnd != null) {
            wnd.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Shows the same coin dialog as giveAReward but leaves videoViewed unchanged. Its caller
     * clears that flag itself.
     */
    private void giveLifeline() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    public void ShowNoLifelineMessage() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_lifeline_dialog);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // The choice between offering a video and offering the shop is made once, when the dialog
        // is built. If the ad finishes loading later, this dialog does not change.
        boolean isRewarded = Constant.RewardedIsLoaded();

        TextView textview = dialog.findViewById(R.id.LifelineTextView);
        String text = Constant.GetLocalization(this, "need_more_coins") + " ";
        if (isRewarded) {
            text += Constant.GetLocalization(this, "game_see_video");
        }
        textview.setText(text);

        Button button = dialog.findViewById(R.id.lifeline_close);
        button.setText(Constant.GetLocalization(this, "close"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        button = dialog.findViewById(R.id.lifeline_shop);
        if (isRewarded) {
            button.setText(Constant.GetLocalization(this, "watch_video"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();

                    Constant.ShowRewardedAdvert(GameActivity.this);
                }
            });
        } else {
            button.setText(Constant.GetLocalization(this, "go_to_shop"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                    LoadBuyActivity(null);
                }
            });
        }

        dialog.show();

        if (wnd != null) {
            wnd.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The flag is cleared before granting, so each result grants the dialog at most once.
        if (videoViewed) {
            videoViewed = false;
            giveLifeline();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void LoadBuyActivity(View view) {
        if (inProgress) {
            return;
        }
        // The flag is set before saving, so a second tap during the save is already ignored.
        inProgress = true;

        SaveState();

        playSound(R.raw.button_click);
        finish();
        Intent intent = new Intent(GameActivity.this, BuyActivity.class);
        // Tells BuyActivity it was opened from the game screen and which game was open.
        intent.putExtra("from_activity", 2);
        intent.putExtra("game_id", game_id);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    public void SendCertificateVK() {
        View rootView = findViewById(R.id.game_head);
        rootView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        rootView.getDrawingCache();
    }

    /**
     * Cancels and clears the timer if one is set. It is safe to call repeatedly.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reports true when the active network is connected or connecting. It returns false when there
     * is no active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Back goes to the level list through the normal save path instead of calling super, which
     * would only finish the activity. It does nothing once a transition has started, unless
     * isFinished is set.
     */
    @Override
    public void onBackPressed() {
        if (isFinished || !inProgress) {
            LoadLevelActivity();
        }
    }

    /**
     * Writes the point flags and found count for the current level. Each navigation method except
     * LoadStartActivity calls it before finish.
     */
    private void SaveState() {
        DbAdapter mDbHelper = new DbAdapter(GameActivity.this);
        mDbHelper.open();
        mDbHelper.SavePoints(points, quest.level_id, findedCount);
        mDbHelper.close();
    }

    /**
     * Order of steps: save, play the sound, set the flag, finish, start the level list, run the
     * transition animation, then let Constant.ShowAdvert show an interstitial.
     */
    public void LoadLevelActivity() {
        if (inProgress) {
            return;
        }

        SaveState();
        playSound(R.raw.button_click);
        inProgress = true;
        finish();

        Intent intent = new Intent(GameActivity.this, LevelActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        Constant.ShowAdvert(GameActivity.this);
    }

    /**
     * Used by the completion dialog to open the next game in a fresh GameActivity. The current
     * round is saved first.
     */
    public void LoadGameActivity(int gameId) {
        if (inProgress) {
            return;
        }

        SaveState();

        playSound(R.raw.button_click);
        inProgress = true;
        finish();

        Intent intent = new Intent(GameActivity.this, GameActivity.class);
        intent.putExtra("game_id", gameId);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
        Constant.ShowAdvert(GameActivity.this);
    }

    /**
     * Has no inProgress guard and does not save state. When showMessage is true, the click sound
     * is skipped and the start screen receives a showMessage extra, which onCreate uses when no
     * question is found.
     */
    public void LoadStartActivity(Boolean showMessage) {
        stopTimer();

        if (!showMessage) {
            playSound(R.raw.button_click);
        }

        inProgress = true;
        finish();

        Intent intent = new Intent(GameActivity.this, StartActivity.class);
        if (showMessage) {
            intent.putExtra("showMessage", true);
        }
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Every sound in this screen goes through here, so the sound setting silences all of them.
     */
    private void playSound(Integer resId) {
        if (!Constant.GetSounded(GameActivity.this)) {
            return;
        }

        CustomSoundPool.playSound(resId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the background held for the root view and lets Constant release its resources. Any
        // exception from either call is ignored.
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.game_head));
            Constant.onDestroy(this);
        } catch (Exception e) {
        }
    }
}
