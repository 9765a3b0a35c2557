/*
 * Models a segment between two Points with a cached Euclidean length, and answers geometric
 * questions about it: overlap tests, point containment, line intersection, midpoint, direction
 * angle, a shifted parallel copy and perpendicular distance. Containment and overlap build on
 * Point.isCollinear for the on-the-line check and on isWithInRange for an inclusive bounding-box
 * check, so their tolerance comes from PrecisionUtils. The constructor and both setters recompute
 * the length once both endpoints exist, and isValid, length and distanceFromPoint read that cached
 * value.
 */
package com.syrero.polygonmaker.model;

public class LineSegment  {
    private Point start;
    /**
     * Cached distance between start and end. It stays 0 until both endpoints are set, and it is
     * not refreshed when a held Point is changed through its own setters.
     */
    private double length;
    private Point end;

    /**
     * Leaves both endpoints null and length 0, so isValid is false until setStart and setEnd have
     * both been called.
     */
    public LineSegment() {


    }

    public LineSegment(Point start, Point end) {
        this.start = start;
        this.end = end;
        computeLength();
    }

    public float length() {

        return (float) length;
    }

    public Point getStart() {
        return start;
    }

    public void setStart(Point start) {
        this.start = start;
        computeLength();
    }

    public Point getEnd() {
        return end;
    }


    public void setEnd(Point end) {
        this.end = end;
        computeLength();
    }

    /**
     * Skips the update while either endpoint is null, which lets a no-argument instance be filled
     * one endpoint at a time. For (0,0) to (3,4) the length is 5.
     */
    private void computeLength() {
        if (start != null && end != null) {
            length = Math.sqrt( (end.getX()-start.getX()) * (end.getX()-start.getX()) + (end.getY()-start.getY()) * (end.getY()-start.getY()));
        }
    }

    /**
     * Endpoint order matters: a segment and its reverse() are not equal, and hashCode mixes start
     * before end to match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (!(o instanceof LineSegment)) { return false; }
        LineSegment that = (LineSegment)o;

        if (!end.equals(that.end)) { return false; }
        if (!start.equals(that.start)) { return false; }

        return true; }

    @Override
    public int hashCode()
    {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LineSegment{" +
                "start=" + start +
                ", end=" + end +
                '}';
    }

    /**
     * Throws when either segment has zero length. Unless the two are equal, only one point of
     * other is tested: its start, or its end when the start already lies on this segment. The
     * result is whether that point is collinear with this segment's endpoints. For this
     * (0,0)-(4,0) and other (2,0)-(6,0), the start lies on this segment, so (6,0) is tested and
     * the result is true.
     */
    public boolean isCoincindental( LineSegment other ) { // I coincide with other?
        if( !this.isValid( ) || !other.isValid( ) ) { throw new IllegalArgumentException( "Only valid line segments can be check for collinearity" ); }
        boolean result;
        if( this.equals( other ) ) {
            result = true;
        }
        else {
            Point otherPoint = other.start; // Select other point
            if( this.contains( other.start ) ) {
                otherPoint = other.end;
            }
            result = Point.isCollinear( this.start, this.end, otherPoint );
        }
        return result;
    }

    /**
     * True when the segments are equal or either one holds both endpoints of the other. Otherwise
     * all four triples mixing endpoints of both segments must pass Point.isCollinear.
     */
    public boolean isCoincindentalStrict( LineSegment other ) {// I coincide with other?
        boolean result;
        if( !this.isValid( ) || !other.isValid( ) ) { throw new IllegalArgumentException( "Only valid line segments can be check for collinearity" ); }
        result = true;
        if( this.equals( other ) ) {
            result = true;
        }
        else if( this.contains( other.start ) && this.contains( other.end ) ) {
            // This line segment contains both end points of the other
            result = true;
        }
        else if( other.contains( this.start ) && other.contains( this.end ) ) {
            // The other line segment contains both end points of this
            result = true;
        }
        else {
            // Now we need to check if all these points are collinear
            if( !Point.isCollinear( this.start, this.end, other.getStart() )
                    || !Point.isCollinear( this.start, this.end, other.getEnd() )
                    || !Point.isCollinear( this.end, other.getStart(), other.getEnd() )
                    || !Point.isCollinear( this.start, other.getStart(), other.getEnd() ) ) {
                result = false;
            }
        }
        return result;
    }

    public boolean isValid( ) {
        return length > 0;
    }

    public boolean contains( Point point ) { // I contain the specified point? . Point is collinear and within range
        boolean collinear = Point.isCollinear( start, end, point );
        return collinear && isWithInRange( point );
    }

    /**
     * Applies the contains(Point) test to both endpoints of the given segment and is true only if
     * both pass.
     */
    public boolean contains( LineSegment lineSegment ) { // I contain the specified line segment in ME
        boolean result;
        boolean start = false;
        if( Point.isCollinear( this.start, this.end, lineSegment.getStart( ) )
                && this.isWithInRange( lineSegment.getStart( ) ) ) {
            start = true;
        }
        boolean end = false;
        if( Point.isCollinear( this.start, this.end, lineSegment.getEnd( ) )
                && this.isWithInRange( lineSegment.getEnd( ) ) ) {
            end = true;
        }
        result = true;
        if( !start || !end ) {
            result = false;
        }
        return result;
    }

    /**
     * Each edge of the bounding box is inclusive, and a value just outside an edge still counts
     * when PrecisionUtils.nearlyEqual accepts it.
     */
    public boolean isWithInRange( Point point ) { // Am I range of Point?
        boolean result = true;
        float minX = Math.min( start.getX(), end.getX( ) );
        float maxX = Math.max( start.getX(), end.getX( ) );
        float minY = Math.min( start.getY(), end.getY( ) );
        float maxY = Math.max( start.getY(), end.getY( ) );
        // First check for x
        boolean withInRangeX = ( point.getX() > minX || PrecisionUtils.nearlyEqual( point.getX(), minX ) )
                && ( point.getX() < maxX || PrecisionUtils.nearlyEqual( point.getX(), maxX ) );
        boolean withInRangeY = ( point.getY() > minY || PrecisionUtils.nearlyEqual( point.getY(), minY ) )
                && ( point.getY() < maxY || PrecisionUtils.nearlyEqual( point.getY(), maxY ) );
        if( !withInRangeX || !withInRangeY ) {
            result = false;
        }
        return result;
    }

    /**
     * Intersects the infinite lines through both segments in determinant form, so the point may
     * lie outside either segment. It returns null only when the denominator is exactly 0, that is,
     * for parallel or coincident lines. For (0,0)-(2,2) and (0,2)-(2,0) the denominator and both
     * numerators are -8, giving (1,1).
     */
    public Point intersect( LineSegment other ) { // Find the intersection point between me and other line segement

        float x1 = start.getX();
        float x2 = end.getX();
        float y1 = start.getY();
        float y2 = end.getY();
        float x3 = other.start.getX();
        float x4 = other.end.getX();
        float y3 = other.start.getY();
        float y4 = other.end.getY();

        Point point;
        // First compute the common denom
        float commonDenom = ( x1 - x2 ) * ( y3 - y4 ) - ( y1 - y2 ) * ( x3 - x4 );
        if( commonDenom == 0 ) { // Paralle lines no intersection no common point
            point = null;
        }
        else {
            float xNumer = ( x1 * y2 - y1 * x2 ) * ( x3 - x4 ) - ( x1 - x2 ) * ( x3 * y4 - y3 * x4 );
            float yNumer = ( x1 * y2 - y1 * x2 ) * ( y3 - y4 ) - ( y1 - y2 ) * ( x3 * y4 - y3 * x4 );
            float x = xNumer / commonDenom;
            float y = yNumer / commonDenom;
            /*
            * This is done to ensure that we always have a positive Zero(0) and not
            * -0. Java has negative zero, which causes hash code computations to give
            * different value
            */
            x += 0;
            y += 0;
            point = new Point( x, y );
        }
        return point;
    }

    public Point center(){ return  new Point(( start.getX()+ end.getX())/2, ( start.getY()+ end.getY())/2); }

    /**
     * Returns the direction angle in radians from start to end, in the range -π to π; for
     * (0,0)-(0,1) it is π/2.
     */
    public double slope(){
        return Math.atan2( this.getEnd().getY() - this.getStart().getY(), this.getEnd().getX() - this.getStart().getX() );
    }


    /**
     * Moves both endpoints by distance along the angle atan(dy/dx) minus π/2, which is
     * perpendicular to the line. For a horizontal segment that angle is -π/2, so the copy moves by
     * -distance in y. The length is computed on setEnd, the second setter call.
     */
    public LineSegment parallelWithDistance (float distance )
    {
        // The angular direction of this line
        double angularDirection = Math.atan( (this.getEnd().getY() - this.getStart().getY()) / (this.getEnd().getX() - this.getStart().getX())) - (Math.PI/2);
        // Compute the transformation amounts
        double transx = distance * Math.cos(angularDirection);
        double transy = distance * Math.sin(angularDirection);
        double mstartx = this.getStart().getX() + transx;
        double mstarty = this.getStart().getY() + transy;
        double mendx = this.getEnd().getX() + transx;
        double mendy = this.getEnd().getY() + transy;
        LineSegment newline = new LineSegment();
        newline.setStart(new Point((float) mstartx,(float) mstarty) ) ;
        newline.setEnd(new Point((float) mendx,(float) mendy));
        return newline;


    }

    /**
     * Perpendicular distance from p to the infinite line, as the cross-product magnitude over the
     * cached length. For line (0,0)-(4,0) and p (1,3): |1*0 - 3*4| / 4 = 3.
     */
    public double distanceFromPoint(Point p)
    {
        return Math.abs( (p.getX() - start.getX()) * (end.getY() - start.getY())
                -(p.getY() - start.getY()) * (end.getX() - start.getX())) / (float) length;
    }

    public LineSegment reverse(){ return (new LineSegment(end, start));  }

    @Override
    public LineSegment clone() {
        return new LineSegment( start.clone(), end.clone() );
    }
}
