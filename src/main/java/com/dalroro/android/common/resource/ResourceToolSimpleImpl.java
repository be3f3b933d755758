/*
 * Resolves resource names to ids by reflection over the application's generated R class, found by
 * appending ".R" to the package name. The constructor loads that class and walks its nested
 * classes once, storing each recognised type class (string, layout, drawable and so on) in its own
 * field. Each getter then scans the stored class's declared fields for one whose name equals the
 * requested name and reads its int value. When a type class was not stored, the getter searches
 * R's nested classes again on that call. A failure to find the class or the field ends in a log
 * entry and -1.
 */
package com.dalroro.android.common.resource;

import android.content.Context;

import com.dalroro.android.common.app.BaseApplication;
import com.dalroro.android.common.utils.LogCat;

import java.lang.reflect.Field;

/**
 * 
 *	ResourceTool实现类，通过反射读取应用R类的内部类字段获取资源id，找不到时返回-1
 */
public class ResourceToolSimpleImpl extends ResourceTool{
	/**
	 * One cached nested class of R per resource type; each stays null when R has no nested class
	 * with that simple name, which makes the matching getter search again on each call.
	 */
	private Class stringClazz,integerClazz,layoutClazz,idClazz,animClazz,arrayClazz,attrClazz,colorClazz,drawableClazz,menuClazz,xmlClazz,styleClazz,dimenClazz,boolClazz;
	/**
	 * Static, so it is shared by all instances; every constructor that finds the class reassigns
	 * it, and the getters only read it.
	 */
	private static Class rClazz;
	private String applicationPackege;
	private String rPackege;
	
	/**
	 * Takes the package name from BaseApplication; otherwise it behaves the same as the Context
	 * constructor given null.
	 */
	public ResourceToolSimpleImpl(){
		applicationPackege = BaseApplication.getPackage();
		// Builds the R class name; for example, package com.example.app gives com.example.app.R.
		rPackege = new StringBuilder(String.valueOf(applicationPackege)).append(".R").toString();
		try {
			rClazz = Class.forName(rPackege);
			initClazz();
		} catch (ClassNotFoundException e) {
			LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege,e);
			// A missing R class stops construction: the ClassNotFoundException is logged and
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Uses the context's package name when a context is given, otherwise the one from
	 * BaseApplication; no Resources object is used.
	 */
	public ResourceToolSimpleImpl(Context context){
		if(context==null){
			applicationPackege = BaseApplication.getPackage();
		}else{
			applicationPackege = context.getPackageName();			
		}
		rPackege = new StringBuilder(String.valueOf(applicationPackege)).append(".R").toString();
		try {
			rClazz = Class.forName(rPackege);
			initClazz();
		} catch (ClassNotFoundException e) {
			LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege,e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Matches nested classes by exact simple name against the fourteen handled types; any other
	 * nested class is ignored.
	 */
	private void initClazz(){
		Class[] clazzs = rClazz.getClasses();
		for(Class clazz:clazzs){
			String className = clazz.getSimpleName();
			if(className.equals("string")){
				stringClazz = clazz;
			}else if(className.equals("integer")){
				integerClazz = clazz;
			}else if(className.equals("layout")){
				layoutClazz = clazz;
			}else if(className.equals("id")){
				idClazz = clazz;
			}else if(className.equals("anim")){
				animClazz = clazz;
			}else if(className.equals("array")){
				arrayClazz = clazz;
			}else if(className.equals("attr")){
				attrClazz = clazz;
			}else if(className.equals("color")){
				colorClazz = clazz;
			}else if(className.equals("drawable")){
				drawableClazz = clazz;
			}else if(className.equals("menu")){
				menuClazz = clazz;
			}else if(className.equals("xml")){
				xmlClazz = clazz;
			}else if(className.equals("style")){
				styleClazz = clazz;
			}else if(className.equals("dimen")){
				dimenClazz = clazz;
			}else if(className.equals("bool")){
				boolClazz = clazz;
			}
		}
	}
	
	/**
	 * There are three outcomes. If stringClazz is cached, the field is read directly. If it is
	 * not, R's nested classes are searched again and a match is cached. If it is still absent, a
	 * class-not-found message is logged and -1 is returned. Every getter below repeats this
	 * pattern with only the type name changed.
	 */
	@Override
	public int getStringResid(String resName) {
		int resid = -1;
		if(stringClazz==null){
			// Guard on the R class; when it fails, the method returns -1 without a log entry.
			if(rClazz!=null){
				String classType="string";
				// Caching the search result means the scan of R's nested classes repeats only
				// while the class stays missing.
				stringClazz = getClazz(classType);
				if(stringClazz!=null){
					resid = getFieldValue(stringClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(stringClazz,resName);
		}
		return resid;
	}

	@Override 
	public int getIntResid(String resName) {
		int resid = -1;
		if(integerClazz==null){
			if(rClazz!=null){
				String classType="integer";
				integerClazz = getClazz(classType);
				if(integerClazz!=null){
					resid = getFieldValue(integerClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(integerClazz,resName);
		}
		return resid;
	}

	@Override
	public int getLayoutResid(String resName) {
		int resid = -1;
		if(layoutClazz==null){
			if(rClazz!=null){
				String classType="layout";
				layoutClazz = getClazz(classType);
				if(layoutClazz!=null){
					resid = getFieldValue(layoutClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(layoutClazz,resName);
		}
		return resid;
	}

	@Override
	public int getIdResid(String resName) {
		int resid = -1;
		if(idClazz==null){
			if(rClazz!=null){
				String classType="id";
				idClazz = getClazz(classType);
				if(idClazz!=null){
					resid = getFieldValue(idClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(idClazz,resName);
		}
		return resid;
	}

	@Override
	public int getAnimResid(String resName) {
		int resid = -1;
		if(animClazz==null){
			if(rClazz!=null){
				String classType="anim";
				animClazz = getClazz(classType);
				if(animClazz!=null){
					resid = getFieldValue(animClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(animClazz,resName);
		}
		return resid;
	}

	@Override
	public int getArrayResid(String resName) {
		int resid = -1;
		if(arrayClazz==null){
			if(rClazz!=null){
				String classType="array";
				arrayClazz = getClazz(classType);
				if(arrayClazz!=null){
					resid = getFieldValue(arrayClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(arrayClazz,resName);
		}
		return resid;
	}

	@Override
	public int getAttrResid(String resName) {
		int resid = -1;
		if(attrClazz==null){
			if(rClazz!=null){
				String classType="attr";
				attrClazz = getClazz(classType);
				if(attrClazz!=null){
					resid = getFieldValue(attrClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(attrClazz,resName);
		}
		return resid;
	}

	@Override
	public int getColorResid(String resName) {
		int resid = -1;
		if(colorClazz==null){
			if(rClazz!=null){
				String classType="color";
				colorClazz = getClazz(classType);
				if(colorClazz!=null){
					resid = getFieldValue(colorClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(colorClazz,resName);
		}
		return resid;
	}

	@Override
	public int getDrawableResid(String resName) {
		int resid = -1;
		if(drawableClazz==null){
			if(rClazz!=null){
				String classType="drawable";
				drawableClazz = getClazz(classType);
				if(drawableClazz!=null){
					resid = getFieldValue(drawableClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(drawableClazz,resName);
		}
		return resid;
	}

	@Override
	public int getMenuResid(String resName) {
		int resid = -1;
		if(menuClazz==null){
			if(rClazz!=null){
				String classType="menu";
				menuClazz = getClazz(classType);
				if(menuClazz!=null){
					resid = getFieldValue(menuClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(menuClazz,resName);
		}
		return resid;
	}

	@Override
	public int getXmlResid(String resName) {
		int resid = -1;
		if(xmlClazz==null){
			if(rClazz!=null){
				String classType="xml";
				xmlClazz = getClazz(classType);
				if(xmlClazz!=null){
					resid = getFieldValue(xmlClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(xmlClazz,resName);
		}
		return resid;
	}

	@Override
	public int getStyleResid(String resName) {
		int resid = -1;
		if(styleClazz==null){
			if(rClazz!=null){
				String classType="style";
				styleClazz = getClazz(classType);
				if(styleClazz!=null){
					resid = getFieldValue(styleClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(styleClazz,resName);
		}
		return resid;
	}

	@Override
	public int getDimenResid(String resName) {
		int resid = -1;
		if(dimenClazz==null){
			if(rClazz!=null){
				String classType="dimen";
				dimenClazz = getClazz(classType);
				if(dimenClazz!=null){
					resid = getFieldValue(dimenClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(dimenClazz,resName);
		}
		return resid;
	}

	/**
	 * Returns the int value of the first declared field whose name exactly equals resName,
	 * matching case-sensitively; resName must not be null. For example, passing R's layout class
	 * with "main" returns the value of its main field. An instance of the class is created first
	 * and passed to getInt. An access or instantiation error is logged, and the method then falls
	 * through to the not-found path.
	 */
	private int getFieldValue(Class clazz,String resName) { 
		Field[] fds = clazz.getDeclaredFields(); 
		try {
			// The nested class needs an accessible no-argument constructor; otherwise the
			// exception is caught below and the result is -1.
			Object obj = clazz.newInstance();
			for (Field field : fds) {
				if (resName.equals(field.getName())) { 
					return field.getInt(obj); 
				} 
			}
		} catch (IllegalAccessException e) {
			LogCat.e("ResourceUtils", "getFieldValue", e);
		} catch (InstantiationException e) {
			LogCat.e("ResourceUtils", "getFieldValue", e);
		} 
		// Reached both when no field matches and after a caught exception, so each of these
		// failures returns -1.
		LogCat.e("ResourceUtils", "getFieldValue No Field "+resName+" in Class "+clazz.getName()); 
		return -1; 	 
	}
	
	/**
	 * Linear search of R's public nested classes by exact simple name; returns null when none
	 * matches, and callers log that case.
	 */
	private Class getClazz(String classType){
		for(Class clazz:rClazz.getClasses()){
			String className = clazz.getSimpleName();
			if(className.equals(classType)){
				return clazz;
			}
		}
		return null;
	}

	/**
	 * Same pattern as getStringResid, for the bool type.
	 */
	@Override
	public int getBoolResid(String resName) {
		int resid = -1;
		if(boolClazz==null){
			if(rClazz!=null){
				String classType="bool";
				boolClazz = getClazz(classType);
				if(boolClazz!=null){
					resid = getFieldValue(boolClazz,resName);
				}else{
					LogCat.e("ResourceUtils", "ClassNotFoundException:"+rPackege+"."+classType);
				}
			}
		}else{
			resid = getFieldValue(boolClazz,resName);
		}
		return resid;
	}
}
