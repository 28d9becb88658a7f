/*
 * Copies non-null values from one object to another through reflection. Each field declared
 * directly on the source class is paired with its public getX getter on the source and its setX
 * setter on the target. Fields whose type is not Integer, Long, String, Boolean, Date, Float,
 * Short or Double, primitives included, are skipped.
 */
package com.dravanex.applib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 拷贝model 属性
 */
public class ModelUtil {

	public static void copyValueToTargetModel(Object fromObj ,Object toObj) {
		// getDeclaredFields excludes inherited fields, so properties of a superclass are not
		// copied.
		Field[] fields = fromObj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Only the field's name and declared type are used; the value is always read through
			// the public getter, not from the field.
			field.setAccessible(true);
			try {
				String name = field.getName();
				// Capitalizes the first letter, so field userName maps to getUserName and
				// setUserName; a Boolean field also needs a get-prefixed getter rather than is.
				String valuedName = name.substring(0, 1).toUpperCase() + name.substring(1);
				// For a plain class type toString gives "class " plus the full name, which the
				// checks below compare against; a primitive int gives "int" and matches none of
				// them.
				String type = field.getGenericType().toString();
				
				if (type.equals("class java.lang.Integer")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Integer value = (Integer) m1.invoke(fromObj);
					// Null values are not copied, so the target keeps whatever it already held.
					if (value != null) {
						// getMethod needs a public setter whose parameter is exactly the boxed
						// type; a setter taking the primitive is not found.
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Integer.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.Long")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Long value = (Long) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Long.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.String")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					String value = (String) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,String.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.Boolean")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Boolean value = (Boolean) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Boolean.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.util.Date")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Date value = (Date) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Date.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.Float")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Float value = (Float) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Float.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.Short")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Short value = (Short) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Short.class);
						m2.invoke(toObj, value);
					}
				}
				if (type.equals("class java.lang.Double")) {
					Method m1 = fromObj.getClass().getMethod("get" + valuedName);
					Double value = (Double) m1.invoke(fromObj);
					if (value != null) {
						Method m2 = toObj.getClass().getMethod("set" + valuedName,Double.class);
						m2.invoke(toObj, value);
					}
				}
			} catch (Exception e) {
				// A missing getter or setter throws NoSuchMethodException, which is logged here in
				// debug mode; the loop then goes on with the next field.
				LogUtils.e(ModelUtil.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}
}
