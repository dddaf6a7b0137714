/*
 * Converts a CallbackListener into a TaskListener. Implementations are installed through
 * UIFactoryHolder.
 */
package com.esri.core.internal.util;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

public interface UIFactory {
	@SuppressWarnings("rawtypes")
	TaskListener<?> getListener(CallbackListener<?> clbk);
}
