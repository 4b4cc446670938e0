/*
 * Calls a method by name, looking first in the object's class and then in each superclass for a
 * declared method with exactly these parameter types, and makes it accessible before invoking it.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.lang.reflect.Method;

/**
 * 反射调用（可调用父类中的非公开方法）。
 */
public class ReflectionUtils {

	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes,
			Object[] args) throws Exception {
		Class<?> clazz = target.getClass();
		while (clazz != null) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
		throw new NoSuchMethodException(methodName);
	}
}
