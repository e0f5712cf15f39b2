package velnerel.lib;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Client of the game's server. link() gathers the request's fields, doNetwork() posts them in the
 * background as a form (key=value&...) and reads the reply's fields the same way. fState: 0 idle,
 * 1 connecting, 2 waiting for the reply, 4 done, -1 failed.
 */
public class Wipi_Ranking implements Runnable {
	/** The game's server, host:port on this machine. */
	public static String server = "127.0.0.1:18642";

	public volatile int fState = 0;
	StringBuilder query = new StringBuilder();
	HashMap<String, String> reply = new HashMap<String, String>();
	HttpURLConnection con;

	public void link(String key, String value) {
		try {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (Exception e) {
		}
	}

	public void doNetwork() {
		fState = 1;
		new Thread(this).start();
	}

	public void run() {
		try {
			con = (HttpURLConnection) new URL("http://" + server + "/").openConnection();
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
			fState = 2;
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("server answered " + con.getResponseCode());
			String body = new String(con.getInputStream().readAllBytes(), "UTF-8").trim();
			for (String field : body.split("&")) {
				int eq = field.indexOf('=');
				if (eq > 0)
					reply.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
			}
			fState = 4;
		} catch (Exception e) {
			fState = -1;
		}
	}

	/** A field of the server's reply, null when it did not give it. */
	public String get(String key) {
		return reply.get(key);
	}

	public void disconnect() {
		if (con != null)
			con.disconnect();
	}
}
