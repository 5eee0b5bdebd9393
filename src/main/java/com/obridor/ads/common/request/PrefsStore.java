/*
 * Wraps one private SharedPreferences file and routes typed reads and writes through a numeric
 * type code: 1 int, 2 long, 3 float, 4 boolean, 5 String, 6 string set.
 */
package com.obridor.ads.common.request;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class PrefsStore
{

  private SharedPreferences prefs;

  /**
   * Package-private; RequestBuilder.getStorage creates one per call.
   */
  PrefsStore(Context context, String storageName){
    prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor editor()
  {
    return prefs.edit();
  }

  /**
   * Each write opens a fresh editor and commits it with apply, which updates memory at once and
   * the disk later; an unknown type code writes nothing.
   */
  private void putValue(String key, Object value, int type) {
    SharedPreferences.Editor editor;
    switch (type) {
    case 1:
      editor = editor().putInt(key, (Integer) value);
      break;
    case 2:
      editor = editor().putLong(key, (Long) value);
      break;
    case 3:
      editor = editor().putFloat(key, (Float) value);
      break;
    case 4:
      editor = editor().putBoolean(key, (Boolean) value);
      break;
    case 5:
      editor = editor().putString(key, (String) value);
      break;
    case 6:
      editor().putStringSet(key, (Set<String>) value).apply();
      return;
    default:
      return;
    }
    editor.apply();
  }

  /**
   * An unknown code returns null, and code 6 reaches the string-set read below by falling out of
   * the switch.
   */
  private Object getValue(String key, Object defValue, int type) {
	  switch (type) {
	  default:
		  return null;
	  case 1:
		  return this.prefs.getInt(key, (Integer) defValue);
	  case 2:
		  return this.prefs.getLong(key, (Long) defValue);
	  case 3:
		  return this.prefs.getFloat(key, (Float) defValue);
	  case 4:
		  return this.prefs.getBoolean(key, (Boolean) defValue);
	  case 5:
		  return this.prefs.getString(key, (String) defValue);
	  case 6:
	  }
	  return this.prefs.getStringSet(key, (Set<String>) defValue);
  }

  /**
   * Missing keys read as 0; the default is boxed to match the Integer cast in getValue.
   */
  public final int getInt(String name) {
    return (Integer) getValue(name, 0, 1);
  }

  public final void putInt(String name, int value)
  {
    putValue(name, value, 1);
  }

  public final void putLong(String name, long value)
  {
    putValue(name, value, 2);
  }

  public final void putString(String name, String value)
  {
    putValue(name, value, 5);
  }

  public final long getLong(String name)
  {
    return (Long) getValue(name, 0L, 2);
  }

  public final String getString(String name, String defValue)
  {
    return (String)getValue(name, defValue, 5);
  }
}
