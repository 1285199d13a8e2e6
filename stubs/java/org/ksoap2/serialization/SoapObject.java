/*
 * Stand-in for the ksoap2 library: an element with ordered child properties. A child that holds
 * elements is a SoapObject, a text child its String, an xsi:nil child null.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = name;
		propertyInfo.setValue(value);
		return addProperty(propertyInfo);
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = soapObject.name;
		propertyInfo.namespace = soapObject.namespace;
		propertyInfo.setValue(soapObject);
		return addProperty(propertyInfo);
	}

	/** The first child of that name, or null when there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo propertyInfo : properties) {
			if (propertyInfo.name.equals(name))
				return propertyInfo.getValue();
		}
		return null;
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public int getPropertyCount() {
		return properties.size();
	}
}
