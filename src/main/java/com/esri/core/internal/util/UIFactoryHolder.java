/*
 * Keeps one static UIFactory and uses it to build task listeners from callbacks.
 * createTaskListener returns null until setUIFactory has been called. The factory is read into a
 * local, so the null check and the call use the same reference.
 */
package com.esri.core.internal.util;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

public final class UIFactoryHolder {
	public static void setUIFactory(UIFactory factory) {
		UIFactoryHolder.uiFactory = factory;
	}

	@SuppressWarnings("rawtypes")
	public static TaskListener createTaskListener(CallbackListener<?> clbk) {
		UIFactory factory = UIFactoryHolder.uiFactory;
		return factory == null ? null : factory.getListener(clbk);
	}

	private static UIFactory uiFactory;
}
