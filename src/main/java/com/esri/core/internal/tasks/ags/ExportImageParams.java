/*
 * Collects the settings of an image service export and turns them into a map of query parameters.
 * buildRequestParams always puts f=image. It adds bbox and bboxSR only when an extent is set, size
 * only when both dimensions are positive, and imageSR when an output spatial reference is set.
 * Every other key, including the where clause and time, is read only when imageServiceParameters
 * is non-null. Spatial references are sent as WKT JSON when the inherited isWktSupported and
 * isWktEnabled both hold, and as the numeric ID otherwise.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.TimeExtent;

import java.util.HashMap;
import java.util.Map;
import java.io.IOException;

public class ExportImageParams extends ExportRequestParams {

	private static final long serialVersionUID = 1L;
	
	private static final String MOSAIC_RULE_KEY = "mosaicRule";
	
	/**
	 * -1 marks an unset dimension, and size is sent only when both width and height are greater
	 * than zero.
	 */
	int width = -1;
	int height = -1;
	SpatialReference imageSpatialReference;
	SpatialReference bboxSpatialReference;
	ImageServiceParameters imageServiceParameters;
	Envelope extent;
	private String whereClause;
	private TimeExtent timeExtent;
	/**
	 * Service metadata whose default mosaic method, sort field, sort value and mosaic operator
	 * build a mosaic rule when none is supplied.
	 */
	private ImageServiceInfo mosaicRuleSettings;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public SpatialReference getImageSpatialReference() {
		return imageSpatialReference;
	}
	
	public Envelope getExtent() {
		return extent;
	}

	public SpatialReference getBboxSpatialReference() {
		return bboxSpatialReference;
	}

	public ImageServiceParameters getImageServiceParameters() {
		return imageServiceParameters;
	}

	public HashMap<String, String> buildRequestParams() throws IOException{
		
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("f", "image");

	    if (this.extent != null) {
	      // Joins the extent's bounds with commas in xmin,ymin,xmax,ymax order.
	      String bbox = String.valueOf(this.extent.getXMin()) + ',' + String.valueOf(this.extent.getYMin()) + ',' + String.valueOf(this.extent.getXMax()) + ',' + String.valueOf(this.extent.getYMax());
	      hash.put("bbox", bbox);
	      
	      	if (this.bboxSpatialReference != null) {
				// bboxSR is written only when both an extent and a bbox spatial reference exist.
				if (isWktSupported() && isWktEnabled()) {
					hash.put("bboxSR", toWktJson(bboxSpatialReference));
				} else if (this.bboxSpatialReference != null) {
					hash.put("bboxSR", Integer.toString(this.bboxSpatialReference.getID()));
				}
			}
	    }

	        if ((this.width > 0) && (this.height > 0)){
	        	// For example, width 800 and height 600 give size=800,600.
	        	hash.put("size", width + "," + height);
	        }

	        if (this.imageSpatialReference != null) {

				if (isWktSupported() && isWktEnabled()) {
					hash.put("imageSR", toWktJson(imageSpatialReference));
				} else {
					hash.put("imageSR", Integer.toString(imageSpatialReference.getID()));
				}
			
			}

	        if (this.imageServiceParameters != null) {
		        if (this.imageServiceParameters.getFormat() != null) {
		        	hash.put("format", imageServiceParameters.getFormat().toString());
		        }

		        if (this.imageServiceParameters.getPixelType() != null) {
		          hash.put("pixelType", imageServiceParameters.getPixelType().toString());
		        }

		        String noData = this.imageServiceParameters.getNoData();
		        if(StringUtil.isNotEmpty(noData)) {
		        	hash.put("noData", noData);
		        }
		        
		        if (this.imageServiceParameters.getNoDataInterpretation() != null) {
		        	hash.put("noDataInterpretation", imageServiceParameters.getNoDataInterpretation().toString());
		        }

		        if (this.imageServiceParameters.getInterpolation() != null) {
		        	hash.put("interpolation", imageServiceParameters.getInterpolation().toString());
		        }

		        // A quality of 0 or below is treated as unset, and the key is omitted.
		        if (this.imageServiceParameters.getCompressionQuality() > 0) {
		        	hash.put("compressionQuality",
		                    Integer.toString(imageServiceParameters
		                        .getCompressionQuality()));
		        }

		        // Writes the band IDs comma separated with no brackets, so {3,2,1} gives 3,2,1. An
		        // empty array still puts bandIds, with an empty string.
		        if (this.imageServiceParameters.getBandIds() != null) {
		          StringBuilder sb = new StringBuilder();
		          boolean first = true;
		          for (int id : this.imageServiceParameters.getBandIds()) {
		            if (first)
		              first = false;
		            else
		              sb.append(',');

		            sb.append(id);
		          }

		          hash.put("bandIds", sb.toString());
		        }

		        if (this.imageServiceParameters.getRenderingRule() != null)
		        	hash.put("renderingRule", imageServiceParameters.getRenderingRule().toJson());

		        // A non-empty where clause decides the mosaicRule key. It is merged into the
		        // caller's rule if there is one, and otherwise into a rule built from
		        // mosaicRuleSettings. If neither exists, no mosaicRule is sent and the where
		        // clause is not used.
		        if(StringUtil.isNotEmpty(this.whereClause)) {
		        	MosaicRule mosaicRule = imageServiceParameters.getMosaicRule();
	        		if (mosaicRule != null) {
	        			// setWhere is applied to this new MosaicRule built from the caller's rule,
	        			// not to the instance held by imageServiceParameters.
	        			MosaicRule newMosaicRule = new MosaicRule(mosaicRule);
	        			newMosaicRule.setWhere(this.whereClause);
	        			hash.put(MOSAIC_RULE_KEY, newMosaicRule.toJson());
	        		} else if (mosaicRuleSettings != null) {
	        			// mosaicRule does not exist, so build one from the image service's default mosaic settings
	        			int rasterFunction = this.mosaicRuleSettings.getDefaultMosaicMethod();
						String rasterFunctionSortField = this.mosaicRuleSettings.getSortField();
						String rasterFunctionSortValue = this.mosaicRuleSettings.getSortValue();
						int method = this.mosaicRuleSettings.getMosaicOperator();
	        			// A default mosaic method of -1 means no rule is built, so nothing is sent
	        			// and the where clause is not used.
	        			if (rasterFunction != -1) {
	        				MosaicRule newMosaicRule = new MosaicRule();
	        				newMosaicRule.setMethod(rasterFunction);
	        				if (StringUtil.isNotEmpty(rasterFunctionSortField)) {
	        					newMosaicRule.setSortField(rasterFunctionSortField);
	        				}
	        				if (StringUtil.isNotEmpty(rasterFunctionSortValue)) {
	        					newMosaicRule.setSortValue(rasterFunctionSortValue);
	        				}
	        				// The value from getMosaicOperator is applied only when it is not -1,
	        				// and an empty sort field or sort value is likewise skipped.
	        				if(method != -1) {
	        					newMosaicRule.setOperation(method);
	        				}
		        			newMosaicRule.setWhere(whereClause);
	        				hash.put(MOSAIC_RULE_KEY, newMosaicRule.toJson());
	        			}
	        		}
		        } else if (this.imageServiceParameters.getMosaicRule() != null) {
		        	// Without a where clause, the caller's mosaic rule is serialized as it is.
		        	hash.put(MOSAIC_RULE_KEY, imageServiceParameters.getMosaicRule().toJson());
		        }
		        
		        // time is only sent inside the imageServiceParameters branch, so a time extent set
		        // on its own does not reach the request.
		        if (this.timeExtent != null) {
		        	hash.put("time", timeExtent.toString());
		        }
	        }
	 
	        return hash;		
	}

	@Override
	public Map generateRequestParams() throws IOException {
		return buildRequestParams();
	}
	
	public TimeExtent getTimeExtent() {
		return timeExtent;
	}

	@Override
	public boolean validate() {
		return true;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageSpatialReference(SpatialReference imageSpatialReference) {
		this.imageSpatialReference = imageSpatialReference;
	}

	public void setBboxSpatialReference(SpatialReference bboxSpatialReference) {
		this.bboxSpatialReference = bboxSpatialReference;
	}
	
	public void setExtent(Envelope extent) {
		this.extent = extent;
	}

	public void setImageServiceParameters(ImageServiceParameters imageServiceParameters) {
		this.imageServiceParameters = imageServiceParameters;
	}

	public void setMosaicRuleSettings(ImageServiceInfo mosaicRuleSettings) {
		this.mosaicRuleSettings = mosaicRuleSettings;
	}
	
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	
	public void setTimeExtent(TimeExtent timeExtent) {
		this.timeExtent = timeExtent;
	}
}
