/*
 * Relays Animator callbacks to the wrapper's listener: end reports completion, each timing event
 * passes its fraction, and begin and repeat do nothing.
 */
package com.dorritix;

import org.jdesktop.animation.timing.TimingTarget;

class AnimatorTimingTarget implements TimingTarget {
   final AnimatorWrapper owner;
   AnimatorTimingTarget(AnimatorWrapper owner) {
      this.owner = owner;
   }

   public void begin() {
   }

   public void end() {
      this.owner.listener.animationEnded();
   }

   public void timingEvent(float fraction) {
      this.owner.listener.animationProgress(fraction);
   }

   public void repeat() {
   }
}
