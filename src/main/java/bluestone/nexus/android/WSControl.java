/*
 * Builds each request as an ordered list of form fields, starting with "do" set to the method
 * code, and hands it to post. post sends either a URL-encoded form or, when a file is given, a
 * multipart body with the file as part "bc". The JSON reply is parsed with Gson into the caller's
 * response type. A failure to connect, send, read or parse is logged and answered with a fixed
 * reply of status 0 and error 100 instead of an exception. Before a password leaves the device,
 * the login hashes it with the handshake's h.
 */
package bluestone.nexus.android;

import android.util.Log;

import bluestone.nexus.android.send.SelectedInfoItemsRequest;
import bluestone.nexus.android.send.SendDocumentsResponse;
import bluestone.nexus.android.send.VisitorIDData;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the lead-capture web service: form posts to MainApp.getServer() whose "do" field is the
 * Enums.Methods code, answered with JSON.
 */
public class WSControl {

	/** The reply when the server can't be reached, with empty lists for the callers that read them. */
	private static final String NO_SERVER_REPLY = "{\"status\":0,\"error\":100,\"tradeshows\":[],\"employees\":[],\"documents\":[]}";
	/**
	 * Parts of the multipart body are separated by "--" plus this value, so it must not occur in
	 * any field value or in the picture bytes.
	 */
	private static final String BOUNDARY = "----NexusBoundary7d91f2";

	public HandshakeResponse doHandshake(String email) {
		ArrayList<NameValuePair> params = newRequest(Enums.Methods.WS_DO_HANDSHAKE.getValue());
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("device", String.valueOf(Enums.DeviceTypes.WS_DEVICE_ANDROID.getValue())));
		return post(params, null, HandshakeResponse.class);
	}

	/**
	 * Logs in with the password, sent only as a hash with the handshake's h.
	 */
	public LoginResponse doLogin(String s, String password, String h) {
		ArrayList<NameValuePair> params = newRequest(Enums.Methods.WS_DO_LOGIN.getValue());
		params.add(new BasicNameValuePair("s", s));
		// The password is sent as the lowercase hex SHA-256 of h followed by the password, so it
		// never appears in the form as typed.
		params.add(new BasicNameValuePair("p", passwordHash(h, password)));
		return post(params, null, LoginResponse.class);
	}

	/**
	 * Logs in again with a live session only.
	 */
	public LoginResponse doLogin(String s) {
		// Without a "p" field, the server has only the session s to go on.
		ArrayList<NameValuePair> params = newRequest(Enums.Methods.WS_DO_LOGIN.getValue());
		params.add(new BasicNameValuePair("s", s));
		return post(params, null, LoginResponse.class);
	}

	public EmployeesResponse getEmployees(String s) {
		ArrayList<NameValuePair> params = newRequest(Enums.Methods.WS_DO_EMPLOYEES.getValue());
		params.add(new BasicNameValuePair("s", s));
		return post(params, null, EmployeesResponse.class);
	}

	public InfoItemResponse getInfoItems(String s, int tradeshowid) {
		ArrayList<NameValuePair> params = newRequest(Enums.Methods.WS_DO_GET_DOCUMENTS.getValue());
		params.add(new BasicNameValuePair("s", s));
		params.add(new BasicNameValuePair("tradeshowid", String.valueOf(tradeshowid)));
		return post(params, null, InfoItemResponse.class);
	}

	public NexusResponse SendVisitorID(VisitorIDData do6) {
		// Has the same fields as SendBusinessCardImage, sent as a plain form without a file.
		return post(visitorParams(do6), null, NexusResponse.class);
	}

	/**
	 * Sends the visitor with the card picture from MainApp.getSDFolder() as a multipart upload.
	 */
	public NexusResponse SendBusinessCardImage(String BCFileName, VisitorIDData do6) {
		// The file name is appended to the external folder as given, and post reads the whole file
		// into memory before sending.
		return post(visitorParams(do6), new File(MainApp.getSDFolder() + BCFileName), NexusResponse.class);
	}

	public SendDocumentsResponse SendInfoItemList(SelectedInfoItemsRequest do5) {
		// The method code is taken from the request's xxxxdo string, parsed as a decimal int, and
		// a non-numeric value throws NumberFormatException here, outside post's catch.
		ArrayList<NameValuePair> params = newRequest(Integer.parseInt(do5.xxxxdo));
		params.add(new BasicNameValuePair("s", do5.s));
		params.add(new BasicNameValuePair("employeeid", String.valueOf(do5.employeeid)));
		params.add(new BasicNameValuePair("tradeshowid", String.valueOf(do5.tradeshowid)));
		params.add(new BasicNameValuePair("visitorhash", do5.visitorhash));
		// Each document becomes two indexed fields. For two documents these are
		// documents[0][documentid], documents[0][unixtime], documents[1][documentid] and
		// documents[1][unixtime], with the brackets percent-encoded by post.
		for (int i = 0; i < do5.documents.size(); i++) {
			params.add(new BasicNameValuePair("documents[" + i + "][documentid]", String.valueOf(do5.documents.get(i).documentid)));
			params.add(new BasicNameValuePair("documents[" + i + "][unixtime]", String.valueOf(do5.documents.get(i).unixtime)));
		}
		return post(params, null, SendDocumentsResponse.class);
	}

	private ArrayList<NameValuePair> newRequest(int method) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Placed first, so "do" leads every form and multipart body.
		params.add(new BasicNameValuePair("do", String.valueOf(method)));
		return params;
	}

	private ArrayList<NameValuePair> visitorParams(VisitorIDData do6) {
		ArrayList<NameValuePair> params = newRequest(Integer.parseInt(do6.xxxxdo));
		params.add(new BasicNameValuePair("s", do6.s));
		params.add(new BasicNameValuePair("employeeid", String.valueOf(do6.employeeid)));
		params.add(new BasicNameValuePair("tradeshowid", String.valueOf(do6.tradeshowid)));
		params.add(new BasicNameValuePair("visitorhash", do6.visitorhash));
		params.add(new BasicNameValuePair("visitorcode", do6.visitorcode));
		params.add(new BasicNameValuePair("unixtime", String.valueOf(do6.unixtime)));
		params.add(new BasicNameValuePair("visitor_email", do6.visitor_email));
		// The lead's fields follow the visitor's, and the list returned by addLeadInfo2HTTP is
		// what gets sent.
		return do6.lead.addLeadInfo2HTTP(params);
	}

	private static String passwordHash(String h, String password) {
		try {
			// h comes before the password: for h "ab" and password "pw", the digest is of the
			// UTF-8 bytes of "abpw".
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((h + password).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so the 32-byte digest becomes 64
				// characters. A negative byte prints as its unsigned value, e.g. -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts the fields (multipart when a file is given) and reads the JSON reply into cls.
	 */
	private <T> T post(ArrayList<NameValuePair> params, File file, Class<T> cls) {
		String MTAG = getClass().getSimpleName() + ".post";
		Gson gson = new Gson();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(MainApp.getServer()).openConnection();
			con.setDoOutput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			// The whole body is built in memory first, then written to the connection in one go.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (file == null) {
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					// Pairs are joined with '&', and a null value is sent as empty.
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				body.write(form.toString().getBytes("UTF-8"));
			} else {
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				for (NameValuePair p : params) {
					// Each field is its own part, and names and values go in unencoded.
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
							+ (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
				}
				// The file follows the fields as part "bc" and is labelled image/jpeg whatever its
				// content.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"bc\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, body);
				in.close();
				// The trailing "--" after the boundary ends the multipart body.
				body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			OutputStream out = con.getOutputStream();
			body.writeTo(out);
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// For an HTTP error status, getInputStream throws, which leads to the fixed no-server
			// reply below.
			InputStream in = con.getInputStream();
			copy(in, reply);
			in.close();
			con.disconnect();
			String json = reply.toString("UTF-8");
			Log.d(MTAG, "Reply: " + json);
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			Log.e(MTAG, "Error calling the server", e);
			// This is parsed like a real reply, so callers see status 0 and error 100, plus empty
			// tradeshows, employees and documents lists where their type has them.
			return gson.fromJson(NO_SERVER_REPLY, cls);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
