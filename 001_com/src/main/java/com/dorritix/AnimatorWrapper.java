/*
 * Adapts a Timing Framework Animator to the Animator2 interface, with an AnimatorTimingTarget
 * feeding end and progress events back to the listener held here. The curve picks one of two
 * spline interpolators; any other curve keeps the Animator's default interpolator.
 */
package com.dorritix;

import com.dorritix.animation.AnimationCurve;
import com.dorritix.animation.AnimationListener;
import com.dorritix.animation.Animator2;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

public class AnimatorWrapper implements Animator2 {
   /**
    * Package-private because AnimatorTimingTarget reads it on every end and timing callback.
    */
   AnimationListener listener;
   private Animator animator;

   public AnimatorWrapper(int duration, AnimationCurve animationCurve, AnimationListener listener) {
      this.listener = listener;
      this.animator = new Animator(duration, new AnimatorTimingTarget(this));
      if (animationCurve == AnimationCurve.SPLINETYPE1) {
         this.animator.setInterpolator(new SplineInterpolator(0.0F, 1.0F, 1.0F, 1.0F));
      } else if (animationCurve == AnimationCurve.SPLINETYPE2) {
         this.animator.setInterpolator(new SplineInterpolator(0.0F, 1.0F, 0.0F, 1.0F));
      }

   }

   public void setResolution(int resolution) {
      this.animator.setResolution(resolution);
   }

   @Override
   public void setAcceleration(float acceleration) {
      this.animator.setAcceleration(acceleration);
   }

   @Override
   public void setDeceleration(float deceleration) {
      this.animator.setDeceleration(deceleration);
   }

   @Override
   public void start() {
      this.animator.start();
      // The started notification is sent from here, after the Animator starts, because the timing
      // target ignores begin.
      this.listener.animationStarted();
   }

   @Override
   public void stop() {
      this.animator.stop();
   }
}
