/*
 * Holds one drawing item (line, rectangle, circle, ellipse, arc, text or note) as parallel x/y
 * point arrays whose length depends on the type. Constructors and makeDuplicate size those arrays
 * through the private init helpers before any point is written. saveOutput turns the item into
 * line-based text, and getRectF, distanceTo and getNearestSnap give bounds, hit distance and snap
 * points; the snap helpers fall back on distanceTo. For arcs, getRectF also recomputes the centre
 * into x[3], and getRadius, getArcAngles and the snap and DXF helpers all read that centre.
 * setDXFAngle and finishDXFArcImport rebuild arc points from angles, so they need the centre and a
 * point on the circle to be set first.
 */
package net.mitatia.andcad;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import net.mitatia.common.math;

public class Element {

	//List of supported element types
	public static final int LINE		= 0;
	public static final int RECTANGLE	= 1;
	public static final int CIRCLE		= 2;
	public static final int ELLIPSE		= 3;
	public static final int ARC			= 4;
	public static final int ANDTEXT		= 5;
	public static final int NOTES		= 6;
	
    /**
     * Point layout by type: LINE, RECTANGLE and ELLIPSE use two corner or end points; CIRCLE uses
     * x[0],y[0] as centre and x[1],y[1] as a point on the circle; ARC uses start, a point the arc
     * passes through, end, then centre; ANDTEXT and NOTES use one anchor.
     */
    public float[] x,y;
    public boolean isErased;                    //Whether the element has been erased
    public int layerIndex;                          //The layer the element belongs to
    public int elementType;                         //Type of element
    public String txtString;
    /**
     * Text size handed to Paints.getTextBounds when measuring ANDTEXT; NOTES never read it.
     */
    public float txtHeight;

    /**
     * Construct new blank Element
     */
    public Element() {}

    /**
     * Construct new blank Element
     * @param eleType			The element type
     * @param layer				The element layer
     */
    public Element(int eleType, int layer){
        this.elementType = eleType;
        this.layerIndex = layer;
        this.isErased = false;

       	//Init the appropriate element type
       	if(this.elementType==LINE || this.elementType==RECTANGLE || this.elementType==ELLIPSE || this.elementType==CIRCLE){
       		this.initCommon();
        } else if(this.elementType==ARC) {
        	initArc();
        } else if(this.elementType==ANDTEXT){
        	initText();
        } else if(this.elementType==NOTES){
        	initNotes();
        }

    }

    /**
     * Construct new Element by LINE, RECTANGLE, ELLIPSE, or CIRCLE points
     * @param eleType			The element type
     * @param layer				The element layer
     * @param x1				The element's x end point
     * @param y1				The element's y end point
     * @param x2				The element's other x end point
     * @param y2				The element's other y end point
     */
    public Element(int eleType, int layer, float x1, float y1, float x2, float y2) {
        this.elementType = eleType;
        this.layerIndex = layer;
        // Always allocates two-point arrays whatever eleType is, so this constructor suits only
        // the two-point types; ARC code reading x[2] or x[3] would go out of bounds.
        initCommon();

        this.x[0] = x1;
        this.x[1] = x2;
        this.y[0] = y1;
        this.y[1] = y2;
    }
    
    public Element(int eleType, int layer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
    	this.elementType = eleType;
        this.layerIndex = layer;
       	// The fourth point becomes the centre, but getRectF overwrites x[3] with the centre it
       	// computes from the first three points.
       	initArc();
        this.x[0] = x1;
        this.x[1] = x2;
        this.x[2] = x3;
        this.x[3] = x4;
        
        this.y[0] = y1;
        this.y[1] = y2;
        this.y[2] = y3;
        this.y[3] = y4;
    }
    
    public Element(int eleType, int layer, float x1, float y1, String txt, float h){
    	this.elementType = eleType;
        this.layerIndex = layer;
        Log.d("debug","here");
    	// Only ANDTEXT and NOTES allocate the arrays here; initText sets the default height, which
    	// txtHeight then replaces with h.
    	if(eleType==ANDTEXT) initText();
    	if(eleType==NOTES) initNotes();
    	this.x[0]=x1;
    	this.y[0]=y1;
    	txtString=txt;
    	txtHeight=h;
    }
    
    private void initCommon(){
    	this.x = new float[2];
        this.y = new float[2];
    }
    
    private void initText(){
		this.x = new float[1];
        this.y = new float[1];
        txtString = "";
        txtHeight = 20f;
	}
    
    private void initNotes(){
		this.x = new float[1];
        this.y = new float[1];
        txtString = "";
	}
    
    private void initArc(){
    	this.x = new float[4];
        this.y = new float[4];
    }
    
    /**
     * Save the element to a String
     * @param layerOffset		Offset subtracted from the layer index
     * @return					The save String
     */
    public String saveOutput(int layerOffset){
        String ret = "";
        // Output is one value per line: a bracketed type tag, the layer, then x and y interleaved
        // point by point, then text fields. Example: a LINE on layer 5 saved with offset 2 from
        // (1,2) to (3,4) gives "[LINE]", "3", "1.0", "2.0", "3.0", "4.0".
        if(this.elementType==LINE || this.elementType==CIRCLE || this.elementType==ELLIPSE || this.elementType== RECTANGLE) {
        	
        	if(this.elementType==LINE)ret="[LINE]\n";
        	if(this.elementType==CIRCLE)ret="[CIRCLE]\n";
        	if(this.elementType==ELLIPSE)ret="[ELLIPSE]\n";
        	if(this.elementType==RECTANGLE)ret="[RECTANGLE]\n";
        	
        	// Subtraction binds before the string concatenation here, so the layer is written as
        	// the numeric difference, not as two numbers joined.
        	ret +=this.layerIndex - layerOffset + "\n";
            ret +=this.x[0] + "\n";
            ret +=this.y[0] + "\n";
            ret +=this.x[1] + "\n";
            ret +=this.y[1] + "\n";
            
        } else if(this.elementType==ARC){
        	ret ="[ARC]\n";
        	ret +=this.layerIndex - layerOffset + "\n";
            ret +=this.x[0] + "\n";
            ret +=this.y[0] + "\n";
            ret +=this.x[1] + "\n";
            ret +=this.y[1] + "\n";
            ret +=this.x[2] + "\n";
            ret +=this.y[2] + "\n";
            ret +=this.x[3] + "\n";
            ret +=this.y[3] + "\n";
        } else if(this.elementType==ANDTEXT) {
        	ret="[ANDTEXT]\n";
        	ret +=this.layerIndex - layerOffset + "\n";
            ret +=this.x[0] + "\n";
            ret +=this.y[0] + "\n";
            ret +=this.txtString + "\n";
            ret +=this.txtHeight + "\n";
        } else if(this.elementType==NOTES) {
        	ret="[NOTES]\n";
        	ret +=this.layerIndex - layerOffset + "\n";
            ret +=this.x[0] + "\n";
            ret +=this.y[0] + "\n";
            ret +=this.txtString + "\n";
        }
        return ret;
    }
	
    
    
    /**
     * Get the radius of this element (if it is a circle or arc)
     * @return
     */
    public float getRadius(){
    	// For a circle the radius is the distance from the centre x[0],y[0] to the rim point
    	// x[1],y[1].
    	if(this.elementType==CIRCLE){
    		return math.Distance(this.x[0], this.y[0], this.x[1], this.y[1]);
    	} else if(this.elementType==ARC) {
    		// For an arc the radius is measured from the centre x[3],y[3] to the start point; it
    		// is only current after getRectF has stored the centre.
    		return math.Distance(this.x[0], this.y[0], this.x[3], this.y[3]);
    	} else {
    		return -1;
    	}
    }
    
    /**
     * Get the start angle and sweep angle of the arc
     * @return
     */
    public float[] getArcAngles(){
    	float[] ret = new float[2];
    	
    	//Angles between each point
    	float a1,a2,a3;
    	
    	// Each angle is the direction from the centre to start, through-point and end. The start
    	// and sweep are chosen so that the sweep passes through the through-point, with sweeps
    	// wrapping past 360 where needed.
    	a1 = math.AngleFromPoints(x[3], y[3], x[0], y[0]);
    	a2 = math.AngleFromPoints(x[3], y[3], x[1], y[1]);
    	a3 = math.AngleFromPoints(x[3], y[3], x[2], y[2]);

    	// Worked cases: a1=30, a2=60, a3=90 takes the else branch with 30<60<90, giving start 30
    	// and sweep 60. a1=350, a2=10, a3=40 takes this branch, but 10 is not between 350 and 40,
    	// so start is 350 and sweep is 360-350+40=50, ending at 400, i.e. 40.
    	if(a1 > a3) {
    		if(a1 >a2 && a2> a3){
    			ret[0] = a3;
        		ret[1] = a1-a3;
    		} else {
    			ret[0] = a1;
        		ret[1] = (360-a1+a3);
    		}
    	} else {
        	if(a1 < a2 && a2 < a3){
    			ret[0] = a1;
        		ret[1] = a3-a1;
    		} else {
    			ret[0] = a3;
        		ret[1] = (360-a3+a1);
    		}
    	}

    	return ret;
    }
    
    public float[] getDXFArcAngles(){
    	float[] ret = new float[2];

    	//Angles between each point
    	float a1,a2,a3;
    	
    	a1 = math.AngleFromPoints(x[3], y[3], x[0], y[0]);
    	a2 = math.AngleFromPoints(x[3], y[3], x[1], y[1]);
    	a3 = math.AngleFromPoints(x[3], y[3], x[2], y[2]);

    	// Reflecting each angle as 360 minus itself reverses the direction in which angles count;
    	// the same start/sweep choice then runs on the reflected values. Example: 30, 60, 90
    	// become 330, 300, 270, giving start 270 and sweep 60.
    	a1 = 360 - a1;
    	a2 = 360 - a2;
    	a3 = 360 - a3;
    	
    	if(a1 > a3) {
    		if(a1 > a2 && a2 > a3){
    			ret[0] = a3;
        		ret[1] = a1-a3;
    		} else {
    			ret[0] = a1;
        		ret[1] = (360-a1+a3);
    		}
    	} else {
        	if(a1 < a2 && a2 < a3){
    			ret[0] = a1;
        		ret[1] = a3-a1;
    		} else {
    			ret[0] = a3;
        		ret[1] = (360-a3+a1);
    		}
    	}

    	return ret;
    }
    
    public void setDXFAngle(int angleID, float angle){	
    	// Undoes the reflection applied in getDXFArcAngles, so an angle from that form maps back
    	// to this class's direction.
    	angle = 360-angle;
		// Places point angleID on the circle around the centre x[3],y[3], with the radius taken
		// from the through-point x[1],y[1]. The centre and x[1] must therefore already lie on the
		// wanted circle before this is called.
		x[angleID] = x[3]+math.xCoord((math.Distance(x[3], y[3], x[1], y[1])), angle);
		y[angleID] = y[3]+math.yCoord((math.Distance(x[3], y[3], x[1], y[1])), angle);
    }
    
    public void finishDXFArcImport(){
    	// Puts the through-point one degree past the start angle, on the circle of radius
    	// getRadius (centre to start). This keeps the a1<a2<a3 style test in getArcAngles
    	// resolving to the sweep that starts at x[0].
    	float a1 = math.AngleFromPoints(x[3], y[3], x[0], y[0]);
    	x[1] = x[3]+math.xCoord(getRadius(), a1+1);
    	y[1] = y[3]+math.yCoord(getRadius(), a1+1);
    }
    
    /**
     * Return a RectF bounds of the Element's extents
     * @param zoom	The zoom to multiply it by
     * @return
     */
    public RectF getRectF(float zoom){
    	RectF rec = new RectF();
    	if(elementType==ARC){
    		// An arc's centre is rebuilt from its three defining points: the perpendicular
    		// bisectors of chords 0-1 and 1-2 meet at the circle's centre.
    		float x1 = (x[0]+x[1])/2;
    		float y1 = (y[0]+y[1])/2;
    		float x2 = (x[1]+x[2])/2;
    		float y2 = (y[1]+y[2])/2;
    		
    		float a1 = math.AngleFromPoints(x[0], y[0], x[1], y[1]);
    		float a2 = math.AngleFromPoints(x[1], y[1], x[2], y[2]);
    		
    		// Turning each chord direction by 90 gives the bisector direction; x3,y3 and x4,y4 are
    		// second points along those bisectors so each pair defines the bisector line.
    		a1+=90;
    		a2+=90;
    		
    		float x3 = x1+math.xCoord(30, a1);
    		float y3 = y1+math.yCoord(30, a1);
    		float x4 = x2+math.xCoord(30, a2);
    		float y4 = y2+math.yCoord(30, a2);
    		
    		float[] cen = math.intersectionPoint(x1, y1, x3, y3, x2, y2, x4, y4);
    		
    		// With collinear or coincident points the bisectors do not meet, and the method
    		// returns null instead of a rectangle, so callers must handle null for arcs.
    		if(cen==null){
    			return null;
    		} else {
    			// The bounds cover the whole circle, not only the swept part.
    			float rad = math.Distance(cen[0], cen[1], x[0], y[0]);
        		rec = new RectF(cen[0]-rad, cen[1]-rad, cen[0]+rad, cen[1]+rad);
        		
        		// Side effect: the computed centre is stored as the arc's fourth point, which
        		// getRadius, getArcAngles, distanceTo and the snap code all read.
        		x[3] = cen[0];
        		y[3] = cen[1];
    		}
    		
    		 
    	} else if(elementType==ELLIPSE || elementType==RECTANGLE || elementType==LINE){
    		// The int casts truncate toward zero, so bounds from (3.7,1.2) to (8.9,4.5) become 3,1
    		// to 8,4.
    		int x1 = (int) Math.min(x[0], x[1]);
    		int x2 = (int) Math.max(x[0], x[1]);
    		int y1 = (int) Math.min(y[0], y[1]);
    		int y2 = (int) Math.max(y[0], y[1]);
    		
    		rec = new RectF(x1, y1, x2, y2);
    	} else if(elementType==CIRCLE){
    		// Circle bounds are a square of side twice the radius around the centre.
    		rec = new RectF(x[0]-getRadius(), y[0]-getRadius(), x[0]+getRadius(), y[0]+getRadius());
    	} else if(elementType==ANDTEXT){
    		// The text bounds come from the paint size and are moved to the text position, as in
    		// distanceTo: centred on x[0], with y[0] as the baseline.
    		Rect temp = Paints.getTextBounds(txtHeight, txtString, Paint.Align.CENTER);
    		temp.offset((int)(x[0]-(0.5f*temp.width())), (int)y[0]);
    		rec = new RectF(temp.left, temp.top, temp.right, temp.bottom);
    	}
    	
    	// Zoom scales each edge about the origin; no translation is applied.
    	rec.left = rec.left*zoom;
    	rec.top = rec.top*zoom;
    	
    	rec.right = rec.right*zoom;
    	rec.bottom = rec.bottom*zoom;
    	
    	return rec;
    	
    }
    
    
    /**
     * Get distance from point to Element
     * using 0 for a point inside text bounds
     * @param px	x point
     * @param py	y point
     * @return
     */
    public float distanceTo(float px, float py){
    	// Stays -1 for any type without a branch below.
    	float d = -1;
    	
    	if(elementType==LINE){
    		d = math.DistanceToLine(x[0], y[0], x[1], y[1], px, py);
    	} else if(elementType==ARC){
    		float d1 = math.Distance(x[3], y[3], px, py);
    		
    		float[] ang = this.getArcAngles();
    		
    		float a1 = math.AngleFromPoints(x[3], y[3], px, py);
    		
    		// The point's angle counts as inside if it lies between start and start+sweep. When
    		// the sweep runs past 360, the second test also accepts angles below the wrapped end.
    		// Example: start 350, sweep 50 ends at 400, so an angle of 20 passes through the
    		// second test since 20<40.
    		if((a1>ang[0] && a1<(ang[0]+ang[1])) || (((ang[0]+ang[1])>360) && a1<((ang[0]+ang[1])-360))) {
    			// Inside the sweep, the distance is radial: how far the point is from the circle.
    			d = Math.abs(d1-getRadius());
    		} else {
    			// Outside the sweep, the distance is to the nearer of the start and end points.
    			float d11 = math.Distance(x[0], y[0], px, py);
    			float d2 = math.Distance(x[2], y[2], px, py);
    			d = Math.min(d11, d2);
    		}
    		
    	} else if(elementType==RECTANGLE){
    		// Each side is tested as a segment between the corners formed from the two stored
    		// points, and the smallest of the four wins.
    		float d1 = math.DistanceToLine(x[0], y[0], x[1], y[0], px, py);
    		float d2 = math.DistanceToLine(x[1], y[0], x[1], y[1], px, py);
    		float d3 = math.DistanceToLine(x[0], y[1], x[1], y[1], px, py);
    		float d4 = math.DistanceToLine(x[0], y[0], x[0], y[1], px, py);

    		d1 = Math.min(d1, d2);
    		d2 = Math.min(d3, d4);
    		d = Math.min(d1, d2);
    	} else if(elementType==CIRCLE){
    		float d1 = math.Distance(x[0],y[0],px,py);
    		d = Math.abs(d1-getRadius());
    	} else if(elementType==ELLIPSE){
    		//Nearest of the four quadrant points of the bound rectangle
    		float d1 = math.Distance(px, py, x[0], (y[0]+y[1])*0.5f);
    		float d2 = math.Distance(px, py, x[1], (y[0]+y[1])*0.5f);
    		float d3 = math.Distance(px, py, (x[0]+x[1])*0.5f, y[0]);
    		float d4 = math.Distance(px, py, (x[0]+x[1])*0.5f, y[1]);

    		// Because these are distances to four points rather than to the curve, a point on the
    		// ellipse between quadrants still gets a positive distance.
    		d1 = Math.min(d1, d2);
    		d2 = Math.min(d3, d4);
    		d = Math.min(d1, d2);
    	} else if(elementType==ANDTEXT){
    		Rect rec = Paints.getTextBounds(txtHeight, txtString, Paint.Align.CENTER);
    		rec.offset((int)(x[0]-(0.5f*rec.width())), (int)y[0]);
    		
    		// A point inside the text box counts as a direct hit with distance 0; the test
    		// truncates the point to ints first.
    		if(rec.contains((int)px, (int)py)){
    			d = 0;
    		} else {
    			float d1 = math.DistanceToLine(rec.left, rec.top, rec.right, rec.top, px, py);
	    		float d2 = math.DistanceToLine(rec.right, rec.top, rec.right, rec.bottom, px, py);
	    		float d3 = math.DistanceToLine(rec.left, rec.top, rec.left, rec.bottom, px, py);
	    		float d4 = math.DistanceToLine(rec.left, rec.bottom, rec.right, rec.bottom, px, py);
	
	    		d1 = Math.min(d1, d2);
	    		d2 = Math.min(d3, d4);
	    		d = Math.min(d1, d2);
    		}
    	} else if(elementType==NOTES){
    		// A note is treated as a single point at its anchor.
    		d = math.Distance(x[0], y[0], px, py);
    	}
    	
    	return d;
    }
    
    /**
     * Get the nearest snap point (end point, midpoint, quadrant, center)
     * px = the x point to test from
     * py = the y point to test from
     * tol = the tolerance
     * 
     * @return float[] {distance,x,y}
     */
    public float[] getNearestSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	// Flags: se enables end points, sm midpoints, sq quadrant points, sc the centre. Each
    	// helper returns {distance, x, y}. ANDTEXT and NOTES have no snap points and get null.
    	if(elementType==LINE){
    		return getLineSnap(px, py, tol, se, sm, sq, sc);
    	} else if(elementType==ARC){
    		return getArcSnap(px, py, tol, se, sm, sq, sc);
    	} else if(elementType==CIRCLE){
    		return getCircleSnap(px, py, tol, se, sm, sq, sc);
    	} else if(elementType==ELLIPSE){
    		return getEllipseSnap(px, py, tol, se, sm, sq, sc);
    	} else if(elementType==RECTANGLE){
    		return getRectangleSnap(px, py, tol, se, sm, sq, sc);
    	} else {
    		return null;
    	}
    }
    
    private float[] getLineSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	float rx = 0;
    	float ry = 0;
    	float d = 0;
    	// Starting at 10000, any candidate closer than that replaces it; if no enabled flag yields
    	// a candidate, the result is {10000, 0, 0}.
    	float shortest = 10000;
    	
    	if(se){
    		d = math.Distance(px, py, x[0], y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0];
    		}
    		d = math.Distance(px, py, x[1], y[1]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[1];
    			ry = y[1];
    		}
    	}
    	
    	if(sm){
    		d = math.Distance(px, py, (x[0]+x[1])*0.5f, (y[0]+y[1])*0.5f);
    		if(d < shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = (y[0]+y[1])*0.5f;
    		}
    	}
    	
    	
    	return new float[] {shortest, rx, ry};
    }
    
    private float[] getRectangleSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	float rx = 0;
    	float ry = 0;
    	float d = 0;
    	float shortest = 10000;
    	
    	if(se){
    		d = math.Distance(px, py, x[0], y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0];
    		}
    		d = math.Distance(px, py, x[1], y[1]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[1];
    			ry = y[1];
    		}
    		d = math.Distance(px, py, x[1], y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[1];
    			ry = y[0];
    		}
    		d = math.Distance(px, py, x[0], y[1]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[1];
    		}
    	}
    	
    	if(sm){
    		//Left
    		d = math.Distance(px, py, x[0], (y[0]+y[1])*0.5f);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = (y[0]+y[1])*0.5f;
    		}
    		//Right
    		d = math.Distance(px, py, x[1], (y[0]+y[1])*0.5f);
    		if(d < shortest){
    			shortest = d;
    			rx = x[1];
    			ry = (y[0]+y[1])*0.5f;
    		}
    		//Top
    		d = math.Distance(px, py, (x[0]+x[1])*0.5f, y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = y[0];
    		}
    		//Bottom
    		d = math.Distance(px, py, (x[0]+x[1])*0.5f, y[1]);
    		if(d < shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = y[1];
    		}
    	}
    	
    	// The centre is tried only when no other candidate is within tol. It is scored by
    	// distanceTo, the distance to the outline, but yields the midpoint of the two stored
    	// corners, so clicking near an edge can snap to the centre.
    	if(shortest>tol && sc){
    		d = this.distanceTo(px, py);
    		if(d<shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = (y[0]+y[1])*0.5f;
    		}
    	}

    	return new float[] {shortest, rx, ry};
    }
    
    private float[] getCircleSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	float rx = 0;
    	float ry = 0;
    	float d = 0;
    	float shortest = 10000;
    	
    	// Quadrants are the points at the radius straight right, left, below and above the centre.
    	if(sq){
    		//Right
    		d = math.Distance(px, py, x[0]+this.getRadius(), y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0]+this.getRadius();
    			ry = y[0];
    		}
    		//Left
    		d = math.Distance(px, py, x[0]-this.getRadius(), y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0]-this.getRadius();
    			ry = y[0];
    		}
    		//Bottom
    		d = math.Distance(px, py, x[0], y[0]+this.getRadius());
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0]+this.getRadius();
    		}
    		//Top
    		d = math.Distance(px, py, x[0], y[0]-this.getRadius());
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0]-this.getRadius();
    		}
    	}
    	
    	// As in the rectangle case, the outline distance decides whether the snap goes to the
    	// centre x[0],y[0].
    	if(shortest>tol && sc){
    		d = this.distanceTo(px, py);
    		if(d<shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0];
    		}
    	}
    	
    	return new float[] {shortest, rx, ry};
    }
    
    private float[] getArcSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	float rx = 0;
    	float ry = 0;
    	float d = 0;
    	float shortest = 10000;
    	
    	if(se){
    		//Start point
    		d = math.Distance(px, py, x[0], y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = y[0];
    		}
    		//End point
    		d = math.Distance(px, py, x[2], y[2]);
    		if(d < shortest){
    			shortest = d;
    			rx = x[2];
    			ry = y[2];
    		}
    	}
    	
    	if(sm){
    		float[] ang = this.getArcAngles();
    		// Midpoint angle is start plus half the sweep, wrapped. Example: start 350, sweep 50
    		// gives 375%360=15.
    		float a1 = ((ang[0]+(ang[1]*0.5f))%(360));
    		float tx = x[3]+math.xCoord(getRadius(), a1);
    		float ty = y[3]+math.yCoord(getRadius(), a1);
    		
    		d = math.Distance(px, py, tx, ty);
    		if(d < shortest){
    			shortest = d;
    			rx = tx;
    			ry = ty;
    		}
    		
    	}
    	
    	if(sq){
    		float[] ang = this.getArcAngles();
    		//Right
    		d = math.Distance(px, py, x[3]+this.getRadius(), y[3]);
    		// A quadrant is offered only if it lies on the arc: its angle, measured from the start
    		// and wrapped into 0..360, is no more than the sweep.
    		if((360-ang[0])%360<=ang[1]){
    			// Example with start 350 and sweep 50: the right quadrant at 0 gives
    			// (360-350)%360=10≤50 and is offered; the bottom one at 90 gives
    			// (90-350+360)%360=100>50 and is not.
    			if(d < shortest){
        			shortest = d;
        			rx = x[3]+this.getRadius();
        			ry = y[3];
        		}
        	}
    		//Left
    		d = math.Distance(px, py, x[3]-this.getRadius(), y[3]);
    		if((180-ang[0]+360)%360<=ang[1]){
    			if(d < shortest){
        			shortest = d;
        			rx = x[3]-this.getRadius();
        			ry = y[3];
        		}
        	}
    		//Bottom
    		d = math.Distance(px, py, x[3], y[3]+this.getRadius());
    		if((90-ang[0]+360)%360<=ang[1]){
    			if(d < shortest){
    				shortest = d;
    				rx = x[3];
    				ry = y[3]+this.getRadius();
    			}
    		}
    		//Top
    		d = math.Distance(px, py, x[3], y[3]-this.getRadius());
    		if((270-ang[0]+360)%360<=ang[1]){
    			if(d < shortest){
    				shortest = d;
    				rx = x[3];
    				ry = y[3]-this.getRadius();
    			}
    		}
    	}
    	
    	// Falls back to the arc centre x[3],y[3], scored by the distance to the arc itself.
    	if(shortest>tol && sc){
    		d = this.distanceTo(px, py);
    		if(d<shortest){
    			shortest = d;
    			rx = x[3];
    			ry = y[3];
    		}
    	}
    	
    	return new float[] {shortest, rx, ry};
    }
  
    
    /**
     * Ellipse snaps use only the four quadrant points of the bounding rectangle and the centre
     * fallback; se and sm are ignored here.
     */
    private float[] getEllipseSnap(float px, float py, int tol, boolean se, boolean sm, boolean sq, boolean sc){
    	float rx = 0;
    	float ry = 0;
    	float d = 0;
    	float shortest = 10000;
    	
    	if(sq){
    		//Left
    		d = math.Distance(px, py, x[0], (y[0]+y[1])*0.5f);
    		if(d < shortest){
    			shortest = d;
    			rx = x[0];
    			ry = (y[0]+y[1])*0.5f;
    		}
    		//Right
    		d = math.Distance(px, py, x[1], (y[0]+y[1])*0.5f);
    		if(d < shortest){
    			shortest = d;
    			rx = x[1];
    			ry = (y[0]+y[1])*0.5f;
    		}
    		//Top
    		d = math.Distance(px, py, (x[0]+x[1])*0.5f, y[0]);
    		if(d < shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = y[0];
    		}
    		//Bottom
    		d = math.Distance(px, py, (x[0]+x[1])*0.5f, y[1]);
    		if(d < shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = y[1];
    		}
    	}
    	
    	if(shortest>tol && sc){
    		d = this.distanceTo(px, py);
    		if(d<shortest){
    			shortest = d;
    			rx = (x[0]+x[1])*0.5f;
    			ry = (y[0]+y[1])*0.5f;
    		}
    	}
    	
    	return new float[] {shortest, rx, ry};
    }
    
    public void makeDuplicate(Element e){
        // Fresh arrays sized by the source's type are allocated before copying, so this element
        // never shares x or y arrays with e. For an unknown type the existing arrays are kept.
        if(e.elementType==LINE || e.elementType== RECTANGLE || e.elementType==ELLIPSE || e.elementType==CIRCLE){
        	this.initCommon();
        } else if(e.elementType==ARC) {
        	initArc();
        } else if(e.elementType==ANDTEXT){
        	initText();
        } else if(e.elementType==NOTES){
        	initNotes();
        }
        // Type, layer and erase state are copied after allocation, and point values are copied per
        // type so only the slots that type uses are read from e.
        this.elementType = e.elementType;
        this.layerIndex = e.layerIndex;
        this.isErased = e.isErased;
        if(e.elementType==LINE || e.elementType== RECTANGLE || e.elementType==ELLIPSE || e.elementType==CIRCLE){
	        this.x[0] = e.x[0];
	        this.y[0] = e.y[0];
	        this.x[1] = e.x[1];
	        this.y[1] = e.y[1];
        } else if(e.elementType==ARC){
        	this.x[0] = e.x[0];
	        this.y[0] = e.y[0];
	        this.x[1] = e.x[1];
	        this.y[1] = e.y[1];
	        this.x[2] = e.x[2];
	        this.y[2] = e.y[2];
	        this.x[3] = e.x[3];
	        this.y[3] = e.y[3];
        } else if(e.elementType==ANDTEXT){
        	this.x[0] = e.x[0];
	        this.y[0] = e.y[0];
	        this.txtString = e.txtString;
	        this.txtHeight = e.txtHeight;
        } else if(e.elementType==NOTES){
        	this.x[0] = e.x[0];
	        this.y[0] = e.y[0];
	        this.txtString = e.txtString;
        }
    }

}
