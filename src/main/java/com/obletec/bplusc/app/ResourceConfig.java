/*
 * Finds Android resource ids by type and name through reflection on the app's generated R class,
 * so callers need no compile-time reference to R. Every typed getter passes the static context set
 * by init, so init must be called before any lookup. getIdByName returns an int id and
 * getIdsByName an int array. Both print any reflection failure and fall back to 0 or null.
 */
package com.obletec.bplusc.app;

import android.content.Context;

public class ResourceConfig {

	/**
	 * Set only by init and handed to every lookup, which reads the package name from it.
	 */
	private static Context mContext;

	public static void init(Context con) {
		mContext = con;
	}

	public static int getAnimResource(String name) {
		return getIdByName(mContext, "anim", name);
	}

	public static int getArrayResource(String name) {
		return getIdByName(mContext ,"array", name);
	}

	public static int getAttrResource(String name) {
		return getIdByName(mContext,"attr", name);
	}

	public static int getColorResource(String name) {
		return getIdByName(mContext,"color", name);
	}

	public static int getDimenResource(String name) {
		return getIdByName(mContext,"dimen", name);
	}

	public static int getDrawableResource(String name) {
		return getIdByName(mContext,"drawable", name);
	}

	/**
	 * Loads the class named package plus ".R" and scans its nested classes for the one whose name
	 * after '$' equals className. For example, "pkg.R$layout" splits to "layout". It then reads
	 * the static int field called name. The result is 0 when the R class, the nested class or the
	 * field is missing.
	 */
	public static int getIdByName(Context context ,String className,
			String name) {
		int id = 0;
		String packageName = context.getPackageName();
		Class<?> r = null;
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			// The field is static, so the object passed to getInt is not used for the read.
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	public static int getIdResource(String name) {
		return getIdByName(mContext,"id", name);
	}

	/**
	 * Same lookup as getIdByName, but for fields that hold int arrays, such as styleable arrays.
	 * Returns null when the field is null, is not an array, or any reflection step fails.
	 */
	public static int[] getIdsByName(Context context ,String className,
			String name) {
		String packageName = context.getPackageName();
		Class<?> r = null;
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			// The field must exist, be non-null and hold an array before it is cast to int[].
			if (desireClass != null
					&& desireClass.getField(name).get(desireClass) != null
					&& desireClass.getField(name).get(desireClass).getClass()
							.isArray()) {
				int[] array = (int[]) desireClass.getField(name).get(
						desireClass);
				return array;
			}

			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static int getLayoutResource(String name) {
		return getIdByName(mContext,"layout", name);
	}

	public static int getStringResource(String name) {
		return getIdByName(mContext,"string", name);
	}

	public static int getStyleResource(String name) {
		return getIdByName(mContext,"style", name);
	}

	/**
	 * Returns the whole styleable attribute array, while getStyleableResource below returns a
	 * single styleable int field.
	 */
	public static int[] getStyleableArrayResource(String name) {
		return getIdsByName(mContext,"styleable", name);
	}

	public static int getStyleableResource(String name) {
		return getIdByName(mContext,"styleable", name);
	}
}
