package com.valtano.util;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class BeanUtil {

	private static final Log log = LogUtils.makeLogger();

	private static Map methodCache = Collections.synchronizedMap(new HashMap());

	public static Object invokeMethod(String name, Object invokee) {
		Object result = null;
		String key = buildMethodKey(invokee.getClass(), name, null);
		Method meth = (Method) methodCache.get(key);

		try {
			if (meth == null) {
				meth = invokee.getClass().getMethod(name, null);
				methodCache.put(key, meth);
			}
			result = meth.invoke(invokee, null);
		} catch (Exception e) {
			// Ignore any errors
		}

		return result;
	}

	/**
	 * Perform the "name" method with one argument, looked up by the argument's
	 * class. If the particular method is not found, it goes up the argument's
	 * inheritance chain until it finds one.
	 */

	public static Object invokeMethodWithArg(String name, Object invokee, Object arg) {
		Object result = null;
		Class objectType = arg.getClass();

		while (objectType != null) {
			try {
				String key = buildMethodKey(invokee.getClass(), name, objectType);
				Method meth = (Method) methodCache.get(key);

				if (meth == null) {
					meth = invokee.getClass().getMethod(name, objectType);
					methodCache.put(key, meth);
				}

				result = meth.invoke(invokee, arg);
				break;
			} catch (NoSuchMethodException t) {
				// Go up the chain and look again
				objectType = objectType.getSuperclass();
			} catch (Exception t) {
				// Ignore any errors of the method found
				break;
			}
		}

		return result;
	}

	public static Object invokeMethodWithArgType(String name, Object invokee, Object arg, Class argType) {
		Object result = null;

		try {
			String key = buildMethodKey(invokee.getClass(), name, argType);
			Method meth = (Method) methodCache.get(key);

			if (meth == null) {
				meth = invokee.getClass().getMethod(name, argType);
				methodCache.put(key, meth);
			}

			result = meth.invoke(invokee, arg);
		} catch (Exception t) {
			// Ignore any errors
		}

		return result;
	}

	private static String buildMethodKey(Class type, String name, Class argType) {
		StringBuffer key = new StringBuffer(type.getName()).append('+');
		key.append(name).append('+');
		if (argType != null) {
			key.append(argType.getName());
		}
		return key.toString();
	}

	/**
	 * Returns the BeanInfo for the class, preferring a companion BeanInfo class
	 * created through newInstance and otherwise using introspection.
	 */
	public static BeanInfo getBeanInfo(Class cls) {
		BeanInfo bi = null;

		try {
			// Try a companion BeanInfo class first
			bi = (BeanInfo) newInstance(cls, new StringBuffer(cls.getName()).append(strings[3]).toString());
			if (bi == null) {
				bi = Introspector.getBeanInfo(cls);
			}
		} catch (Exception e) {
			// Note: this is NOT an error, defaults are provided.
			try {
				bi = Introspector.getBeanInfo(cls);
			} catch (IntrospectionException e1) {
				log.warn(new StringBuffer(strings[2]).append(cls).toString(), e1);
			}
		}

		return bi;
	}

	/**
	 * Creates an instance of the named class, trying the class loader of the
	 * given class first, then the system class loader and finally the current
	 * thread's context class loader.
	 */
	public static Object newInstance(Class cls, String className)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		ClassLoader loader = cls.getClassLoader();

		if (loader != null) {
			try {
				return loader.loadClass(className).newInstance();
			} catch (Exception e) {
			}
		}

		try {
			loader = ClassLoader.getSystemClassLoader();
			if (loader != null) {
				return loader.loadClass(className).newInstance();
			}
		} catch (Exception e) {
		}

		return Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
	}

	/**
	 * Sets a bean attribute with the given value for this bean type. "cls" is the
	 * class representing an instance of the bean. "name" is the name of the class
	 * attribute to set. "value" is the value to set the bean attribute to.
	 */
	public static void setBeanAttribute(Class cls, String name, Object value) {
		BeanInfo bi = getBeanInfo(cls);
		BeanDescriptor bd = bi.getBeanDescriptor();
		bd.setValue(name, value);
	}

	/**
	 * Gets a bean attribute for this bean instance of cls. "cls" is the class
	 * representing an instance of the bean. "name" is the name of the class
	 * attribute to get. Returns the value of the given class attribute for this
	 * bean.
	 */
	public static Object getBeanAttribute(Class cls, String name) {
		BeanInfo bi = getBeanInfo(cls);
		BeanDescriptor bd = bi.getBeanDescriptor();
		return bd.getValue(name);
	}

	/**
	 * Returns the PropertyDescriptor for a given Bean property.
	 *
	 */

	public static PropertyDescriptor getPropertyDescriptor(Class contextClass,
			String name) {
		BeanInfo bi = getBeanInfo(contextClass);
		PropertyDescriptor[] desc = bi.getPropertyDescriptors();

		PropertyDescriptor result = null;

		for (int j = 0; j < desc.length; j++) {
			// NPE: name.equals
			if (name.equals(desc[j].getName())) {
				result = desc[j];
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the READ value of a given property.
	 */

	public static Object getProperty(Object obj, String name) {
		PropertyDescriptor desc = getPropertyDescriptor(obj.getClass(), name);
		if (desc == null || desc.getReadMethod() == null) {
			System.err.println(new StringBuffer(strings[1]).append(name).append(strings[0]).append(obj.getClass()).toString());
			return null;
		}

		Method method = desc.getReadMethod();

		Object[] args = new Object[0];
		Object result = null;

		try {
			result = method.invoke(obj, args);
		} catch (Exception t) {
			// Should never get an exception
			Util.impossible(t);
		}

		return result;
	}

	/**
	 * Sets a property attribute with the given value for this bean type. "cls" is
	 * the class representing an instance of the bean. "name" is the name of the
	 * property to set. "value" is the value to set the bean attribute to.
	 */

	public static void setPropertyAttribute(Class cls, String name,
			String attributeName, Object value) {
		PropertyDescriptor descriptor = getPropertyDescriptor(cls, name);
		if (descriptor == null) {
			System.err.println(new StringBuffer(strings[1]).append(name).append(strings[0]).append(cls).toString());
			return;
		}
		descriptor.setValue(attributeName, value);
	}

	private static String[] strings = new String[] {
			decode(
						toXorChars("\u0068\u0007\u0056\u006e")),
			decode(
						toXorChars("\u0006\u0001\u0018\u003e\u0064\u0027\u001e\u005d\u003c\u0062\u0031\u004e")),
			decode(
						toXorChars("\u000b\u000f\u0056\u0020\u0079\u003c\u004e\u005f\u002b\u0062\u0068\u001a\u0050\u002b\u0036\n\u000b\u0059\u0020\u005f\u0026\u0008\u0057\u006e\u0079\u002e\u004e")),
			decode(
						toXorChars("\n\u000b\u0059\u0020\u005f\u0026\u0008\u0057")),
			decode(
						toXorChars("\u002e\u0002\u0059\u0029\u0071\u002d\n")) };

	private static char[] toXorChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 22);
		return chars;
	}

	// Undoes the XOR obfuscation of the string table
	private static String decode(char[] chars) {
		int n = chars.length;
		int n2 = n;
		for (int j = 0; n2 > j; ++j) {
			char k = switch (j % 5) {
			case 0:
				yield 72;
			case 1:
				yield 110;
			case 2:
				yield 56;
			case 3:
				yield 78;
			default:
				yield 22;
			};
			chars[j] = (char)(chars[j] ^ k);
		}
		return new String(chars).intern();
	}

	/**
	 * Determine if the bean has been flagged.
	 */

	public static boolean isBeanFlagSet(Object obj) {
		BeanInfo bi = getBeanInfo(obj.getClass());
		Boolean result = Boolean.FALSE;
		if (bi != null) {
			result = (Boolean) bi.getBeanDescriptor().getValue(strings[4]);
			if (result == null) {
				result = Boolean.FALSE;
			}
		}
		return result.booleanValue();
	}
}
