/*
 * Holds one Paint per palette color index and hands it out after restyling it for fill, stroke,
 * dash pattern or text. Every getter mutates and returns the same shared object for that color, so
 * a Paint from one call changes when the next call for that color runs. Settings a getter doesn't
 * touch carry over from earlier calls. getStroke picks the styling for a line type, and the static
 * helpers turn codes into line-type names and DXF color numbers and measure text with a separate
 * Paint.
 */
package net.mitatia.andcad;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

public class Paints {
	
	/**
	 * Indexed by the color constants below; COLOR_COUNT of 17 covers indices 0 through 16.
	 */
	private Paint paints[];
	
	public static final int COLOR_COUNT = 17;
	public static final int BLACK = 0;
	public static final int WHITE = 1;
	public static final int GRAY = 2;
	public static final int DARK_GRAY = 3;
	public static final int YELLOW = 4;
	public static final int BRIGHT_GREEN = 5;
	public static final int GREEN = 6;
	public static final int CYAN = 7;
	public static final int TEAL = 8;
	public static final int BLUE = 9;
	public static final int DARK_BLUE = 10;
	public static final int PURPLE = 11;
	public static final int MAGENTA = 12;
	public static final int RED = 13;
	public static final int ORANGE = 14;
	public static final int TAN = 15;
	public static final int LIGHT_GRAY = 16;
	/**
	 * A line-type value for getStroke, not a color; it shares 5 with BRIGHT_GREEN because the two
	 * sets of constants go into different arguments.
	 */
	public static final int FILLED = 5;
	
	/**
	 * Line-type codes stored in layers and passed as getStroke's type.
	 */
	public static final int CONTINUOUS = 0;
	public static final int HIDDEN = 1;
	public static final int CENTER = 2;
	public static final int PHANTOM = 3;
	public static final int DOTTED = 4;
	
	public Paints()
	{
		//create color array
		setupPaints();
	}
	
	private void setupPaints()
	{
		//generate paints for colors
		paints = new Paint[COLOR_COUNT];
		
		//black
		paints[BLACK] = new Paint();
		paints[BLACK].setColor(Color.argb(255, 0, 0, 0));
		paints[BLACK].setAntiAlias(true);

		//white
		paints[WHITE] = new Paint();
		paints[WHITE].setColor(Color.argb(255, 255, 255, 255));
		paints[WHITE].setAntiAlias(true);

		//gray
		paints[GRAY] = new Paint();
		paints[GRAY].setColor(Color.argb(255, 102, 102, 102));
		paints[GRAY].setAntiAlias(true);

		//dark gray
		paints[DARK_GRAY] = new Paint();
		paints[DARK_GRAY].setColor(Color.argb(255, 51, 51, 51));
		// The only palette color drawn without anti-aliasing.
		paints[DARK_GRAY].setAntiAlias(false);
		
		//light gray
		paints[LIGHT_GRAY] = new Paint();
		paints[LIGHT_GRAY].setColor(Color.argb(255, 221, 221, 221));
		paints[LIGHT_GRAY].setAntiAlias(true);
		
		//red
		paints[RED] = new Paint();
		paints[RED].setColor(Color.argb(255, 255, 0, 0));
		paints[RED].setAntiAlias(true);
		
		//orange
		paints[ORANGE] = new Paint();
		paints[ORANGE].setColor(Color.argb(255, 253, 128, 2));
		paints[ORANGE].setAntiAlias(true);
		
		//tan
		paints[TAN] = new Paint();
		paints[TAN].setColor(Color.argb(255, 254, 197, 0));
		paints[TAN].setAntiAlias(true);
		
		//yellow
		paints[YELLOW] = new Paint();
		paints[YELLOW].setColor(Color.argb(255, 255, 255, 0));
		paints[YELLOW].setAntiAlias(true);

		//bright green
		paints[BRIGHT_GREEN] = new Paint();
		paints[BRIGHT_GREEN].setColor(Color.argb(255, 0, 255, 0));
		paints[BRIGHT_GREEN].setAntiAlias(true);

		//green
		paints[GREEN] = new Paint();
		paints[GREEN].setColor(Color.argb(255, 15, 173, 0));
		paints[GREEN].setAntiAlias(true);
		
		//cyan
		paints[CYAN] = new Paint();
		paints[CYAN].setColor(Color.argb(255, 0, 255, 255));
		paints[CYAN].setAntiAlias(true);
		
		//teal
		paints[TEAL] = new Paint();
		paints[TEAL].setColor(Color.argb(255, 0, 100, 181));
		paints[TEAL].setAntiAlias(true);
		
		//blue
		paints[BLUE] = new Paint();
		paints[BLUE].setColor(Color.argb(255, 0, 0, 255));
		paints[BLUE].setAntiAlias(true);
		
		//navy
		paints[DARK_BLUE] = new Paint();
		paints[DARK_BLUE].setColor(Color.argb(255, 0, 0, 153));
		paints[DARK_BLUE].setAntiAlias(true);
		
		//purple
		paints[PURPLE] = new Paint();
		paints[PURPLE].setColor(Color.argb(255, 99, 0, 165));
		paints[PURPLE].setAntiAlias(true);
		
		//magenta
		paints[MAGENTA] = new Paint();
		paints[MAGENTA].setColor(Color.argb(255, 255, 0, 255));
		paints[MAGENTA].setAntiAlias(true);
	}
	
	/**
	 * Solid fill at full opacity; this also undoes the alpha of 80 that getFilled leaves on the
	 * shared Paint.
	 */
	public Paint getFill(int color)
	{
		paints[color].setStyle(Paint.Style.FILL);
		paints[color].setAlpha(255);
		return paints[color];
	}
	
	public Paint getFilled(int color)
	{
		paints[color].setStyle(Paint.Style.FILL);
		// Alpha 80 of 255 gives a fill about 31 percent opaque. getSelected and getText do not
		// reset alpha, so they keep this value if getFilled was the last call for that color.
		paints[color].setAlpha(80);
		return paints[color];
	}
	
	public static final String getLineTypeName(int type)
	{
		// DOTTED is named "DOT"; FILLED and any unknown code fall back to "CONTINUOUS".
		return (type == CONTINUOUS ? "CONTINUOUS" :
			(type == HIDDEN ? "HIDDEN" :
				(type == CENTER ? "CENTER" :
					(type == PHANTOM ? "PHANTOM" :
						(type == DOTTED ? "DOT" :
							(type == FILLED ? "CONTINUOUS" : "CONTINUOUS"))))));
	}
	
	public static final int getDXFColor(int type)
	{
		// Maps palette indices to DXF color numbers; DARK_GRAY, LIGHT_GRAY and any other value
		// fall through to 7.
		return (type == RED ? 1 :
			(type == ORANGE ? 40 :
				(type == TAN ? 41 :
					(type == YELLOW ? 2 :
						(type == BRIGHT_GREEN ? 3 :
							(type == GREEN ? 84 :
								(type == CYAN ? 4 :
									(type == TEAL ? 134 :
										(type == BLUE ? 160 :
											(type == DARK_BLUE ? 164 :
												(type == PURPLE ? 206 :
													(type == MAGENTA ? 6 :
														(type == WHITE ? 7 :
															(type == BLACK ? 250 :
																(type == GRAY ? 9 : 7)))))))))))))));
	}
	
	public Paint getSelected(int color, float width)
	{
			paints[color].setStyle(Paint.Style.STROKE);
			paints[color].setStrokeWidth(width);
			// Dash arrays alternate on and off lengths, here 5 on and 5 off. Alpha is not set, so
			// it keeps whatever the last getter for this color left.
			float[] dashes = {5.0f, 5.0f};
			paints[color].setPathEffect(new DashPathEffect(dashes, 0.0f));
		return paints[color];
	}
	
	public Paint getHidden(int color, float width)
	{
			paints[color].setStyle(Paint.Style.STROKE);
			paints[color].setStrokeWidth(width);
			paints[color].setAlpha(255);
			float[] dashes = {10.0f, 10.0f};
			paints[color].setPathEffect(new DashPathEffect(dashes, 0.0f));
		return paints[color];
	}
	
	public Paint getDotted(int color, float width)
	{
			paints[color].setStyle(Paint.Style.STROKE);
			paints[color].setStrokeWidth(width);
			paints[color].setAlpha(255);
			float[] dashes = {2.0f, 3.0f};
			paints[color].setPathEffect(new DashPathEffect(dashes, 0.0f));
		return paints[color];
	}
	
	public Paint getCenter(int color, float width)
	{
			paints[color].setStyle(Paint.Style.STROKE);
			paints[color].setStrokeWidth(width);
			paints[color].setAlpha(255);
			// One cycle is a 120 dash, a 15 gap, a 20 dash and a 15 gap, 170 in all, repeated from
			// phase 0.
			float[] dashes = {120.0f, 15.0f, 20.0f, 15.0f};
			paints[color].setPathEffect(new DashPathEffect(dashes, 0.0f));
		return paints[color];
	}

	public Paint getContinuous(int color, float width)
	{
		paints[color].setStyle(Paint.Style.STROKE);
		paints[color].setStrokeWidth(width);
		paints[color].setAlpha(255);
		// Clearing the path effect is needed because an earlier dashed getter leaves its
		// DashPathEffect on the shared Paint.
		paints[color].setPathEffect(null);
		return paints[color];
	}

	public Paint getPhantom(int color, float width)
	{
		paints[color].setStyle(Paint.Style.STROKE);
		paints[color].setStrokeWidth(width);
		paints[color].setAlpha(255);
		// Like the center pattern but with two short dashes per cycle: 120+15+20+15+20+15 = 205.
		float[] dashes = {120.0f, 15.0f, 20.0f, 15.0f, 20.0f, 15.0f};
		paints[color].setPathEffect(new DashPathEffect(dashes, 0.0f));
		return paints[color];
	}
	
	public Paint getStroke(int color, float width, int type)
	{
		// FILLED returns getFilled's translucent fill and ignores width; any unrecognized type
		// draws continuous.
		return (type == HIDDEN ? getHidden(color, width) :
			(type == CENTER ? getCenter(color, width) :
				(type == PHANTOM ? getPhantom(color, width) :
					(type == DOTTED ? getDotted(color, width) :
						(type == FILLED ? getFilled(color) :
							getContinuous(color, width))))));
	}
	
	public Paint getText(int color, float height, Paint.Align align)
	{
		// The dash pattern is cleared and the style switched to fill so glyphs are neither
		// outlined nor dashed; alpha is left as it was.
		paints[color].setTextSize(height);
		paints[color].setTextAlign(align);
		paints[color].setPathEffect(null);
		paints[color].setStyle(Paint.Style.FILL);
		return paints[color];
	}
	
	/**
	 * Get the bounds of a string drawn with a fill paint
	 * @param height Text size
	 * @param text The text to measure
	 * @param align The text alignment to use for this text
	 */
	public static final Rect getTextBounds(float height, String text, Paint.Align align)
	{
		// Uses a fresh Paint instead of a palette Paint, so measuring neither changes nor depends
		// on the shared state; the whole string is measured.
		Rect r = new Rect();
		Paint p = new Paint();
		p.setTextSize(height);
		p.setTextAlign(align);
		p.setStyle(Paint.Style.FILL);
		p.getTextBounds(text, 0, text.length(), r);
		return r;
	}
}
