package com.esri.core.geometry;

class GeometryAccelerators {

	/**
	 * Null until _setRasterizedGeometry is called. Each call replaces the previous value.
	 */
	private RasterizedGeometry2D m_rasterizedGeometry;
	
	/**
	 * Visible only within the package, while the getter is public.
	 */
	void _setRasterizedGeometry(RasterizedGeometry2D rasterizedGeometry)
	{
		m_rasterizedGeometry = rasterizedGeometry;
	}
	
	public RasterizedGeometry2D getRasterizedGeometry() { return m_rasterizedGeometry; }

	// The geometry library's accelerate() keeps its quad trees here as well.
	private QuadTreeImpl m_quadTree;

	private QuadTreeImpl m_quadTreeForPaths;

	void _setQuadTree(QuadTreeImpl quadTree) { m_quadTree = quadTree; }

	public QuadTreeImpl getQuadTree() { return m_quadTree; }

	void _setQuadTreeForPaths(QuadTreeImpl quadTree) { m_quadTreeForPaths = quadTree; }

	public QuadTreeImpl getQuadTreeForPaths() { return m_quadTreeForPaths; }

	/**
	 * A raster of the shape speeds up point-in-area tests: areas and lines that have vertices.
	 */
	static boolean canUseRasterizedGeometry(Geometry geom) {
		if (geom == null || geom.isEmpty())
			return false;
		Geometry.Type type = geom.getType();
		return type == Geometry.Type.Polygon || type == Geometry.Type.Polyline;
	}

	/**
	 * A quad tree of segments or points serves any multi-vertex geometry that has vertices.
	 */
	static boolean canUseQuadTree(Geometry geom) {
		if (geom == null || geom.isEmpty())
			return false;
		Geometry.Type type = geom.getType();
		return type == Geometry.Type.Polygon || type == Geometry.Type.Polyline
				|| type == Geometry.Type.MultiPoint;
	}

	/**
	 * A quad tree of whole paths serves areas and lines.
	 */
	static boolean canUseQuadTreeForPaths(Geometry geom) {
		if (geom == null || geom.isEmpty())
			return false;
		Geometry.Type type = geom.getType();
		return type == Geometry.Type.Polygon || type == Geometry.Type.Polyline;
	}

}
