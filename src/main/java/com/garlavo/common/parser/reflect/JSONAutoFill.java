/*
 * Fills an object's fields, including inherited ones, from a JSONObject by reflection, recursing
 * into nested objects and into arrays and ArrayLists of them. A field's JSON name is its own name
 * or its AutoFill key, looked up in the object reached by following the AutoFill path. An error on
 * one field is swallowed, so that field keeps its prior value and the rest are still filled.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAutoFill {

	public static void fill(Object object, JSONObject jsonObject) {
		Class<?> clazz = object.getClass();

		Field[] fields = AutoFillHelper.getAllFields(clazz);

		for (Field field : fields) {
			try {
				JSONObject jObject = jsonObject;
				String jName = field.getName();

				AutoFill autoFill = field.getAnnotation(AutoFill.class);

				if (autoFill != null) {
					String key = autoFill.key();
					String[] keys = autoFill.path();

					if (key != null && key.length() > 0) {
						jName = key;
					}

					// If any path step is missing, the lookup falls back to the top-level object
					// rather than skipping the field.
					for (int i = 0; i < keys.length; i++) {
						String pKey = keys[i];

						if (jObject.has(pKey)) {
							jObject = jObject.getJSONObject(pKey);
						} else {
							jObject = jsonObject;
							break;
						}
					}
				}

				// Absent keys leave the field untouched.
				if (jObject.has(jName)) {
					Class<?> fClazz = field.getType();

					if (fClazz.isArray()) {
						Class<?> cClazz = fClazz.getComponentType();

						JSONArray array = jObject.getJSONArray(jName);
						int len = array.length();
						// The field is assigned only after every element succeeds, so one bad
						// element leaves the whole array unset.
						Object fArray = Array.newInstance(cClazz, len);

						for (int i = 0; i < len; i++) {
							if (AutoFillHelper.isPrimitiveType(cClazz)) {
								String vValue = array.getString(i);
								Object v = AutoFillHelper.getValue(cClazz, vValue);
								Array.set(fArray, i, v);
							} else {
								// Element and nested classes need an accessible no-argument
								// constructor for newInstance.
								Object cObject = cClazz.newInstance();
								JSONObject cJSONObject = array.getJSONObject(i);
								fill(cObject, cJSONObject);
								Array.set(fArray, i, cObject);
							}
						}

						field.setAccessible(true);
						field.set(object, fArray);
					} else if (ArrayList.class == fClazz) {
						Class<?> cClazz = AutoFillHelper.getListComponentType(field);

						JSONArray array = jObject.getJSONArray(jName);
						int len = array.length();
						ArrayList<Object> fList = new ArrayList<Object>(len);

						for (int i = 0; i < len; i++) {
							Object v = null;

							if (AutoFillHelper.isPrimitiveType(cClazz)) {
								String vStr = array.getString(i);
								v = AutoFillHelper.getValue(cClazz, vStr);
							} else {
								v = cClazz.newInstance();
								JSONObject cJSONObject = array.getJSONObject(i);
								fill(v, cJSONObject);
							}

							fList.add(v);
						}

						field.setAccessible(true);
						field.set(object, fList);
					} else if (AutoFillHelper.isPrimitiveType(fClazz)) {
						fill(jObject, field, jName, object);
					} else {
						Object cObject = fClazz.newInstance();
						JSONObject cJSONObject = jObject.getJSONObject(jName);
						fill(cObject, cJSONObject);
						field.setAccessible(true);
						field.set(object, cObject);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reads the value with the org.json getter that matches the field type, which throws
	 * JSONException when the value cannot be read as that type.
	 */
	private static void fill(JSONObject jsonObject, Field field, String jKey, Object object)
			throws JSONException {
		Class<?> pClazz = field.getType();

		if (pClazz == boolean.class || pClazz == Boolean.class) {
			boolean v = jsonObject.getBoolean(jKey);
			setValue(object, field, v);
		} else if (pClazz == String.class) {
			String v = jsonObject.getString(jKey);
			setValue(object, field, v);
		} else if (pClazz == long.class || pClazz == Long.class) {
			long v = jsonObject.getLong(jKey);
			setValue(object, field, v);
		} else if (pClazz == int.class || pClazz == Integer.class) {
			int v = jsonObject.getInt(jKey);
			setValue(object, field, v);
		} else if (pClazz == double.class || pClazz == Double.class) {
			double v = jsonObject.getDouble(jKey);
			setValue(object, field, v);
		}
	}

	/**
	 * An IllegalAccessException is dropped, leaving the field unchanged.
	 */
	private static void setValue(Object object, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(object, value);
		} catch (IllegalAccessException e) {
		}
	}
}
