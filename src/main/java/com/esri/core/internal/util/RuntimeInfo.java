/*
 * At class load, checks whether the JVM is Dalvik and picks a runtime name and a matching
 * NativeLoader. Each loader's initialize finds a platform-specific class by reflection and calls
 * its static no-argument initialize method.
 */
package com.esri.core.internal.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class RuntimeInfo {
	/***********************************************************
	 * JAVA SE
	 ***********************************************************/
	public static final String JAVASE_VERSION = "10.2.4";

	/***********************************************************
	 * ANDROID
	 ***********************************************************/
	public static final String ANDROID_VERSION = "10.2.9";

	/***********************************************************
	 * SINGLETON
	 ***********************************************************/
	public static String runtimeName = "ArcGIS.JavaSE." + JAVASE_VERSION;
	private static NativeLoader loader;
	static {
		// Only a VM name equal to "Dalvik", ignoring case, selects Android. Any other name, or no
		// name, keeps the Java SE name and loader.
		String name = System.getProperty("java.vm.name");
		if (name != null && name.equalsIgnoreCase("Dalvik")) {
			/** Android **/
			runtimeName = "ArcGIS.Android-" + ANDROID_VERSION;
			loader = new NativeLoader() {
				@Override
				public void initialize() {
					invokeInitialize("com.esri.core.internal.RuntimeHelper");
				}

				@Override
				public boolean isAndroid() {
					return true;
				}
			};

		} else {
			/** Java SE runtime **/
			loader = new NativeLoader() {
				@Override
				public void initialize() {
					invokeInitialize("com.esri.runtime.ArcGISRuntime");
				}

				@Override
				public boolean isAndroid() {
					return false;
				}
			};
		}
	}

	/**
	 * The class is looked up by name at call time, so only the current platform's class has to be
	 * present. Each listed exception is printed and not rethrown, so callers cannot tell whether
	 * setup ran. That includes a failure inside initialize itself, which arrives wrapped in
	 * InvocationTargetException.
	 */
	private static void invokeInitialize(String clsName) {
		try {
			Class<?> cls = Class.forName(clsName);
			Method init = cls.getMethod("initialize");
			init.invoke(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loader is assigned once in the static initializer, so this returns the same instance on
	 * every call.
	 */
	public static final synchronized NativeLoader getNativeLoader() {
		return loader;
	}

}
