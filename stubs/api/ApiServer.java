/*
 * Stand-in for the fest's API server (ApiConfig.baseUrl, a PHP API that can't be had here), for the tests and the
 * start command. It does the API's work for real, in memory, on 127.0.0.1 and a free port: form POSTs in, JSON
 * answers out (XSCStatus, XSCMessage, XSCData), and a PNG of each attendee's QR code at QR_URL.
 * Its SMS stand-in prints each OTP on the console and keeps it in the attendee's record, for a test to read; its
 * payment stand-in answers "unpaid" until a test calls markPaid(..).
 */
package api;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static class Attendee {
        public int userId, otp;
        public String name, mobile, deviceId, qrCode, email;
        public final Set<Integer> joined = new HashSet<>(), paid = new HashSet<>();
    }

    public static class Event {
        public final int id;
        public final String category, name, cost;

        Event(int id, String category, String name, String cost) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.cost = cost;
        }
    }

    public static final String[] CATEGORIES = {"Technical", "Workshops", "Non Technical"};
    public static final List<Event> EVENTS = new ArrayList<>();
    static {
        EVENTS.add(new Event(1, "Technical", "Code Sprint", "0"));
        EVENTS.add(new Event(2, "Technical", "Robo Race", "150"));
        EVENTS.add(new Event(3, "Technical", "Circuit Debug", "0"));
        EVENTS.add(new Event(4, "Workshops", "Android Basics", "300"));
        EVENTS.add(new Event(5, "Workshops", "Web in a Day", "0"));
        EVENTS.add(new Event(6, "Non Technical", "Treasure Hunt", "0"));
        EVENTS.add(new Event(7, "Non Technical", "Quiz", "50"));
        EVENTS.add(new Event(8, "Non Technical", "Photography", "0"));
    }

    private final HttpServer server;
    private final List<Attendee> attendees = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/quint-api/index.php", this::api);
        server.createContext("/qr/", this::qr);
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public void stop() {
        server.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL to put into ApiConfig.baseUrl. */
    public String url() {
        return root() + "/quint-api/index.php";
    }

    public String qrUrl(Attendee attendee) {
        return root() + "/qr/" + attendee.qrCode;
    }

    public synchronized Attendee attendee(String qrCode) {
        return find(a -> a.qrCode.equals(qrCode));
    }

    /** Finds or creates the attendee of that mobile, and "sends" it a new random OTP. */
    public synchronized Attendee sendOtp(String name, String mobile, String deviceId) {
        Attendee attendee = find(a -> a.mobile.equals(mobile));
        if (attendee == null) {
            attendee = new Attendee();
            attendee.userId = attendees.size() + 1;
            attendee.mobile = mobile;
            attendee.qrCode = "Q" + (100000 + random.nextInt(900000));
            attendees.add(attendee);
        }
        attendee.name = name;
        attendee.deviceId = deviceId;
        attendee.otp = 1000 + random.nextInt(9000);
        System.out.println("SMS to " + mobile + ": your Quint OTP is " + attendee.otp);
        return attendee;
    }

    /** The payment desk: marks the event paid for the attendee of that QR code. */
    public synchronized void markPaid(String qrCode, int eventId) {
        attendee(qrCode).paid.add(eventId);
    }

    private Attendee find(java.util.function.Predicate<Attendee> test) {
        for (Attendee attendee : attendees) {
            if (test.test(attendee)) return attendee;
        }
        return null;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
        }
        JSONObject data = new JSONObject();
        String error;
        try {
            error = handle(form.get("mod") + "/" + form.get("actionType"), new JSONObject(form.getOrDefault("subAction", "{}")), data);
        } catch (JSONException e) {
            error = e.getMessage();
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("XSCStatus", error == null ? "0" : "1");
        answer.put("XSCMessage", error == null ? "Success" : error);
        answer.put("XSCData", data);
        send(exchange, "application/json", new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Does one action, fills data, and answers null when done, else the error message. */
    private String handle(String action, JSONObject sub, JSONObject data) throws JSONException {
        switch (action) {
            case "Attendee/send-otp": {
                Attendee attendee = sendOtp(sub.optString("NAME"), sub.getString("MOBILE"), sub.optString("DEVICE_ID"));
                data.put("QR_CODE", attendee.qrCode).put("QR_URL", qrUrl(attendee));
                return null;
            }
            case "Attendee/verify-otp": {
                Attendee attendee = find(a -> a.mobile.equals(sub.optString("MOBILE")));
                boolean right = attendee != null && attendee.otp == sub.getInt("OTP");
                data.put("USER_ID", right ? String.valueOf(attendee.userId) : "");
                return right ? null : "Wrong OTP";
            }
            case "Attendee/update-email": {
                Attendee attendee = find(a -> a.userId == sub.optInt("USER_ID"));
                if (attendee == null) return "Unknown user";
                attendee.email = sub.getString("EMAIL_P");
                return null;
            }
            case "Events/list-event": {
                Attendee attendee = attendee(sub.optString("QR_CODE_VAL"));
                if (attendee == null) return "Unknown QR code";
                for (String category : CATEGORIES) data.put(category, new JSONArray());
                for (Event event : EVENTS) {
                    data.getJSONArray(event.category).put(new JSONObject().put("EVENT_ID", event.id)
                            .put("NAME", event.name).put("COST", event.cost)
                            .put("PAYMENT_STATUS", attendee.paid.contains(event.id) ? "paid" : "unpaid")
                            .put("IS_JOINED", attendee.joined.contains(event.id)));
                }
                return null;
            }
            case "Events/join-event": {
                Attendee attendee = attendee(sub.optString("QR_CODE_VAL"));
                int eventId = sub.optInt("EVENT_ID");
                if (attendee == null || EVENTS.stream().noneMatch(e -> e.id == eventId)) return "Unknown attendee or event";
                attendee.joined.add(eventId);
                return null;
            }
            default:
                return "Unknown action " + action;
        }
    }

    private void qr(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/qr/".length());
        if (attendee(code) == null) {
            send(exchange, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200), "PNG", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
