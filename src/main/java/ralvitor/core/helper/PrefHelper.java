/*
 * Reads and writes single values in Android SharedPreferences files, each opened by name in
 * private mode using the context returned by ContextHolder.getContext(). Every overload without a
 * file name targets the shared "_app_settings_" file, while the forms that take prefName do the
 * real work. Each put opens a fresh editor and saves with apply, which updates the in-memory
 * values at once and writes to disk in the background. Getters fall back to -1 for numbers, false
 * for booleans and null for strings and sets, so a stored -1 looks the same as a missing key.
 */
package ralvitor.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import ralvitor.core.app.ContextHolder;

public class PrefHelper {

  /**
   * File name used by every overload that takes no prefName.
   */
  private static final String APP_DEFAULT_SETTINGS = "_app_settings_";

  /**
   * A new editor on each call, so separate puts are separate apply calls rather than one batch.
   */
  private static SharedPreferences.Editor getEditor(String prefName) {
    return getReader(prefName).edit();
  }

  private static SharedPreferences getReader(String prefName) {
    return ContextHolder.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  public static void put(String key, String value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  /**
   * Writing a key that already holds another type replaces it, and reading it back with the old
   * type's getter then throws ClassCastException.
   */
  public static void put(String prefName, String key, String value){
    getEditor(prefName).putString(key, value).apply();
  }

  public static void put(String key, int value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  public static void put(String prefName, String key, int value){
    getEditor(prefName).putInt(key, value).apply();
  }

  public static void put(String key, long value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  public static void put(String prefName, String key, long value){
    getEditor(prefName).putLong(key, value).apply();
  }

  public static void put(String key, boolean value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  public static void put(String prefName, String key, boolean value){
    getEditor(prefName).putBoolean(key, value).apply();
  }

  public static void put(String key, Set<String> value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  public static void put(String prefName, String key, Set<String> value){
    getEditor(prefName).putStringSet(key, value).apply();
  }

  public static void put(String key, float value){
    put(APP_DEFAULT_SETTINGS, key, value);
  }

  public static void put(String prefName, String key, float value){
    getEditor(prefName).putFloat(key, value).apply();
  }

  public static String getString(String key){
    return getString(APP_DEFAULT_SETTINGS, key, null);
  }

  public static String getString(String prefName, String key){
    return getString(prefName, key, null);
  }

  /**
   * Named apart because getString(String, String) already means file name plus key, so a
   * key-plus-default overload could not share that signature.
   */
  public static String getStringWithDefault(String key, String defaultValue){
    return getString(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static String getString(String prefName, String key, String defaultValue){
    return getReader(prefName).getString(key, defaultValue);
  }

  public static long getLong(String key){
    return getLong(APP_DEFAULT_SETTINGS, key, -1L);
  }

  public static long getLong(String prefName, String key){
    return getLong(prefName, key, -1L);
  }

  /**
   * Java picks this over getLong(prefName, key) by the type of the second argument: a long is
   * taken as the default value, a String as the key.
   */
  public static long getLong(String key, long defaultValue){
    return getLong(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static long getLong(String prefName, String key, long defaultValue){
    return getReader(prefName).getLong(key, defaultValue);
  }

  public static int getInt(String key) {
    return getInt(APP_DEFAULT_SETTINGS, key, -1);
  }

  public static int getInt(String prefName, String key){
    return getInt(prefName, key, -1);
  }

  public static int getInt(String key, int defaultValue){
    return getInt(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static int getInt(String prefName, String key, int defaultValue){
    return getReader(prefName).getInt(key, defaultValue);
  }

  public static boolean getBoolean(String key) {
    return getBoolean(APP_DEFAULT_SETTINGS, key, false);
  }

  public static boolean getBoolean(String prefName, String key){
    return getBoolean(prefName, key, false);
  }

  public static boolean getBoolean(String key, boolean defaultValue){
    return getBoolean(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static boolean getBoolean(String prefName, String key, boolean defaultValue){
    return getReader(prefName).getBoolean(key, defaultValue);
  }

  public static float getFloat(String key){
    return getFloat(APP_DEFAULT_SETTINGS, key, -1f);
  }

  public static float getFloat(String prefName, String key){
    return getFloat(prefName, key, -1f);
  }

  public static float getFloat(String key, float defaultValue) {
    return getFloat(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static float getFloat(String prefName, String key, float defaultValue) {
    return getReader(prefName).getFloat(key, defaultValue);
  }

  public static Set<String> getStringSet(String key) {
    return getStringSet(APP_DEFAULT_SETTINGS, key, null);
  }

  public static Set<String> getStringSet(String prefName, String key){
    return getStringSet(prefName, key, null);
  }

  public static Set<String> getStringSet(String key, Set<String> defaultValue) {
    return getStringSet(APP_DEFAULT_SETTINGS, key, defaultValue);
  }

  public static Set<String> getStringSet(String prefName, String key, Set<String> defaultValue) {
    // Copy the returned set before changing it, since SharedPreferences does not expect the sets
    // it hands out to be modified.
    return getReader(prefName).getStringSet(key, defaultValue);
  }
}
