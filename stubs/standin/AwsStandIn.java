/*
 * Stand-in for the AWS services that StartActivity.LoadAdvert calls: a small local HTTPS server
 * answering Cognito Identity GetId and GetCredentialsForIdentity, DynamoDB Scan on the
 * "advertAndroid" table (rows from adverts.json beside this file, filtered by the request's
 * FilterExpression), and the advert images that ImageLoader fetches (one placeholder PNG).
 * The real AWS SDK reaches it through the regions file regions.xml, named by the system property
 * com.amazonaws.regions.RegionUtils.fileOverride; its key and certificate come from the store named
 * by javax.net.ssl.trustStore, which the build makes with keytool. Both are set in surefire's argLine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AwsStandIn {
    /** The port that regions.xml and the image URLs in adverts.json name. */
    static final int PORT = 18443;

    /** Starts the server once per JVM; a second call finds the port taken and leaves it serving. */
    public static synchronized void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        File dir = new File(System.getProperty("com.amazonaws.regions.RegionUtils.fileOverride")).getParentFile();
        final File rows = new File(dir, "adverts.json");
        final File image = new File(dir, "advert.png");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/images/", exchange -> reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath())));
        server.createContext("/", exchange -> {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer = answer(exchange.getRequestHeaders().getFirst("X-Amz-Target"), request, rows);
                reply(exchange, 200, "application/x-amz-json-1.0", answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                String error = "{\"__type\":\"ValidationException\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                reply(exchange, 400, "application/x-amz-json-1.0", error.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static JSONObject answer(String target, JSONObject request, File rows) throws Exception {
        if ("AWSCognitoIdentityService.GetId".equals(target))
            return new JSONObject().put("IdentityId", "us-west-2:" + UUID.randomUUID());
        if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
            JSONObject credentials = new JSONObject()
                    .put("AccessKeyId", "STANDIN" + Long.toHexString(System.nanoTime()))
                    .put("SecretKey", UUID.randomUUID().toString())
                    .put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            return new JSONObject().put("IdentityId", request.getString("IdentityId")).put("Credentials", credentials);
        }
        if ("DynamoDB_20120810.Scan".equals(target) && "advertAndroid".equals(request.getString("TableName"))) {
            JSONArray all = new JSONObject(new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8)).getJSONArray("advertAndroid");
            JSONArray items = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = typed(all.getJSONObject(i));
                if (matches(item, request.optString("FilterExpression", ""), request.optJSONObject("ExpressionAttributeValues")))
                    items.put(item);
            }
            return new JSONObject().put("Items", items).put("Count", items.length()).put("ScannedCount", all.length());
        }
        throw new IllegalArgumentException("not served: " + target);
    }

    /** A data-file row in DynamoDB's attribute format: numbers as "N", text as "S". */
    private static JSONObject typed(JSONObject row) throws Exception {
        JSONObject item = new JSONObject();
        for (Iterator<String> names = row.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = row.get(name);
            item.put(name, new JSONObject().put(value instanceof Number ? "N" : "S", value.toString()));
        }
        return item;
    }

    /** Evaluates conditions such as "lang = :val1 and priority > :val2" on one item. */
    private static boolean matches(JSONObject item, String filter, JSONObject values) throws Exception {
        if (filter.trim().isEmpty())
            return true;
        for (String condition : filter.trim().split("(?i)\\s+and\\s+")) {
            String[] parts = condition.trim().split("\\s+");
            JSONObject left = item.optJSONObject(parts[0]);
            JSONObject right = values.getJSONObject(parts[2]);
            if (left == null)
                return false;
            int order = left.has("N") && right.has("N")
                    ? new BigDecimal(left.getString("N")).compareTo(new BigDecimal(right.getString("N")))
                    : left.optString("S").compareTo(right.optString("S"));
            boolean holds;
            switch (parts[1]) {
                case "=": holds = order == 0; break;
                case ">": holds = order > 0; break;
                default: throw new IllegalArgumentException("operator not served: " + parts[1]);
            }
            if (!holds)
                return false;
        }
        return true;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
