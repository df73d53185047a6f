/*
 * Saves and restores an object's fields in SharedPreferences by reflection. save, clear and
 * loadData all use the runtime class, so a subclass keeps its own declared fields in its own
 * preferences file. Fields are written as typed preference values and read back as strings, which
 * FieldUtil converts into the field. Field types not handled in the type checks are skipped in
 * both directions.
 */
package com.pritero.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.FieldUtil;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * Info:SharedPreferences管理类
 */
public class ManagePreference {
	private final static String mTag = "ManagePreference";
	private Context mContext;

	public ManagePreference(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new instance on every call; nothing is cached.
	 */
	public static ManagePreference getIntent(Context context) {
		return new ManagePreference(context);
	}

	/**
	 * 保存到SharedPreferences
	 */
	public void save() {
		// getClass gives the runtime class, so a subclass writes its own fields to a file named
		// after it.
		Class classObject = getClass();
		SharedPreferences mSharedPreferences = getPreferences(classObject);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// getDeclaredFields returns only fields declared by that exact class, including static
		// ones but not inherited ones.
		Field[] fields = classObject.getDeclaredFields();
		try {
			for (Field field : fields) {
				// An exception on one field ends the loop, but commit below still runs, so the
				// fields written before it are saved.
				writePreferences(field, edit, this);
			}
		} catch (IllegalArgumentException ex) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "save Error：" + ex.getMessage());
		} catch (IllegalAccessException ex) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "save Error：" + ex.getMessage());
		}
		// commit writes synchronously before returning.
		edit.commit();
	}

	/**
	 * 清空保存值
	 */
	public void clear() {
		Class classObject = getClass();
		SharedPreferences mPreferences = getPreferences(classObject);
		SharedPreferences.Editor edit = mPreferences.edit();
		// Removes every key in this class's file; the field values in memory are not changed.
		edit.clear();
		edit.commit();
	}

	/**
	 * 加载SharedPreferences
	 */
	public void loadData() {
		try {
			Class classObject = getClass();
			SharedPreferences mPreferences = getPreferences(classObject);
			Field[] fields = classObject.getDeclaredFields();

			for (Field field : fields) {
				String val = getFieldFromSp(field, mPreferences);
				// A field with no stored key keeps its current value, so defaults set in the
				// subclass survive a first load.
				if(val != null)FieldUtil.setValueToField(field, this, val);
			}
		} catch (InstantiationException ex) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag,"loadData Error：" + ex.getMessage());
		} catch (IllegalAccessException ex) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag,"loadData Error：" + ex.getMessage());
		} catch (Exception ex) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag,"loadData Error：" + ex.getMessage());
		}

	}

	/**
	 * 获取保存对象的值
	 * @param field	字段值
	 * @param mPreferences SharedPreferences
	 */
	private String getFieldFromSp(Field field, SharedPreferences mPreferences) {
		field.setAccessible(true);
		Class fieldType = field.getType();
		String result = null;
		// Returns null when the key is absent or the type is not listed. For example, a stored
		// Long of 5 comes back as "5".
		if (mPreferences.contains(field.getName())) {
			if (String.class == fieldType || Charset.class == fieldType) {
				result = mPreferences.getString(field.getName(), "");
			} else if (int.class == fieldType || Integer.class == fieldType) {
				result = String.valueOf(mPreferences.getInt(field.getName(), 0));
			} else if (boolean.class == fieldType || Boolean.class == fieldType) {
				result = String.valueOf(mPreferences.getBoolean(field.getName(), false));
			} else if (Long.class == fieldType) {
				result = String.valueOf(mPreferences.getLong(field.getName(), 0));
			} else if (Float.class == fieldType) {
				result = String.valueOf(mPreferences.getFloat(field.getName(), 0.0f));
			}
		}
		
		return result;
	}

	/**
	 * 设置保存对象类型
	 * @param field 字段值
	 * @param mEditor	Editor
	 * @param mManagePreferences 
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private void writePreferences(Field field, SharedPreferences.Editor mEditor,
			ManagePreference mManagePreferences) throws IllegalArgumentException, IllegalAccessException {
		// Needed so that private fields can be read.
		field.setAccessible(true);
		Class fildType = field.getType();
		if (String.class == fildType || Character.class == fildType) {
			// A null field removes its key (putString with null), so loading keeps the field's
			// default instead of the text "null".
			Object value = field.get(mManagePreferences);
			// A String field holding "abc" is stored under its field name with the value "abc".
			mEditor.putString(field.getName(), value == null ? null : String.valueOf(value));
		} else if (int.class == fildType || Integer.class == fildType) {
			mEditor.putInt(field.getName(), field.getInt(mManagePreferences));
		} else if (boolean.class == fildType || Boolean.class == fildType) {
			mEditor.putBoolean(field.getName(), field
					.getBoolean(mManagePreferences));
		} else if (Long.class == fildType) {
			mEditor.putLong(field.getName(), field.getLong(mManagePreferences));
		} else if (Float.class == fildType) {
			mEditor.putFloat(field.getName(), field
					.getFloat(mManagePreferences));
		}
	}

	/**
	 * 获取SharedPreferences
	 * @param classObject Class
	 * @return SharedPreferences
	 */
	private SharedPreferences getPreferences(Class classObject) {
		// The file name is the lower-cased simple class name (ConfigObject becomes "configobject")
		// in private mode.
		return mContext.getSharedPreferences(classObject.getSimpleName()
				.toLowerCase(), Context.MODE_PRIVATE);
	}
}
