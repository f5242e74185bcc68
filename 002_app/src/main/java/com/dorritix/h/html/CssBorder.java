package com.dorritix.h.html;

import com.dorritix.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.AbstractBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;

/**
 * A CSS border.
 */
@SuppressWarnings("serial")
public class CssBorder extends AbstractBorder {

	/** the style attributes used by the border */
	final AttributeSet parsedStyle;

	/** combined border style and width attributes */
	private AttributeSet borderAttributes = SimpleAttributeSet.EMPTY;

	/** index of the color attributes in {@link #borderProperties} */
	static final int ATTR_COLOR = 0;

	/** index of the style attributes in {@link #borderProperties} */
	static final int ATTR_STYLE = 1;

	/** index of the width attributes in {@link #borderProperties} */
	static final int ATTR_WIDTH = 2;
	/** the top side */
	static final int SIDE_TOP = 0;

	/** the right side */
	static final int SIDE_RIGHT = 1;

	/** the bottom side */
	static final int SIDE_BOTTOM = 2;

	/** the left side */
	static final int SIDE_LEFT = 3;

	/** the per-side attribute keys for color, style and width */
	static final Object[][] borderProperties = new Object[][] {
		{
			CSS.Attribute.BORDER_COLOR,
			CSS.Attribute.BORDER_COLOR,
			CSS.Attribute.BORDER_COLOR,
			CSS.Attribute.BORDER_COLOR,
		},
		{
			"border-top-style",
			"border-right-style",
			"border-bottom-style",
			"border-left-style",
		},
		{
			CSS.Attribute.BORDER_TOP_WIDTH,
			CSS.Attribute.BORDER_RIGHT_WIDTH,
			CSS.Attribute.BORDER_BOTTOM_WIDTH,
			CSS.Attribute.BORDER_LEFT_WIDTH,
		},
	};

	/**
	 * the initial values for the color, style and width attributes specified above.
	 */
	static final Object[] defaultValues =
		{CSS.Attribute.BORDER_COLOR, "solid", new BorderWidth("medium", 2)};

	/** maps border styles (eg. solid) to their painter implementations */
	public static Map painters = new HashMap();

	static {
		// register available painters
		registerPainter("none", new NoBorderPainter());
		// "hidden" draws nothing, just like "none".
		registerPainter("hidden", new NoBorderPainter());
		registerPainter("solid", new SolidBorderPainter());
		registerPainter("double", new DoubleBorderPainter());
		// Dots are as long as the border is thick; dashes are three times as long.
		registerPainter("dotted", new DottedBorderPainter(1));
		registerPainter("dashed", new DottedBorderPainter(3));
		registerPainter("groove", new GrooveRidgePainter("groove"));
		registerPainter("ridge", new GrooveRidgePainter("ridge"));
		registerPainter("inset", new InsetOutsetPainter("inset"));
		registerPainter("outset", new InsetOutsetPainter("outset"));
	}

	/**
	 * Creates a new instance.
	 *
	 * @param parsedStyle the attributes used for calculating the border
	 */
	public CssBorder(AttributeSet parsedStyle) {
		this.parsedStyle = parsedStyle;

		// split the shorthand border style and width values into
		// per-side attributes
		{
			// If neither shorthand is present, borderAttributes stays empty, so every side width
			// is 0 and nothing is painted.
			Object style = parsedStyle.getAttribute(CSS.Attribute.BORDER_STYLE);
			Object width = parsedStyle.getAttribute(CSS.Attribute.BORDER_WIDTH);
			if ((style != null) || (width != null)) {
				SimpleAttributeSet as = new SimpleAttributeSet();
				borderAttributes = as;

				if (style != null) {
					// Values are split at spaces; a count other than 1 to 4 adds no per-side
					// entries.
					String[] stylesAry = StringUtils.split(style.toString(), ' ');
					if (stylesAry.length == 1) {
						for (int i = 0; i < 4; i++) {
							// A single value is stored as the original attribute object, not as
							// the split string.
							as.addAttribute(borderProperties[ATTR_STYLE][i], style);
						}
					} else if (stylesAry.length == 2) {
						// With two values, top and bottom take the first value, right and left the
						// second.
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_TOP], stylesAry[0]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_RIGHT], stylesAry[1]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_BOTTOM], stylesAry[0]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_LEFT], stylesAry[1]);
					} else if (stylesAry.length == 3) {
						// With three values, left repeats the right-hand value.
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_TOP], stylesAry[0]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_RIGHT], stylesAry[1]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_BOTTOM], stylesAry[2]);
						as.addAttribute(borderProperties[ATTR_STYLE][SIDE_LEFT], stylesAry[1]);
					} else if (stylesAry.length == 4) {
						for (int i = 0; i < 4; i++) {
							as.addAttribute(borderProperties[ATTR_STYLE][i], stylesAry[i]);
						}
					}
				}

				if (width != null) {
					String[] widthsAry = StringUtils.split(width.toString(), ' ');

					// Widths use the same per-count mapping as the styles above.
					if (widthsAry.length == 1) {
						for (int i = 0; i < 4; i++) {
							as.addAttribute(borderProperties[ATTR_WIDTH][i], parseWidth(widthsAry[0]));
						}
					} else if (widthsAry.length == 2) {
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_TOP], parseWidth(widthsAry[0]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_RIGHT], parseWidth(widthsAry[1]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_BOTTOM], parseWidth(widthsAry[0]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_LEFT], parseWidth(widthsAry[1]));
					} else if (widthsAry.length == 3) {
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_TOP], parseWidth(widthsAry[0]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_RIGHT], parseWidth(widthsAry[1]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_BOTTOM], parseWidth(widthsAry[2]));
						as.addAttribute(borderProperties[ATTR_WIDTH][SIDE_LEFT], parseWidth(widthsAry[1]));
					} else if (widthsAry.length == 4) {
						for (int i = 0; i < 4; i++) {
							as.addAttribute(borderProperties[ATTR_WIDTH][i], parseWidth(widthsAry[i]));
						}
					}
				}
			}
		}
	}

	/**
	 * Parses a border-width value.
	 *
	 * @param width  the width
	 * @return the created BorderWidth
	 */
	private BorderWidth parseWidth(String width) {
		BorderWidth w = (BorderWidth) new BorderWidth().parse(width);
		// fall back to a thin border if the value can't be parsed
		if (w == null) {
			w = new BorderWidth("thin", 1);
		}
		return w;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	/**
	 * Calculates the width of a side based on the border style and the border width properties.
	 * In case the style attribute is 'none' the width is 0.
	 *
	 * @param side one of {@link #SIDE_TOP}, {@link #SIDE_RIGHT}, {@link #SIDE_BOTTOM} or
	 *    {@link #SIDE_LEFT}
	 * @return the width
	 */
	private int sideWidth(final int side) {
		int w = 0;
		// check the style for 'none'
		Object style = borderAttributes.getAttribute(borderProperties[ATTR_STYLE][side]);
		// A side with no style entry has width 0, so a width shorthand without a style shorthand
		// gives no border.
		if (style != null && !style.toString().equals("none")) {
			Object widthObj = borderAttributes.getAttribute(borderProperties[ATTR_WIDTH][side]);
			final BorderWidth width;
			if (widthObj instanceof BorderWidth) {
				width = (BorderWidth) widthObj;
			} else {
				// Without a parsed per-side width, the width comes from the parsed style; null
				// there means the "medium" default.
				width = BorderWidth.fromAttributes(parsedStyle, borderProperties[ATTR_WIDTH][side]);
			}
			BorderWidth bv = width != null
					? width : (BorderWidth) defaultValues[ATTR_WIDTH];
			w = (int) bv.getPixels(true);
		}
		return w;
	}

	/**
	 * Creates and returns an int array specifying the side widths of this border.
	 *
	 * @return the created array
	 */
	private int[] sideWidths() {
		final int[] sideWidths = new int[4];
		for (int i = 0; i < sideWidths.length; i++) {
			// Indexes follow SIDE_TOP, SIDE_RIGHT, SIDE_BOTTOM, SIDE_LEFT.
			sideWidths[i] = sideWidth(i);
		}
		return sideWidths;
	}

	/**
	 * Does a lookup of the style attribute for a specified side. If the value can't be found the
	 * initial style is {@code solid}.
	 *
	 * @param side one of {@link #SIDE_TOP}, {@link #SIDE_RIGHT}, {@link #SIDE_BOTTOM} or
	 *    {@link #SIDE_LEFT}
	 * @return the found style
	 */
	private Object sideStyle(final int side) {
		Object style = borderAttributes.getAttribute(borderProperties[ATTR_STYLE][side]);
		return style == null ? defaultValues[ATTR_STYLE] : style;
	}

	/**
	 * Creates and returns the polygon for a specified side.
	 *
	 * @param side one of {@link #SIDE_TOP}, {@link #SIDE_RIGHT}, {@link #SIDE_BOTTOM} or
	 *    {@link #SIDE_LEFT}
	 * @return the created polygon
	 */
	private Polygon sidePolygon(final int side) {
		// The polygon is in side-local coordinates. The inner edge lies on the x axis from the
		// origin and the outer edge at y = -width. Its ends lean out by the neighboring widths to
		// form mitred corners. paintBorder adds the side length to the last two x values. Example
		// for the top, with widths top 2, left 1 and right 3 and a center width of 10: (0,0),
		// (-1,-2), (13,-2), (10,0).
		Polygon p = null;
		final int[] sideWidths = sideWidths();
		// A zero-width side has no polygon and yields null.
		if (sideWidths[side] != 0) {
			int[] x = new int[4];
			int[] y = new int[4];
			x[1] = -sideWidths[(side + 3) % 4];
			y[1] = -sideWidths[side];
			x[2] = sideWidths[(side + 1) % 4];
			y[2] = -sideWidths[side];
			p = new Polygon(x, y, 4);
		}
		return p;
	}

	/**
	 * Looks up and returns the painter for a specified side.
	 *
	 * @param side one of {@link #SIDE_TOP}, {@link #SIDE_RIGHT}, {@link #SIDE_BOTTOM} or
	 *    {@link #SIDE_LEFT}
	 * @return the found painter
	 */
	private BorderSegmentPainter sidePainter(final int side) {
		Object style = sideStyle(side);
		BorderSegmentPainter painter = (BorderSegmentPainter) painters.get(style);
		// Styles without a registered painter get the "none" painter and draw nothing.
		if (painter == null) {
			painter = (BorderSegmentPainter) painters.get("none");
		}
		return painter;
	}

	/**
	 * Shades a specified color with a specified amount. If the an amount is supplied that is
	 * between 0 and 1 the color is shaded gradually towards white. If a negative amount is
	 * specified the color is shaded gradually toward black.
	 *
	 * @param color the color
	 * @param amount the amount
	 * @return the created shade
	 */
	static Color shade(Color color, double amount) {
		// |amount| is capped at 1. Example with amount = 0.7: g = 0.3 and white = 178.5, so red 100
		// becomes 208. With amount = -0.3, g = 0.7 and red 100 becomes 70.
		double g = 1.0 - Math.min(Math.abs(amount), 1.0);
		double white = amount > 0 ? (255 * (1.0 - g)) : 0;
		return new Color(
			(int) (color.getRed() * g + white), (int) (color.getGreen() * g + white),
			(int) (color.getBlue() * g + white)
		);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		int[] ws = sideWidths();
		// Insets take top, left, bottom, right, unlike the clockwise order of the array.
		insets.set(ws[SIDE_TOP], ws[SIDE_LEFT], ws[SIDE_BOTTOM], ws[SIDE_RIGHT]);
		return insets;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintBorder(
			Component c, Graphics g,
			int x, int y, int width, int height
			) {

		assert g instanceof Graphics2D : "need Graphics2D instanse";
		Graphics2D g2d = (Graphics2D) g;

		// store the old color and clip
		Color color = g.getColor();
		Shape clip = g.getClip();

		// determine the center rectangle
		int[] sideWidths = sideWidths();
		int centerX = x + sideWidths[SIDE_LEFT];
		int centerY = y + sideWidths[SIDE_TOP];
		int centerW = width - (sideWidths[SIDE_RIGHT] + sideWidths[SIDE_LEFT]);
		int centerH = height - (sideWidths[SIDE_TOP] + sideWidths[SIDE_BOTTOM]);

		// The center rectangle is the area inside the border. Each side starts at one of its
		// corners, clockwise: top at top-left, right at top-right, bottom at bottom-right, left at
		// bottom-left.
		int[][] corners = new int[][] {
			{ centerX,				centerY },
			{ centerX + centerW,	centerY },
			{ centerX + centerW,	centerY + centerH },
			{ centerX,				centerY + centerH }
		};

		for (int side = 0; side < 4; side++) {
			Object style = sideStyle(side);
			Polygon p = sidePolygon(side);
			if (style != null && !style.toString().equals("none") && p != null) {

				// Top and bottom span the center width, left and right the center height.
				int size = (side % 2 == 0) ? centerW : centerH;
				// This moves the two far ends of the polygon along by the side length.
				p.xpoints[2] += size;
				p.xpoints[3] += size;

				// All four sides share one color.
				Color sideColor = borderColor(parsedStyle);
				BorderSegmentPainter painter = sidePainter(side);

				// initialize graphics
				double rotation = (side * Math.PI / 2);
				// Translating, then rotating by side × 90°, maps the local polygon onto the side,
				// so that local -y points up, right, down and left in turn. The reset below undoes
				// both in reverse order, since the rotation turns around the translated origin.
				g2d.translate(corners[side][0], corners[side][1]);
				g2d.rotate(rotation);

				// paint
				painter.paint(p, g, sideColor, side);

				// reset transformation
				g2d.rotate(-rotation);
				g2d.translate(-corners[side][0], -corners[side][1]);
			}
		}

		// Painters change the color, so the saved color and clip are put back.
		g2d.setColor(color);
		g2d.setClip(clip);
	}

	/**
	 * Determines and returns the border color based on the inbound attribute set. If there is
	 * no usable property 'border-color' the property 'color' is used, otherwise black.
	 *
	 * @param style the set of attributes
	 * @return the determined color
	 */
	Color borderColor(AttributeSet style) {
		Color color = null;

		Object value = style.getAttribute(CSS.Attribute.BORDER_COLOR);
		if (value != null) {
			// border-color takes precedence over color; a value that doesn't parse falls through
			// to the next source.
			color = parseColor(value.toString(), true);
		}

		// fall back to the text color
		value = style.getAttribute(CSS.Attribute.COLOR);
		if (color == null && value != null) {
			color = parseColor(value.toString(), true);
		}

		if (color == null) {
			color = Color.black;
		}

		return color;
	}

	/**
	 * Registers a painter for a specified style name.
	 *
	 * @param style the style name
	 * @param painter the painter
	 */
	static void registerPainter(Object style, BorderSegmentPainter painter) {
		painters.put(style, painter);
	}

	/**
	 * Parses a color style attribute and returns a corresponding color object.
	 *
	 * @param value the style attribute
	 * @param defaultNull flag for parsing unknown values as hex values instead of returning null
	 * @return the parsed color or {@code null}
	 */
	public static Color parseColor(String value, boolean defaultNull) {
		Color c = null;

		// Checked first, so charAt(0) below never sees an empty string.
		if (value.length() == 0) {
			c = Color.black;
		} else if (value.equalsIgnoreCase("windowtext")) {
			c = Color.black;
		} else if (value.startsWith("rgb(")) {
			// The "rgb(" prefix is matched case-sensitively, while color names ignore case.
			c = parseRgbColor(value);
		} else if (value.charAt(0) == '#') {
			c = parseHexColor(value);
		} else if (value.equalsIgnoreCase("Black")) {
			c = parseHexColor("#000000");
		} else if (value.equalsIgnoreCase("Silver")) {
			c = parseHexColor("#C0C0C0");
		} else if (value.equalsIgnoreCase("Gray")) {
			c = parseHexColor("#808080");
		} else if (value.equalsIgnoreCase("White")) {
			c = parseHexColor("#FFFFFF");
		} else if (value.equalsIgnoreCase("Maroon")) {
			c = parseHexColor("#800000");
		} else if (value.equalsIgnoreCase("Red")) {
			c = parseHexColor("#FF0000");
		} else if (value.equalsIgnoreCase("Purple")) {
			c = parseHexColor("#800080");
		} else if (value.equalsIgnoreCase("Fuchsia")) {
			c = parseHexColor("#FF00FF");
		} else if (value.equalsIgnoreCase("Green")) {
			c = parseHexColor("#008000");
		} else if (value.equalsIgnoreCase("Lime")) {
			c = parseHexColor("#00FF00");
		} else if (value.equalsIgnoreCase("Olive")) {
			c = parseHexColor("#808000");
		} else if (value.equalsIgnoreCase("Yellow")) {
			c = parseHexColor("#FFFF00");
		} else if (value.equalsIgnoreCase("Navy")) {
			c = parseHexColor("#000080");
		} else if (value.equalsIgnoreCase("Blue")) {
			c = parseHexColor("#0000FF");
		} else if (value.equalsIgnoreCase("Teal")) {
			c = parseHexColor("#008080");
		} else if (value.equalsIgnoreCase("Aqua")) {
			c = parseHexColor("#00FFFF");
		} else if (defaultNull) {
			c = parseHexColor(value);
		}

		return c;
	}

	/**
	 * Transforms a hexadecimal style color value into a color object.
	 *
	 * @param value the hex-value of the color
	 * @return the created color
	 */
	static final Color parseHexColor(String value) {
		int length = value.length();
		if (value.startsWith("#")) {
			// Drops the '#' and keeps at most six digits after it; a value without '#' is used as
			// given.
			value = value.substring(1, Math.min(value.length(), 7));
		}
		// Handle three digit CSS2 format
		if (value.length() == 3) {
			// For example, "abc" becomes "aabbcc".
			value = "" + value.charAt(0) + value.charAt(0)
				+ value.charAt(1) + value.charAt(1)
				+ value.charAt(2) + value.charAt(2);
		}
		// Color.decode reads the "0x" prefix as hex; without it, plain digits would be read as
		// decimal.
		value = "0x" + value;
		Color color = null;
		try {
			// A value that isn't valid hex returns null.
			color = Color.decode(value);
		} catch (NumberFormatException ne) {
		}
		return color;
	}

	/**
	 * Transforms a style color value for a RGB definition into a color object. The value can
	 * either contain integer or real values, eg.:
	 * <pre>
	 * 	  rgb(240,240,240)
	 * 	  rgb(70%,70%,70%)
	 * </pre>
	 *
	 * @param value the rgb-definition
	 * @return the created color
	 */
	private static Color parseRgbColor(String value) {
		// The one-element array is a read position shared across the three components, starting
		// just after "rgb(".
		int[] ci = new int[1];
		ci[0] = "rgb(".length();
		int red = parseColorComponent(value, ci);
		int green = parseColorComponent(value, ci);
		// A missing component reads as 0.
		int blue = parseColorComponent(value, ci);
		return new Color(red, green, blue);
	}

	/**
	 * Reads the next color component in the current position of {@code ci}.
	 *
	 * @param value the rgb-definition
	 * @param ci the current int array containing the position to read from
	 * @return the color component value
	 */
	private static int parseColorComponent(String value, int[] ci) {
		// skip non numeric
		for (;ci[0] < value.length();ci[0]++) {
			// Skips commas, spaces and other characters up to one that can start a number.
			char ch = value.charAt(ci[0]);
			if (ch == '-' || Character.isDigit(ch) || ch =='.') {
				break;
			}
		}

		// read an optional sign, the integer part and the fraction part
		int start = ci[0];
		if (start < value.length() && value.charAt(ci[0]) == '-') {
			ci[0]++;
		}
		while (ci[0] < value.length() && Character.isDigit(value.charAt(ci[0]))) {
			ci[0]++;
		}
		if (ci[0] < value.length() && value.charAt(ci[0]) == '.') {
			ci[0]++;
			while (ci[0] < value.length() && Character.isDigit(value.charAt(ci[0]))) {
				ci[0]++;
			}
		}
		int end = ci[0];

		// When no number is found, for example at the end of the string, the component is 0.
		if (start == end) {
			return 0;
		}

		try {
			// Example: "70%" gives 70 × 255 / 100 = 178.5, truncated to 178.
			float percent = Float.parseFloat(value.substring(start, end));

			// Check for percent value and convert
			if (ci[0] < value.length() && value.charAt(ci[0]) == '%') {
				// Only a '%' directly after the number counts.
				ci[0]++;
				percent = (percent * 255f) / 100f;
			}
			// Clamped to 0..255, so "-5" gives 0 and "300" gives 255.
			return Math.min(255, Math.max(0,(int) percent));
		} catch (NumberFormatException nfe) {
		}

		// A lone "-" or "." fails to parse and gives 0.
		return 0;
	}
}
