/*
 * Stand-in for the ksoap2 library (no registry here serves it): SOAP 1.1 only, with just the
 * members this app calls. Written from the app's callers.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
}
