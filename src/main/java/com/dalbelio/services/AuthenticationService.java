/*
 * Calls two SOAP operations of a remote authentication service, Login and ForgotPassword, through
 * the ksoap2 library. Each method builds a SOAP 1.1 request in the shared namespace, sends it over
 * a fresh HTTP transport to the shared url, and casts the reply to a SoapObject. Any failure,
 * including a reply that is not a SoapObject, is printed and turned into a null return, so callers
 * must check for null.
 */
package com.dalbelio.services;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AuthenticationService {

	private String namespace = "http://tempuri.org/";
	private String login = "Login";
	private String ForgotPassword = "ForgotPassword";
	/**
	 * The endpoint is whatever FunctionHelper.server returns for the given address.
	 */
	private String url = com.dalbelio.FunctionHelper.server("https://services.example/AuthenticationService.svc/soap");
	private String soapAction = "http://tempuri.org/IAuthenticationService/";
	/**
	 * Sends email and password as the Login operation. The SOAP action is soapAction followed by
	 * "Login", so both parts must match the service contract.
	 */
	public SoapObject login(String loginemail, String loginpassword) {
		SoapObject sobj = null;
		SoapObject request = new SoapObject(namespace, login);
		request.addProperty("email", loginemail);
		request.addProperty("password", loginpassword);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(request);
		// dotNet makes ksoap2 encode the request in the form a .NET service expects.
		sse.dotNet = true;
		
		HttpTransportSE htse = new HttpTransportSE(url);
		
		try{
			htse.call(soapAction+login, sse);
			sobj =(SoapObject)sse.getResponse();
		}
		catch(IOException ie){
			ie.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return sobj;

	}
	
/**
 * Same flow as login, sending only the email under the ForgotPassword action.
 */
public SoapObject forgotPassword(String loginemail) {
		
		SoapObject sobj = null;
		SoapObject request = new SoapObject(namespace, ForgotPassword);
		request.addProperty("email", loginemail);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(request);
		sse.dotNet = true;
		HttpTransportSE htse = new HttpTransportSE(url);
		try{
			htse.call(soapAction+ForgotPassword, sse);
			sobj =(SoapObject)sse.getResponse();
		}
		catch(IOException ie){
			ie.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return sobj;
		
	}
}
