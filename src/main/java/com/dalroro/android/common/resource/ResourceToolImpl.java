/*
 * Resolves resource names to ids through the platform's Resources.getIdentifier, using a package
 * name and Resources taken either from a supplied Context or from BaseApplication. Every getter
 * follows the same steps: it asks for the identifier under a fixed type name, and if the answer is
 * below 1 it logs the package, type and name and returns -1 instead. The getters differ only in
 * the type string passed to getIdentifier and the label in the log. The instance keeps no other
 * state, so after construction the getters are independent of each other and of call order.
 */
package com.dalroro.android.common.resource;

import android.content.Context;
import android.content.res.Resources;

import com.dalroro.android.common.app.BaseApplication;
import com.dalroro.android.common.utils.LogCat;

/**
 * 
 *	ResourceTool实现类，通过Resources.getIdentifier根据资源名称获取资源id，找不到时返回-1
 */
public class ResourceToolImpl extends ResourceTool{
	String TAG = "ResourceToolImpl";
	/**
	 * Package searched by every lookup; like resouces, it is set at construction and never
	 * reassigned.
	 */
	private String applicationPackege;
	Resources resouces;
	
	/**
	 * Takes the package and resources from BaseApplication, which must already hold a context when
	 * this runs.
	 */
	public ResourceToolImpl(){
		applicationPackege = BaseApplication.getPackage();
		resouces = BaseApplication.getContext().getResources(); 
	}
	
	/**
	 * A null context falls back to BaseApplication, as the no-argument constructor does; otherwise
	 * the given context's own package name and resources are used.
	 */
	public ResourceToolImpl(Context context){
		if(context==null){
			applicationPackege = BaseApplication.getPackage();
			resouces = BaseApplication.getContext().getResources(); 
		}else{
			applicationPackege = context.getPackageName();			
			resouces = context.getResources(); 
		}
	}
	
	@Override
	public int getStringResid(String resName) {
		// getIdentifier returns 0 when no resource of that name and type exists; for example,
		// getStringResid("title") with no string named title gets 0 here.
		int resid = resouces.getIdentifier(resName, "string", applicationPackege);
		// Turns the 0 not-found value into -1, the miss value shared with ResourceToolSimpleImpl,
		// and logs the miss.
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".String."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override 
	public int getIntResid(String resName) {
		int resid = resouces.getIdentifier(resName, "integer", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Integer."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getLayoutResid(String resName) {
		int resid = resouces.getIdentifier(resName, "layout", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Layout."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getIdResid(String resName) {
		int resid = resouces.getIdentifier(resName, "id", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Id."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getAnimResid(String resName) {
		int resid = resouces.getIdentifier(resName, "anim", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Anim."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getArrayResid(String resName) {
		int resid = resouces.getIdentifier(resName, "array", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Array."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getAttrResid(String resName) {
		int resid = resouces.getIdentifier(resName, "attr", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Attr."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getColorResid(String resName) {
		int resid = resouces.getIdentifier(resName, "color", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Color."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getDrawableResid(String resName) {
		int resid = resouces.getIdentifier(resName, "drawable", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Drawable."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getMenuResid(String resName) {
		int resid = resouces.getIdentifier(resName, "menu", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Menu."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getXmlResid(String resName) {
		int resid = resouces.getIdentifier(resName, "xml", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Xml."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getStyleResid(String resName) {
		int resid = resouces.getIdentifier(resName, "style", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Style."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getDimenResid(String resName) {
		int resid = resouces.getIdentifier(resName, "dimen", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".Dimen."+resName);
			resid = -1;
		}
		return resid;
	}

	@Override
	public int getBoolResid(String resName) {
		int resid = resouces.getIdentifier(resName, "bool", applicationPackege);
		if(resid<1){
			LogCat.e(TAG,"Not have:"+applicationPackege+".bool."+resName);
			resid = -1;
		}
		return resid;
	}
	
}
