/*
 * Models a closed polygon as an ordered array of edges plus a vertex array, with cached bounds,
 * signed area and centroid. The nested Builder is the usual way to make one. It turns added points
 * into wrapping edges, copies its running bounds across and then calls calculateCentroid. offset,
 * mapPolygon, scale, inset and inverseInset all produce their results through it. split intersects
 * a splitter with every edge and checks how corner cuts line up. Then, for each side, it builds a
 * DirectedGraph of the outline plus one chord between the two cut points and asks it for the
 * enclosing polygon. The two public constructors fill at most the edges, so methods that read
 * points, bounds or centroid need a Builder-made polygon.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.syrero.android.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 *
 * Defines a polygon by its ordered line segments, its vertices and its bounds.
 *
 * The builder closes the polygon by joining the last point added to the first one.
 *
 */
public class Polygon {

    /**
     * Tag shared by the Logger and android Log calls below.
     */
    private static final String TAG = Polygon.class.getSimpleName();

    /**
     * Signed shoelace area written by calculateCentroid; its sign follows the winding order of
     * points, so a reversed vertex order gives the negative value.
     */
    protected float area;
    /**
     * Set by calculateCentroid only when the area is nonzero, otherwise left as it was; inset and
     * inverseInset measure distances from it.
     */
    protected Point centroid;
	/**
	 * It is important for this point set to be the same as the sequence of points that generate the line segments.
	 */
	protected Point[] points;

	/**
	 * The bounds
	 */
	protected float minX = Float.POSITIVE_INFINITY;
	/**
	 * The bounds
	 */
	protected float minY = Float.POSITIVE_INFINITY;
	/**
	 * The bounds
	 */
	protected float maxX = Float.NEGATIVE_INFINITY;
	/**
	 * The bounds
	 */
	protected float maxY = Float.NEGATIVE_INFINITY;
	/**
	 * The lines that connect the points. The order of the lines in this array is significant.
	 */
	protected LineSegment[] lineSegments;

	/**
	 * Leaves every array null and the bounds at their infinite start values; Builder.build and
	 * clone fill the fields directly afterwards.
	 */
	public Polygon(){}

	/**
	 * Only the edges are set here, so points and centroid stay null, area stays zero and the
	 * bounds stay infinite until something else assigns them.
	 */
	public Polygon(LineSegment[] lineSegments){
        this.lineSegments = lineSegments;
    }

	/**
	 * The first edge's start; an empty edge array throws ArrayIndexOutOfBoundsException.
	 */
	public Point getStartingPoint(){
		return lineSegments[0].getStart();
	}

    public Point getCentroid() {
        return centroid;
    }

    public void setCentroid(Point centroid) {
        this.centroid = centroid;
    }

	/**
	 * Hands out the internal array itself, so writes by a caller change this polygon.
	 */
	public Point[] getVertices(){
		return points;
	}

	/**
	 * A fresh RectF each call, built from the cached bounds, which are only as current as the last
	 * Builder run that set them.
	 */
	public RectF getBounds(){
		return  new RectF(minX, minY, maxX, maxY);
	}

	/**
	 * Returns a closed path through the vertices in order.
	 */
	public Path getPolygonPath(){
        Path path = new Path();
        Point[] points = getVertices();
        // Needs at least one vertex; close() adds the final edge back to vertex 0, so the last
        // vertex need not repeat the first.
        path.moveTo(points[0].getX(), points[0].getY());
        for(int i = 1; i < points.length; i++) {
            path.lineTo(points[i].getX(), points[i].getY());
        }
        path.close();
        return path;
	}

	public void changeStartingPoint(Point startingPoint){
		// Finds the first edge whose start equals the requested point by Point.equals; if none
		// matches, the edge order is left unchanged.
		int index = 0;
		boolean found = false;
		for(; index < lineSegments.length; index++){
			if(lineSegments[index].getStart().equals(startingPoint)){
				found = true;
				break;
			}
		}
		
		if(found){
			LineSegment[] newLines = new LineSegment[lineSegments.length];
			
			for(int i = 0; i < lineSegments.length; i++){
				// Rotates left by index: with four edges and a match at index 2 the new order is
				// edges 2, 3, 0, 1, so the winding direction is kept.
				newLines[i] = lineSegments[(i + index) % lineSegments.length];
			}
			
			lineSegments = newLines;
		}
	}

	public LineSegment[] getLineSegments() {
		return lineSegments;
	}

    public void setLineSegments(LineSegment[] lineSegments) {
        this.lineSegments = lineSegments;
    }

    /**
     * Equality looks only at the edges, in order, using LineSegment.equals; bounds, centroid and
     * vertices are ignored, and the same outline started from a different edge compares unequal.
     */
    @Override
	public boolean equals(Object o) {
		if(this == o) {
            return true;
        }
		
		if(!(o instanceof Polygon)) {
            return false;
        }
		
		Polygon polygon = (Polygon) o;
		if(!Arrays.equals(lineSegments, polygon.lineSegments)) {
            return false;
        }
		
		return true;
	}

	/**
	 * Hashes the same edge array that equals compares, keeping the two consistent.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(lineSegments);
	}

    @Override
	public String toString() {
        return "Polygon{" +
                "lineSegments=" + Arrays.toString(lineSegments) +
                ", minX=" + minX +
                ", minY=" + minY +
                ", maxX=" + maxX +
                ", maxY=" + maxY +
                ", centroid=" + centroid +
                '}';
    }

    /**
	 * Splits this polygon along the splitter line into two polygons.
	 *
	 */
	public Polygon[] split(LineSegment splitterLine) throws SplitNotPossibleException {
		// Stays null only on paths that throw, so a normal return holds exactly two polygons.
		Polygon[] splittedPolygons = null;
		
		ArrayList<Point> intersections = new ArrayList<Point>();
		ArrayList<LineSegment> intersectedLines = new ArrayList<LineSegment>();

		// Only points that also lie on the edge count. Points are deduplicated but edges are not,
		// so a cut through a vertex adds both edges that meet there but only one point; this is
		// why the branches below read three edges as one vertex plus one crossed edge, and four as
		// two vertices.
		for (int i = 0; i < lineSegments.length; i++) {
			Point p = splitterLine.intersect(lineSegments[i]);
			
			if(p != null){
				if(lineSegments[i].contains(p)){
					if(!intersections.contains(p)) {
                        intersections.add(p);
                    }
					intersectedLines.add(lineSegments[i]);
				}
			}
		}

			if(intersectedLines.size() > 2){
                Logger.d(TAG, "Splitting - intersected lines greater than 2");
                // A cut through vertex 0 meets edge 0 first and the last edge last. Moving the last
                // edge to the front puts the two edges of every cut vertex next to each other.
                if(intersectedLines.get(0).getStart().equals(intersections.get(0))){
                    Collections.rotate(intersectedLines, 1);
                }
                // Both cut points are vertices here, so no edge has to be divided.
                if(intersectedLines.size() == 4){
                    Logger.d(TAG, "Splitting - intersected lines equal to 4");
                    Point p = intersections.get(0);
                    LineSegment l1 = intersectedLines.get(0);
                    LineSegment l2 = intersectedLines.get(1);

                    // Each pair of edges in list order must meet at p, with one ending where the
                    // other starts.
                    if(l1.getStart().equals(p)){
                        if(!l2.getEnd().equals(p)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                    }else{
                        if(!l2.getStart().equals(p)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                    }

                    // Same check for the second cut point against the third and fourth edges.
                    p = intersections.get(1);
                    l1 = intersectedLines.get(2);
                    l2 = intersectedLines.get(3);

                    if(l1.getStart().equals(p)){
                        if(!l2.getEnd().equals(p)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                    }else{
                        if(!l2.getStart().equals(p)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                    }

                    // Passing null makes polygonWithLineFrom copy the edges unchanged, since both
                    // cut points are already vertices of the outline.
                    Polygon polygonOne = polygonWithLineFrom(intersections, null, true);
                    Polygon polygonTwo = polygonWithLineFrom(intersections, null, false);
                    splittedPolygons = new Polygon[] {polygonOne, polygonTwo};
                }else if(intersectedLines.size() == 3){
                    Point p1 = intersections.get(0);
                    Point p2 = intersections.get(1);

                    LineSegment l1 = intersectedLines.get(0);
                    LineSegment l2 = intersectedLines.get(1);
                    LineSegment l3 = intersectedLines.get(2);

                    // Intersections follow edge order, so the point shared by two edges is either
                    // p1 on l1 and l2, or p2 on l2 and l3. The other edge is crossed inside and is
                    // split at its cut point, which goes first to line up with it by index.
                    ArrayList<LineSegment> crossedLine = new ArrayList<LineSegment>();
                    if(l1.contains(p1) && l2.contains(p1)){
                        boolean exp1 = l1.getStart().equals(p1) && l2.getEnd().equals(p1);
                        boolean exp2 = l2.getStart().equals(p1) && l1.getEnd().equals(p1);

                        if(!(exp1 || exp2)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                        crossedLine.add(l3);
                        Collections.swap(intersections, 0, 1);
                    }else{
                        boolean exp1 = l2.getStart().equals(p2) && l3.getEnd().equals(p2);
                        boolean exp2 = l3.getStart().equals(p2) && l2.getEnd().equals(p2);

                        if(!(exp1 || exp2)){
                            throw new IllegalArgumentException("splitter should intersect at corner lines");
                        }
                        crossedLine.add(l1);
                    }

                    // crossedLine holds one edge, so polygonWithLineFrom divides only that edge,
                    // at intersections.get(0).
                    Polygon polygonOne = polygonWithLineFrom(intersections, crossedLine, true);
                    Polygon polygonTwo = polygonWithLineFrom(intersections, crossedLine, false);
                    splittedPolygons = new Polygon[] {polygonOne, polygonTwo};
                }else {
                    // Other counts are not supported
                    Logger.d(TAG, "Splitting - intersected lines equal to " + intersectedLines.size());
                    // Unlike the fewer-than-two case, this throws the unchecked
                    // IllegalArgumentException, so callers that catch only
                    // SplitNotPossibleException will see it propagate.
                    throw new IllegalArgumentException("what the hell is this line");
                }
            }else if(intersectedLines.size() == 2){
                   Logger.d(TAG, "Splitting - intersected lines equal to 2");
                    // Both edges were crossed inside; intersections and intersectedLines were
                    // filled in the same edge order, so the point at index k lies on the edge at
                    // index k, which polygonWithLineFrom relies on.
                    Polygon polygonOne = polygonWithLineFrom(intersections, intersectedLines, true);
                    Polygon polygonTwo = polygonWithLineFrom(intersections, intersectedLines, false);
                    splittedPolygons = new Polygon[] {polygonOne, polygonTwo};
			}else{
                Logger.d(TAG, "Splitting - intersected lines less than 2");
				// Zero or one edge hit means the splitter misses the outline or only touches one
				// edge.
				throw new SplitNotPossibleException();
			}

		
		return splittedPolygons;
	}

	/**
	 * Builds one side of a split. The edges are copied, with each crossed edge replaced by its two
	 * halves, and turned into a directed cycle of edge start points. One extra chord between the
	 * two cut points is added in the direction forwardDir picks, so the two calls from split
	 * differ only in that chord.
	 */
	private Polygon polygonWithLineFrom(ArrayList<Point> intersections, ArrayList<LineSegment> intersectedLines, boolean forwardDir){
        LineSegment newLines[] = null;
        if(intersectedLines == null){
            newLines = Arrays.copyOf(lineSegments, lineSegments.length);
        }else {
            // One extra slot is needed for each crossed edge, because it becomes two edges.
            newLines = new LineSegment[lineSegments.length + intersectedLines.size()];
            // j runs ahead of i by one for each crossed edge already divided. Example: four edges
            // with edges 1 and 3 crossed give e0, e1a, e1b, e2, e3a, e3b in six slots.
            for (int i = 0, j = 0; i < lineSegments.length; i++, j++) {
                // indexOf compares with LineSegment.equals, and the index it returns also selects
                // the matching cut point in intersections.
                int intersectionIndex = intersectedLines.indexOf(lineSegments[i]);
                if (intersectionIndex != -1) {
                    Point p = intersections.get(intersectionIndex);

                    LineSegment intersectedLine = intersectedLines.get(intersectionIndex);

                    LineSegment ln1 = new LineSegment(intersectedLine.getStart(), p);
                    LineSegment ln2 = new LineSegment(p, intersectedLine.getEnd());

                    newLines[j] = ln1;
                    j++;
                    newLines[j] = ln2;
                }else{
                    newLines[j] = lineSegments[i];
                }
            }
        }

        DirectedGraph.Builder graphBuilder = new DirectedGraph.Builder();
        DirectedGraph.Vertex[] vertices = new DirectedGraph.Vertex[newLines.length];

        // One vertex per edge start, so each cut point appears as the start of the second half of
        // its divided edge.
        for(int i=0;i<newLines.length;i++){
            vertices[i] = DirectedGraph.Vertex.fromPoint(newLines[i].getStart());
            graphBuilder.addVertex(vertices[i]);
        }

        // Consecutive vertices are joined, and the modulo closes the cycle from the last back to
        // the first.
        for(int i=0;i<vertices.length;i++){
            graphBuilder.addDirectedEdge(vertices[i], vertices[(i + 1) % vertices.length]);
        }

        // The chord's end vertices are made again from the cut points, separately from the outline
        // vertices built above.
        DirectedGraph.Vertex intersectionOne = DirectedGraph.Vertex.fromPoint(intersections.get(0));
        DirectedGraph.Vertex intersectionTwo = DirectedGraph.Vertex.fromPoint(intersections.get(1));

        if(forwardDir) {
            graphBuilder.addDirectedEdge(intersectionOne, intersectionTwo);
        }else{
            graphBuilder.addDirectedEdge(intersectionTwo, intersectionOne);
        }

        DirectedGraph graph = graphBuilder.build();

        // The request always names the chord from intersectionOne to intersectionTwo, whichever
        // direction was added.
        return graph.buildPolygonContainingEdge(intersectionOne, intersectionTwo);
	}
	
	/**
	 * True when any edge equals the given segment under LineSegment.equals.
	 */
	private boolean containsLine(LineSegment splitterLine) {		
		for (int i = 0; i < lineSegments.length; i++) {
			if(lineSegments[i].equals(splitterLine)) {
                return true;
            }
		}
		
		return false;
	}

	/**
	 * 
	 * The point is inside if it lies on an edge, or if the rays cast from it to the bounds in all four directions
	 * each cross the edges of the polygon an odd number of times.
	 *
	 */
	public boolean containsPoint(Point p) {
		// A point on any edge counts as inside without casting rays.
		for (LineSegment line : lineSegments) {
			if(line.contains(p)) {
                return true;
            }
		}

		// Each ray runs from p to the bounds in one direction, so it ends on the bounding box
		// rather than beyond it; a crossing counts only when it lies within range of both the edge
		// and the ray.
		LineSegment ray = new LineSegment(p, new Point(p.getX(), maxY));
		int count = 0;
		for (LineSegment line : lineSegments) {
			Point intersection = line.intersect(ray);
			if (intersection != null && line.isWithInRange(intersection) && ray.isWithInRange(intersection)) {
				count++;
			}
		}
		
		boolean maxyCast = false;
		if(count > 0 && count % 2 == 1){
			maxyCast = true;
		}

		ray = new LineSegment(p, new Point(p.getX(), minY));

		count = 0;
		for (LineSegment line : lineSegments) {
			Point intersection = line.intersect(ray);
			if (intersection != null && line.isWithInRange(intersection) && ray.isWithInRange(intersection)) {
				count++;
			}
		}
		
		boolean minyCast = false;
		if(count > 0 && count % 2 == 1){
			minyCast = true;
		}
		
        ray = new LineSegment(p, new Point(minX, p.getY()));
        
        count = 0;
		for (LineSegment line : lineSegments) {
			Point intersection = line.intersect(ray);
			if (intersection != null && line.isWithInRange(intersection) && ray.isWithInRange(intersection)) {
				count++;
			}
		}

		boolean minxCast = false;
		if(count > 0 && count % 2 == 1){
			minxCast = true;
		}

		ray = new LineSegment(p, new Point(maxX, p.getY()));

		count = 0;
		for (LineSegment line : lineSegments) {
			Point intersection = line.intersect(ray);
			if (intersection != null && line.isWithInRange(intersection) && ray.isWithInRange(intersection)) {
				count++;
			}
		}

		boolean maxxCast = false;
		if(count > 0 && count % 2 == 1){
			maxxCast = true;
		}
		
		// All four rays must have odd counts; one even count in any direction puts the point
		// outside.
		if(minxCast && minyCast && maxxCast && maxyCast){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Finds 2 intersecting points from inside a polygon to the border of the polygon on both the sides at a particular angle.
     * The line segment joining these 2 points is returned
     *
     * @param p     Point from which a ray is traced parallel to the angle
     *              received and may be called center point
     * @param angle in degrees that decides the direction and slop of the ray
     * @return a line which is called generator which joins the center point to the border of the polygon,
     *         or null if fewer than 2 intersections are found
     */
	public LineSegment buildLineWithInPolygon(Point p, float angle) {
		Point p2 = null;
		Point p1 = p;
		// Length of the short probe step; only the direction from p1 to p2 matters, because hits
		// are tested for lying on the edges but not on this probe.
		float offsetMagnitude = 4;
		
		// Java's remainder keeps the sign, so 370 becomes 10 while -10 stays -10 until 360 is
		// added, giving 350.
		angle %= 360;
		if(angle < 0){
			angle += 360;
		}
		
		// The two opposite angles of each axis give the same probe, since both describe the same
		// line through p.
		if(angle == 0 || angle == 180){
			p2 = new Point(p.getX() + offsetMagnitude, p.getY());
		}else if(angle == 90 || angle == 270){
			p2 = new Point(p.getX(), p.getY() + offsetMagnitude);
		}else if(angle > 0 && angle <= 45){
			float dx = p.getX() + offsetMagnitude;
			float dy = p.getY() - (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 45 && angle < 90){
			// Measured from the vertical instead: 60 becomes 30, giving (x + 2.31, y - 4).
			angle = 90 - angle;
			float dy = p.getY() - offsetMagnitude;
			float dx = p.getX() + (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 90 && angle <= 135){
			angle = angle - 90;
			float dy = p.getY() - offsetMagnitude;
			float dx = p.getX() - (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 135 && angle < 180){
			angle = 180 - angle;
			float dx = p.getX() - offsetMagnitude;
			float dy = p.getY() - (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 180 && angle <= 225){
			angle = angle - 180;
			float dx = p.getX() - offsetMagnitude;
			float dy = p.getY() + (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 225 && angle < 270){
			angle = 270 - angle;
			float dy = p.getY() + offsetMagnitude;
			float dx = p.getX() - (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 270 && angle <= 315){
			angle = angle - 270;
			float dy = p.getY() + offsetMagnitude;
			float dx = p.getX() + (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}else if(angle > 315 && angle < 360){
			angle = 360 - angle;
			float dx = p.getX() + offsetMagnitude;
			float dy = p.getY() + (float) Math.tan(Math.toRadians(angle)) * offsetMagnitude;
			
			p2 = new Point(dx, dy);
		}
		
		LineSegment l = new LineSegment(p1, p2);
		
		ArrayList<Point> intersections = new ArrayList<>();
		for (LineSegment line : lineSegments) {
			Point intersection = line.intersect(l);
			// Only the edge is checked with contains, so hits past p2 and behind p1 both count;
			// that is how points on both sides of p are found.
			if (intersection != null && line.contains(intersection)) {
				intersections.add(intersection);
			}
		}

		if(intersections.size() < 2){
			return null;
		}
		
		// The first two hits in edge order are used; when the line meets more than two edges,
		// these need not be the two nearest p.
		p1 = intersections.get(0);
        p2 = intersections.get(1);
		
        return new LineSegment(p1, p2);
	}

	/**
	 *
	 * @return may return null if there is some mishap with PolygonBuider and a new Polygon instance is created in offset itself
	 */
	public Polygon offset(float xOffset, float yOffset){
		Polygon polygon = null;
		
		// Each vertex is copied before being moved, so this polygon's points are not shifted. The
		// result is rebuilt by Builder, which recomputes its bounds and centroid and applies its
		// short-edge rule again; null comes back if building throws.
		try{
			Builder b = new Builder();
            Point point;
			for(Point p: getVertices()){
				point = new Point(p.getX(), p.getY());
				point.offset(xOffset, yOffset);
				
				b.addPoint(point);
			}
			
			polygon = b.build();		
		}catch(PolygonBuildException pbe){
			Log.i(TAG, "Error in polygon offset",pbe);
		}
		
		return polygon;
	}

	public Polygon mapPolygon(Matrix matrix){
		
		Polygon polygon = null;
		
		try{
			Point[] vertices = getVertices();
			
			// Flattens the vertices into interleaved x, y pairs, the layout Matrix.mapPoints uses:
			// (1, 2) and (3, 4) become [1, 2, 3, 4].
			float[] points = new float[vertices.length * 2];

			for(int i = 0; i < vertices.length; i++){
				points[i * 2] = vertices[i].getX();
				points[i * 2 + 1] = vertices[i].getY();
			}
			
			float[] dstPoints = new float[vertices.length * 2];
			
			// mapPoints(dst, src) writes into dstPoints and leaves the source array as it was.
			matrix.mapPoints(dstPoints, points);
			
			Builder b = new Builder();
			for(int i = 0; i < dstPoints.length / 2; i++){
				b.addPoint(new Point(dstPoints[i * 2], dstPoints[i * 2 + 1]));
			}
			
			polygon = b.build();
		}catch(PolygonBuildException pbe){
			Log.e(TAG, "Error in mapping polygon", pbe);
		}
		
		return polygon;
	}

	public Polygon scale(float sx, float sy){
		// Scales about the centre of the bounding box, so a box from 0 to 10 stays centred on 5.
		return scale(sx, sy, getBounds().centerX(), getBounds().centerY());
	}
	
	public Polygon scale(float sx, float sy, float px, float py){
		Polygon polygon = null;
		
		try{
			Matrix matrix = new Matrix();
			// setScale with a pivot keeps (px, py) fixed: with sx = 2 and px = 5, x = 7 maps to 5
			// + 2 × 2 = 9.
			matrix.setScale(sx, sy, px, py);
			
			polygon = mapPolygon(matrix);
		}catch(Exception e){
			// Any exception is logged and null returned, matching how mapPolygon reports build
			// errors.
			Log.e(TAG, "Error in scaling polygon", e);
		}
		
		return polygon;	
	}
	
	public Polygon inset(float distance){
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		
		// Each edge gets two parallels, at plus and minus distance; the one nearer the centroid is
		// kept.
		for(LineSegment line: lineSegments){
            LineSegment seg1 = line.parallelWithDistance(distance);
            LineSegment seg2 = line.parallelWithDistance(-1f * distance);
			
			double d1 = seg1.distanceFromPoint(getCentroid());
			double d2 = seg2.distanceFromPoint(getCentroid());
			
			if(d1 < d2){
				lines.add(seg1);
			}else{
				lines.add(seg2);
			}
		}

		ArrayList<Point> intersections = new ArrayList<Point>();
		// New vertex i is where offset line i meets line i + 1, wrapping at the end. With edges e0
		// to e3 the corners are e0∩e1, e1∩e2, e2∩e3 and e3∩e0, so the result starts at the corner
		// after the first edge.
		for(int i = 0; i < lines.size(); i++){
			LineSegment first = lines.get(i);
			LineSegment second = lines.get((i + 1) % lines.size());
			
			Point intersection = first.intersect(second);			
			if(intersection != null){
				intersections.add(intersection);
			}else{
				Logger.e(TAG, "Insetting cannot proceed");
				// Returns this same instance rather than a copy when two neighbouring offset lines
				// do not meet.
				return this;
			}
		}
		
		Polygon polygon = null;
				
		Builder builder = new Builder();
		for(Point p: intersections){
			builder.addPoint(p);
		}
        try {
            polygon = builder.build();
        } catch (PolygonBuildException pbe) {
            Log.e(TAG, " Polygon build exception", pbe);
        }
        return polygon;
    }

	public Polygon inverseInset(float distance){
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		
		for(LineSegment line: lineSegments){
            LineSegment seg1 = line.parallelWithDistance(distance);
            LineSegment seg2 = line.parallelWithDistance(-1f * distance);
			
			double d1 = seg1.distanceFromPoint(getCentroid());
			double d2 = seg2.distanceFromPoint(getCentroid());
			
			// The reverse of inset: the parallel farther from the centroid is kept for each edge.
			if(d1 > d2) {
				lines.add(seg1);
			}else {
                lines.add(seg2);
            }
		}

		ArrayList<Point> intersections = new ArrayList<Point>();
		for(int i = 0; i < lines.size(); i++){
			LineSegment first = lines.get(i);
			LineSegment second = lines.get((i + 1) % lines.size());
			
			Point intersection = first.intersect(second);
			
			// The offset lines of collinear neighbouring edges are parallel and meet nowhere; their
			// shared vertex is then where the second line starts.
			intersections.add(intersection != null ? intersection : second.getStart());
		}
		
		Builder builder = new Builder();
		for(Point p: intersections){
			builder.addPoint(p);
		}
		
		Polygon polygon = null;
		try{
			polygon = builder.build();
		}catch(PolygonBuildException pbe){
			Log.e(TAG, " Polygon build exception", pbe);
		}
		
		return polygon;
	}
	
	public float getArea() {
		return area;
	}

	/**
	 * Shoelace formula over the points array. For the square (0,0), (10,0), (10,10), (0,10) the
	 * cross terms are 0, 100, 100 and 0, so area is 100. cx sums (10+10)×100 + (10+0)×100 = 3000,
	 * and 3000 / (6 × 100) gives 5; cy works out the same way, so the centroid is (5, 5).
	 */
	protected void calculateCentroid() {
		area = 0.0f;
	    int i;
	    float stemp;    
	    
	    for (i = 0; i < points.length; i++) {
	        area += (points[i].getX() * points[((i + 1) % points.length)].getY()) - (points[(i + 1) % points.length].getX() * points[i].getY());                
	    }
	   
	    // Reversing the vertex order gives area -100, but numerator and denominator both flip, so
	    // the centroid is unchanged.
	    area *= 0.5;

	    float cx = 0;
	    float cy = 0;
	    for (i = 0; i < points.length; i++) {
	        stemp = ((points[i].getX() * points[(i + 1) % points.length].getY()) - (points[(i + 1) % points.length].getX() * points[i].getY()));
	        cx += (points[i].getX() + points[(i + 1) % points.length].getX()) * stemp;
	        cy += (points[i].getY() + points[(i + 1) % points.length].getY()) * stemp;
	    }
	    
	    // Zero area, from collinear points or fewer than three, would divide by zero, so centroid
	    // is left as it was.
	    if(area != 0) {
        	cx /= (6 * area);
        	cy /= (6 * area);

        	centroid = new Point(cx, cy);
        }
	}

	/**
	 * Deep copy: each Point and LineSegment is cloned, so the copy shares none of those objects
	 * with this one; centroid, points and lineSegments must all be non-null.
	 */
	@Override
	public Polygon clone() {
		Polygon poly = new Polygon();
		
		poly.centroid = centroid.clone();
		poly.area = area;
		poly.maxX = maxX;
		poly.maxY = maxY;
		poly.minX = minX;
		poly.minY = minY;
		poly.points = new Point[points.length];
		
		for(int i = 0; i < poly.points.length; i++){
			poly.points[i] = points[i].clone();
		}
		
		poly.lineSegments = new LineSegment[lineSegments.length];
		
		for(int i = 0; i < poly.lineSegments.length; i++){
			poly.lineSegments[i] = lineSegments[i].clone();
		}
		
		return poly;
	}
	
	public FlexiblePolygon makeFlexible(){
		// Same deep copy as clone, but into a FlexiblePolygon.
		FlexiblePolygon poly = new FlexiblePolygon();
		
		poly.centroid = centroid.clone();
		poly.area = area;
		poly.maxX = maxX;
		poly.maxY = maxY;
		poly.minX = minX;
		poly.minY = minY;
		poly.points = new Point[points.length];
		
		for(int i = 0; i < poly.points.length; i++){
			poly.points[i] = points[i].clone();
		}
		
		poly.lineSegments = new LineSegment[lineSegments.length];
		
		for(int i = 0; i < poly.lineSegments.length; i++){
			poly.lineSegments[i] = lineSegments[i].clone();
		}
		
		return poly;
	}

    /**
     * Collects points in order and turns them into a closed Polygon; the bounds are kept up to
     * date as points are added, so build can copy them directly.
     */
    public static final class Builder {

        private ArrayList<Point> points = new ArrayList<Point>();
        private ArrayList<LineSegment> lineSegments = new ArrayList<LineSegment>();

        private Point invalidPoint = null;
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;

        public Builder() {
        }

        /**
         * Bounds grow with each point: adding (3, 7) then (1, 9) gives minX 1, maxX 3, minY 7,
         * maxY 9.
         */
        public Builder addPoint(Point p) {
            points.add(p);

            minX = Math.min(p.getX(), minX);
            minY = Math.min(p.getY(), minY);

            maxX = Math.max(p.getX(), maxX);
            maxY = Math.max(p.getY(), maxY);

            return this;
        }

        /**
         * Returns the live list, so changes by a caller affect the next build.
         */
        public ArrayList<Point> getPoints(){
            return points;
        }

        public Polygon build() throws PolygonBuildException{
            ArrayList<LineSegment> lineSegments = new ArrayList<LineSegment>();
            // Each point is joined to the next, and the modulo joins the last point back to the
            // first.
            for (int i = 0; i < points.size(); i++) {
                float differenceX = points.get(i).getX()
                        - points.get((i + 1) % points.size()).getX();
                if (differenceX < 0)
                    differenceX = -differenceX;

                float differenceY = points.get(i).getY()
                        - points.get((i + 1) % points.size()).getY();
                if (differenceY < 0)
                    differenceY = -differenceY;

                // An edge is dropped only when both coordinate gaps are under 25. For example,
                // (0,0) to (10,20) is dropped, while (0,0) to (10,30) is kept because its y gap is
                // 30. The point itself stays in points and in the bounds.
                if (differenceX < 25 && differenceY < 25)
                {
                    Logger.d(TAG, "A point is being skipped");
                } else
                    lineSegments.add(new LineSegment(points.get(i),
                            points.get((i + 1) % points.size())));
            }

            // Each edge is compared with every edge that is neither itself nor a neighbour, and a
            // warning is logged when two properly cross; build goes on either way. With three
            // edges every other edge is a neighbour, so nothing is compared.
            for (int i = 0; i < lineSegments.size(); i++) {
                int next = (i + 1) % lineSegments.size();
                int prev = (i - 1 + lineSegments.size()) % lineSegments.size();

                LineSegment ithSegment = lineSegments.get(i);
                for (int j = 0; j < lineSegments.size(); j++) {
                    if (j == i || j == next || j == prev) {
                        continue;
                    }

                    LineSegment jthSegment = lineSegments.get(j);
                    Point intersection = ithSegment.intersect(jthSegment);
                    if (intersection == null) {
                        continue; // no intersections.
                    }

                    if (ithSegment.isWithInRange(intersection) && jthSegment.isWithInRange(intersection)) {
                        Log.w(TAG, "Polygon last rule violated");
                    }
                }
            }

            Polygon polygon = new Polygon();
            polygon.lineSegments = new LineSegment[lineSegments.size()];
            lineSegments.toArray(polygon.lineSegments);

            polygon.minX = minX;
            polygon.minY = minY;

            polygon.maxX = maxX;
            polygon.maxY = maxY;

            float cx = 0;
            float cy = 0;
            for (LineSegment segment : polygon.lineSegments) {
                cx += segment.getStart().getX();
                cy += segment.getEnd().getY();
            }

            polygon.points = new Point[points.size()];
            points.toArray(polygon.points);

            // Runs last because it reads polygon.points, which is assigned just above.
            polygon.calculateCentroid();

            return polygon;
        }
    }
}
