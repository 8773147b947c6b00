/*
 * Exercises the BuilderUtils calls that create, update and deploy application patterns and read
 * environment profiles, against a local CloudDeployer started once for the whole class and reached
 * over HTTPS at localhost. The fake is given the credentials, the profile list and the hypervisor
 * list that the assertions expect to read back. Other tests need no server: they edit in-memory
 * pattern model arrays (layers, nodes, links) with BuilderUtils helpers and merge LDAP settings
 * parsed from an authentication config into a TDS node taken from a JSON template file.
 */
package com.ralsalor.builder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import deployer.CloudDeployer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CloudDeployerTest {

	/**
	 * One profile "dev" with id p-1, holding one cloud "cloud1" with one IP group g-1. The same
	 * JSON feeds the fake server and the local lookups in editsThePatternModel.
	 */
	private static final String PROFILES = "[{\"name\":\"dev\",\"id\":\"p-1\",\"clouds\":[{\"name\":\"cloud1\",\"ipGroups\":[{\"id\":\"g-1\"}]}]}]";

	/**
	 * Shared by all tests: started in startDeployer and stopped in stopDeployer, so tests must not
	 * rely on the server's state being reset between them.
	 */
	private static CloudDeployer deployer;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startDeployer() throws Exception {
		// admin/secret must match the credentials every BuilderUtils call below passes; the single
		// PowerVM hypervisor entry is the list served to isPowserIPAS.
		deployer = new CloudDeployer("admin", "secret", PROFILES, "[{\"type\":\"PureSystems_PowerVM\"}]");
		deployer.start();
		// These are JVM-wide properties set before any connection so that HTTPS to the fake's
		// certificate is accepted; they are not restored after the class.
		System.setProperty("javax.net.ssl.trustStore", deployer.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", CloudDeployer.STORE_PASSWORD);
	}

	@AfterClass
	public static void stopDeployer() {
		deployer.stop();
	}

	private static JSONArray array(String json) throws Exception {
		return (JSONArray) JSON.parse(json);
	}

	@Test
	public void createsUpdatesAndDeploysAPattern() throws Exception {
		// The archive holds only appmodel.json, whose model name matches the pattern name passed
		// to createOrUpdateVAP.
		File archive = temp.newFile("pattern.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("appmodel.json"));
			zip.write("{\"model\":{\"name\":\"my pattern\"}}".getBytes(StandardCharsets.UTF_8));
		}
		JSONObject created = BuilderUtils.createOrUpdateVAP("my pattern", archive, "localhost", "admin", "secret");
		// Calling again with the same name must update the existing application rather than make a
		// new one, so both results carry the same app_id.
		JSONObject updated = BuilderUtils.createOrUpdateVAP("my pattern", archive, "localhost", "admin", "secret");
		assertEquals("my pattern", created.get("app_name"));
		assertEquals(created.get("app_id"), updated.get("app_id"));

		// The arguments are the profile id, the cloud name, the IP group id, the size "medium" and
		// a comma-separated key list, all matching PROFILES.
		JSONObject deployment = BuilderUtils.deployVAP(updated, "localhost", "admin", "secret", "p-1", "cloud1", "g-1", "medium", "k1,k2");
		String id = (String) deployment.get("id");
		assertEquals("my pattern", deployment.get("deployment_name"));
		assertEquals(BuilderUtils.RALSALOR_CONSOLE_URL_PREFIX + "https://localhost/" + id + "/ralsalorconsole\r\n",
				BuilderUtils.getRalsalorConsoleURL(id, "localhost", "admin", "secret"));
		assertNull(BuilderUtils.getRalsalorConsoleURL("unknown", "localhost", "admin", "secret"));

		// An input carrying errorMessage counts as a failure from an earlier step, so deployVAP
		// returns null instead of deploying.
		JSONObject failed = new JSONObject();
		failed.put("errorMessage", "earlier failure");
		assertNull(BuilderUtils.deployVAP(failed, "localhost", "admin", "secret", "p-1", "cloud1", "g-1", "medium", null));
	}

	@Test
	public void readsProfilesAndHypervisors() throws Exception {
		JSONArray profiles = BuilderUtils.featchProfiles("localhost", "admin", "secret");
		assertEquals("p-1", BuilderUtils.getEnvProfileObject(profiles, "dev").get("id"));
		assertTrue(BuilderUtils.isPowserIPAS("localhost", "admin", "secret"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		try {
			BuilderUtils.featchProfiles("localhost", "admin", "wrong");
			fail();
		} catch (IPASException e) {
			// Bad credentials surface as IPASException carrying this exact message.
			assertEquals("Your user name or password is wrong", e.getMessage());
		}
	}

	@Test
	public void editsThePatternModel() throws Exception {
		JSONArray layers = new JSONArray();
		JSONArray nodes = array("[{\"type\":\"WAS\",\"attributes\":{\"versionName\":\"V97Linux\"}},{\"type\":\"EAR\",\"attributes\":{}}]");
		JSONArray links = new JSONArray();

		// The model arrays are changed in place. updateEarNode sets the EAR node's archive to
		// artifacts/<name>.ear.
		BuilderUtils.updateEarNode(nodes, "vap");
		assertEquals("artifacts/vap.ear", ((JSONObject) ((JSONObject) nodes.get(1)).get("attributes")).get("archive"));
		BuilderUtils.modifyModelNodes(nodes, false);
		assertEquals("V97Linux", ((JSONObject) ((JSONObject) nodes.get(0)).get("attributes")).get("versionName"));
		// With true, the WAS node's versionName changes from V97Linux to V97Aix; with false, it
		// stays as it was.
		BuilderUtils.modifyModelNodes(nodes, true);
		assertEquals("V97Aix", ((JSONObject) ((JSONObject) nodes.get(0)).get("attributes")).get("versionName"));

		// Traced by the assertions: both calls put their node at the front, so nodes become
		// [wlapp, adapter1, WAS, EAR], and layers read [app1.wlapp, adapter1] although the adapter
		// was added first.
		BuilderUtils.addAdapter("adapter1", layers, nodes, links);
		BuilderUtils.addWlapp("app1.wlapp", layers, nodes, links);
		assertEquals("[\"app1.wlapp\",\"adapter1\"]", layers.toString());
		assertEquals("artifacts/adapter1.adapter", ((JSONObject) ((JSONObject) nodes.get(1)).get("attributes")).get("archive"));
		assertEquals("wlapp", ((JSONObject) nodes.get(0)).get("type"));
		assertEquals("adapter1Link", ((JSONObject) links.get(1)).get("id"));

		File elb = temp.newFile();
		// ELB template: the layers_nodes, model_nodes and model_links values are appended to the
		// three arrays, and the node gets the given host as its virtualHost attribute.
		FileUtils.write(elb, "{\"layers_nodes\":\"ELB\",\"model_nodes\":{\"id\":\"elb\",\"attributes\":{}},\"model_links\":{\"id\":\"elbLink\"}}", "UTF-8");
		BuilderUtils.modifyELBHost(elb, "elb.host", layers, nodes, links);
		assertEquals("ELB", layers.get(2));
		// Index 4 because the four nodes above come before the appended ELB node.
		assertEquals("elb.host", ((JSONObject) ((JSONObject) nodes.get(4)).get("attributes")).get("virtualHost"));
		assertEquals("elbLink", ((JSONObject) links.get(2)).get("id"));

		assertEquals("[{\"id\":\"g-1\"}]", BuilderUtils.getIpGroups(array(PROFILES), "dev", "cloud1").toString());
		// An unknown cloud gives an empty array rather than null, while an unknown profile name
		// gives null from getEnvProfileObject.
		assertEquals(0, BuilderUtils.getIpGroups(array(PROFILES), "dev", "cloud2").size());
		assertNull(BuilderUtils.getEnvProfileObject(array(PROFILES), "prod"));
	}

	/**
	 * Wraps the given parameters in the LDAPLoginModuleIPAS module, next to another module with a
	 * different ldapProviderUrl and an extra "ignored" parameter, so the test shows that only the
	 * named module's known parameters are read.
	 */
	private static String authenticationConfig(String parameters) {
		return "<tns:authenticationConfig xmlns:tns='http://www.example.com/auth'><loginModules>"
				+ "<loginModule name='OtherModule'><parameter name='ldapProviderUrl' value='ldap://other:389'/></loginModule>"
				+ "<loginModule name='LDAPLoginModuleIPAS'>" + parameters + "<parameter name='ignored' value='x'/></loginModule>"
				+ "</loginModules></tns:authenticationConfig>";
	}

	@Test
	public void mergesTheTDSOfTheAuthenticationConfig() throws Exception {
		Map<String, String> config = BuilderUtils.parseTDSConfiguration(new ByteArrayInputStream(authenticationConfig(
				"<parameter name='ldapProviderUrl' value='ldap://ldaps-host.example.com:389'/><parameter name='baseDN' value='o=base'/>"
						+ "<parameter name='userFilter' value='(uid=%v)'/>").getBytes(StandardCharsets.UTF_8)));
		// Three entries, from ldapProviderUrl, baseDN and userFilter; the other module and the
		// "ignored" parameter add nothing.
		assertEquals(3, config.size());
		assertEquals("o=base", config.get(BuilderUtils.LDAP_BASE_DN));
		assertTrue(BuilderUtils.parseTDSConfiguration(null).isEmpty());
		try {
			// Without ldapProviderUrl the parse throws IPASException; a null stream, by contrast,
			// gives an empty map.
			BuilderUtils.parseTDSConfiguration(new ByteArrayInputStream(authenticationConfig("<parameter name='baseDN' value='o=base'/>").getBytes(StandardCharsets.UTF_8)));
			fail();
		} catch (IPASException e) {
		}

		File tds = temp.newFile();
		FileUtils.write(tds, "{\"layers_nodes\":\"TDS\",\"model_nodes\":{\"attributes\":{\"TDS_BASE_DN\":\"o=default\"}},\"model_links\":{}}", "UTF-8");
		JSONArray layers = new JSONArray();
		JSONArray nodes = new JSONArray();
		JSONArray links = new JSONArray();
		BuilderUtils.mergeTDS(config, false, tds, layers, nodes, links);
		JSONObject ldap = (JSONObject) ((JSONObject) nodes.get(0)).get("attributes");
		assertEquals("ldaps-host.example.com", ldap.get("server"));
		// Compared as an Integer object, so the port must be stored as the integer 389, not as a
		// String or a Long.
		assertEquals(389, ldap.get("port"));
		assertEquals("o=default", ldap.get("TDS_BASE_DN"));

		config.put(BuilderUtils.LDAP_HOST, "ldaps://secure.example.com:636");
		// A second call appends another node at index 1; the ldaps URL gives host
		// secure.example.com and port 636.
		BuilderUtils.mergeTDS(config, false, tds, layers, nodes, links);
		JSONObject existing = (JSONObject) ((JSONObject) nodes.get(1)).get("attributes");
		assertEquals("secure.example.com", existing.get("server"));
		assertEquals(636, existing.get("port"));

		config.put(BuilderUtils.LDAP_TDS_LDIF_FILE_NAME, "users.ldif");
		// With true and an LDIF file name, the new node takes LDIF_FILE artifacts/users.ldif, and
		// TDS_BASE_DN and USER_FILTER come from the parsed config rather than the template.
		BuilderUtils.mergeTDS(config, true, tds, layers, nodes, links);
		JSONObject created = (JSONObject) ((JSONObject) nodes.get(2)).get("attributes");
		assertEquals("artifacts/users.ldif", created.get("LDIF_FILE"));
		assertEquals("o=base", created.get("TDS_BASE_DN"));
		assertEquals("(uid=%v)", created.get("USER_FILTER"));
		assertEquals(3, layers.size());

		// An empty config with true must add nothing, so layers stay at 3.
		BuilderUtils.mergeTDS(new HashMap<String, String>(), true, tds, layers, nodes, links);
		assertEquals(3, layers.size());
	}
}
