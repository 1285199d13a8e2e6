/*
 * Sends location requests to a remote service: finding the closest location or locations for a
 * position, and signing a person into or out of a location. Each SOAP method builds typed
 * PropertyInfo fields, adds them to a "request" SoapObject nested in an operation element named
 * after the call, wraps that in a .NET-style SOAP 1.1 envelope, and posts it to the shared url
 * with soapAction plus the operation name. Every SOAP method returns the response body as a
 * SoapObject, or null when the call, parsing or cast throws, because exceptions are only printed.
 * signOutOfLocation1 sends the sign-out as JSON over plain HTTP instead and returns either the
 * server's JSON text or a fixed message. The static strings hold the namespaces, operation names
 * and endpoints that every call reads; no other state is kept between calls.
 */
package com.dalbelio.services;

import android.util.Log;

import com.dalbelio.MarshalDouble;
import com.dalbelio.store.JsonConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LocationService {
	/**
	 * The operation element and its "request" wrapper use this namespace; the fields inside use
	 * one of the two namespaces below.
	 */
	private static String tempuriNamespace = "http://tempuri.org/";
	private static String voltRequestsNamespace = "http://schemas.datacontract.org/2004/07/Volt.Services.Requests";
	private static String voltLocationNamespace = "http://schemas.datacontract.org/2004/07/Volt.Common.Requests.Location";

	private static String GetClosestLocation = "GetClosestLocation";
	private static String GetClosestLocations = "GetClosestLocations";
	private static String SignIntoLocation = "SignIntoLocation";
	private static String SignOutOfLocation = "SignOutOfLocation";
	/**
	 * Resolved once when the class loads, through FunctionHelper.server; every SOAP method posts
	 * to this same address.
	 */
	private static String url = com.dalbelio.FunctionHelper.server("https://api.company.example/LocationService.svc/soap?wsdl");
	/**
	 * Joined with an operation name, for example soapAction + "GetClosestLocation", to form the
	 * SOAPAction header value for that call.
	 */
	private static String soapAction = "http://tempuri.org/ILocationService/";

	/**
	 * Sends token, account and coordinates, and returns the reply body or null; callers must check
	 * for null before reading properties.
	 */
	public SoapObject getClosestLocation(String RequestToken, double Lat,
			double Long, String AccountId) {

		SoapObject sobj = null;
		SoapObject request = null;
		SoapObject operation = new SoapObject(tempuriNamespace,
				GetClosestLocation);

		PropertyInfo token = new PropertyInfo();
		token.name = "RequestToken";
		token.type = PropertyInfo.STRING_CLASS;
		token.setValue(RequestToken);
		token.setNamespace(voltRequestsNamespace);

		PropertyInfo ae = new PropertyInfo();
		ae.name = "AccountId";
		ae.type = PropertyInfo.STRING_CLASS;
		ae.setValue(AccountId);
		ae.setNamespace(voltRequestsNamespace);

		PropertyInfo la = new PropertyInfo();
		la.name = "Lat";
		la.type = Double.class;
		la.setValue(Lat);
		la.setNamespace(voltLocationNamespace);

		// The parameter named Long is sent under the element name "Lon", in the location
		// namespace.
		PropertyInfo lon = new PropertyInfo();
		lon.name = "Lon";
		lon.type = Double.class;
		lon.setValue(Long);
		lon.setNamespace(voltLocationNamespace);

		request = new SoapObject(tempuriNamespace, "request");
		request.addProperty(token);

		// A null AccountId still produces an AccountId element, but an untyped one without a
		// namespace; the element order in the XML follows the order of these addProperty calls.
		if (AccountId == null) {
			request.addProperty("AccountId", null);

		} else {
			request.addProperty(ae);
		}

		request.addProperty(la);

		request.addProperty(lon);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		sse.setOutputSoapObject(operation);
		// Switches ksoap2 to .NET-style serialization for this envelope.
		sse.dotNet = true;

		// Marshal registration belongs to the envelope, so each method registers again on its own
		// new envelope before calling.
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try {
			htse.call(soapAction + GetClosestLocation, sse);

			// A reply that is not a SoapObject throws ClassCastException, which the last catch
			// absorbs, so the method returns null.
			sobj = (SoapObject) sse.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sobj;
	}

	/**
	 * Builds a PropertyInfo carrying only a name, value and namespace, with no type set.
	 */
	public PropertyInfo getPropertyInfo(String name, String value, String nameSpace) {
		PropertyInfo pi = new PropertyInfo();
		
		pi.setName(name);
		pi.setValue(value);
		pi.setNamespace(nameSpace);

		return pi;
	}
	
	/**
	 * Builds exactly the same request as getClosestLocation; only the operation name and
	 * SOAPAction differ.
	 */
	public SoapObject getClosestLocations(String RequestToken, double Lat,
			double Long, String AccountId) {

		SoapObject sobj = null;
		SoapObject request = null;
		SoapObject operation = new SoapObject(tempuriNamespace,
				GetClosestLocations);

		PropertyInfo token = new PropertyInfo();
		token.name = "RequestToken";
		token.type = PropertyInfo.STRING_CLASS;
		token.setValue(RequestToken);
		token.setNamespace(voltRequestsNamespace);

		PropertyInfo ae = new PropertyInfo();
		ae.name = "AccountId";
		ae.type = PropertyInfo.STRING_CLASS;
		ae.setValue(AccountId);
		ae.setNamespace(voltRequestsNamespace);

		PropertyInfo la = new PropertyInfo();
		la.name = "Lat";
		la.type = Double.class;
		la.setValue(Lat);
		la.setNamespace(voltLocationNamespace);

		PropertyInfo lon = new PropertyInfo();
		lon.name = "Lon";
		lon.type = Double.class;
		lon.setValue(Long);
		lon.setNamespace(voltLocationNamespace);

		request = new SoapObject(tempuriNamespace, "request");
		request.addProperty(token);

		if (AccountId == null) {
			request.addProperty("AccountId", null);

		} else {
			request.addProperty(ae);
		}

		request.addProperty(la);

		request.addProperty(lon);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		sse.setOutputSoapObject(operation);
		sse.dotNet = true;

		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try {
			htse.call(soapAction + GetClosestLocations, sse);

			sobj = (SoapObject) sse.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sobj;
	}

	/**
	 * LocationId and PersonId must be numeric strings: the parseInt calls run outside the try, so
	 * a value such as "12a" or null throws NumberFormatException to the caller before any network
	 * call.
	 */
	public SoapObject signIntoLocation(String RequestToken, String LocationId,
			String PersonId, String AccountId, String TimeIn, int AuthStatus,
			String EventId) {

		SoapObject sobj = null;
		SoapObject request = null;
		SoapObject operation = new SoapObject(tempuriNamespace,
				SignIntoLocation);

		PropertyInfo token = new PropertyInfo();
		token.name = "RequestToken";
		token.type = PropertyInfo.STRING_CLASS;
		token.setValue(RequestToken);
		token.setNamespace(voltRequestsNamespace);

		PropertyInfo ai = new PropertyInfo();
		ai.name = "AuthStatus";
		ai.type = PropertyInfo.INTEGER_CLASS;
		// Fields are written in this order: token, AuthStatus, EventId, Exception, LocationId,
		// PersonId, TimeIn.
		ai.setValue(AuthStatus);
		ai.setNamespace(voltLocationNamespace);

		PropertyInfo ei = new PropertyInfo();
		ei.name = "EventId";
		ei.type = PropertyInfo.INTEGER_CLASS;
		ei.setValue(EventId);
		ei.setNamespace(voltLocationNamespace);

		PropertyInfo ex = new PropertyInfo();
		ex.name = "Exception";
		ex.type = PropertyInfo.BOOLEAN_CLASS;
		// This request always sends the Exception flag as false.
		ex.setValue(false);
		ex.setNamespace(voltLocationNamespace);

		PropertyInfo li = new PropertyInfo();
		li.name = "LocationId";
		li.type = PropertyInfo.INTEGER_CLASS;
		// For example, "42" is sent as the integer 42.
		li.setValue(Integer.parseInt(LocationId));
		li.setNamespace(voltLocationNamespace);

		PropertyInfo pers = new PropertyInfo();
		pers.name = "PersonId";
		pers.type = PropertyInfo.INTEGER_CLASS;
		pers.setValue(Integer.parseInt(PersonId));
		pers.setNamespace(voltLocationNamespace);

		// No type is set, so TimeIn goes out as the caller's string, which must already be in the
		// form the service expects.
		PropertyInfo time = new PropertyInfo();
		time.name = "TimeIn";
		time.setValue(TimeIn);
		time.setNamespace(voltLocationNamespace);

		request = new SoapObject(tempuriNamespace, "request");
		request.addProperty(token);
		request.addProperty(ai);

		// A null EventId still produces an EventId element, but an untyped one.
		if (EventId == null) {
			request.addProperty("EventId", null);

		} else {
			request.addProperty(ei);
		}

		request.addProperty(ex);
		request.addProperty(li);
		request.addProperty(pers);
		request.addProperty(time);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		sse.setOutputSoapObject(operation);
		sse.dotNet = true;

		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try {
			htse.call(soapAction + SignIntoLocation, sse);

			sobj = (SoapObject) sse.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sobj;
	}

	/**
	 * A smaller sign-out request: token, Exception, LocationId, PersonId and TimeOut, with the
	 * same parseInt rule as signIntoLocation.
	 */
	public SoapObject signOutOfLocation(String RequestToken, String LocationId,
			String PersonId, String TimeOut) {

		SoapObject sobj = null;
		SoapObject request = null;
		SoapObject operation = new SoapObject(tempuriNamespace,
				SignOutOfLocation);

		PropertyInfo token = new PropertyInfo();
		token.name = "RequestToken";
		token.type = PropertyInfo.STRING_CLASS;
		token.setValue(RequestToken);
		token.setNamespace(voltRequestsNamespace);

		PropertyInfo ex = new PropertyInfo();
		ex.name = "Exception";
		ex.type = PropertyInfo.BOOLEAN_CLASS;
		ex.setValue(false);
		ex.setNamespace(voltLocationNamespace);

		PropertyInfo li = new PropertyInfo();
		li.name = "LocationId";
		li.type = PropertyInfo.INTEGER_CLASS;
		li.setValue(Integer.parseInt(LocationId));
		li.setNamespace(voltLocationNamespace);

		PropertyInfo pers = new PropertyInfo();
		pers.name = "PersonId";
		pers.type = PropertyInfo.INTEGER_CLASS;
		pers.setValue(Integer.parseInt(PersonId));
		pers.setNamespace(voltLocationNamespace);

		PropertyInfo time = new PropertyInfo();
		time.name = "TimeOut";
		time.setValue(TimeOut);
		time.setNamespace(voltLocationNamespace);

		request = new SoapObject(tempuriNamespace, "request");
		request.addProperty(token);
		request.addProperty(ex);
		request.addProperty(li);
		request.addProperty(pers);
		request.addProperty(time);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		sse.setOutputSoapObject(operation);
		sse.dotNet = true;

		// This envelope registers ksoap2's MarshalDate; no Double field is sent in this request.
		new MarshalDate().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try {
			htse.call(soapAction + SignOutOfLocation, sse);

			sobj = (SoapObject) sse.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sobj;
	}
	
	/**
	 * Returns the raw reply text when the server reports Successful true; every other outcome
	 * returns "server not responding".
	 */
	public String signOutOfLocation1(String RequestToken, String LocationId,
			String PersonId, String TimeOut) {
		String result;
		JsonConnection jsonConnection = new JsonConnection();
		// This endpoint takes a JSON body, unlike the SOAP url above.
		String URL = com.dalbelio.FunctionHelper.server("https://services.company.example/LocationService.svc/SignOutOfLocation");
		try {
			JSONObject json = new JSONObject();

			json.put("RequestToken", RequestToken);
			json.put("LocationId", Integer.parseInt(LocationId));
			json.put("PersonId", Integer.parseInt(PersonId));
			json.put("TimeOut", TimeOut);
			// Unlike the SOAP requests, this body sends the Exception flag as true.
			json.put("Exception", true);
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			HttpResponse response = jsonConnection.request(se, URL);
			int statusCode = response.getStatusLine().getStatusCode();
			// Both 200 and 500 replies are read, because either can carry a JSON body with a
			// Successful flag.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				String sresponse = jsonConnection.parseResponse(response);
				Log.d("Login", sresponse);

				// A body without a brace, such as a plain error page, skips parsing. For example,
				// {"Successful":true,"ConfNumber":123} is returned unchanged, {"Successful":false}
				// gives the message, and JSON without Successful throws JSONException, which also
				// gives the message.
				if (sresponse.contains("{")) {
					JSONObject json1 = new JSONObject(sresponse);
					boolean successful = json1.getBoolean("Successful");
					if (successful) {
						result = sresponse;
					} else {
						result = "server not responding";
					}
				} else {
					result = "server not responding";
				}

			} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
				result = "server not responding";
				
			} else {
				result = "server not responding";

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "server not responding";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "server not responding";
		}

		// Every path that reaches this return has assigned result.
		return result;
	}

}
