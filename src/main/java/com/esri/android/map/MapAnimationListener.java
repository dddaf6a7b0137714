/*
 * Package-private callbacks, one taking a boolean, another signalling completion with no
 * arguments.
 */
package com.esri.android.map;

/*package*/ interface MapAnimationListener {
	
	void onAnimationFinished();
	
	void onAnimating(boolean value);
}
