package com.esri.core.geometry;

import com.esri.core.internal.util.RuntimeInfo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;

/**
 * The geometry engine provides access to methods for performing geometric operations.
 */
public class GeometryEngine {
	
	static {
		// Runs once when the class is loaded, before any static method here executes, so every
		// public operation sees an initialized runtime. An unchecked exception thrown here
		// surfaces as ExceptionInInitializerError, and the class stays unusable for the rest of
		// the run.
		initializeEngine();
	}

	/**
	 * buffer(Geometry[], SpatialReference, double[], Unit, boolean)
	 *
	 *          1: 	geometries[] - An array of input geometries to buffer.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometries.
	 * <br>
	 *          3: 	distances[] - An array of distances.
	 * <br>
	 *          4: 	unit - The linear unit of the distances.
	 * <br>
	 *          5: 	unionResults - Whether the results are unioned together.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Buffers the input geometries by the specified distances.
	 */
	public static Polygon[] buffer(Geometry[] geometries,	SpatialReference spatialReference, 
			double[] distances, Unit unit, boolean unionResults) {
		// The geometries and distances arrays are handed over unchanged. Any pairing of the two,
		// and how unionResults applies, is defined by the core.
		return GeometryEngineCore.buffer(geometries, spatialReference,
				distances, unit, unionResults);		
	}


	/**
	 * buffer(Geometry, SpatialReference, double, Unit)
	 *
	 *          1: 	geometry - An input geometry to buffer.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	distance - A distance to buffer the geometry.
	 * <br>
	 *          4: 	unit - The linear unit of the distance.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Buffers the input geometry by the specified distance.
	 */
	
	public static Polygon buffer(Geometry geometry, SpatialReference spatialReference, 
			double distance, Unit unit) {
		return GeometryEngineCore.buffer(geometry, spatialReference, distance,
				unit);
	}
	
	
	/**
	 * clip(Geometry, Envelope, SpatialReference)
	 *
	 *          1: 	geometry - The input geometry to clip.
	 * <br>
	 *          2: 	env - The clip envelope.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometry.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * A clipped geometry.
	 */
	
	public static Geometry clip(Geometry geometry, Envelope env, SpatialReference spatialReference) {
		return GeometryEngineCore.clip(geometry, env, spatialReference);
	}


	/**
	 * contains(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The container geometry to test.
	 * <br>
	 *          2: 	geometry - The geometry to test containment with respect to
	 *          the first geometry.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Tests if the geometry geometry contains the other geometry.
	 */
	public static boolean contains(Geometry geometry2, Geometry geometry1, SpatialReference spatialReference) {
		// Arguments keep their declared order. The first parameter, named geometry2, is the first
		// operand in the core call.
		return GeometryEngineCore.contains(geometry2, geometry1, spatialReference);
	}


	/**
	 * crosses(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first input geometry to test.
	 * <br>
	 *          2: 	geometry - The second input geometry to test with respect to
	 *          the first.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * true if the geometry geometry crosses the other geometry; otherwise,
	 * false.
	 */
	public static boolean crosses(Geometry geometry2, Geometry geometry1, SpatialReference spatialReference) {
		// Arguments keep their declared order, with geometry2 first, the same as in contains.
		return GeometryEngineCore.crosses(geometry2, geometry1, spatialReference);
	}


	/**
	 * difference(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The geometry from which to calculate the
	 *          difference.
	 * <br>
	 *          2: 	differenceGeometry - The geometry to calculate the
	 *          difference of.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * A geometry that is the difference of the input geometries.
	 */
	public static Geometry difference(Geometry geometry2, Geometry geometry1,  SpatialReference spatialReference) {
		// geometry2 is passed first. Swapping the arguments changes which geometry is subtracted
		// from which.
		return GeometryEngineCore.difference(geometry2, geometry1, spatialReference);
	}


	/**
	 * distance(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first geometry for the distance operation.
	 * <br>
	 *          2: 	geometry - The second geometry for the distance operation.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The distance between geometry1 and geometry2.
	 */
	public static double distance(Geometry geometry2, Geometry geometry1, SpatialReference spatialReference) {
		// Arguments are forwarded in declared order, geometry2 first.
		return GeometryEngineCore.distance(geometry2, geometry1, spatialReference);
	}


	/**
	 * equals(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first geometry for the equality comparison.
	 * <br>
	 *          2: 	geometry - The second geometry for the equality comparison.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Tests if the two geometries are spatially equal.
	 */
	public static boolean equals(Geometry geometry2, Geometry geometry1, SpatialReference spatialReference) {
		// Arguments are forwarded in declared order, geometry2 first.
		return GeometryEngineCore.equals(geometry2, geometry1, spatialReference);
	}


	/**
	 * geodesicArea(Geometry, SpatialReference, AreaUnit)
	 *
	 *          1: 	geometry - The input geometry.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	unit - The area unit of the result.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The geodesic area of the input geometry.
	 */
	public static double geodesicArea(Geometry geometry, SpatialReference spatialReference, AreaUnit unit) {
		return GeometryEngineCore.geodesicArea(geometry, spatialReference, unit);		
	}


	/**
	 * geodesicDensifyGeometry(Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The input geometry.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The geodesically densified geometry, using a maximum segment length
	 * of 10000.0 and no linear unit.
	 */
	public static Geometry geodesicDensifyGeometry(Geometry geometry, SpatialReference spatialReference) {
		// Defaults to a maximum segment length of 10000.0 and a null unit. How a null unit is
		// interpreted is left to the core call.
		return geodesicDensifyGeometry(geometry, spatialReference, 10000.0, null);		
	}

	/**
	 * geodesicDensifyGeometry(Geometry, SpatialReference, double, LinearUnit)
	 *
	 *          1: 	geometry - The input geometry.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	maxSegmentLength - The maximum segment length.
	 * <br>
	 *          4: 	unit - The linear unit of the maximum segment length.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The geodesically densified geometry.
	 */
	public static Geometry geodesicDensifyGeometry(Geometry geometry, SpatialReference spatialReference,
			double maxSegmentLength, LinearUnit unit) {
		return GeometryEngineCore.geodesicDensifyGeometry(geometry, spatialReference, maxSegmentLength, unit);
	}

	/**
	 * geodesicDistance(Point, Point, SpatialReference, LinearUnit)
	 *
	 *          1: 	pointFrom - The start point.
	 * <br>
	 *          2: 	pointTo - The end point.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the points.
	 * <br>
	 *          4: 	unit - The linear unit of the result.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Returns the geodesic distance between two points.
	 */
	public static double geodesicDistance(Point pointFrom, Point pointTo, SpatialReference spatialReference, LinearUnit unit) {
		return GeometryEngineCore.geodesicDistance(pointFrom, pointTo, spatialReference, unit);
	}


	/**
	 * geodesicEllipse(Point, SpatialReference, double, double, double, int, LinearUnit, Type)
	 *
	 *          1: 	center - The ellipse center point.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	semiAxis1 - The first semi-axis length of the
	 *          ellipse.
	 * <br>
	 *          4: 	semiAxis2 - The second semi-axis length of the
	 *          ellipse.
	 * <br>
	 *          5: 	rotation - The rotation of the first semi-axis.
	 * <br>
	 *          6: 	nVertices - The number of vertices.
	 * <br>
	 *          7: 	unit - The linear unit of the result.
	 * <br>
	 *          8: 	geometryType - Defines the type of the returned geodesic
	 *          ellipse.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Creates an ellipse centered at a given input location in a
	 *      given rotation and of a given size.
	 */
	public static Geometry geodesicEllipse(Point center, SpatialReference spatialReference,
			double semiAxis1, double semiAxis2,	double rotation, int nVertices, LinearUnit unit,
			Geometry.Type geometryType) {
		return GeometryEngineCore.geodesicEllipse(center, spatialReference, semiAxis1, semiAxis2,
				rotation, nVertices, unit,	geometryType);
	}

	/**
	 * geodesicEllipse(Point, SpatialReference, double, double, LinearUnit)
	 *
	 * <p>
	 *      Description:
	 *      Creates a polygon ellipse with no rotation and 100 vertices.
	 */
	public static Polygon geodesicEllipse(Point center, SpatialReference spatialReference,
			double semiAxis1, double semiAxis2, LinearUnit unit) {
		// Fixed defaults are rotation 0.0, 100 vertices and POLYGON output. The cast holds only if
		// the core returns a Polygon for Geometry.Type.POLYGON; otherwise it throws
		// ClassCastException.
		return (Polygon) geodesicEllipse(center, spatialReference, semiAxis1, semiAxis2, 0.0, 100, unit,
				Geometry.Type.Polygon);
	}


	/**
	 * geodesicLength(Geometry, SpatialReference, LinearUnit)
	 *
	 *          1: 	geometry - The input geometry.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	unit - The linear unit of the result.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Returns the geodesic length of the input geometry.
	 */
	public static double geodesicLength(Geometry geometry, SpatialReference spatialReference, LinearUnit unit) {
		return GeometryEngineCore.geodesicLength(geometry, spatialReference, unit);
	}


	/**
	 * geodesicMove(List<Point>, SpatialReference, double, LinearUnit, double)
	 *
	 *          1: 	fromPoints - The input points list.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	geodesicDistance - The geodesic distance to move.
	 * <br>
	 *          4: 	linearUnit - The unit of the geodesic distance to move.
	 * <br>
	 *          5: 	azimuth - The direction of the move.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The list of points moved geodesically by the specified distance in the direction 
	 * specified by the azimuth parameter.
	 */
	public static List<Point> geodesicMove(
			List<Point> fromPoints, SpatialReference spatialReference,
			double geodesicDistance, LinearUnit linearUnit, double azimuth) {
		return GeometryEngineCore.geodesicMove(fromPoints, spatialReference, geodesicDistance, linearUnit, azimuth);		
	}

	/**
	 * geodesicMove(Point, SpatialReference, double, LinearUnit, double)
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The point moved geodesically by the specified distance in the direction 
	 * specified by the azimuth parameter.
	 */
	public static Point geodesicMove(Point fromPoint, SpatialReference spatialReference,
			double geodesicDistance, LinearUnit linearUnit, double azimuth) {
		// A new list is built on every call, so nothing is shared between calls.
		List<Point> fromPoints = new ArrayList<>();
		fromPoints.add(fromPoint);
		// The single point is wrapped in a fresh list so the list overload can be reused. get(0)
		// expects the core call to return at least one point and throws IndexOutOfBoundsException
		// on an empty result.
		return geodesicMove(fromPoints, spatialReference, geodesicDistance, linearUnit, azimuth).get(0);
	}


	/**
	 * geodesicOffset(List<Geometry>, SpatialReference, double, JoinType, double, double)
	 *
	 *          1: 	geometries - The input geometries.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	distance - The offset distance.
	 * <br>
	 *          4: 	joinType - Specifies how joins between offset line segments
	 *          will be handled.
	 * <br>
	 *          5: 	bevelRatio - The maximum allowed miter limit.
	 * <br>
	 *          6: 	flattenError - Flattening distance.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The list of input geometries offset geodesically by the specified
	 * distance.
	 */
	public static List<Geometry> geodesicOffset(List<Geometry> geometries,
			SpatialReference spatialReference, double distance,
			JoinType joinType, double bevelRatio, double flattenError) {
		// The list overloads all end here. The trailing argument of the core call is always null
		// from this class.
		return GeometryEngineCore.geodesicOffset(geometries,
				spatialReference, distance, joinType, bevelRatio,
				flattenError, null);
	}

	/**
	 * geodesicOffset(List<Geometry>, SpatialReference, double)
	 *
	 * <p>
	 * Offsets the geometries with square joins, a bevel ratio of 0 and a
	 * flattening error of 0.
	 */
	public static List<Geometry> geodesicOffset(List<Geometry> geometries,
			SpatialReference spatialReference, double distance) {
		// Defaults are JoinType.SQUARE with bevelRatio 0.0 and flattenError 0.0. Changing them
		// alters every caller of both three-argument geodesicOffset overloads.
		return geodesicOffset(geometries, spatialReference, distance, JoinType.SQUARE, 0.0, 0.0);
	}

	/**
	 * geodesicOffset(Geometry, SpatialReference, double, JoinType, double, double)
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The input geometry offset geodesically by the specified distance.
	 */
	public static Geometry geodesicOffset(Geometry geometry,
			SpatialReference spatialReference, double distance,
			JoinType joinType, double bevelRatio, double flattenError) {
		// A new list is built on every call, so nothing is shared between calls.
		List<Geometry> geometries = new ArrayList<>();
		geometries.add(geometry);
		// Wraps the geometry in a one-element list and unwraps the first result. An empty result
		// list throws IndexOutOfBoundsException.
		return geodesicOffset(geometries, spatialReference, distance, joinType, bevelRatio, flattenError).get(0);
	}

	/**
	 * geodesicOffset(Geometry, SpatialReference, double)
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The input geometry offset geodesically by the specified distance.
	 */
	public static Geometry geodesicOffset(Geometry geometry,
			SpatialReference spatialReference, double distance) {
		List<Geometry> geometries = new ArrayList<>();
		geometries.add(geometry);
		// Same wrapping as above, with the defaults of the three-argument list overload: square
		// joins, zero bevel ratio and zero flatten error.
		return geodesicOffset(geometries, spatialReference, distance).get(0);
	}


	/**
	 * geodesicSector(Point, SpatialReference, double, double, double,
	 * double, double, double, double, LinearUnit, Type)
	 *
	 *          1: 	center - An input point representing the sector center
	 *          point.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the input
	 *          geometry.
	 * <br>
	 *          3: 	semiAxis1 - Ellipse first semi-axis length.
	 * <br>
	 *          4: 	semiAxis2 - Ellipse second semi-axis length.
	 * <br>
	 *          5: 	rotation - Ellipse rotation.
	 * <br>
	 *          6: 	startAzimuth - A sector starting azimuth.
	 * <br>
	 *          7: 	endAzimuth - A sector ending azimuth.
	 * <br>
	 *          8: 	maxDeviation - The length of the geodesic curve segment.
	 * <br>
	 *          9: 	maxAngleRange - The angle range of the geodesic segment
	 *          curve.
	 * <br>
	 *          10: 	unit - The linear unit of the result.
	 * <br>
	 *          11: 	geometryType - Defines the type of the returned geodesic
	 *          sector.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Creates a pie-shape wedge.
	 */
	public static Geometry geodesicSector(
			Point center, SpatialReference spatialReference,
			double semiAxis1, double semiAxis2, double rotation,
			double startAzimuth, double endAzimuth,
			double maxDeviation, double maxAngleRange, LinearUnit unit, Geometry.Type geometryType) {
		return GeometryEngineCore.geodesicSector(center, spatialReference,
				semiAxis1, semiAxis2, rotation, startAzimuth, endAzimuth,
				maxDeviation, maxAngleRange, unit, geometryType);	
	}

	/**
	 * geodesicSector(Point, SpatialReference, double, double, double, double, LinearUnit)
	 *
	 * <p>
	 *      Description:
	 *      Creates a polygon pie-shape wedge with no rotation and a maximum
	 *      deviation and angle range of 10.0.
	 */
	public static Polygon geodesicSector(
			Point center, SpatialReference spatialReference,
			double semiAxis1, double semiAxis2,
			double startAzimuth, double endAzimuth, LinearUnit unit) {
		// Goes straight to the core with rotation 0.0, maxDeviation 10.0, maxAngleRange 10.0 and
		// POLYGON output. The cast to Polygon depends on the core honoring the requested type.
		return (Polygon) GeometryEngineCore.geodesicSector(center, spatialReference,
				semiAxis1, semiAxis2, 0.0, startAzimuth, endAzimuth,
				10.0, 10.0, unit, Geometry.Type.Polygon);
	}


	/**
	 * geometryFromEsriShape(byte[], Type)
	 *
	 *          1: 	shapeBuffer - The buffer containing the ESRI binary shape
	 *          data.
	 * <br>
	 *          2: 	typeFilter - The type of geometry contained in the binary
	 *          data.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 *      The geometry created from the ESRI binary shape data.
	 */
	public static Geometry geometryFromEsriShape(byte[] shapeBuffer, Geometry.Type typeFilter) {
		return GeometryEngineCore.geometryFromEsriShape(shapeBuffer, typeFilter);
	}


	/**
	 * geometryToEsriShape(Geometry)
	 *
	 *          1: 	geometry - The geometry to convert to ESRI binary format.
	 * <br>
	 *
	 * <p>
	 *     Returns
	 * <p>
	 *          The ESRI binary data for the input geometry.
	 */	
	public static byte[] geometryToEsriShape(	Geometry geometry) {
		return GeometryEngineCore.geometryToEsriShape(geometry);
	}


	/**
	 * geometryToJson(SpatialReference, Geometry)
	 *
	 *          1: 	spatialReference - The spatial reference of the geometry
	 * <br>
	 *          2: 	geometry - The geometry to convert to JSON format.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Exports the geometry to JSON format.
	 */
	public static String geometryToJson(SpatialReference spatialReference, Geometry geometry) {
		return GeometryEngineCore.geometryToJson(spatialReference, geometry);
	}

	/**
	 * Returns a suggested location for positioning a label for this polygon.
	 * If the polygon is null or empty or the spatial reference is null, null will be returned.
	 */
	public static Point getLabelPointForPolygon(Polygon poly, SpatialReference spatialReference) {
		// Checks run left to right and stop at the first true one, so poly is tested for null
		// before isEmpty() is called on it. Only non-null, non-empty polygons with a non-null
		// spatial reference reach lablePointForPolygon.
		return (poly == null || poly.isEmpty() || spatialReference == null) ? null : GeometryEngineCore.lablePointForPolygon(poly, spatialReference);
	}

	/**
	 * getNearestCoordinate(Geometry, Point, boolean);
	 * 
	 *          1: geometry - The input geometry.
	 * <br>
	 *          2: point - The query point.
	 * <br>
	 *          3: calculateNormal - Whether the normal is calculated.
	 *          
	 * <p>
	 *      Description:
	 *      Searches a geometry for the point that is closest to a reference point.
	 */
	public static Proximity2DResult getNearestCoordinate(
			Geometry geometry, Point point, boolean calculateNormal) {
		return GeometryEngineCore.getNearestCoordinate(geometry, point, calculateNormal);
	}

	/**
	 * getNearestVertex(Geometry, Point);
	 * 
	 *          1: geometry - The input geometry.
	 * <br>
	 *          2: point - The query point.
	 * <p>
	 *      Description:
	 *      Returns the proximity result for the nearest vertex to the query point. 
	 */
	public static Proximity2DResult getNearestVertex(Geometry geometry,
			Point point) {
		return GeometryEngineCore.getNearestVertex(geometry, point);
	}

	/**
	 * getNearestVertices(Geometry, Point, double, int);
	 * 
	 *          1: geometry - The input geometry.
	 * <br>
	 *          2: point - The query point.
	 * <br>
	 *          3: searchRadius - The search radius.
	 * <br>
	 *          4: maxVertexCountToReturn - The maximum number of vertices that 
	 *          should be returned.
	 * <br>
	 *  <p>
	 *      Description:
	 *      Returns the proximity results for the vertices near the query point.
	 */
	public static Proximity2DResult[] getNearestVertices(Geometry geometry,
			Point point, double searchRadius, int maxVertexCountToReturn) {
		return GeometryEngineCore.getNearestVertices(geometry, point,
				searchRadius, maxVertexCountToReturn);
	}

	/**
	 * getTransformations(SpatialReference, SpatialReference, Envelope, int)
	 *
	 *          1: 	spatialReference - The input spatial reference.
	 * <br>
	 *          2: 	spatialReference - The output spatial reference.
	 * <br>
	 *          3: 	envelope - The envelope extent used to determine which
	 *          geographic transformations to return.
	 * <br>
	 *          4: 	transformForward - The direction of the transformations
	 *          to return.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Returns a list of applicable geographic transformations for the
	 *      given spatial references within the given envelope.
	 */
	public static List<CompositeGeographicTransformation> getTransformations(
			SpatialReference inputSpatialReference,
			SpatialReference outputSpatialReference, Envelope envelope,
			int transformForward) {
		return GeometryEngineCore.getTransformations(inputSpatialReference,
				outputSpatialReference, envelope, transformForward);
	}

	/**
	 * getTransformations(SpatialReference, SpatialReference)
	 *
	 * <p>
	 *      Description:
	 *      Returns a list of applicable geographic transformations for the
	 *      given spatial references, using an empty envelope and 0 as direction.
	 */
	public static List<CompositeGeographicTransformation> getTransformations(
			SpatialReference inputSpatialReference,
			SpatialReference outputSpatialReference) {
		// Uses a new, empty Envelope and direction 0 in place of caller-supplied values. The
		// result therefore depends on how the core treats an empty extent.
		return GeometryEngineCore.getTransformations(inputSpatialReference,
				outputSpatialReference, new Envelope(), 0);
	}


	/**
	 * intersect(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first geometry to intersect.
	 * <br>
	 *          2: 	geometry - The second geometry to intersect.
	 * <br>
	 *          3: 	spatialReference - The spatial reference object of the
	 *          geometry.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Returns the intersection result of the geometries.
	 */
	public static Geometry intersect(Geometry leftGeometry,
			Geometry rightGeometry, SpatialReference spatialReference) {
		return GeometryEngineCore.intersect(leftGeometry, rightGeometry,
				spatialReference);
	}
	
	
	/**
	 * intersects(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first geometry to test for intersection.
	 * <br>
	 *          2: 	geometry - The second geometry to test for intersection.
	 * <br>
	 *          3: 	spatialReference - The spatial reference object of the
	 *          geometry.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 *          true if the geometryA intersects the geometryB;
	 *          otherwise, false.
	 */
	public static boolean intersects(Geometry leftGeometry,
			Geometry rightGeometry, SpatialReference spatialReference) {
		return GeometryEngineCore.intersects(leftGeometry, rightGeometry,
				spatialReference);
	}
	
	
	/**
	 * jsonToGeometry(JsonParser)
	 *
	 *          1: 	input json parser object
	 *<br>
	 *
	 * <p>
	 *      Description:
	 *      Create a geometry and the associated spatial reference from the given input JSON object.
	 */
	public static MapGeometry jsonToGeometry(JsonParser jsonParser) {
		return GeometryEngineCore.jsonToGeometry(jsonParser);
	}
	
	
	/**
	 * normalizeCentralMeridian(Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The geometry to normalize.
	 * <br>
	 *          2: 	spatialReference - The spatial reference object of the
	 *          geometry.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The normalized geometry.
	 */
	public static Geometry normalizeCentralMeridian(Geometry geometry, SpatialReference spatialReference) {
		return GeometryEngineCore.normalizeCentralMeridian(geometry,
				spatialReference);
	}


	/**
	 * project(Geometry, SpatialReference, SpatialReference)
	 *
	 *          1: 	geometry - The input geometry.
	 * <br>
	 *          2: 	spatialReference - The input spatial reference.
	 * <br>
	 *          3: 	spatialReference - The output spatial reference.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The projected geometry.
	 */
	public static Geometry project(Geometry input, SpatialReference inputSR, SpatialReference outSR) {
		return GeometryEngineCore.project(input, inputSR, outSR);	
	}

	/**
	 * Projects a geometry using the given geographic transformation, if any.
	 */
	public static Geometry project(Geometry input, SpatialReference inputSR, SpatialReference outSR,
			GeographicTransformation transformation) {
		// A single transformation is wrapped in a new one-element composite. This relies on add()
		// returning the composite it was called on. A null transformation is passed on as null
		// rather than as an empty composite.
		return GeometryEngineCore.project(input, inputSR, outSR,
				transformation != null ? new CompositeGeographicTransformation().add(transformation) : null);
	}

	/**
	 * Projects a geometry using the given composite geographic transformation.
	 */
	public static Geometry project(Geometry input, SpatialReference inputSR, SpatialReference outSR,
			CompositeGeographicTransformation transformation) {
		return GeometryEngineCore.project(input, inputSR, outSR, transformation);
	}

	/**
	 * Projects a geometry with the spatial references and geographic
	 * transformation of the given projection transformation.
	 */
	public static Geometry project(Geometry input, ProjectionTransformation transformation) {
		// The transformation must be non-null, or the first getter throws NullPointerException.
		// Which project overload runs depends on the declared return type of
		// getGeoTransformation().
		return project(input, transformation.getInputSR(), transformation.getOutputSR(),
				transformation.getGeoTransformation());
	}
	
	/**
	 * Project a point to a given output coordinate system.
	 */
	public static Point project(double x, double y, SpatialReference outSR) {
		// Only an output spatial reference is given. The input coordinate system of x and y is
		// decided by the core call.
		return GeometryEngineCore.project(x, y, outSR);	
	}
	
	
	/**
	 * simplify(Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The geometry to simplify.
	 * <br>
	 *          2: 	spatialReference - The spatial reference object of the
	 *          geometry.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 * The simple geometry.
	 */
	public static Geometry simplify(Geometry geometry, SpatialReference spatialReference) {
		return GeometryEngineCore.simplify(geometry, spatialReference);
	}


	/**
	 * touches(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The first geometry to test.
	 * <br>
	 *          2: 	geometry - The second geometry to test with respect to the
	 *          first.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Determines whether the first geometry touches the second. 
	 */
	public static boolean touches(Geometry geometry2, Geometry geometry1,
			SpatialReference spatialReference) {
		// Arguments are forwarded in declared order, geometry2 first.
		return GeometryEngineCore.touches(geometry2, geometry1,
				spatialReference);
	}


	/**
	 * union(Geometry[], SpatialReference)
	 *
	 *          1: 	geometries[] - The array of geometries to union.
	 * <br>
	 *          2: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 * Returns
	 * <p>
	 *      A new geometry that is the union of the input geometries.
	 */
	public static Geometry union(Geometry[] geometries, SpatialReference spatialReference) {
		return GeometryEngineCore.union(geometries, spatialReference);
	}


	/**
	 * within(Geometry, Geometry, SpatialReference)
	 *
	 *          1: 	geometry - The geometry to test with respect to
	 *          the other geometry.
	 * <br>
	 *          2: 	geometry - The geometry to test containment of geometry with
	 *          respect to.
	 * <br>
	 *          3: 	spatialReference - The spatial reference of the geometries.
	 * <br>
	 *
	 * <p>
	 *      Description:
	 *      Returns true if geometry is within other geometry.
	 */
	public static boolean within(Geometry geometry2, Geometry geometry1, SpatialReference spatialReference) {
		// geometry2 is forwarded first, in the same order as in contains, so the test direction
		// follows argument position.
		return GeometryEngineCore.within(geometry2, geometry1, spatialReference);
	}

	// The geometry library's OGC classes call these on this class, which stands in place of the
	// library's own GeometryEngine; they run the library's operators.
	public static boolean disjoint(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
		return OperatorDisjoint.local().execute(geometry1, geometry2, spatialReference, null);
	}

	public static boolean overlaps(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
		return OperatorOverlaps.local().execute(geometry1, geometry2, spatialReference, null);
	}

	public static boolean relate(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference,
			String relation) {
		return OperatorRelate.local().execute(geometry1, geometry2, spatialReference, relation, null);
	}

	public static Geometry symmetricDifference(Geometry geometry1, Geometry geometry2,
			SpatialReference spatialReference) {
		return OperatorSymmetricDifference.local().execute(geometry1, geometry2, spatialReference, null);
	}

	public static String geometryToWkt(Geometry geometry, int exportFlags) {
		return OperatorExportToWkt.local().execute(exportFlags, geometry, null);
	}

	/**
	 * Visible only within the package. It answers with the core's feature-level simplicity test
	 * (isSimpleAsFeature) rather than any other simplicity check.
	 */
	static boolean isSimple(Geometry geometry, SpatialReference spatialReference) {
		return GeometryEngineCore.isSimpleAsFeature(geometry, spatialReference);
	}

	// Initializes the runtime before any geometry operation is used.
	static final void initializeEngine() {
		// Also called by the static initializer at class load. Any other caller runs initialize()
		// a second time.
		RuntimeInfo.getNativeLoader().initialize();
	}

	public enum JoinType {
		/**
		 * Each constant carries an explicit code, so reordering or inserting constants does not
		 * change the codes of existing ones (ROUND 0, BEVEL 1, MITER 2, SQUARE 3).
		 */
		ROUND(0), BEVEL(1), MITER(2), SQUARE(3);
		private int m_code;

		private JoinType(int code) {
			m_code = code;
		}

		/**
		 * Visible only within the package. It returns the explicit code, not ordinal(), even
		 * though the two currently match.
		 */
		int getCode() {
			return m_code;
		}
	}
	
	/**
	 * Visible only within the package. Cutting is done through intersectAll, so the result is
	 * whatever that core call returns for the input array and cutLines.
	 */
	static Geometry[] cut(Geometry[] input, Geometry cutLines, SpatialReference sr) {
		return GeometryEngineCore.intersectAll(input, cutLines, sr);
	}

}
