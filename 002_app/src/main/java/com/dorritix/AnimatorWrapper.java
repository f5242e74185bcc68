/*
 * Wraps a timing-framework Animator that drives an InterpolationListener through an
 * AnimationTarget, and picks a spline easing curve from the InterpolationType. reset starts a run
 * and then calls onStart. update stops the run, and in that library stopping ends it, so onFinish
 * is reached.
 */
package com.dorritix;

import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

public class AnimatorWrapper implements SplineConfigurable {
   InterpolationListener target;
   private Animator animator;

   public AnimatorWrapper(int duration, InterpolationType type, InterpolationListener target) {
      this.target = target;
      this.animator = new Animator(duration, new AnimationTarget(this));
      // Any other interpolation type keeps the Animator's default interpolator. The two spline
      // types differ only in the third control value, 1 versus 0.
      if(type == InterpolationType.SPLINETYPE1) {
         this.animator.setInterpolator(new SplineInterpolator(0.0F, 1.0F, 1.0F, 1.0F));
      } else if(type == InterpolationType.SPLINETYPE2) {
         this.animator.setInterpolator(new SplineInterpolator(0.0F, 1.0F, 0.0F, 1.0F));
      }

   }

   public void setResolution(int resolution) {
      this.animator.setResolution(resolution);
   }

   public void setTension(float acceleration) {
      this.animator.setAcceleration(acceleration);
   }

   public void setBias(float deceleration) {
      this.animator.setDeceleration(deceleration);
   }

   public void reset() {
      this.animator.start();
      this.target.onStart();
   }

   public void update() {
      this.animator.stop();
   }
}
