/*
 * A ViewAnimator that turns horizontal swipes into sliding transitions between its child views and
 * passes taps, long presses and show-press events to optional listeners. onTouchEvent hands every
 * touch to a GestureDetector. Its callbacks send flings, and scrolls that move more than 10
 * pixels, to slideGallery. slideGallery picks slide-in and slide-out animations by the sign of the
 * distance and calls showNext or showPrevious. Those overrides then notify the view-change
 * listener. The listener fields are read inside the detector callbacks, so a setter takes effect
 * on the next gesture.
 */
package com.esri.core.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class ViewGallery extends ViewAnimator {

  private static final long ANIMATION_DURATION = 250L;

  // Created for every instance, whichever constructor is used.
  protected GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true claims the down event, so onTouchEvent returns true and the rest of the
      // gesture keeps arriving; without it onScroll and onFling would never fire.
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      if(longPressListener != null) {
        longPressListener.execute(e);  
      }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      // With fewer than two children there is nothing to slide to, so the fling is left
      // unconsumed.
      if (getChildCount() < 2)
        return false;

      // Horizontal travel from the last touch back to the first, matching the sign of the scroll
      // distance; e.g. from x=300 to x=100 gives 200, which slides to the next view.
      float distance = e1.getX() - e2.getX();

      return slideGallery(distance);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      if (getChildCount() < 2)
        return false;

      // distanceX is the movement since the previous scroll event, so only moves larger than 10
      // pixels either way slide the gallery: 12 shows the next view, while -4 is consumed with no
      // change.
      if (distanceX > 10 || distanceX < -10) {
        return slideGallery(distanceX);
      }

      return true;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      if(singleTapListener != null) {
        return singleTapListener.execute(e);  
      }
      return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if(doubleTapListener != null) {
        return doubleTapListener.execute(e);
      }
      return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
      if(showPressListener != null) {
        showPressListener.execute(e);
      }
    }

    // Slides to the next or previous view unless a slide animation is still running.
    private boolean slideGallery(float distance) {
      // Before the first slide the animations are null, so the check passes. Afterwards a new
      // slide starts only once both previous animations have ended, so a burst of scroll events
      // within the 250 ms run advances just one view.
      if (getInAnimation() == null || getOutAnimation() == null
          || getInAnimation().hasEnded() && getOutAnimation().hasEnded()) {
        // A positive distance means the finger moved left, so the new view enters from the right.
        // Zero, which only a fling can pass, falls to the previous branch.
        if (distance > 0) {
          setInAnimation(createInFromRight());
          setOutAnimation(createOutToLeft());
          showNext();
        } else {
          setInAnimation(createInFromLeft());
          setOutAnimation(createOutToRight());
          showPrevious();
        }
      }

      // Returns true even when a running animation blocks the slide, so the gesture still counts
      // as handled.
      return true;
    }
  });

  OnEventListener showPressListener;
  OnEventListener singleTapListener;
  OnEventListener doubleTapListener;
  OnEventListener longPressListener;
  
  private OnViewChangeListener viewChangeListener;

  public ViewGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ViewGallery(Context context) {
    super(context);
  }

  /**
   * Moves the view along X from one full parent width to the right back to its own place, with Y
   * fixed at 0. The other three factories use the same pattern with different start and end
   * fractions.
   */
  Animation createInFromRight() {
    Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F);

    in.setDuration(ANIMATION_DURATION);
    in.setInterpolator(new AccelerateInterpolator());

    return in;
  }

  Animation createOutToLeft() {
    Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F);

    out.setDuration(ANIMATION_DURATION);
    out.setInterpolator(new AccelerateInterpolator());

    return out;
  }

  Animation createInFromLeft() {
    Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F);

    in.setDuration(ANIMATION_DURATION);
    in.setInterpolator(new AccelerateInterpolator());

    return in;
  }

  Animation createOutToRight() {
    Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
        Animation.RELATIVE_TO_PARENT, 0.0F);

    out.setDuration(ANIMATION_DURATION);
    out.setInterpolator(new AccelerateInterpolator());

    return out;
  }
  
  /**
   * Fires the same listener call that showNext and showPrevious make after switching, for callers
   * that need it on demand.
   */
  public void notifyViewChanged() {
    if(this.viewChangeListener != null) {
      this.viewChangeListener.execute();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector's result decides whether this view keeps receiving the gesture's later events.
    return gestureDetector.onTouchEvent(event);
  }
  
  public void setOnDoubleTapListener(final OnEventListener listener) {
    this.doubleTapListener = listener;
  }
  
  public void setOnLongPressListener(final OnEventListener listener) {
    this.longPressListener = listener;
  }
  
  public void setOnShowPressListener(final OnEventListener listener) {
    this.showPressListener = listener;
  }
  
  public void setOnSingleTapListener(final OnEventListener listener) {
    this.singleTapListener = listener;
  }
  
  public void setOnViewChangeListener(final OnViewChangeListener listener) {
    this.viewChangeListener = listener;
  }

  /**
   * The listener runs after the displayed child has changed, so it sees the new view. Its boolean
   * result is ignored.
   */
  @Override
  public void showNext() {
    super.showNext();
    if(viewChangeListener != null)
      viewChangeListener.execute();
  }
  
  
  @Override
  public void showPrevious() {
    super.showPrevious();
    if(viewChangeListener != null)
      viewChangeListener.execute();
  }
  
  /**
   * The returned value is passed back for single and double taps, but it is ignored for show-press
   * and long-press events.
   */
  public interface OnEventListener {
    public boolean execute(MotionEvent event);
  }

  public interface OnViewChangeListener {
    public boolean execute();
  }
  
}
