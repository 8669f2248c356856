/*
 * Loads each name in libraries with System.loadLibrary. A failure on any name logs it and returns
 * with both flags false, so a later call retries from the first name. isLoaded reports true only
 * after every name has loaded.
 */
package com.zaltatro.android.player;

import android.util.Log;

/**
 * Loads the native player libraries.
 */
public class FFMpegLibLoader {
	public static final String[] libraries = {
			"kgmedia" 
			 };

	private static boolean loaded = false;
	private static boolean initialized = false;

	public static void loadLibraries() {
		// After a full success, later calls return at once.
		if (!initialized) {
			for (int i = 0; i < libraries.length; i++) {
				try {
					System.loadLibrary(libraries[i]);
				} catch (UnsatisfiedLinkError e) {
					Log.d("FFMpeg", "Couldn't load lib: " + libraries[i]
							+ " - " + e.getMessage());
					initialized = false;
					loaded = false;
					return;
				} catch (Exception e) {
					Log.d("FFMpeg", "Couldn't load lib: " + libraries[i]
							+ " - " + e.getMessage());
					initialized = false;
					loaded = false;
					return;
				}
			}
			loaded = true;
			initialized = true;
		}
	}
	
	public static boolean isLoaded(){
		return loaded;
	}

	private static int loadCount = 0;
	private static int errorCount = 0;
	private static int mediaInfoA = -1;
	private static int mediaInfoB = -1;
	private static int mediaInfoC = -1;

    
}
