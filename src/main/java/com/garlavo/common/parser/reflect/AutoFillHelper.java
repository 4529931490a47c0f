/*
 * Type helpers shared by the reflective fillers: they decide which field types count as simple
 * values, turn text into those values, read a list's element type and gather fields up the class
 * chain. The fillers call isPrimitiveType to choose between converting text and recursing into a
 * nested object, then call setValue or getValue to store the converted value.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AutoFillHelper {

	/**
	 * True for int, long, byte, short, float, double and boolean, their wrappers, and String; char
	 * and Character return false.
	 */
	public static boolean isPrimitiveType(Class<?> clazz) {
		boolean isPrimitive = false;

		if (clazz == Integer.class || clazz == int.class) {
			isPrimitive = true;
		} else if (clazz == Long.class || clazz == long.class) {
			isPrimitive = true;
		} else if (clazz == Byte.class || clazz == byte.class) {
			isPrimitive = true;
		} else if (clazz == Short.class || clazz == short.class) {
			isPrimitive = true;
		} else if (clazz == Float.class || clazz == float.class) {
			isPrimitive = true;
		} else if (clazz == Double.class || clazz == double.class) {
			isPrimitive = true;
		} else if (clazz == Boolean.class || clazz == boolean.class) {
			isPrimitive = true;
		} else if (clazz == String.class) {
			isPrimitive = true;
		}

		return isPrimitive;
	}

	/**
	 * Parses the text by the field's declared type and stores it, making private fields writable
	 * first; bad numeric text throws NumberFormatException, boolean text other than "true" in any
	 * case gives false, and fields of other types are left untouched.
	 */
	public static void setValue(Object owner, Field field, String value) throws IllegalAccessException {
		Class<?> clazz = field.getType();
		field.setAccessible(true);

		if (clazz == Integer.class || clazz == int.class) {
			int i = Integer.parseInt(value);
			field.set(owner, i);
		} else if (clazz == Long.class || clazz == long.class) {
			long l = Long.parseLong(value);
			field.set(owner, l);
		} else if (clazz == Byte.class || clazz == byte.class) {
			byte b = Byte.parseByte(value);
			field.set(owner, b);
		} else if (clazz == Short.class || clazz == short.class) {
			short s = Short.parseShort(value);
			field.set(owner, s);
		} else if (clazz == Float.class || clazz == float.class) {
			float f = Float.parseFloat(value);
			field.set(owner, f);
		} else if (clazz == Double.class || clazz == double.class) {
			double d = Double.parseDouble(value);
			field.set(owner, d);
		} else if (clazz == Boolean.class || clazz == boolean.class) {
			boolean b = Boolean.parseBoolean(value);
			field.set(owner, b);
		} else if (clazz == String.class) {
			field.set(owner, value);
		}
	}

	/**
	 * Same conversion as setValue, but the boxed value is returned, e.g. (int.class, "42") gives
	 * Integer 42; a String comes back as the same reference, and any type outside isPrimitiveType
	 * throws IllegalArgumentException.
	 */
	public static Object getValue(Class<?> clazz, String value) {
		Object object = value;

		if (clazz == Integer.class || clazz == int.class) {
			int i = Integer.parseInt(value);
			object = new Integer(i);
		} else if (clazz == Long.class || clazz == long.class) {
			long l = Long.parseLong(value);
			object = new Long(l);
		} else if (clazz == Byte.class || clazz == byte.class) {
			byte b = Byte.parseByte(value);
			object = new Byte(b);
		} else if (clazz == Short.class || clazz == short.class) {
			short s = Short.parseShort(value);
			object = new Short(s);
		} else if (clazz == Float.class || clazz == float.class) {
			float f = Float.parseFloat(value);
			object = new Float(f);
		} else if (clazz == Double.class || clazz == double.class) {
			double d = Double.parseDouble(value);
			object = new Double(d);
		} else if (clazz == Boolean.class || clazz == boolean.class) {
			 boolean b = Boolean.parseBoolean(value);
			 object = new Boolean(b);
		} else if (clazz == String.class) {
			// String values are returned unchanged
		} else {
			throw new IllegalArgumentException(clazz.getName() + " is not a primitive type.");
		}

		return object;
	}

	/**
	 * Returns the first type argument, e.g. ArrayList<String> gives String.class; a raw or null
	 * field gives null, and an argument that is not a plain class fails the cast.
	 */
	public static Class<?> getListComponentType(Field field) {
		Class<?> clazz = null;

		if (field != null) {
			Type type = field.getGenericType();

			if (type != null && type instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) type;
				Type[] types = pt.getActualTypeArguments();

				if (types != null && types.length > 0) {
					clazz = (Class<?>) pt.getActualTypeArguments()[0];
				}
			}
		}

		return clazz;
	}

	/**
	 * Collects declared fields of any visibility, the subclass's first, then those of each
	 * superclass up to but excluding Object.
	 */
	public static Field[] getAllFields(Class<?> clazz) {
		List<Field> fieldList = new ArrayList<Field>();

		while (clazz != null && clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();

			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					fieldList.add(fields[i]);
				}
			}

			clazz = clazz.getSuperclass();
		}

		return fieldList.toArray(new Field[fieldList.size()]);
	}
}
