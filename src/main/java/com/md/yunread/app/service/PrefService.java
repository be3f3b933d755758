/*
 * Keeps two boolean settings, music and sound, in a private SharedPreferences file and caches them
 * in static fields shared by every instance. Each constructor call reloads both fields from
 * storage, and each setter commits to storage before it updates its field.
 * changeLocaleAccordingOptions reads the cached music field, so it sees the value from the last
 * load or set.
 */
package com.md.yunread.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 用于保存部分偏好设置
 *
 */
public class PrefService {
	//定义偏好设置名称
	private static final String PREF_NAME = "ITCAST_PREF";
	private static final String GAME_MUSIC = "GAME_MUSIC";
	private static final String GAME_SOUND = "GAME_SOUND";
	/**
	 * Both flags start true and hold that value until a constructor or setter runs; the
	 * missing-key default in the constructor is also true.
	 */
	private static boolean music = true;
	private static boolean sound = true;
	
	public PrefService(Context context){
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME,
			 	Context.MODE_PRIVATE);
		// Creating any new instance overwrites the shared static values with what is stored.
		music = sPref.getBoolean(GAME_MUSIC, true);
		sound = sPref.getBoolean(GAME_SOUND, true);
	}
	public boolean isGameMusic(){
		return music;
	}
	public void setGameMusic(boolean gameMusic,Context context){
		//保存到xml文件中的偏好设置，保存游戏的背景音乐的状态
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME,
			 	Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		//提交用户偏好
		ed.putBoolean(GAME_MUSIC, gameMusic);
		// commit writes to disk before returning, so the stored value is saved before the cached
		// field changes.
		ed.commit();
		music = gameMusic;
	}
	public boolean isGameSound(){
		return sound;
	}
	public void setGameSound(boolean gameSound,Context context){
		//保存到xml文件中的偏好设置，保存游戏音效的状态
		SharedPreferences sPref = context.getSharedPreferences(PREF_NAME,
			 	Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		//提交用户偏好
		ed.putBoolean(GAME_SOUND, gameSound);
		// Same order as setGameMusic: the value is saved first, then the cached field is updated.
		ed.commit();
		sound = gameSound;
	}

    public static void changeLocaleAccordingOptions(Context context) {
        //根据 music 设置决定界面语言
        Locale locale;
        // Picks English when music is true and Chinese when it is false; before any load or set,
        // music is true, so the result is English.
        if(music){
            locale =Locale.ENGLISH;
        }else{
            locale =Locale.CHINESE;
        }
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates only the given context's Resources; other contexts keep their current locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
