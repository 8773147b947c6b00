/*
 * Stand-in for the cloud deployer that BuilderUtils sends application patterns to. The real one
 * is a server that commands other machines and is not rebuilt here: this one keeps application
 * patterns and deployments in memory, runs a deployment at once, and serves the environment
 * profiles and hypervisors it is started with. JDK only.
 *
 * It listens with HTTPS on localhost port 443, with a self-signed certificate for localhost that
 * it makes with the JDK's keytool when it starts, and asks for basic authentication with the user
 * and password it is started with. A client trusts it through the trust store it writes:
 *   -Djavax.net.ssl.trustStore=<trust store> -Djavax.net.ssl.trustStorePassword=changeit
 */
package deployer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudDeployer {

	public static final int PORT = 443;
	public static final String STORE_PASSWORD = "changeit";

	private static final String PATTERNS = "/resources/applicationPatterns/";
	private static final String VIRTUAL_APPLICATIONS = "/resources/virtualApplications/";

	private final String authorization;
	private final String profiles;
	private final String hypervisors;
	private final File trustStore;
	private final HttpsServer server;
	/** Requests are handled one at a time, on the server's own thread. */
	private int ids;
	/** app_id to app_name */
	private final Map<String, String> patterns = new LinkedHashMap<String, String>();
	/** virtual application id to its JSON */
	private final Map<String, String> deployments = new LinkedHashMap<String, String>();

	/**
	 * @param profiles
	 *            the JSON array that GET /resources/environmentProfiles answers
	 * @param hypervisors
	 *            the JSON array that GET /resources/hypervisors answers
	 */
	public CloudDeployer(String user, String password, String profiles, String hypervisors) throws Exception {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.profiles = profiles;
		this.hypervisors = hypervisors;
		File folder = Files.createTempDirectory("deployer").toFile();
		File keyStore = new File(folder, "deployer.p12");
		trustStore = new File(folder, "deployer-trust.p12");
		File certificate = new File(folder, "deployer.cer");
		keytool("-genkeypair", "-alias", "deployer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
		keytool("-exportcert", "-alias", "deployer", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-file", certificate.getPath());
		keytool("-importcert", "-noprompt", "-alias", "deployer", "-file", certificate.getPath(), "-keystore", trustStore.getPath(), "-storetype",
				"PKCS12", "-storepass", STORE_PASSWORD);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
	}

	public File getTrustStore() {
		return trustStore;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(List.of(args));
		Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		try {
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"deployer\"");
				reply(exchange, 401, "{\"errorStatusCode\":401}");
			} else if (method.equals("GET") && path.equals("/resources/environmentProfiles")) {
				reply(exchange, 200, profiles);
			} else if (method.equals("GET") && path.equals("/resources/hypervisors")) {
				reply(exchange, 200, hypervisors);
			} else if (method.equals("GET") && path.equals(PATTERNS)) {
				reply(exchange, 200, findPatterns(exchange.getRequestURI().getRawQuery()));
			} else if (method.equals("POST") && path.equals(PATTERNS)) {
				String name = field("name", readAppModel(body));
				if (name == null) {
					reply(exchange, 400, "{\"errorMessage\":\"The archive has no appmodel.json with a name.\"}");
				} else {
					String appId = "a-" + ++ids;
					patterns.put(appId, name);
					reply(exchange, 200, pattern(appId, name));
				}
			} else if (method.equals("PUT") && path.startsWith(PATTERNS)) {
				String appId = path.substring(PATTERNS.length()).replace("/", "");
				String name = patterns.get(appId);
				reply(exchange, name == null ? 404 : 200, name == null ? notFound(path) : pattern(appId, name));
			} else if (method.equals("POST") && path.startsWith(PATTERNS) && path.endsWith("/virtualApplications/")) {
				String appId = path.substring(PATTERNS.length(), path.length() - "/virtualApplications/".length());
				if (!patterns.containsKey(appId)) {
					reply(exchange, 404, notFound(path));
				} else {
					String deploymentName = field("deployment_name", new String(body, StandardCharsets.UTF_8));
					String id = "d-" + ++ids;
					// Every deployment here gets the status RUNNING and the same single role with
					// a made-up endpoint, whatever its pattern holds. A real deployer reports the
					// roles of what it actually deployed.
					String deployment = "{\"id\":" + quote(id) + ",\"app_id\":" + quote(appId) + ",\"deployment_name\":" + quote(deploymentName)
							+ ",\"status\":\"RUNNING\",\"roles\":[{\"name\":\"Ralsalor_Server.WAS\",\"external_uri\":[{\"ENDPOINT\":"
							+ quote("https://localhost/" + id + "/ralsalorconsole") + "}]}]}";
					deployments.put(id, deployment);
					reply(exchange, 200, deployment);
				}
			} else if (method.equals("GET") && path.startsWith(VIRTUAL_APPLICATIONS)) {
				String deployment = deployments.get(path.substring(VIRTUAL_APPLICATIONS.length()));
				reply(exchange, deployment == null ? 404 : 200, deployment == null ? notFound(path) : deployment);
			} else {
				reply(exchange, 404, notFound(path));
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "<html><body>Server error:<br>" + e + "</body></html>");
		}
	}

	private String findPatterns(String query) {
		String name = null;
		if (query != null && query.startsWith("app_name=")) {
			name = URLDecoder.decode(query.substring("app_name=".length()), StandardCharsets.UTF_8);
		}
		StringBuilder found = new StringBuilder("[");
		for (Map.Entry<String, String> pattern : patterns.entrySet()) {
			if (name == null || name.equals(pattern.getValue())) {
				found.append(found.length() > 1 ? "," : "").append(pattern(pattern.getKey(), pattern.getValue()));
			}
		}
		return found.append("]").toString();
	}

	/**
	 * The appmodel.json of a pattern archive, or "" when it has none.
	 */
	private static String readAppModel(byte[] archive) throws IOException {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			if (entry.getName().equals("appmodel.json")) {
				return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/**
	 * The first string value of that field name in the JSON, or null.
	 */
	private static String field(String name, String json) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
	}

	private static String pattern(String appId, String name) {
		return "{\"app_id\":" + quote(appId) + ",\"app_name\":" + quote(name) + "}";
	}

	private static String notFound(String path) {
		return "<html><body>Not found:<br>" + path + "</body></html>";
	}

	private static String quote(String value) {
		return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * java deployer.CloudDeployer user password [profiles.json] [hypervisors.json]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java deployer.CloudDeployer user password [profiles.json] [hypervisors.json]");
			System.exit(2);
		}
		String profiles = args.length > 2 ? Files.readString(Paths.get(args[2])) : "[]";
		String hypervisors = args.length > 3 ? Files.readString(Paths.get(args[3])) : "[]";
		CloudDeployer deployer = new CloudDeployer(args[0], args[1], profiles, hypervisors);
		deployer.start();
		System.out.println("Cloud deployer stand-in on https://localhost:" + PORT);
		System.out.println("Trust store: " + deployer.getTrustStore() + " (password " + STORE_PASSWORD + ")");
	}
}
