/*
 * Uses reflection to set an object's field from a string, parsing the text into the field's
 * declared type, and to read a field through the typed getter matching its type. Both methods make
 * the field accessible first, so private fields can be used.
 */
package com.pritero.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldUtil {
	public static void setValueToField(Field field,Object object,String fieldvalue)throws IllegalArgumentException,IllegalAccessException,Exception{
		field.setAccessible(true);
		Class fieldType=field.getType();
		// Types outside the listed ones leave the field untouched; numeric text that does not
		// parse throws NumberFormatException to the caller, and a null fieldvalue in a numeric
		// branch also throws.
		if(String.class== fieldType){
			field.set(object, fieldvalue);
		}else if(Integer.TYPE==fieldType||Integer.class== fieldType){
			Integer  value=Integer.parseInt(fieldvalue);
			field.set(object,value);
		}else if(Long.TYPE==fieldType||Long.class==fieldType){
			Long value=Long.parseLong(fieldvalue);
			field.set(object,value);
		}else if(Float.TYPE==fieldType||Float.class==fieldType){
			Float value=Float.parseFloat(fieldvalue);
			field.set(object,value);
		}else if(Short.TYPE==fieldType||Short.class==fieldType){
			Short value=Short.parseShort(fieldvalue);
			field.set(object,value);
		}else if(Double.TYPE==fieldType||Double.class==fieldType){
			Double value=Double.parseDouble(fieldvalue);
			field.set(object,value);
		}else if(Character.TYPE==fieldType){
			// Only primitive char fields are handled, taking the first character; an empty string
			// throws.
			Character value=fieldvalue.charAt(0);
			field.set(object,value);
		}else if(Date.class== fieldType){
			// Text must follow the yyyy-MM-dd HH:mm:ss pattern, otherwise parse throws
			// ParseException to the caller.
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date=df.parse(fieldvalue);
			field.set(object,date);	
		}else if(Boolean.TYPE==fieldType||Boolean.class==fieldType){
			// set accepts the boxed value for both primitive and wrapper fields.
			field.set(object,Boolean.valueOf(Boolean.parseBoolean(String.valueOf(fieldvalue))));
		}
	}
	public static void getValueFromField(Field field,Object object)throws IllegalArgumentException,IllegalAccessException{
		field.setAccessible(true);// 抑制访问权限检查,访问私有字段时不会出现异常.
		Class fieldType=field.getType();
		
		if(Integer.TYPE==fieldType||Integer.class== fieldType){
			field.getInt(object);
		}else if(String.class== fieldType){
			String.valueOf(field.get(object));
		}else if(Short.class==fieldType){
			field.getShort(object);
		}else if(Long.class==fieldType){
			field.getLong(object);
		}else if(Float.class==fieldType){
			field.getFloat(object);
		}else if(Double.class==fieldType){
			field.getDouble(object);
		}else if(Character.class== fieldType){
			field.getChar(object);
		}else if(Date.class== fieldType){
			String.valueOf(field.get(object));
		}else if(Boolean.TYPE==fieldType||Boolean.class==fieldType){
			field.getBoolean(object);
		}
	}
}
