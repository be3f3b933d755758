/*
 * Abstract lookup from a resource name to its integer id, with one method per resource type such
 * as string, layout, drawable or style. Both shown subclasses log a name they cannot find and
 * return -1 for it.
 */
package com.dalroro.android.common.resource;

/**
 * 资源工具类，根据资源名称取得资源id值
 *
 */
public abstract class ResourceTool {	
	public abstract int getStringResid(String resName);
	
	public abstract int getIntResid(String resName);
	
	public abstract int getLayoutResid(String resName);
	
	public abstract int getIdResid(String resName);
	
	public abstract int getAnimResid(String resName);
	
	public abstract int getArrayResid(String resName);
	
	public abstract int getAttrResid(String resName);
	
	public abstract int getColorResid(String resName);
	
	public abstract int getDrawableResid(String resName);
	
	public abstract int getMenuResid(String resName);
	
	public abstract int getXmlResid(String resName);
	
	public abstract int getStyleResid(String resName);
	
	public abstract int getDimenResid(String resName);
	
	public abstract int getBoolResid(String resName);
	
}
