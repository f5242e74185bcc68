/*
 * Adapts timing-framework callbacks to the wrapper's listener: each timing fraction goes to
 * setProgress and the end of a run goes to onFinish.
 */
package com.dorritix;

import org.jdesktop.animation.timing.TimingTarget;

class AnimationTarget implements TimingTarget {
   final AnimatorWrapper wrapper;

   AnimationTarget(AnimatorWrapper wrapper) {
      this.wrapper = wrapper;
   }

   public void begin() {
   }

   public void end() {
      this.wrapper.target.onFinish();
   }

   public void timingEvent(float fraction) {
      this.wrapper.target.setProgress(fraction);
   }

   public void repeat() {
   }
}
