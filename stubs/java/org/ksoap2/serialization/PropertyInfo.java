/*
 * Stand-in for the ksoap2 library: one named value of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;

	public String name;
	public String namespace;
	/**
	 * Null here by default; ksoap2 starts it at OBJECT_CLASS.
	 */
	public Object type;
	private Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
