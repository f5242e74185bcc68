// Stand-in for JClass PageLayout (com.klg.jclass.page): the Graphics2D the page drivers draw
// through. It passes every call on to the Graphics it wraps; with none (or a plain Graphics for
// the 2D calls) it draws into a scratch image, which still measures text correctly.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

public class Graphics2DBase extends Graphics2D {

    private Graphics target;
    private Graphics2D scratch;
    private AffineTransform frameRoot;

    public Graphics2DBase(Graphics target) {
        this.target = target;
    }

    /** Draws from now on into the given graphics. */
    protected void setTarget(Graphics target) {
        this.target = target;
    }

    protected Graphics getTarget() {
        return target;
    }

    /** Marks the current transform as the root of the page's frames. */
    public void setFrameRoot() {
        frameRoot = getTransform();
    }

    private Graphics g() {
        return target != null ? target : g2();
    }

    private Graphics2D g2() {
        if (target instanceof Graphics2D)
            return (Graphics2D) target;
        if (scratch == null)
            scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        return scratch;
    }

    public void draw(Shape s) { g2().draw(s); }
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return g2().drawImage(img, xform, obs); }
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { g2().drawImage(img, op, x, y); }
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) { g2().drawRenderedImage(img, xform); }
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) { g2().drawRenderableImage(img, xform); }
    public void drawString(String str, int x, int y) { g().drawString(str, x, y); }
    public void drawString(String str, float x, float y) {
        if (target != null && !(target instanceof Graphics2D))
            target.drawString(str, Math.round(x), Math.round(y));
        else
            g2().drawString(str, x, y);
    }
    public void drawString(AttributedCharacterIterator it, int x, int y) { g().drawString(it, x, y); }
    public void drawString(AttributedCharacterIterator it, float x, float y) { g2().drawString(it, x, y); }
    public void drawGlyphVector(GlyphVector gv, float x, float y) { g2().drawGlyphVector(gv, x, y); }
    public void fill(Shape s) { g2().fill(s); }
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g2().hit(rect, s, onStroke); }
    public GraphicsConfiguration getDeviceConfiguration() { return g2().getDeviceConfiguration(); }
    public void setComposite(Composite comp) { g2().setComposite(comp); }
    public void setPaint(Paint paint) { g2().setPaint(paint); }
    public void setStroke(Stroke s) { g2().setStroke(s); }
    public void setRenderingHint(RenderingHints.Key key, Object value) { g2().setRenderingHint(key, value); }
    public Object getRenderingHint(RenderingHints.Key key) { return g2().getRenderingHint(key); }
    public void setRenderingHints(Map<?, ?> hints) { g2().setRenderingHints(hints); }
    public void addRenderingHints(Map<?, ?> hints) { g2().addRenderingHints(hints); }
    public RenderingHints getRenderingHints() { return g2().getRenderingHints(); }
    public void translate(int x, int y) { g().translate(x, y); }
    public void translate(double tx, double ty) { g2().translate(tx, ty); }
    public void rotate(double theta) { g2().rotate(theta); }
    public void rotate(double theta, double x, double y) { g2().rotate(theta, x, y); }
    public void scale(double sx, double sy) { g2().scale(sx, sy); }
    public void shear(double shx, double shy) { g2().shear(shx, shy); }
    public void transform(AffineTransform tx) { g2().transform(tx); }
    public void setTransform(AffineTransform tx) { g2().setTransform(tx); }
    public AffineTransform getTransform() { return g2().getTransform(); }
    public Paint getPaint() { return g2().getPaint(); }
    public Composite getComposite() { return g2().getComposite(); }
    public void setBackground(Color color) { g2().setBackground(color); }
    public Color getBackground() { return g2().getBackground(); }
    public Stroke getStroke() { return g2().getStroke(); }
    public void clip(Shape s) { g2().clip(s); }
    public FontRenderContext getFontRenderContext() { return g2().getFontRenderContext(); }
    public Graphics create() { return new Graphics2DBase(g().create()); }
    public Color getColor() { return g().getColor(); }
    public void setColor(Color c) { g().setColor(c); }
    public void setPaintMode() { g().setPaintMode(); }
    public void setXORMode(Color c1) { g().setXORMode(c1); }
    public Font getFont() { return g().getFont(); }
    public void setFont(Font font) { g().setFont(font); }
    public FontMetrics getFontMetrics(Font f) { return g().getFontMetrics(f); }
    public Rectangle getClipBounds() { return g().getClipBounds(); }
    public void clipRect(int x, int y, int width, int height) { g().clipRect(x, y, width, height); }
    public void setClip(int x, int y, int width, int height) { g().setClip(x, y, width, height); }
    public Shape getClip() { return g().getClip(); }
    public void setClip(Shape clip) { g().setClip(clip); }
    public void copyArea(int x, int y, int width, int height, int dx, int dy) { g().copyArea(x, y, width, height, dx, dy); }
    public void drawLine(int x1, int y1, int x2, int y2) { g().drawLine(x1, y1, x2, y2); }
    public void fillRect(int x, int y, int width, int height) { g().fillRect(x, y, width, height); }
    public void clearRect(int x, int y, int width, int height) { g().clearRect(x, y, width, height); }
    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g().drawRoundRect(x, y, w, h, aw, ah); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g().fillRoundRect(x, y, w, h, aw, ah); }
    public void drawOval(int x, int y, int width, int height) { g().drawOval(x, y, width, height); }
    public void fillOval(int x, int y, int width, int height) { g().fillOval(x, y, width, height); }
    public void drawArc(int x, int y, int w, int h, int start, int arc) { g().drawArc(x, y, w, h, start, arc); }
    public void fillArc(int x, int y, int w, int h, int start, int arc) { g().fillArc(x, y, w, h, start, arc); }
    public void drawPolyline(int[] xs, int[] ys, int n) { g().drawPolyline(xs, ys, n); }
    public void drawPolygon(int[] xs, int[] ys, int n) { g().drawPolygon(xs, ys, n); }
    public void fillPolygon(int[] xs, int[] ys, int n) { g().fillPolygon(xs, ys, n); }
    public boolean drawImage(Image img, int x, int y, ImageObserver o) { return g().drawImage(img, x, y, o); }
    public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) { return g().drawImage(img, x, y, w, h, o); }
    public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) { return g().drawImage(img, x, y, bg, o); }
    public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) { return g().drawImage(img, x, y, w, h, bg, o); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) { return g().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) { return g().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, o); }
    public void dispose() {
        if (target != null)
            target.dispose();
    }
}
