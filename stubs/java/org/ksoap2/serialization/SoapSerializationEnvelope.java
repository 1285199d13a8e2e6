/*
 * Stand-in for the ksoap2 library: a SOAP 1.1 envelope that writes the output SoapObject and
 * reads the answer. getResponse() gives the first child of the body's response element (the
 * <Op>Result element) or throws the SoapFault the service answered with.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Children without a namespace of their own take their parent's, as .NET services expect. */
	public boolean dotNet;
	private Object bodyOut;
	private Object bodyIn;
	private final List<Object[]> mappings = new ArrayList<Object[]>();

	/**
	 * The version is ignored and SOAP 1.1 namespaces are always used, unlike ksoap2, which picks
	 * them from the version.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		mappings.add(new Object[] { namespace, name, clazz, marshal });
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
			return null;
		return ((SoapObject) bodyIn).getProperty(0);
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.startDocument("UTF-8", null);
		writer.setPrefix("soap", ENV);
		writer.setPrefix("i", XSI);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		writeElement(writer, body.namespace, body.name, body);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
		writer.startTag(namespace, name);
		if (value == null) {
			writer.attribute(XSI, "nil", "true");
		} else if (value instanceof SoapObject) {
			for (PropertyInfo child : ((SoapObject) value).properties) {
				String childNamespace = child.namespace != null ? child.namespace : dotNet ? namespace : "";
				writeElement(writer, childNamespace, child.name, child.getValue());
			}
		} else if (value instanceof String || value instanceof Integer || value instanceof Long
				|| value instanceof Boolean) {
			// No xsi:type attribute is written, unlike ksoap2, which adds one unless implicitTypes
			// is set.
			writer.text(value.toString());
		} else {
			Marshal marshal = null;
			for (Object[] mapping : mappings) {
				if (mapping[2] == value.getClass())
					marshal = (Marshal) mapping[3];
			}
			if (marshal == null)
				throw new IOException("No marshal registered for " + value.getClass().getName());
			marshal.writeInstance(writer, value);
		}
		writer.endTag(namespace, name);
	}

	/** Reads the answer; the parser must be namespace aware. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (!(parser.nextTag() == XmlPullParser.START_TAG && parser.getName().equals("Body")))
			if (parser.getEventType() == XmlPullParser.START_TAG)
				skip(parser);
		parser.nextTag();
		if (parser.getName().equals("Fault")) {
			String faultstring = "SOAP fault";
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("faultstring"))
					faultstring = parser.nextText();
				else
					skip(parser);
			}
			bodyIn = new SoapFault(faultstring);
		} else {
			bodyIn = readElement(parser);
		}
	}

	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
			skip(parser);
			return null;
		}
		String type = parser.getAttributeValue(XSI, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			String typeNamespace = colon < 0 ? null : parser.getNamespace(type.substring(0, colon));
			for (Object[] mapping : mappings) {
				if (mapping[0].equals(typeNamespace) && mapping[1].equals(type.substring(colon + 1)))
					return ((Marshal) mapping[3]).readInstance(parser, parser.getNamespace(), parser.getName(), null);
			}
		}
		SoapObject soapObject = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo child = new PropertyInfo();
				child.name = parser.getName();
				child.namespace = parser.getNamespace();
				child.setValue(readElement(parser));
				soapObject.addProperty(child);
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// A text-only element gives a plain String, where ksoap2 gives a SoapPrimitive; both
		// return the text from toString().
		return soapObject.getPropertyCount() == 0 && text.length() > 0 ? text.toString() : soapObject;
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
		}
	}
}
