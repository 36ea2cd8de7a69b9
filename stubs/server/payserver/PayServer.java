/*
 * Stand-in for the game's pay server (not rebuilt here), on 127.0.0.1 at a free port.
 * POST model=1 makes a new order and answers {"payId": id}; model=2 with payIds=a,b,... answers
 * [{"payId", "status"}] for each id it issued. A new order's status is mNewStatus (2, unpaid)
 * unless a test's own call sets another (1 paid, 3 pending, 4 void).
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class PayServer implements HttpHandler {
	public int mNewStatus = 2;
	public final Hashtable<String, Integer> mStatus = new Hashtable<String, Integer>();
	public final Vector<Map<String, String>> mRequests = new Vector<Map<String, String>>();	// each posted form
	private HttpServer mServer;

	public PayServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/pay/downjoy";
	}

	public void stop() {
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new Hashtable<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (2 == nameValue.length) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		mRequests.add(form);
		String answer = null;
		if ("1".equals(form.get("model"))) {
			String payId = "P" + (mStatus.size() + 1);
			mStatus.put(payId, mNewStatus);
			answer = "{\"payId\": \"" + payId + "\"}";
		} else if ("2".equals(form.get("model")) && null != form.get("payIds")) {
			StringBuilder list = new StringBuilder();
			for (String payId : form.get("payIds").split(",")) {
				Integer status = mStatus.get(payId);
				if (null != status) {
					list.append((list.length() > 0) ? "," : "").append("{\"payId\": \"" + payId + "\", \"status\": " + status + "}");
				}
			}
			answer = "[" + list + "]";
		}
		byte[] body = (null == answer) ? new byte[0] : answer.getBytes("UTF-8");
		exchange.sendResponseHeaders((null == answer) ? 400 : 200, (0 == body.length) ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
