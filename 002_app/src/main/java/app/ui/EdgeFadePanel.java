/*
 * Panel that, after its parent's normal painting, overlays 10-pixel gradients on its left and
 * right edges, fading from translucent white at the border to fully clear inward, with 2-pixel
 * empty borders at top and bottom.
 */
package app.ui;

import com.dorritix.richtext.LayoutPanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.BorderFactory;

public class EdgeFadePanel extends LayoutPanel
{

    //~ Instance fields ----------------------------------------------------------------------------

    private Color fadeColor = new Color(0, 0, 0, 192 / 2);
    private Color clearColor = new Color(255, 255, 255, 0);
    private Color mfadeColor = new Color(255, 255, 255, 192);

    //~ Constructors -------------------------------------------------------------------------------

    public EdgeFadePanel()
    {
        super(true);
        initNorth();
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
    }

    public void paintComponent( Graphics g )
    {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        // Left strip: white at alpha 192 at x = 0, fading to clear at x = 10; the gradient is
        // acyclic, so the colors hold steady beyond its end points.
        Paint west = new GradientPaint(0, 0, mfadeColor, 10, 0, clearColor, false);
        g2d.setPaint(west);
        g2d.fillRect(0, 0, 10, this.getHeight());

        int width = this.getWidth();

        // The right strip mirrors it, clear at width - 10 and rising to the translucent white at
        // the right edge.
        Paint east = new GradientPaint(width - 10, 0, clearColor, width, 0, mfadeColor, false);
        g2d.setPaint(east);
        g2d.fillRect(width - 10, 0, width, this.getHeight());
    }


    private void initNorth()
    {
    }
}
