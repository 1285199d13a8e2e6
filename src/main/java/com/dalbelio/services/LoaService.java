/*
 * Wraps the calls a client makes to a remote SOAP service for LOA records: reading approved,
 * completed and single LOAs, action comments, store managers and service requests, and submitting
 * an LOA. Each read method nests its fields in a "request" element under an operation element,
 * tags the token and the other ids with different data-contract namespaces, and sends it through
 * ksoap2 over one shared endpoint. Each returns the response SoapObject, or null on any failure.
 * submitLoa instead writes the SOAP XML as a string, posts it with Apache HttpClient and reads a
 * Boolean from the reply with a DOM parser. submitLoa1 posts the same fields as JSON to a REST
 * endpoint. Only static constants are kept, so instances carry no state.
 */
package com.dalbelio.services;

import android.text.TextUtils;
import android.util.Log;

import com.dalbelio.MarshalDouble;
import com.dalbelio.bean.Question;
import com.dalbelio.store.JsonConnection;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class LoaService {
	/**
	 * Namespace of every operation element and of its nested "request" wrapper.
	 */
	private static String tempuriNamespace = "http://tempuri.org/";
	/**
	 * Only the RequestToken property is tagged with this namespace; every other id uses
	 * loaRequestsNamespace.
	 */
	private static String requestsNamespace= "http://schemas.datacontract.org/2004/07/Volt.Services.Requests";
	private static String loaRequestsNamespace = "http://schemas.datacontract.org/2004/07/Volt.Common.Requests.Loa";

	/**
	 * Each name is both the operation element's name and the suffix appended to soapAction, so
	 * both must match the service's operation exactly.
	 */
	private static String GetApprovedLoas = "GetApprovedLoas";
	private static String GetLoa = "GetLoa"; 
	private static String GetActionComments = "GetActionComments";
	private static String GetStoreManagersForLoa = "GetStoreManagersForLoa";
	private static String GetCompletedLoas = "GetCompletedLoas";
	private static String SubmitLoa = "SubmitLoa";
	private static String GetServiceRequest = "GetServiceRequest";


	/**
	 * Endpoint resolved through FunctionHelper.server and shared by the read methods and
	 * submitLoa; submitLoa1 shadows it with its own local url.
	 */
	private static String url =com.dalbelio.FunctionHelper.server("http://services.backend-net.example/LoaService.svc?wsdl");

	/**
	 * Prefix of the SOAPAction header; for example soapAction + GetLoa yields a value ending in
	 * "ILoaService/GetLoa".
	 */
	private static String soapAction = "http://tempuri.org/ILoaService/";


	// Escapes free text before it is embedded into the hand-built SOAP body
	private static String escapeXml(String value)
	{
		// Null is passed through, so StringBuilder.append later writes the four letters "null"
		// into the element.
		if(value == null){
			return null;
		}
		// htmlEncode replaces characters such as &, < and > with entities, so free text cannot
		// open or close elements in the body.
		return TextUtils.htmlEncode(value);
	}

	/**
	 * Asks GetApprovedLoas for the LOAs matching a labor account, location and person; null means
	 * the call, parsing or cast failed.
	 */
	public SoapObject getApprovedLoas(String requestToken, String location, String person, String account)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetApprovedLoas);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		// After the token, fields are added in alphabetical order of name (LaborAccountId,
		// LocationId, PersonId), the default member order of a .NET data contract; keep that order
		// when adding fields.
		PropertyInfo pi1 = new PropertyInfo();
		pi1.name = "LaborAccountId";
		pi1.type = String.class;
		pi1.setValue(account);
		pi1.setNamespace(loaRequestsNamespace);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.name = "LocationId";
		pi2.type = String.class;
		pi2.setValue(location);
		pi2.setNamespace(loaRequestsNamespace);

		PropertyInfo pi3 = new PropertyInfo();
		pi3.name = "PersonId";
		pi3.type = String.class;
		pi3.setValue(person);
		pi3.setNamespace(loaRequestsNamespace);

		// The wrapper goes inside the operation, giving Body/GetApprovedLoas/request/fields.
		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
		request.addProperty(pi1);
		request.addProperty(pi2);
		request.addProperty(pi3);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		// dotNet makes ksoap2 serialize the body in the style .NET services expect.
		sse.dotNet = true;
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			// Blocks on network I/O, so on Android this must run off the main thread.
			htse.call(soapAction + GetApprovedLoas, sse);
			// A SOAP fault surfaces as SoapFault, an IOException; a primitive response fails the
			// cast and is caught by the last handler. Both leave sobj null.
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}

	/**
	 * Fetches a single LOA for a person and service request id through GetLoa; null on any
	 * failure.
	 */
	public SoapObject getLoas(String requestToken,  String person, String reqId)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetLoa);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.name = "PersonId";
		pi2.type = String.class;
		pi2.setValue(person);
		pi2.setNamespace(loaRequestsNamespace);

		PropertyInfo pi3 = new PropertyInfo();
		pi3.name = "ServiceRequestId";
		pi3.type = String.class;
		pi3.setValue(reqId);
		pi3.setNamespace(loaRequestsNamespace);

		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
		request.addProperty(pi2);
		request.addProperty(pi3);

		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		sse.dotNet = true;
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			htse.call(soapAction + GetLoa, sse);
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}

	/**
	 * Requests the action comment list; only the token is sent.
	 */
	public SoapObject getActionComments(String requestToken)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetActionComments);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
	
		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		sse.dotNet = true;
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			htse.call(soapAction + GetActionComments, sse);
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}

	/**
	 * Fetches the store managers for a person and service request; null on any failure.
	 */
	public SoapObject getStoreManagersForLoa(String requestToken,  String person, String reqId)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetStoreManagersForLoa);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.name = "PersonId";
		pi2.type = String.class;
		pi2.setValue(person);
		pi2.setNamespace(loaRequestsNamespace);

		PropertyInfo pi3 = new PropertyInfo();
		pi3.name = "ServiceRequestId";
		pi3.type = String.class;
		pi3.setValue(reqId);
		pi3.setNamespace(loaRequestsNamespace);

		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
		request.addProperty(pi2);
		request.addProperty(pi3);
	
		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		sse.dotNet = true;
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			htse.call(soapAction + GetStoreManagersForLoa, sse);
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}

	/**
	 * Fetches completed LOAs for one event id; null on any failure.
	 */
	public SoapObject getCompletedLoas(String requestToken, String event)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetCompletedLoas);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.name = "EventId";
		pi2.type = String.class;
		pi2.setValue(event);
		pi2.setNamespace(loaRequestsNamespace);

		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
		request.addProperty(pi2);
	
		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		sse.dotNet = true;
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			htse.call(soapAction + GetCompletedLoas, sse);
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}

	/**
	 * Submits an LOA as a SOAP body written by hand and returns the service's Boolean result, or
	 * false on any exception.
	 */
	public Boolean submitLoa(String requestToken, String comment, String event, String image_str, 
			String account, String location, String person, String requestId,
			String managerId, String time, String commentText, String managerText, ArrayList<Question> arrayList, String responseTime)
	{
		String SOAP_ACTION = soapAction + SubmitLoa;
		Boolean b;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			// Declares the five prefixes used below: soapenv, tem for the operation, volt for the
			// token, volt1 for LOA fields and volt2 for survey response models.
			String inputXml = new StringBuilder()
			.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\" xmlns:volt=\"http://schemas.datacontract.org/2004/07/Volt.Services.Requests\" xmlns:volt1=\"http://schemas.datacontract.org/2004/07/Volt.Common.Requests.Loa\" xmlns:volt2=\"http://schemas.datacontract.org/2004/07/Volt.Common.Models\">")
			.append("<soapenv:Header/>")
			.append("<soapenv:Body>")
			.append("<tem:SubmitLoa>")
			.append("<tem:request>")
			.append("<volt:RequestToken>").append(requestToken).append("</volt:RequestToken>")
			.append("<volt1:ActionCommentId>").append(comment).append("</volt1:ActionCommentId>").toString();

			String commentText_str;

			// An empty comment becomes an explicit xsi:nil element rather than an empty string. A
			// null commentText throws here, and that ends in a false return.
			if(commentText.equals("")){
				commentText_str = "<volt1:ActionCommentText xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";
			}else{
				commentText_str = new StringBuilder()
				.append("<volt1:ActionCommentText>").append(escapeXml(commentText)).append("</volt1:ActionCommentText>").toString();
			}

			String event_str = new StringBuilder()
			.append("<volt1:EventId>").append(event).append("</volt1:EventId>").toString();

			String image_str1;

			// A null image becomes an empty element; a non-null one is appended without escaping.
			if(image_str==null){
				image_str1 = "<volt1:Image/>";
			}else{
				image_str1 = new StringBuilder()
				.append("<volt1:Image>").append(image_str).append("</volt1:Image>").toString();
			}

			String accountId_str = new StringBuilder()
			.append("<volt1:LaborAccountId>").append(account).append("</volt1:LaborAccountId>")
			.append("<volt1:LocationId>").append(location).append("</volt1:LocationId>")
			.append("<volt1:PersonId>").append(person).append("</volt1:PersonId>").toString();

			StringBuilder sb = new StringBuilder();
			// A null list omits ResponseList entirely, while an empty list sends an empty
			// ResponseList. Each question adds one SurveyResponseModel with the shared event id
			// and its getSelection value; for example, two questions yield two models that both
			// carry the same EventId.
			if(arrayList!=null)
			{
				sb .append("<volt1:ResponseList>");

				for(int i = 0; i<arrayList.size(); i++ ){
					sb.append("<volt2:SurveyResponseModel>").append("<volt2:EventId>").append(event).append("</volt2:EventId>");
					sb.append("<volt2:SurveyAnswerId>").append(arrayList.get(i).getSelection()).append("</volt2:SurveyAnswerId>");
					sb.append("</volt2:SurveyResponseModel>");
				}

				sb.append("</volt1:ResponseList>");
			}

			// Closes the field list in the same alphabetical order, then closes request,
			// operation, body and envelope.
			String secondPart = new StringBuilder()
			.append("<volt1:ServiceRequestId>").append(requestId).append("</volt1:ServiceRequestId>")
			.append("<volt1:StoreManagerId>").append(managerId).append("</volt1:StoreManagerId>")
			.append("<volt1:StoreManagerText>").append(escapeXml(managerText)).append("</volt1:StoreManagerText>")
			.append("<volt1:TimeSpent>").append(time).append("</volt1:TimeSpent>")
			.append("</tem:request>")
			.append("</tem:SubmitLoa>")
			.append("</soapenv:Body>")
			.append("</soapenv:Envelope>").toString();

			// The concatenation order fixes element order: token, comment id, comment text, event,
			// image, account, location, person, responses, service request, manager id, manager
			// text, time.
			inputXml = inputXml+ commentText_str+event_str+image_str1+accountId_str+sb.toString()+secondPart;

			// Removes every line break anywhere in the body, including any inside the image or
			// text values, not only at the ends.
			inputXml = inputXml.trim().replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", "");

			StringEntity se = new StringEntity(inputXml, HTTP.UTF_8);

			se.setContentType("text/xml");
			// SOAP 1.1 over HTTP carries the operation in the SOAPAction header and the body as
			// text/xml.
			httpPost.addHeader("SOAPAction", SOAP_ACTION);
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// makes a request and returns a response
			String resp = EntityUtils.toString(httpResponse.getEntity());
			// The client is created per call and shut down only after the whole body has been read
			// into resp.
			httpClient.getConnectionManager().shutdown();

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(resp));
			Document doc = db.parse(is);

			// The default factory is not namespace aware, so this matches only elements whose
			// qualified name is exactly SubmitLoaResult, with no prefix.
			NodeList nodes = doc.getElementsByTagName("SubmitLoaResult");
			// Reads the text three first-child levels below the first match. Boolean.valueOf gives
			// true only for "true" in any case, and a missing node throws, ending in false.
			b = Boolean.valueOf(nodes.item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
		} catch (Exception e) {
			e.printStackTrace();

			// Network, parsing and missing-node failures all return false, the same value as a
			// rejected submission.
			b = false;
		}
		return b;
	}
	
	/**
	 * Submits the same LOA fields as JSON to a REST endpoint; unlike submitLoa it takes no survey
	 * responses.
	 */
	public Boolean submitLoa1(String requestToken, String comment, String event, String image_str, 
			String account, String location, String person, String requestId,
			String managerId, String time, String commentText, String managerText)
			{
				
				
				JsonConnection con = new JsonConnection();
		
				// This local url shadows the static SOAP endpoint for this method only.
				String url = "http://services.backend-com.example/LoaService.svc/rest/SubmitLoa";
				try 
				{
					JSONObject authCurd = new JSONObject();

					// With org.json, putting a null value removes the key, so a null image or
					// comment text is left out of the object.
					authCurd.put("Image", image_str);
					authCurd.put("RequestToken", requestToken);
					// Numeric ids go through Integer.parseInt; a null or non-numeric id throws
					// NumberFormatException, caught below as false.
					authCurd.put("ActionCommentId", Integer.parseInt(comment));
					authCurd.put("ActionCommentText", commentText);
					authCurd.put("EventId", Integer.parseInt(event));
					authCurd.put("LaborAccountId", Integer.parseInt(account));
					authCurd.put("LocationId", Integer.parseInt(location));
					authCurd.put("PersonId", Integer.parseInt(person));
					authCurd.put("StoreManagerId", Integer.parseInt(managerId));
					authCurd.put("StoreManagerText", managerText);
					authCurd.put("TimeSpent", time);
					
					StringEntity se = new StringEntity(authCurd.toString(), HTTP.UTF_8);
					HttpResponse httpResponse = con.request(se, url);
		
					int code = httpResponse.getStatusLine().getStatusCode();
					// 200 and 500 are handled alike: the body is read, and if it contains "{" the
					// Successful flag is returned.
					if(code == HttpStatus.SC_OK ||code == HttpStatus.SC_INTERNAL_SERVER_ERROR){
						String responseString = con.parseResponse(httpResponse);
						Log.d("Login", responseString);
						
						if(responseString.contains("{")){
							JSONObject json = new JSONObject(responseString);
		
							// getBoolean throws JSONException when Successful is absent, which
							// also ends in false.
							return json.getBoolean("Successful");
						}
		
						return false;
					}else if(code == HttpStatus.SC_NOT_FOUND){
						return false;
					}
				} 
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
						
					return false;
				}catch (JSONException | NumberFormatException e) 
				{
					e.printStackTrace();
					
					return false;
				}
				
				return false;
			}
	
	/**
	 * Fetches a service request by id through GetServiceRequest; null on any failure.
	 */
	public SoapObject getServiceRequest(String requestToken, String reqId)
	{
		SoapObject sobj = null;
		SoapObject operation = new SoapObject(tempuriNamespace, GetServiceRequest);

		PropertyInfo pi = new PropertyInfo();
		pi.name = "RequestToken";
		pi.type = String.class;
		pi.setValue(requestToken);
		pi.setNamespace(requestsNamespace);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.name = "ServiceRequestId";
		pi2.type = String.class;
		pi2.setValue(reqId);
		pi2.setNamespace(loaRequestsNamespace);

		SoapObject request = new SoapObject(tempuriNamespace, "request");

		request.addProperty(pi);
		request.addProperty(pi2);
	
		operation.addSoapObject(request);

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(operation);
		sse.dotNet = true;
		
		new MarshalDouble().register(sse);

		HttpTransportSE htse = new HttpTransportSE(url);

		try{
			htse.call(soapAction + GetServiceRequest, sse);
			sobj = (SoapObject)sse.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

		return sobj;
	}
}
