/*
 * Builds a horizontal row of five tappable star buttons and keeps the chosen rating in static
 * state shared by all callers. GetRatingBar must run before setRating, because setRating walks the
 * stars list that GetRatingBar fills. Each click passes the star's tag index to setRating, which
 * lights every star up to and including that index.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyRatingBar {

	/**
	 * Replaced by each GetRatingBar call, so setRating repaints only the most recently built row.
	 */
	public static ArrayList<ImageButton> stars;
	/**
	 * Zero-based index of the last chosen star; it reads 0 both before any tap and after tapping
	 * the first star.
	 */
	private static int rating = 0;

	public static LinearLayout GetRatingBar(Context context){
		stars = new ArrayList<ImageButton>();
		
		LinearLayout mainLinear = new LinearLayout(context);
        LinearLayout.LayoutParams paramMatchMatch = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams paramMatch = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        mainLinear.setLayoutParams(paramMatchMatch);
        mainLinear.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 5, with each child weighted 1, splits the width evenly among the five
        // stars.
        mainLinear.setWeightSum(5);

        for(int i = 0; i < 5; i++) {
        	ImageButton newSelector = new ImageButton(context);
        	newSelector.setLayoutParams(paramMatchMatch);
        	newSelector.setImageResource(R.drawable.rating_off);
        	// the star's index, read back when it is clicked
        	newSelector.setTag(i);
     		Constant.setBack(context, newSelector, R.color.trans);
     		newSelector.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	newSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRating((int)v.getTag());
				}
			});
        	
        	SquareLayoutHorisontal square = new SquareLayoutHorisontal(context);
        	square.setLayoutParams(paramMatchMatch);
        	square.addView(newSelector);
        	
        	mainLinear.addView(square);
        	
        	stars.add(newSelector);
        }
        
		return mainLinear;

        
	}
	
	public static int getRating() {
		return rating;
	}
	
	/**
	 * Takes a zero-based index: setRating(2) lights stars 0, 1 and 2 and turns 3 and 4 off, while
	 * a negative value turns all stars off.
	 */
	public static void setRating(int r) {
		rating = r;
		
		for(int i = 0; i < stars.size(); i++) {
			if(i <= r) {
				stars.get(i).setImageResource(R.drawable.rating_on);
			} else {				
				stars.get(i).setImageResource(R.drawable.rating_off);
			}
		}
	}

}
