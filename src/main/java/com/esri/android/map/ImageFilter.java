package com.esri.android.map;

import android.graphics.Bitmap;

/**
 * ImageFilter is an interface for image editing.
 * To filter images, implement ImageFilter and its applyFilter method.
 * Below is a sample code.
 * 
 * <pre>
 * <code>
 *  
 * class GrayFilter implements ImageFilter{
 * 
 *        // Apply the simple gray filter   
 * 	  public Bitmap applyFilter(Bitmap original){
 * 		 int grayImage=0;
 * 		 int height = original.getHeight();
 * 	     int width = original.getWidth();
 * 	     int middle=0;
 * 	     for(int i=0; i<height;i++){
 * 	        for(int j=0;j<width;j++){
 * 	           int pixel = original.getPixel(j,i);
 *             int R = pixel & 0xff;
 *             int G = pixel & 0xff00;
 *             G=G>>8;
 *             int B = pixel & 0xff0000;
 *             B=B>>16;
 * 			 middle=(int)(R*0.3+G*0.6+B*0.3);
 *              grayImage=Color.argb(255, middle, middle,middle);
 *              original.setPixel(j, i, grayImage);
 *           }
 * 	     }
 * 	     return original;       
 * 	 }
 * }
 * </code>
 * </pre>
 * 
 * @where.supported(android)
 */

public interface ImageFilter {
	/**
	 * Apply the filter you want to use. An Bitmap Object will be sent in 
	 * and a Bitmap filter applied one will be required to return. 
	 * @where.supported(android)
	 */
	Bitmap applyFilter(Bitmap bitmap);
}
