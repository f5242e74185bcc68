package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This timer listener pulses or fades our icon in and out.
 */
class PulseListener implements ActionListener {
    PulseListener(FadingIconPanel owner) {
        this.owner = owner;
        step = 1;
        minValue = 10;
        maxValue = 35;
        current = minValue;
    }

    public void actionPerformed(ActionEvent e) {
        // Change our fade value up or down.
        current += step;
        // current moves from 10 to 35 and back, holding each bound for two ticks: a 52-tick cycle,
        // about 2.1 s at 40 ms.
        if (current > maxValue) {
            current = maxValue;
            step = -1;
        } else if (current < minValue) {
            current = minValue;
            step = 1;
        }

        // Compute the current brightness factor of our icon.
        float blurPercent = (float)current / 10f;
        // Icon scale runs from 1.0 to 3.5.
        owner.blur(blurPercent);

        // Compute the alpha level of our text to display below the icon.
        float alpha = (float)current / maxValue;
        // Text alpha runs from 10/35, about 0.29, to 1.0.
        owner.setAlpha(alpha);
    }

    private int               step; // Current change direction.
    private int current; // Current value.
    private final int maxValue; // Max value.
    private final int minValue; // Min value.
    final FadingIconPanel owner; // Parent instance.
}
