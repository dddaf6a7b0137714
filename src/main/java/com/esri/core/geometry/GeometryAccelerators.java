package com.esri.core.geometry;

class GeometryAccelerators {

	/**
	 * Null until setRasterizedGeometry is called. Each call replaces the previous value.
	 */
	private RasterizedGeometry2D m_rasterizedGeometry;
	
	/**
	 * Visible only within the package, while the getter is public.
	 */
	void setRasterizedGeometry(RasterizedGeometry2D rasterizedGeometry)
	{
		m_rasterizedGeometry = rasterizedGeometry;
	}
	
	public RasterizedGeometry2D getRasterizedGeometry() { return m_rasterizedGeometry; }

}
