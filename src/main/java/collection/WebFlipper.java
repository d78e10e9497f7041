/*
 * Switches a ViewFlipper between four child screens by fixed index, choosing a pair of slide
 * animations for each move. The four animations are loaded once in the constructor and reused.
 * Each switch method sets the in and out animations before changing the child. It does nothing
 * when the target child is already shown, so no animation replays.
 */
package collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import no.obvazo.app.R;

public class WebFlipper extends ViewFlipper {
    private Animation slideinleft, slideoutright, slideoutleft, slideinright;
    /**
     * Child indices, so the layout must hold the main, article, ad and video children in exactly
     * this order.
     */
    private final int VIEW_MAIN = 0, VIEW_ARTCILE = 1, VIEW_AD = 2, VIEW_VIDEO = 3;

    public WebFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimations(context);
    }

    /**
     * Field names and resource names differ: slideinright is loaded from wslideleftbackarticle and
     * slideoutleft from wslideleftarticle.
     */
    private void setupAnimations(Context c) {
        slideinleft = AnimationUtils.loadAnimation(c, R.anim.slideinleft);
        slideinright = AnimationUtils.loadAnimation(c, R.anim.wslideleftbackarticle);
        slideoutleft = AnimationUtils.loadAnimation(c, R.anim.wslideleftarticle);
        slideoutright = AnimationUtils.loadAnimation(c, R.anim.slideoutright);
    }

    /**
     * Because slideoutright is shared, this listener fires at the end of every switch that uses it
     * as the out animation: to home, to video and from ad to article. Each call replaces the
     * previous listener.
     */
    public void setArticleEndListener(AnimationAdapter listener) {
        slideoutright.setAnimationListener(listener);
    }

    /**
     * This listener also fires on the ad-to-article switch, which reuses slideinright as its in
     * animation.
     */
    public void setHomeEndListener(AnimationAdapter listener) {
        slideinright.setAnimationListener(listener);
    }

    public boolean isOnHomeView() {
        return this.getDisplayedChild() == VIEW_MAIN;
    }

    public boolean isOnArticleView() {
        return this.getDisplayedChild() == VIEW_ARTCILE;
    }

    public void switchToArticleView() {
        if (this.getDisplayedChild() != VIEW_ARTCILE) {
            this.setInAnimation(slideinleft);
            this.setOutAnimation(slideoutleft);
            this.setDisplayedChild(VIEW_ARTCILE);
        }
    }

    public void switchToHomeView() {
        if (this.getDisplayedChild() != VIEW_MAIN) {
            this.setInAnimation(slideinright);
            this.setOutAnimation(slideoutright);
            this.setDisplayedChild(VIEW_MAIN);
        }
    }

    public void switchToAdView() {
        if (this.getDisplayedChild() != VIEW_AD) {
            this.setInAnimation(slideinleft);
            // A null out animation makes the leaving child vanish at once while the ad slides in.
            this.setOutAnimation(null);
            this.setDisplayedChild(VIEW_AD);
        }
    }

    public void switchToVideoView() {
        if (this.getDisplayedChild() != VIEW_VIDEO) {
            this.setInAnimation(slideoutleft);
            this.setOutAnimation(slideoutright);
            this.setDisplayedChild(VIEW_VIDEO);
        }
    }

    public void switchFromAdToArticleView() {
        if (this.getDisplayedChild() != VIEW_ARTCILE) {
            this.setInAnimation(slideinright);
            this.setOutAnimation(slideoutright);
            this.setDisplayedChild(VIEW_ARTCILE);
        }
    }
}
