/*
 * Stateless reflection helpers that look up public methods and fields by name and call them,
 * folding every failure into a null result so callers on older SDKs can test for null instead of
 * catching.
 */
package net.zalvavik.camera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for camera APIs that older SDKs lack: each returns null instead of throwing
 * when the member is missing or the call fails.
 */
public final class ReflectManager
{

	/**
	 * The public method name(parameterTypes) of cls, or null when cls has none.
	 */
	public static Method maybeGetMethod(Class<?> cls, String name, Class<?>... parameterTypes)
	{
		try
		{
			// getMethod finds only public methods, inherited ones included; the lookup exceptions
			// are caught.
			return cls.getMethod(name, parameterTypes);
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Calls method on receiver (null for a static method) with args; null when method is null or
	 * the call fails.
	 */
	public static Object invoke(Method method, Object receiver, Object... args)
	{
		if (method == null)
		{
			return null;
		}
		try
		{
			// An exception thrown by the method itself arrives as InvocationTargetException and
			// also gives null, so null does not tell a failure from a void method or a null
			// return.
			return method.invoke(receiver, args);
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The value of the public field name of obj (an instance of cls), or null when it is missing.
	 */
	public static Object maybeGetFieldValue(Class<?> cls, Object obj, String name)
	{
		try
		{
			Field field = cls.getField(name);
			// For a static field obj is ignored; a null obj for an instance field throws, which
			// also gives null.
			return field.get(obj);
		} catch (Exception e)
		{
			return null;
		}
	}
}
