/*
 * Stand-in for the ksoap2 library: the Marshal for java.util.Date, as xsd:dateTime in UTC.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		try {
			return format().parse(parser.nextText());
		} catch (ParseException e) {
			throw new XmlPullParserException(e.getMessage());
		}
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// Writes whole seconds and no zone suffix, unlike ksoap2's MarshalDate, which writes
		// milliseconds and a trailing Z.
		writer.text(format().format((Date) instance));
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapEnvelope.XSD, "dateTime", Date.class, this);
	}
}
