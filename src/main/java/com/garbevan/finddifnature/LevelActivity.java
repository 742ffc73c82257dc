/*
 * Level-selection screen that shows one page of levels read through DbAdapter, optionally
 * filtered, and lets the user page through them or toggle the filter. The page number, the filter
 * flag and the last played level are kept in default SharedPreferences, and they decide which page
 * opens. Each row is built in code, and every part of a row opens the same level. Rewarded videos
 * from two ad SDKs both lead to giveAReward, which shows a dialog that adds 10 coins. The
 * inProgress flag blocks every navigation after the first one.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class LevelActivity extends Activity {

    /**
     * Page number starting at 1; UpdatePageLevels may lower it to the nearest non-empty page, and
     * NextPage and PreviousPage keep it within 1..tabCount.
     */
    private int currentTab;
	private int tabCount;
	/**
	 * Set once a screen change starts; StartGameActivity, StartBuyActivity, LoadStartActivity and
	 * Back then do nothing.
	 */
	private Boolean inProgress = false;
	private Boolean showMessage = false;
	private Boolean videoViewed = false;
	private RewardedVideoAd mRewardedVideoAd;

	/**
	 * Scale factor relative to a 580-pixel-high screen, used for row text sizes; for example, a
	 * 1160 px high display gives 2.0.
	 */
	private float density = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			showMessage = extras.getBoolean("showMessage");			
		}

		final ImageButton filter = findViewById(R.id.level_filter);
		final AutoResizeTextView coinsCount = findViewById(R.id.level_coinscount);
		if (coinsCount != null) {
			coinsCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StartBuyActivity(v);
				}
			});
		}

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
		// Float division keeps the fraction: a 1920 px high screen gives about 3.31.
		density = screenHeight / 580f;

		// Filtered mode reopens the saved page, while unfiltered mode opens the page holding the
		// last played game.
		Boolean filtered = getFiltered();
		if (filtered){
			currentTab = getLastTab();
			filter.setImageResource(R.drawable.states_filtr_notcompleted_btn);
		}
		else{
			int lastGameId = getLastGameId();
			// Rounds up to a page of five: lastGameId 12 gives 12/5 = 2, plus 1 for the remainder,
			// so page 3; lastGameId 10 gives page 2; the default of 1 gives page 1.
			currentTab = lastGameId / 5;			
			if (lastGameId%5 > 0)
				currentTab++;			
			filter.setImageResource(R.drawable.states_filtr_all_btn);
		}

		// Of these Appodeal callbacks, only a finished video grants the reward; the rest are left
		// empty.
		Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
			@Override
			public void onRewardedVideoLoaded(final boolean precache) { }

			@Override
			public void onRewardedVideoFailedToLoad() { }

			@Override
			public void onRewardedVideoShowFailed() { }

			@Override
			public void onRewardedVideoShown() {}
			@Override
			public void onRewardedVideoFinished(final double amount, final String name) {
				// This callback may arrive off the UI thread, so giveAReward posts its dialog
				// through runOnUiThread.
				giveAReward();
			}
			@Override
			public void onRewardedVideoClosed(final boolean finished) { }

			@Override
			public void onRewardedVideoExpired() { }

			@Override
			public void onRewardedVideoClicked() { }
		});

		// A second rewarded-video source: onRewarded grants the same reward, and closing the ad
		// asks Constant.LoadRewarded to prepare the next one.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {}
			@Override
			public void onRewardedVideoAdOpened() {}
			@Override
			public void onRewardedVideoStarted() {}
			@Override
			public void onRewardedVideoAdClosed() {
				Constant.LoadRewarded(LevelActivity.this);
			}
			@Override
			public void onRewardedVideoAdLeftApplication() {}
			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {}
			@Override
			public void onRewardedVideoCompleted(){}
			@Override
			public void onRewarded(RewardItem reward) {
				giveAReward();
			}
		});

		// May change currentTab and the saved page if the computed page has no levels.
		UpdatePageLevels(filtered);
        UpdateCoinsCount();

		// Both banner positions are hidden on this screen.
		Appodeal.hide(this, Appodeal.BANNER);
		Appodeal.hide(this, Appodeal.BANNER_BOTTOM);


		// The video offer appears only if an ad is already loaded and the shared Constant flag is
		// still false; setting the flag first keeps later visits from offering it again.
		if (!Constant.isVideoInLevelViewed && Constant.RewardedIsLoaded()){
			Constant.isVideoInLevelViewed = true;
			ShowGetLifeline();
		}
	}

    /**
     * Shows the coin total from Constant; it is called on create and again after coins are added.
     */
    private void UpdateCoinsCount(){
        AutoResizeTextView coinsCount = findViewById(R.id.level_coinscount);
        if (coinsCount!=null) {
            coinsCount.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(this)));
        }
    }

	/**
	 * Shared reward path for both ad SDKs.
	 */
	private void giveAReward()
	{
		videoViewed = false;

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowInfoCoins();
			}
		});
	}

	/**
	 * Builds a non-cancelable reward dialog, so its button is the only way out; tapping it
	 * dismisses the dialog, plays the coin sound, adds 10 coins and refreshes the counter. The
	 * displayed count is the literal 10, matching the amount added.
	 */
	public void ShowInfoCoins() {
		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.winner_dialog);

		Window window = dialog.getWindow();
		// The window is kept unfocusable while the dialog is shown and cleared right after show,
		// the same pattern used by ShowGetLifeline.
		if(window != null)
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		TextView countV = dialog.findViewById(R.id.WinnerCount);
		if (countV != null) {
			// The leading space separates the number from the text before it in the layout, e.g. "
			// 10".
			countV.setText(" " + 10);
		}

        TextView winnerV = dialog.findViewById(R.id.WinnerTextView);
        if (winnerV != null){
            winnerV.setText(Constant.GetLocalization(this, "your_winning"));
        }

        TextView winnerV2 = dialog.findViewById(R.id.WinnerTextView2);
        if (winnerV2 != null){
            winnerV2.setText(Constant.GetLocalization(this, "addition_info"));
        }

        ImageView iconV = dialog.findViewById(R.id.WinnerImage);
        if (iconV != null){
            iconV.setImageResource(R.drawable.coin);
        }

		ImageButton button_info = dialog.findViewById(R.id.WinnerButtonInfo);
		button_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
                playSound(R.raw.coin);

                Constant.AddCoinsCount(LevelActivity.this,10);
                UpdateCoinsCount();
			}
		});

		dialog.show();
        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

    /**
     * Offers a rewarded video; the watch button asks Constant to show the ad and closes the
     * dialog, and any coins arrive later through the ad callbacks rather than from this dialog.
     */
    public void ShowGetLifeline() {
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_video_dialog);


        Window window = dialog.getWindow();
        if(window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView winnerV = dialog.findViewById(R.id.VideoTextView);
        if (winnerV != null) {
            winnerV.setText(Constant.GetLocalization(this, "game_see_video"));
        }

        TextView winnerV2 = dialog.findViewById(R.id.WinnerTextView2);
        if (winnerV2 != null){
            winnerV2.setText(Constant.GetLocalization(this, "addition_info"));
        }

        {
            // The braces only limit the scope of buy_button.
            Button buy_button = dialog.findViewById(R.id.lifeline_shop);
            buy_button.setText(Constant.GetLocalization(this, "watch_video"));
            buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.ShowRewardedAdvert(LevelActivity.this);

                    dialog.dismiss();
                }
            });
        }

        // Closing plays the click sound; unlike the reward dialog, this one stays cancelable by
        // default.
        Button close_button = dialog.findViewById(R.id.lifeline_close);
        close_button.setText(Constant.GetLocalization(this, "close"));
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.button_click);
                dialog.dismiss();
            }
        });

        dialog.show();
        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Reloads the level rows for currentTab and recomputes tabCount for the given filter state.
	 */
	private void UpdatePageLevels(Boolean filtered){
		DbAdapter dbadapter = new DbAdapter(this);
		dbadapter.open();
		tabCount = dbadapter.getTabCount(filtered);
		ArrayList<Question> questions = null;
		// Walks backwards from currentTab until a page has levels, passing the zero-based index
		// i-1 and saving each page it tries. For example, with currentTab 4 and filtered page
		// index 3 empty but index 2 not, it ends with currentTab 3 saved.
		for (int i=currentTab; i>0;i--) {
			questions = dbadapter.GetQuestions(i-1,filtered);
			currentTab = i;
			setLastTab(i);
			if (questions.size() > 0)
				break;
		}
		dbadapter.close();
		// When currentTab is 0 or every earlier page is empty, it returns without clearing the old
		// rows or updating the page label.
		if (questions == null || questions.size() == 0)
			return;

		Resources res = getResources();
		LinearLayout levels = findViewById(R.id.level_levels_linear);
		if (levels != null)	{

			levels.removeAllViews();

			for (int i = 0; i < questions.size(); i++) {
				// The thumbnail is looked up by resource name in drawable; a name that is not
				// found gives 0.
				int img_id = res.getIdentifier(questions.get(i).img1, "drawable",getPackageName());

				levels.addView(getLevelLinear(img_id, questions.get(i).isLocked, questions.get(i).finded_count, questions.get(i).level_id));

				// A spacer with weight 0.1 after each row, against the row's weight of 1.0, leaves
				// a gap of about a tenth of a row.
				FrameLayout space = new FrameLayout(this);
				LinearLayout.LayoutParams espacePrm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f);
				space.setLayoutParams(espacePrm);
				levels.addView(space);
			}
		}
		
		AutoResizeTextView pageNumber = findViewById(R.id.level_page_number);
		if (pageNumber != null){
			// Shown as current/total, for example "3/7".
			pageNumber.setTextAutoSize(currentTab + "/" + tabCount);
		}
	}

    /**
     * Defaults to page 1 when nothing has been saved yet.
     */
    private int getLastTab() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getInt("lastTab", 1);
    }

    private void setLastTab(int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("lastTab", value);
        editor.apply();
    }

    /**
     * Defaults to 1, which maps to page 1 in onCreate.
     */
    private int getLastGameId() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getInt("lastGameId", 1);
    }

    private void setLastGameId(int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("lastGameId", value);
        editor.apply();
    }

    /**
     * False by default, so a first launch shows all levels.
     */
    private boolean getFiltered() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getBoolean("filtered", false);
    }

    private void setFiltered(boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("filtered", value);
        editor.apply();
    }

	/**
	 * Stops at tabCount; the label is set right away and set again by UpdatePageLevels when the
	 * page has levels. The save afterwards stores the page that UpdatePageLevels settled on.
	 */
	public void NextPage(View view)
	{		            
        playSound(R.raw.button_click);
		if(currentTab<tabCount) {
            currentTab++;
        }
		AutoResizeTextView pageNumber = findViewById(R.id.level_page_number);
		if (pageNumber != null){			
			pageNumber.setTextAutoSize(currentTab + "/" + tabCount);
		}
        UpdatePageLevels(getFiltered());
		setLastTab(currentTab);
	}
	
	/**
	 * Stops at page 1, then reloads and saves the page just as NextPage does.
	 */
	public void PreviousPage(View v)
	{		
        playSound(R.raw.button_click);
		if(currentTab>1){
			currentTab--;
        }
		AutoResizeTextView pageNumber = findViewById(R.id.level_page_number);
		if (pageNumber != null){
			pageNumber.setTextAutoSize(currentTab+"/"+tabCount);
		}		
        UpdatePageLevels(getFiltered());
		setLastTab(currentTab);
	}
	
	/**
	 * Toggles the saved filter and reloads from the current page; under the filter an empty page
	 * makes UpdatePageLevels step back to an earlier one.
	 */
	public void FilterClick(View view)
	{
        playSound(R.raw.button_click);
        Boolean filtered = !getFiltered();
        setFiltered(filtered);
		
		UpdatePageLevels(filtered);

		ImageButton imagebtn = findViewById(R.id.level_filter);
		if (imagebtn == null)
			return;
		if (filtered)
			imagebtn.setImageResource(R.drawable.states_filtr_notcompleted_btn);
		else
			imagebtn.setImageResource(R.drawable.states_filtr_all_btn);
	}
	
	/**
	 * Builds one horizontal row: a square thumbnail with an optional locked or completed overlay,
	 * the level number, a square magnifier icon and the found count. The row and each child open
	 * the same level with its lock state, so a tap anywhere on the row behaves the same.
	 */
	private LinearLayout getLevelLinear(int imgId, Boolean isLocked, int finded_count, long game_id) {            
		LinearLayout res = new LinearLayout(this);   
        res.setWeightSum(10);
        res.setOrientation(LinearLayout.HORIZONTAL);
        Constant.setBack(this,res,R.drawable.game_panel);
        res.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llprm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        res.setLayoutParams(llprm);
        LinearLayout.LayoutParams imgPrm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams frmlPrm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        // The thumbnail sits in a square frame with a 5 px inner margin, which shows the frame
        // colour as a border.
        SquareLayoutHorisontal frameimg = new SquareLayoutHorisontal(this);
		frameimg.setLayoutParams(imgPrm);
        Constant.setBack(this, frameimg, R.color.frame);

        FrameLayout frmlout = new FrameLayout(this);
        frmlPrm.setMargins(5, 5, 5, 5);
        frmlout.setLayoutParams(frmlPrm);
		frameimg.addView(frmlout);

        LinearLayout.LayoutParams prm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		prm.setMargins(5, 5, 5, 5);
		imageView.setLayoutParams(prm);
		BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
		bitmap_options.inTempStorage = new byte[24 * 1024];
		bitmap_options.inJustDecodeBounds = false;
		bitmap_options.inSampleSize = 32;
		
		// The full image is decoded, then cut to a 100 x 100 centre-cropped thumbnail.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),imgId);
		Bitmap resized = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		
		imageView.setImageBitmap(resized);
		imageView.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View arg0) {
				StartGameActivity(game_id,isLocked);				
			}

		});
		// The full-size bitmap is recycled once the thumbnail exists, since only the thumbnail is
		// shown.
		if (bitmap != null)
			bitmap.recycle();        
		frmlout.addView(imageView);

		// Locked takes precedence over completed; completion means finded_count has reached the 10
		// shown in the count text.
		if(isLocked || finded_count == 10){
			ImageView imageView2 = new ImageView(this);
			imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView2.setLayoutParams(prm);
			if(isLocked)
                imageView2.setImageResource(R.drawable.level_locked);
			else 
				imageView2.setImageResource(R.drawable.level_completed);
			
			imageView2.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {				
					StartGameActivity(game_id,isLocked);				
				}				
			});
			
			frmlout.addView(imageView2);
		}
		res.addView(frameimg);

		AutoResizeTextView game_id_tv = new AutoResizeTextView(this);
		LinearLayout.LayoutParams llprmgameid = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6.0f);
		game_id_tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		// Maximum, starting and current size are all density * 30 px, for example 60 px at density
		// 2, so auto-resizing can only shrink from there.
		game_id_tv.setMaxTextSize(density*30);
        game_id_tv.sourceTextSize = density*30;					//initial text size
        game_id_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  density*30);	//textSize equals maxTextSize
		game_id_tv.setLayoutParams(llprmgameid);
		game_id_tv.setTextAutoSize("  # " + game_id);
		game_id_tv.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				StartGameActivity(game_id,isLocked);				
			}
		});
		res.addView(game_id_tv);

		// The magnifier gets its own square frame sized like the thumbnail's.
		SquareLayoutHorisontal frame = new SquareLayoutHorisontal(this);
		frame.setLayoutParams(imgPrm);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StartGameActivity(game_id,isLocked);				
			}
		});
		final ImageView magGlass = new ImageView(this);
		magGlass.setScaleType(ImageView.ScaleType.FIT_CENTER);
		magGlass.setLayoutParams(imgPrm);
        Constant.setBack(this, magGlass, R.color.trans);
		magGlass.setImageResource(R.drawable.mag_glass);   
		magGlass.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				StartGameActivity(game_id,isLocked);				
			}
		});    	
		frame.addView(magGlass);
		res.addView(frame);

		AutoResizeTextView finded_count_tv = new AutoResizeTextView(this);
		LinearLayout.LayoutParams llprmcount = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f);
		finded_count_tv.setLayoutParams(llprmcount);
		finded_count_tv.setMaxTextSize(density * 25);
		finded_count_tv.sourceTextSize = density*25;						//initial text size
		finded_count_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  density*25);	//textSize equals maxTextSize
		// Shows the found count out of 10, for example "3 / 10".
		finded_count_tv.setTextAutoSize(finded_count+" "+"/"+" 10");
		finded_count_tv.setGravity(Gravity.CENTER);
		finded_count_tv.setShadowLayer(0, 0, 0, R.color.trans);
		finded_count_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StartGameActivity(game_id,isLocked);				
			}
		});
		res.addView(finded_count_tv);

        // The row listener covers taps that land outside the children.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StartGameActivity(game_id,isLocked);
            }
        });

		return res;
	}

	/**
	 * Returns true when an active network is connected or connecting, and false when there is no
	 * active network.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Returns early once a navigation is under way. Locked levels show a localized message and
	 * stay on this screen.
	 */
	public void StartGameActivity(long gameId, boolean isLocked) {	
		if(inProgress){
			return;
		}
		playSound(R.raw.button_click);
		if (isLocked) {
			Constant.ShowInfoMessage(this, Constant.GetLocalization(this,"closed_level"));			
			return;
		}	

		// Saving the id makes the next unfiltered visit open this level's page; the long id is
		// cast to int both here and in the extra.
		setLastGameId((int)gameId);
		inProgress = true;
        finish();
        Intent mainActivityIntent = new Intent(this, GameActivity.class);
        mainActivityIntent.putExtra("game_id", (int)gameId);
        startActivity(mainActivityIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Opens the buy screen with from_activity set to 1, guarded by inProgress like the other
	 * navigations.
	 */
	public void StartBuyActivity(View view)
	{
		if(inProgress)
			return;
		playSound(R.raw.button_click);
		inProgress = true;
		finish();
		Intent buyActivityIntent = new Intent(this, BuyActivity.class);
		buyActivityIntent.putExtra("from_activity", 1);
		startActivity(buyActivityIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}		
	
	/**
	 * Returns to the start screen; it is also reached through Back.
	 */
	public void LoadStartActivity(){
		if(inProgress)
			return;		
		playSound(R.raw.button_click);	
		inProgress = true;
        finish();
		Intent startActivityIntent = new Intent(this, StartActivity.class);

		startActivity(startActivityIntent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Sounds play only when the sound setting from Constant is on.
	 */
	private void playSound(Integer sound) {
		if (!Constant.GetSounded(this))
			return;
		CustomSoundPool.playSound(sound);
	}
	
	/**
	 * Ignored while a navigation is already running.
	 */
	@Override
    public void onBackPressed() {
		if(inProgress)
			return;	
		LoadStartActivity();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  super.onActivityResult(requestCode, resultCode, intent);	   
	}

	@Override
	public void onStop() {
    	super.onStop();
	}	

    @Override
	protected void onDestroy() {
	    super.onDestroy();
		// Cleanup exceptions are swallowed so teardown cannot crash, but if unloading the
		// background throws, Constant.onDestroy is skipped.
		try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.level_head));
            Constant.onDestroy(this);
		} catch(Exception ex) {
			//do nothing here
		}
    }    
}
