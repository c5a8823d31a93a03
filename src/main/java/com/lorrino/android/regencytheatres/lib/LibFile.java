/*
 * Keeps the user's favorite theater ids in private shared preferences as one string in which each
 * id ends with a colon, such as "12:7:". It is a lazily created single instance. Add and remove
 * are synchronized on it, and each commits the whole rewritten string.
 */
package com.lorrino.android.regencytheatres.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrino.android.regencytheatres.AppConstants;

public class LibFile {

	SharedPreferences settings;
	Context context;
	private static LibFile instance = null;
	

	// Returns the shared instance, creating it with the given context on first call.
	public static LibFile getInstance(Context c) {
		// Only the first caller's context is kept; later contexts passed in are ignored.
		if (instance == null)
			instance = new LibFile(c);
		return instance;
	}

	private LibFile(Context context) {
		this.context = context;
		this.settings = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public synchronized void addFavoriteTheater(String theaterid) throws Exception {
		
		String fav_theaters = settings.getString("fav_theaters", "");
		
		// Both checks are needed because the first id has no leading colon. With "12:7:", adding
		// "7" matches ":7:" and adding "12" matches the prefix "12:". Adding "2" matches neither,
		// giving "12:7:2:".
		if (fav_theaters.contains(":"+theaterid+":")) return;		
		if (fav_theaters.startsWith(theaterid+":")) return;
		
		fav_theaters = fav_theaters + theaterid + ":";
		
		settings.edit().putString("fav_theaters", fav_theaters).commit();
		
	}

	
	public synchronized void removeFavoriteTheater(String theaterid) throws Exception {
		
		String fav_theaters = settings.getString("fav_theaters", "");
		
		// Remove only the whole id entry, not a suffix of a longer id
		fav_theaters = (":" + fav_theaters).replace(":" + theaterid + ":", ":").substring(1);
		
		settings.edit().putString("fav_theaters", fav_theaters).commit();
		
	}	
	
	public String getFavouriteTheaters() {		
		return settings.getString("fav_theaters", "");		
	}
	
}
