/*
 * Loads config.properties from the application's assets into a single process-wide instance and
 * answers key lookups from it. The first getInstance call builds the instance, which reads the
 * file at once, so later calls only return the cached object.
 */
package com.dalroro.android.common.resource;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 框架配置文件读取工具类
 */
public class Configs {
	private static Configs configs;
	private Properties properties;
	private static Object lock = new Object();
	private Context context;
	private static String RESOURCETOOLCLASSPATHKEY="ResourceTool.classpath";
	
	private Configs(Context context) throws Exception{
		this.context = context;
		load();
	}
	
	/**
	 * The context is used only on the first successful call and later calls ignore it. If load
	 * throws, configs stays null and the next call tries again.
	 */
	public static Configs getInstance(Context context) throws Exception{
		if(configs==null){
			synchronized(lock){
				if(configs==null){
					configs = new Configs(context);
				}
			}
		}
		return configs;
	}
	
	private void load() throws Exception{
		//加载资源文件
		properties = new Properties();
		InputStream inputStream = null;
		try{
			inputStream = context.getAssets().open("config.properties");
		}catch (Exception e) {
			// A missing asset is rethrown with a message naming the file that was expected.
			throw new Exception("assets下的config.properties配置文件找不到",e);
		}
		try {
			properties.load(inputStream);
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream is closed whether or not loading succeeded, and errors from close are
			// ignored.
			try {
				inputStream.close();
			} catch (Exception e) {}
		}
	}
	
	/**根据属性名称获取配置文件中的属性
	 * @param key
	 * @return
	 */
	public String getProperty(String key){
		return properties==null?null:properties.getProperty(key);
	}
	
	/**根据属性名称获取配置文件中的属性
	 * @param key
	 * @return
	 */
	public String getProperty(String key,String defvalue){
		return properties!=null?properties.getProperty(key, defvalue):defvalue;
	}

	public String getResourceToolClasspath(){
		return properties.getProperty(RESOURCETOOLCLASSPATHKEY);
	}
}
