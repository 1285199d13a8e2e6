/*
 * Stand-in for the app's outside services, which can't be had here: AuthenticationService,
 * LocationService (SOAP and its JSON sign-out) and LoaService, answered from data.xml and from
 * what earlier calls did. A plain JDK program: java stubs/server/servicestub/ServiceServer.java [port] [data.xml]
 */
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private final File dataFile;
	private final HttpServer http;
	private Element data;
	private final Map<String, Element> tokens = new HashMap<>();
	private final Map<String, Map<String, String>> events = new HashMap<>();
	private final List<Map<String, String>> submissions = new ArrayList<>();

	public ServiceServer(File dataFile, int port) throws Exception {
		this.dataFile = dataFile;
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		ServiceServer server = new ServiceServer(new File(args.length > 1 ? args[1] : "stubs/server/data.xml"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Services stand-in at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Reloads the data file and forgets every token, event and submission. */
	public synchronized void reset() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		data = factory.newDocumentBuilder().parse(dataFile).getDocumentElement();
		tokens.clear();
		events.clear();
		submissions.clear();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		try {
			if (path.startsWith("/photos/")) {
				File photo = new File(dataFile.getParentFile(), path.substring(1));
				if (!photo.isFile() || path.contains(".."))
					send(exchange, 404, "text/plain", "Not found");
				else
					send(exchange, 200, "image/png", Files.readAllBytes(photo.toPath()));
			} else if (path.endsWith("/SignOutOfLocation")) {
				send(exchange, 200, "application/json", signOut(json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				Element operation = firstChild((Element) request.getElementsByTagNameNS(ENV, "Body").item(0));
				String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
				if (!action.endsWith("/" + operation.getLocalName()))
					throw new IllegalArgumentException("SOAPAction " + action + " does not match " + operation.getLocalName());
				Element requestElement = child(operation, "request");
				Result result = answer(operation.getLocalName(), requestElement != null ? requestElement : operation, host);
				send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + operation.getLocalName() + "Response xmlns=\"http://tempuri.org/\"><"
						+ operation.getLocalName() + "Result xmlns:i=\"" + XSI + "\">" + result + "</" + operation.getLocalName() + "Result></"
						+ operation.getLocalName() + "Response>"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/xml; charset=utf-8", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault>"));
		}
	}

	private Result answer(String operation, Element request, String host) {
		Map<String, String> in = fields(request);
		Result out = new Result();
		if (operation.equals("Login")) {
			Element user = find("user", "email", in.get("email"));
			if (user == null || !user.getAttribute("password").equals(in.get("password")))
				return out.add("Successful", "false");
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			return out.add("Successful", "true").add("AccountID", user.getAttribute("accountId")).add("AuthToken", token)
					.add("FName", user.getAttribute("firstName")).add("LName", user.getAttribute("lastName"))
					.add("PImageURL", host + user.getAttribute("photo")).add("PNumber", user.getAttribute("number"))
					.add("Password", null).add("PersonID", user.getAttribute("personId"));
		}
		if (operation.equals("ForgotPassword"))
			return out.add("Successful", String.valueOf(find("user", "email", in.get("email")) != null));
		Element user = tokens.get(in.get("RequestToken"));
		Element loa = find("loa", "id", in.get("ServiceRequestId"));
		if (user == null || loa == null && in.containsKey("ServiceRequestId"))
			return out.add("Successful", "false");
		switch (operation) {
		case "GetClosestLocation":
		case "GetClosestLocations": {
			double lat = Double.parseDouble(in.get("Lat")), lon = Double.parseDouble(in.get("Lon"));
			List<Element> stores = new ArrayList<>();
			for (Element store : elements(data, "store"))
				if (in.get("AccountId") == null || store.getAttribute("accountId").equals(in.get("AccountId")))
					stores.add(store);
			stores.sort(Comparator.comparingDouble(store -> miles(lat, lon, store)));
			if (stores.isEmpty())
				return out.add("Successful", "false");
			out.add("Successful", "true");
			if (operation.equals("GetClosestLocation"))
				return out.open("Location").location(stores.get(0), miles(lat, lon, stores.get(0)), host).close("Location");
			out.open("Locations");
			for (Element store : stores)
				out.open("LocationModel").location(store, miles(lat, lon, store), host).close("LocationModel");
			return out.close("Locations");
		}
		case "SignIntoLocation": {
			Element store = find("store", "id", in.get("LocationId"));
			if (store == null || !user.getAttribute("personId").equals(in.get("PersonId")))
				return out.add("Successful", "false");
			Map<String, String> event = events.get(in.get("EventId"));
			if (event != null && event.get("PersonId").equals(in.get("PersonId"))) {
				event.put("TimeIn", in.get("TimeIn"));
			} else {
				event = openEvent(in.get("PersonId"));
				if (event == null) {
					event = new HashMap<>();
					event.put("EventID", String.valueOf(events.size() + 1));
					event.put("PersonId", in.get("PersonId"));
					event.put("LocationID", in.get("LocationId"));
					event.put("TimeIn", in.get("TimeIn"));
					event.put("AuthStatus", in.get("AuthStatus"));
					events.put(event.get("EventID"), event);
				}
			}
			out.add("Successful", "true").open("Location").location(store, 0, host).close("Location");
			return out.open("Event").add("AuthStatus", event.get("AuthStatus")).add("EventID", event.get("EventID"))
					.add("LocationID", event.get("LocationID")).add("TimeIn", event.get("TimeIn")).close("Event");
		}
		case "GetApprovedLoas":
		case "GetCompletedLoas": {
			out.add("Successful", "true").open("Loas");
			for (Element each : elements(data, "loa")) {
				int minutes = -1;
				for (Map<String, String> submission : submissions)
					if (submission.get("ServiceRequestId").equals(each.getAttribute("id"))
							&& (operation.equals("GetApprovedLoas") || submission.get("EventId").equals(in.get("EventId"))))
						minutes = Integer.parseInt(submission.get("Minutes"));
				if (operation.equals("GetApprovedLoas") ? ((Element) each.getParentNode()).getAttribute("id").equals(in.get("LocationId")) : minutes >= 0)
					out.open("LoaModel").loa(each, minutes).close("LoaModel");
			}
			return out.close("Loas");
		}
		case "GetLoa": {
			out.add("Successful", "true").open("Loa").loa(loa, minutes(loa)).add("PhotoRequired", loa.getAttribute("photoRequired"));
			List<Element> questions = elements(loa, "question");
			if (questions.isEmpty())
				return out.add("SurveyAnswers", null).add("SurveyName", null).add("SurveyQuestions", null).close("Loa");
			out.open("SurveyAnswers");
			for (Element question : questions)
				for (Element answer : elements(question, "answer"))
					out.open("SurveyAnswerModel").add("AnswerText", answer.getAttribute("text")).add("SurveyAnswerId", answer.getAttribute("id"))
							.add("SurveyAnswerTypeId", "1").add("SurveyId", loa.getAttribute("id"))
							.add("SurveyQuestionId", question.getAttribute("id")).close("SurveyAnswerModel");
			out.close("SurveyAnswers").add("SurveyName", loa.getAttribute("survey")).open("SurveyQuestions");
			for (Element question : questions)
				out.open("SurveyQuestionModel").add("QuestionText", question.getAttribute("text")).add("QuestionWeight", question.getAttribute("weight"))
						.add("SurveyId", loa.getAttribute("id")).add("SurveyQuestionDate", question.getAttribute("date"))
						.add("SurveyQuestionId", question.getAttribute("id")).close("SurveyQuestionModel");
			return out.close("SurveyQuestions").close("Loa");
		}
		case "GetActionComments": {
			out.add("Successful", "true").open("ActionComments");
			for (Element comment : elements(data, "comment"))
				out.open("ActionCommentModel").add("ActionCommentId", comment.getAttribute("id"))
						.add("ActionCommentName", comment.getAttribute("name")).close("ActionCommentModel");
			return out.close("ActionComments");
		}
		case "GetStoreManagersForLoa": {
			out.add("Successful", "true").open("StoreManagers");
			for (Element manager : elements(loa, "manager"))
				out.open("StoreManagerModel").add("StoreManagerId", manager.getAttribute("id"))
						.add("StoreManagerName", manager.getAttribute("name")).close("StoreManagerModel");
			return out.close("StoreManagers");
		}
		case "GetServiceRequest": {
			String[][] names = { { "ActivityName", "activity" }, { "CategoryName", "category" }, { "CourierName", "courier" },
					{ "LaborAccountName", "laborAccount" }, { "LaborContactEmail", "laborEmail" }, { "LaborContactName", "laborContact" },
					{ "LaborContactPhone", "laborPhone" }, { "LoaNumber", "number" }, { "PhotoRequired", "photoRequired" },
					{ "RequestImageUrl", "image" }, { "RequestName", "name" }, { "RequestNote", "note" },
					{ "RetailerAccountName", "retailer" }, { "ServiceEndDate", "serviceEnd" }, { "ServiceStartDate", "serviceStart" },
					{ "ShipDateEarliest", "shipEarliest" }, { "ShipDateLatest", "shipLatest" }, { "ShippingContact", "shipContact" },
					{ "ShippingNote", "shipNote" }, { "SupplierAccountName", "supplier" }, { "SupplierContactName", "supplierContact" },
					{ "SupplierEmail", "supplierEmail" }, { "SupplierPhone", "supplierPhone" }, { "VisitOverview", "visitOverview" } };
			out.add("Successful", "true").open("ServiceRequest");
			for (String[] name : names) {
				String value = loa.getAttribute(name[1]);
				out.add(name[0], name[1].equals("image") && !value.isEmpty() ? host + value : value);
			}
			return out.close("ServiceRequest");
		}
		case "SubmitLoa":
			return out.add("Successful", String.valueOf(submit(in, request, user, loa)));
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	/** Checks a filled LOA against its survey and records it in the open event. */
	private boolean submit(Map<String, String> in, Element request, Element user, Element loa) {
		Map<String, String> event = events.get(in.get("EventId"));
		Element comment = find("comment", "id", in.get("ActionCommentId"));
		Matcher time = Pattern.compile("PT(\\d+)H(\\d+)M").matcher(String.valueOf(in.get("TimeSpent")));
		if (loa == null || event == null || comment == null || !time.matches() || event.containsKey("TimeOut")
				|| !event.get("PersonId").equals(user.getAttribute("personId"))
				|| !event.get("LocationID").equals(in.get("LocationId"))
				|| !((Element) loa.getParentNode()).getAttribute("id").equals(in.get("LocationId"))
				|| comment.getAttribute("name").contains("Other") && in.get("ActionCommentText") == null
				|| in.get("StoreManagerText") == null)
			return false;
		List<Element> managers = elements(loa, "manager");
		if (!managers.isEmpty() && find(loa, "manager", "id", in.get("StoreManagerId")) == null)
			return false;
		byte[] photo;
		try {
			photo = Base64.getMimeDecoder().decode(in.get("Image") == null ? "" : in.get("Image"));
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (loa.getAttribute("photoRequired").equals("true") && photo.length == 0)
			return false;
		Set<String> answered = new HashSet<>();
		List<String> chosen = new ArrayList<>();
		NodeList answers = request.getElementsByTagNameNS("*", "SurveyAnswerId");
		for (int i = 0; i < answers.getLength(); i++) {
			Element answer = find(loa, "answer", "id", answers.item(i).getTextContent());
			if (answer == null || !answered.add(((Element) answer.getParentNode()).getAttribute("id")))
				return false;
			chosen.add(answer.getAttribute("id"));
		}
		if (answered.size() != elements(loa, "question").size())
			return false;
		Map<String, String> submission = new HashMap<>();
		submission.put("ServiceRequestId", loa.getAttribute("id"));
		submission.put("EventId", in.get("EventId"));
		submission.put("Minutes", String.valueOf(Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))));
		submission.put("PhotoBytes", String.valueOf(photo.length));
		submission.put("Answers", chosen.toString());
		submissions.add(submission);
		return true;
	}

	private String signOut(Map<String, String> in) {
		Element user = tokens.get(in.get("RequestToken"));
		Map<String, String> event = user == null ? null : openEvent(user.getAttribute("personId"));
		if (event == null || !event.get("PersonId").equals(in.get("PersonId")) || !event.get("LocationID").equals(in.get("LocationId")))
			return "{\"Successful\":false}";
		event.put("TimeOut", in.get("TimeOut"));
		return "{\"Successful\":true,\"ConfNumber\":\"" + (100000 + Integer.parseInt(event.get("EventID"))) + "\"}";
	}

	private Map<String, String> openEvent(String personId) {
		for (Map<String, String> event : events.values())
			if (event.get("PersonId").equals(personId) && !event.containsKey("TimeOut"))
				return event;
		return null;
	}

	private int minutes(Element loa) {
		int minutes = -1;
		for (Map<String, String> submission : submissions)
			if (submission.get("ServiceRequestId").equals(loa.getAttribute("id")))
				minutes = Integer.parseInt(submission.get("Minutes"));
		return minutes;
	}

	private static double miles(double lat, double lon, Element store) {
		double lat2 = Math.toRadians(Double.parseDouble(store.getAttribute("lat")));
		double lat1 = Math.toRadians(lat);
		double dLon = Math.toRadians(Double.parseDouble(store.getAttribute("lon")) - lon);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The fields of a SOAP result, written unprefixed in the tempuri namespace. */
	private static class Result {
		private final StringBuilder xml = new StringBuilder();

		Result add(String name, String value) {
			if (value == null || value.isEmpty())
				xml.append('<').append(name).append(" i:nil=\"true\"/>");
			else
				xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			return this;
		}

		Result open(String name) {
			xml.append('<').append(name).append('>');
			return this;
		}

		Result close(String name) {
			xml.append("</").append(name).append('>');
			return this;
		}

		Result location(Element store, double miles, String host) {
			return add("DistanceFromCurrent", String.valueOf(miles)).add("LAddress1", store.getAttribute("address1"))
					.add("LAddress2", store.getAttribute("address2")).add("LCity", store.getAttribute("city"))
					.add("LState", store.getAttribute("state")).add("LZip", store.getAttribute("zip"))
					.add("LocationDistanceString", store.getAttribute("name") + String.format(" (%.1f mi)", miles))
					.add("LocationID", store.getAttribute("id")).add("LocationName", store.getAttribute("name"))
					.add("LocationPhotoUrl", host + store.getAttribute("photo"));
		}

		Result loa(Element loa, int minutes) {
			String url = loa.getAttribute("instructionUrl");
			return add("Complete", String.valueOf(minutes >= 0)).add("RequestInstructionUrl", url)
					.add("RequestName", loa.getAttribute("name")).add("RequestNote", loa.getAttribute("note"))
					.add("ServiceRequestId", loa.getAttribute("id")).add("TimeSpent", String.valueOf(Math.max(minutes, 0)));
		}

		@Override
		public String toString() {
			return xml.toString();
		}
	}

	private Element find(String tag, String attribute, String value) {
		return find(data, tag, attribute, value);
	}

	private static Element find(Element parent, String tag, String attribute, String value) {
		for (Element element : elements(parent, tag))
			if (element.getAttribute(attribute).equalsIgnoreCase(String.valueOf(value)))
				return element;
		return null;
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				return (Element) node;
		throw new IllegalArgumentException("Empty body");
	}

	private static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && node.getLocalName().equals(name))
				return (Element) node;
		return null;
	}

	/** The text of each child element; xsi:nil ones are null. */
	private static Map<String, String> fields(Element parent) {
		Map<String, String> fields = new HashMap<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				fields.put(node.getLocalName(), "true".equals(((Element) node).getAttributeNS(XSI, "nil")) ? null : node.getTextContent());
		return fields;
	}

	/** The members of a flat JSON object, as text. */
	private static Map<String, String> json(String body) {
		Map<String, String> fields = new HashMap<>();
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(body);
		while (m.find())
			fields.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3).equals("null") ? null : m.group(3));
		return fields;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
