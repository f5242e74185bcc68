/*
 * Forwards each change event of the photo size slider to the panel's onSizeChanged, which turns
 * the slider value into a zoom factor.
 */
package app.preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SizeSliderListener implements ChangeListener
{
    final PublicProfilePanel panel;

    SizeSliderListener(PublicProfilePanel panl)
    {
        panel = panl;
    }


    public void stateChanged(ChangeEvent evt)
    {
        panel.onSizeChanged(evt);
    }
}
