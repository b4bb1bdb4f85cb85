/*
 * Declares a typed key-value settings store with start and stop calls. Each of string, int, float
 * and boolean has a getter that takes a default and two setters, one with a doCommit flag. A
 * separate commit call is also declared.
 */
package org.fenvavia.ngn.services;

public interface INgnConfigurationService {
	void start();
	void stop();
	
	String getString(String key, String defValue);
	boolean putString(String key, String value, boolean doCommit);
	boolean putString(String key, String value);

	int getInt(String key, int defValue);
	boolean putInt(String key, int value, boolean doCommit);
	boolean putInt(String key, int value);

	float getFloat(String key, float defValue);
	boolean putFloat(String key, float value, boolean doCommit);
	boolean putFloat(String key, float value);

	boolean getBoolean(String key, boolean defValue);
	boolean putBoolean(String key, boolean value, boolean doCommit);
	boolean putBoolean(String key, boolean value);
	
	boolean commit();
}
