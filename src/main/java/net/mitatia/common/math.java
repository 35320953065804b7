/*
 * Float 2D geometry helpers that measure angles in degrees. DistanceToLine chains the others: it
 * takes the segment's angle with AngleFromPoints, builds a second point on the perpendicular
 * through (x3, y3) with xCoord and yCoord, and intersects that perpendicular with the segment's
 * line. If the foot passes its in-segment checks, its distance is returned; otherwise the nearer
 * endpoint's distance is. Random returns an inclusive integer by rejection.
 */
package net.mitatia.common;

public final class math{

public static final float Distance(final float x1, final float y1, final float x2, final float y2){
    return (float)Math.sqrt(Math.pow(x2-x1, 2.0f)+Math.pow(y2-y1, 2.0f));
}

public static final float Rad2Deg(float rad){
    return (float)(rad*(180f/Math.PI));
}

public static final float Deg2Rad(float deg){
    return (float)(deg/(180f/Math.PI));
}

/**
 * Get's the X coord from current location based on speed and direction.
 *
 * @param speed speed
 * @param direction direction
 * @return X coord
 */
public static final float xCoord(float speed, float direction){
    return (float)(speed*Math.cos(Deg2Rad(direction)));
}

/**
 * Get's the Y coord from current location based on speed and direction.
 *
 * @param speed speed
 * @param direction direction
 * @return Y coord
 */
public static final float yCoord(float speed, float direction){
    return (float)(speed*Math.sin(Deg2Rad(direction)));
}
public static final float verticalDeflection(final float direction){
// Mirrors a direction across the vertical, e.g. 30 becomes 150 and 200 becomes 340.
if(direction<=180){
return 180-direction;
}
return 360-(direction-180);
}
public static final int Random(int small, int big){
// Widens the range by one on each side and rejects those ends, so for 1..3 draws fall in 0..4 and
// only 1 to 3 return.
small--;
big++;
while(true){
    double d=Math.random();
    int i=small+(int)Math.ceil(d*((big)-(small)));
    if(i==small || i==big){
    continue;
    }
    return i;
}
}

public static final float[] intersectionPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
float a1 = y1-y2;
float b1 = x2-x1;
float d1 = (a1*x1)+(b1*y1);
float a2 = y3-y4;
float b2 = x4-x3;
float d2 = (a2*x3)+(b2*y3);
// A zero determinant means parallel or coincident lines, so null is returned.
if(((a1*b2)-(a2*b1))==0) return null;
float[] result=new float[2];
result[0] = ((b2*d1)-(b1*d2))/((a1*b2)-(a2*b1));
result[1] = ((a1*d2)-(a2*d1))/((a1*b2)-(a2*b1));
return result;
}

public static final float AngleFromPoints(float x1, float y1, float x2, float y2){
float ang;
// Leftward targets mirror the angle from 180, e.g. (0,0) to (-1,1) gives 135; negatives wrap into
// 0 to 360.
if((x2-x1)>=0){
ang=Rad2Deg((float)Math.atan((y2-y1)/(x2-x1)));
}else{
ang=180f-Rad2Deg((float)Math.atan((y2-y1)/(x1-x2)));
}
if(ang<0) ang=360+ang;
return ang;
}

public static final float DistanceToLine(float x1, float y1, float x2, float y2, float x3, float y3){
float[] p3;
float a1 = AngleFromPoints(x1,y1,x2,y2);
float a2 = a1+90f;
// second point on the perpendicular through (x3, y3)
float p2x = xCoord(30f,a2)+x3;
float p2y = yCoord(30f,a2)+y3;
p3 = intersectionPoint(x1,y1,x2,y2,x3,y3,p2x,p2y);
// Axis-aligned segments need their own tests because the diagonal ones require strict change in
// both coordinates.
if((p3[0]<x1 && p3[0]>x2 && p3[1]<y1 && p3[1]>y2) || (p3[0]>x1 && p3[0]<x2 && p3[1]>y1 && p3[1]<y2) || (p3[0]>x1 && p3[0]<x2 && p3[1]<y1 && p3[1]>y2) || (p3[0]<x1 && p3[0]>x2 && p3[1]>y1 && p3[1]<y2) || (a1==0f && p3[0]>x1 && p3[0]<x2) || (a1==180f && p3[0]<x1 && p3[0]>x2) || (a1==90f && p3[1]>y1 && p3[1]<y2) || (a1==270f && p3[1]<y1 && p3[1]>y2)){
return Distance(p3[0],p3[1],x3,y3);
}else{
float d1 = Distance(x1,y1,x3,y3);
float d2 = Distance(x2,y2,x3,y3);
return Math.min(d1,d2);
}
}

}
