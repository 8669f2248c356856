/*
 * Builds an android.media.audiofx.Equalizer through reflection for one audio session and reads its
 * band level range and band count. The constructor sets available only when an instance was
 * created. Both getters check that flag and fall back to an empty array or -1, so callers still
 * get a value where the class or a constructor is absent.
 */
package com.zaltatro.android.player;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class EqualizerHelper {
	private Class equalizerClass = null;
	private boolean available = false;
	private Object equalizer = null;
	
	public EqualizerHelper(int priority, int audioSession){
		try {
			equalizerClass = Class.forName("android.media.audiofx.Equalizer");
			if (equalizerClass != null) {
				Constructor[] cons = equalizerClass.getConstructors();
				for (int i = 0; i < cons.length; i++) {
					Class[] paramsTypes = cons[i].getParameterTypes();
					// Every two-parameter constructor is tried with (priority, audioSession), and
					// a later match replaces an earlier instance.
					if (paramsTypes.length == 2) {
						equalizer = equalizerClass.getConstructor(paramsTypes)
						.newInstance(priority, audioSession);
						if (equalizer!=null)
							available = true;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	//获取均衡控制器支持的音效等级范围
	public short[] getBandLevels(){
		if(available){
			try {
				Method method = equalizerClass.getDeclaredMethod("getBandLevelRange");
				if (!method.isAccessible())
					method.setAccessible(true);
				
				return (short[])method.invoke(equalizer);
			} catch (Exception e) {
				Log.i("111", e.toString());
			}
		}
		
		return new short[0];
	}
	//获取均衡控制器支持调节的频段数量 
	public short getBandCount(){
		if(available){
			try {
				Method method = equalizerClass.getDeclaredMethod("getNumberOfBands");
				if (!method.isAccessible())
					method.setAccessible(true);
				
				return (Short)method.invoke(equalizer);
			} catch (Exception e) {
				Log.i("111", e.toString());
			}
		}
		return -1;
	}
}
