package com.dorritix.border;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import javax.swing.plaf.ColorUIResource;

/**
 * Wraps a Color and forwards every accessor to it, so the values passed to super are never read by
 * the overridden methods; it stays a ColorUIResource so Swing still treats it as look-and-feel
 * supplied.
 */
public class ColorResource extends ColorUIResource{

	private final Color color;

	public ColorResource( Color c ) {
		// The super call is required by the language; black is a placeholder, since every
		// overridden accessor reads the wrapped color instead.
		super(0,0,0);
		// The reference is kept as given, so a null c makes every forwarding method throw
		// NullPointerException on first use.
		color = c;
    }

    public ColorResource(int r, int g, int b) {
		super(0,0,0);
		// Out-of-range components are rejected by the Color constructor with
		// IllegalArgumentException.
		color = new Color( r, g, b );
    }

    /**
     * Constructs a new instance of <code>ColorUIResource</code> using the
     * supplied red, green, blue, and alpha values (all values must be in
     * the range <code>0</code> through <code>255</code>).
     *
     * @param r the red component (in the range <code>0</code> to <code>255</code>)
     * @param g the green component (in the range <code>0</code> to <code>255</code>)
     * @param b the blue component (in the range <code>0</code> to <code>255</code>)
     * @param a the alpha component (in the range <code>0</code> to <code>255</code>)
     * @see java.awt.Color#Color(int, int, int, int)
     */
    public ColorResource(int r, int g, int b, int a) {
    	super(0,0,0);
    	// Alpha 255 is fully opaque; with 0 the color is still stored and compared, but paints
    	// nothing.
    	color = new Color( r, g, b, a );
    }

    /**
     * Constructs a new instance of <code>ColorUIResource</code> using a
     * single integer containing the red, green, and blue values
     * (each value must be in the range <code>0</code> through
     * <code>255</code>). An alpha value of 255 is assumed.
     *
     * @param rgba an integer containing the red, green, and blue components
     * @see java.awt.Color#Color(int)
     * @see #getRed
     * @see #getGreen
     * @see #getBlue
     */
    public ColorResource(int rgba) {
		super(0,0,0);
		// Only the low 24 bits are used and alpha is forced to 255, so 0x80FF0000 gives opaque
		// red.
		color = new Color( rgba );
    }

    /**
     * Constructs a new instance of <code>ColorUIResource</code> using a
     * single integer containing the alpha, red, green, and blue values
     * (each value must be in the range <code>0</code> through <code>255</code>).
     * If <code>hasAlpha</code> is <code>false</code>, an alpha value of 255 is assumed.
     *
     * @param rgb an integer containing the alpha, red, green, and blue components
     * @param hasAlpha whether the alpha bits are used
     * @see java.awt.Color#Color(int, boolean)
     * @see #getRGB
     */
    public ColorResource(int rgb, boolean hasAlpha) {
		super(0,0,0);
		// With hasAlpha true, 0x80FF0000 keeps alpha 128; with false it becomes opaque like the
		// single-int form.
		color = new Color( rgb, hasAlpha );
    }

    /**
     * Constructs a new instance of <code>ColorUIResource</code> using the
     * supplied red, green, and blue <i>component values</i>
     * (each value must be in the range <code>0.0</code> to <code>1.0</code>).
     *
     * @param r the red component (in the range <code>0.0</code> to <code>1.0</code>)
     * @param g the green component (in the range <code>0.0</code> to <code>1.0</code>)
     * @param b the blue component (in the range <code>0.0</code> to <code>1.0</code>)
     * @see java.awt.Color#Color(float, float, float)
     */
    public ColorResource(float r, float g, float b) {
		super(0,0,0);
		// Floats are scaled to 0-255 by the Color constructor, so 0.5f becomes 128.
		color = new Color( r, g, b );
    }

    /**
     * Constructs a new instance of <code>ColorUIResource</code> using the
     * supplied red, green, blue, and alpha <i>component values</i>
     * (each value must be in the range <code>0.0</code> through
     * <code>1.0</code>).
     *
     * @param r the red component (in the range <code>0.0</code> to <code>1.0</code>)
     * @param g the green component (in the range <code>0.0</code> to <code>1.0</code>)
     * @param b the blue component (in the range <code>0.0</code> to <code>1.0</code>)
     * @param a the alpha component (in the range <code>0.0</code> to <code>1.0</code>)
     * @see java.awt.Color#Color(float, float, float, float)
     */
    public ColorResource(float r,float g,float b,float a) {
    	super(0,0,0);
    	// As with the three-float form, any value outside 0.0-1.0 throws IllegalArgumentException.
    	color = new Color( r, g, b, a );
    }

    /**
     * Returns the red color component in the range 0-255 in the
     * default sRGB space.
     * @return the red component.
     * @see #getRGB
     */
    public int getRed() {
        // Reads the wrapped color; the black passed to super is never seen here.
        return color.getRed();
    }

    /**
     * Returns the green color component in the range 0-255 in the
     * default sRGB space.
     * @return the green component.
     * @see #getRGB
     */
    public int getGreen() {
        return color.getGreen();
    }

    /**
     * Returns the blue color component in the range 0-255 in the
     * default sRGB space.
     * @return the blue component.
     * @see #getRGB
     */
    public int getBlue() {
        return color.getBlue();
    }

    /**
     * Returns the alpha component in the range 0-255.
     * @return the alpha component.
     * @see #getRGB
     */
    public int getAlpha() {
        return color.getAlpha();
    }

    /**
     * Returns the RGB value representing the color in the default
     * sRGB {@link ColorModel}.
     * (Bits 24-31 are alpha, 16-23 are red, 8-15 are green, 0-7 are
     * blue).
     * @return the RGB value of the color in the default sRGB
     *     <code>ColorModel</code>.
     * @see java.awt.image.ColorModel#getRGBdefault
     * @see #getRed
     * @see #getGreen
     * @see #getBlue
     */
    public int getRGB() {
        // For opaque red this returns 0xFFFF0000.
        return color.getRGB();
    }

    /**
     * Creates a new <code>Color</code> that is a brighter version
     * of this <code>Color</code>.
     * This method applies an arbitrary scale factor to each of the
     * three RGB components of this <code>Color</code> to create
     * a brighter version of this <code>Color</code>.
     * Although <code>brighter</code> and
     * <code>darker</code> are inverse operations, the results of a
     * series of invocations of these two methods might be inconsistent
     * because of rounding errors.
     * @return     a new <code>Color</code> object that is
     *                  a brighter version of this <code>Color</code>.
     * @see        java.awt.Color#darker
     */
    public Color brighter() {
        // Returns a plain Color rather than a ColorResource, so the UIResource marker is lost on
        // the result.
        return color.brighter();
    }

    /**
     * Creates a new <code>Color</code> that is a darker version of this
     * <code>Color</code>.
     * This method applies an arbitrary scale factor to each of the three
     * RGB components of this <code>Color</code> to create a darker version
     * of this <code>Color</code>.
     * Although <code>brighter</code> and
     * <code>darker</code> are inverse operations, the results of a series
     * of invocations of these two methods might be inconsistent because
     * of rounding errors.
     * @return  a new <code>Color</code> object that is
     *                     a darker version of this <code>Color</code>.
     * @see     java.awt.Color#brighter
     */
    public Color darker() {
        // Like brighter, the result is a plain Color without the UIResource marker.
        return color.darker();
    }

    /**
     * Computes the hash code for this <code>ColorUIResource</code>
     * object.
     *
     * @return     a hash code value for this object.
     */
    public int hashCode() {
        // Matches the wrapped color's hash, keeping this consistent with equals.
        return color.hashCode();
    }

    /**
     * Determines whether another object is equal to this
     * <code>ColorUIResource</code>.
     * <p>
     * The result is <code>true</code> if and only if the argument is not
     * <code>null</code> and is a <code>Color</code> object that has the
     * same red, green, blue, and alpha values as this object.
     *
     * @param      obj   the object to test for equality with this
     *		<code>ColorUIResource</code>
     * @return     <code>true</code> if the objects are the same;
     *             <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Asymmetric: this equals a Color with the same value, but Color.equals on a ColorResource
        // compares the placeholder black of the superclass.
        return color.equals(obj);
    }

    /**
     * Returns a string representation of this <code>ColorUIResource</code>.
     * This method is intended to be used only for debugging purposes.
     * The content and format of the returned string might vary between
     * implementations. The returned string might be empty but cannot
     * be <code>null</code>.
     *
     * @return  a string representation of this <code>ColorUIResource</code>.
     */
    public String toString() {
        return color.toString();
    }

    /**
     * Returns an array of RGB color/alpha components as floats from 0 to 1.
     * The numbering of the RGB values are applied to the returned array as
     * follows:
     * <ul>
     * <li> 0: red
     * <li> 1: green
     * <li> 2: blue
     * <li> 3: alpha
     * </ul>
     *
     * @param comps  an array of floats that, if not <code>null</code>, is
     *		used to store the color and alpha components of
     *		this <code>ColorUIResource</code>.
     * @return components  an array of floats representing the RGB color
     *		and alpha components of this object.
     */
    public float[] getRGBComponents(float[] comps) {
        // When comps is null a new array of four floats is allocated; otherwise comps must hold at
        // least four entries.
        return color.getRGBComponents( comps );
    }

    /**
     * Returns an number array of RGB color components as floats from 0 to 1
     * The numbering of the RGB values are applied to the returned array as
     * follows:
     * <ul>
     * <li> 0: red
     * <li> 1: green
     * <li> 2: blue
     * </ul>
     *
     * @param comps  an array of floats that, if not <code>null</code>, is
     *		used to store the color components of
     *		this <code>ColorUIResource</code>.
     * @return components  an array of floats representing the RGB color
     *		components of this object.
     */
    public float[] getRGBColorComponents(float[] comps) {
        // Like getRGBComponents, but with three entries and no alpha.
        return color.getRGBColorComponents( comps );
    }

    /**
     * Returns a float array of RGBA color/alpha components from 0 to 1
     * in the {@link ColorSpace} of this <code>ColorUIResource</code>.
     * The numbering of the RGB values are applied to the returned array as
     * follows:
     * <ul>
     * <li> 0: red
     * <li> 1: green
     * <li> 2: blue
     * <li> 3: alpha
     * </ul>
     *
     * @return components  an array of floats representing the RGB color
     *		and alpha components of this object.
     */
    public float[] getComponents(float[] comps) {
        // The array length follows the wrapped color's ColorSpace, plus one for alpha.
        return color.getComponents( comps );
    }

    /**
     * Returns a float array of RGB color components from 0 to 1
     * in the {@link ColorSpace} of this <code>ColorUIResource</code>.
     * The numbering of the RGB values are applied to the returned array as
     * follows:
     * <ul>
     * <li> 0: red
     * <li> 1: green
     * <li> 2: blue
     * </ul>
     *
     * @return components  an number array of floats representing
     *		the RGB color components of this object.
     */
    public float[] getColorComponents(float[] comps) {
        return color.getColorComponents( comps );
    }

    /**
     * Returns a float array whose values are the components of the color
     * as specified by the <code>ColorSpace</code> parameter.
     * If <code>comps</code> is <code>null</code>, a new array
     * is allocated with a number of elements equal to
     * <code>cspace.getNumComponents()</code>, plus one to hold an alpha
     * component.  Color/alpha components are stored in the
     * <code>comps</code> array starting at <code>comps[0]</code>.
     * @param cspace the specified <CODE>ColorSpace</CODE>
     * @param comps an array that this method uses to return the
     *		color/alpha components of this <code>ColorUIResource</code>.
     * @return an array containing the color/alpha components of this
     *		<code>ColorUIResource</code>.
     */
    public float[] getComponents(ColorSpace cspace, float[] comps) {
        // A given comps array must hold cspace.getNumComponents() plus one entries.
        return color.getComponents( cspace, comps );
    }

    /**
     * Returns a float array whose values are the color components of this
     * <code>ColorUIResource</code> in the specified {@link ColorSpace} cspace.
     * If <code>comps</code> is <code>null</code>, a new array
     * is allocated with a number of elements equal to
     * <code>cspace.getNumComponents()</code>.  Stores the color components
     * in <code>comps[0]</code> through <code>comps[n-1]</code> where
     * n is the number of color components in cspace.
     * @param cspace the specified <CODE>ColorSpace</CODE>
     * @param comps an array that this method used to return the
     * 		color components of this <code>ColorUIResource</code>.
     * @return an array containing the color components of this
     * 		<code>ColorUIResource</code>.
     */
    public float[] getColorComponents(ColorSpace cspace, float[] comps) {
        // A given comps array must hold at least cspace.getNumComponents() entries.
        return color.getColorComponents( cspace, comps );
    }

    public ColorSpace getColorSpace() {
    	// Forwarded so the space matches the one behind getComponents and getColorComponents.
    	return color.getColorSpace();
    }

    public PaintContext createContext(ColorModel cm,
					       Rectangle r,
					       Rectangle2D r2d,
					       AffineTransform xform,
					       RenderingHints hints) {
    	// Painting uses the wrapped color, so fills show it and not the placeholder black.
    	return color.createContext( cm, r, r2d, xform, hints );
    }

    /**
     * Follows the wrapped alpha, so a translucent wrapped color reports translucency.
     */
    public int getTransparency() {
    	return color.getTransparency();
    }
}
