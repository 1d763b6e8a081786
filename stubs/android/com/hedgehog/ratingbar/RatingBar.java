// Stand-in for the hedgehog RatingBar (com.hedgehog.ratingbar.RatingBar): a row of five stars; tapping
// star n sets the rating to n and reports it.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STARS = 5;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // There are always five stars with platform star images, and layout attributes such as the
        // star count or custom images, which the library reads, are ignored here.
        for (int i = 0; i < STARS; i++) {
            final float rating = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.btn_star_big_off);
            star.setContentDescription((i + 1) + "星");
            star.setOnClickListener(v -> {
                show(rating);
                if (onRatingChangeListener != null) onRatingChangeListener.onRatingChange(rating);
            });
            addView(star);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    private void show(float rating) {
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < rating
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
