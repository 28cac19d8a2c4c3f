/*
 * Holds one Profile that is fixed at construction. getProfile returns that same object, so changes
 * made through it stay inside this wrapper.
 */
package com.quavivel.kchartapp.json;

import com.quavivel.kchartapp.beans.Profile;

/**
 * Wraps one Profile; the no-argument constructor creates an empty one to fill.
 */
public class ProfileJson {

	private Profile profile;

	public ProfileJson(){
		this.profile = new Profile();
	}

	public ProfileJson(Profile profile){
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}
}
