/*
 * Maps swagger type names to generator property types and default sizes. parse finds the constant
 * by name, and toGeneratorType and getSize then give the values used to fill a Property.
 */
package com.taltarex.generatorapp.client.swagger;

import com.taltarex.generatorapp.shared.model.PropertyTypeObject;

public enum EndPointType {
	array("array", -1 , 0), 
	integer("integer", PropertyTypeObject.Int.ordinal(), 9),
	int64("int64", PropertyTypeObject.Long.ordinal(), 13), 
	int32("int32", PropertyTypeObject.Int.ordinal(), 9), 
	string("string", PropertyTypeObject.Text.ordinal(),
			255), 
	file("file", PropertyTypeObject.File.ordinal(), 0), 
	object("object", -2 , 0), 

	date_time("date_time", PropertyTypeObject.DateTime.ordinal(), 0);
	
	private String type;
	private int propertyType;
	private int size;
	
	EndPointType(String type, int propertyType, int size) {
		this.type = type;
		this.propertyType = propertyType;
		this.size = size;
	}
	
	/**
	 * Exact, case-sensitive scan over the type names; unknown or null input returns null.
	 */
	public static EndPointType parse(String type) {
		for (int i = 0; i < values().length; i++)
			if (values()[i].type.equals(type))
				return values()[i];
		return null;
	}
	
	/**
	 * Only a positive code maps back through PropertyTypeObject.values(), so array (-1) and object
	 * (-2) give null.
	 */
	public final PropertyTypeObject toGeneratorType() {
		if (propertyType > 0)
			return PropertyTypeObject.values()[propertyType];
		return null;
	}
	
	/**
	 * Size as decimal text, e.g. string gives "255" and file gives "0".
	 */
	public final String getSize() {
		return String.valueOf(size);
	}
	
};
