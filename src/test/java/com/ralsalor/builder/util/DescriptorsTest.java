/*
 * Tests reading application and shell descriptors through BuilderUtils, from a folder or from an
 * XML string, into JAXB schema objects. It also checks the values derived from them: build
 * environments, versions, security test names and a native application type picked by root
 * element. Failures are checked per kind of bad input, by the exact exception class or by a JSON
 * status message. The last test edits a synced descriptor and checks that a fresh read from disk
 * sees the change. Each test writes its XML into its own temporary folder.
 */
package com.ralsalor.builder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.jaxb.FileSyncedJAXBObject;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.EnumSet;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DescriptorsTest {

	/**
	 * Android has version 2.1 and a securityTest, iphone has version 1.2, and ipad has no version,
	 * so the tests can check both given and default versions.
	 */
	public static final String APP_DESCRIPTOR = "<appDescriptor id='myApp'>\n"
			+ "  <displayName>My App</displayName>\n"
			+ "  <shell folder='shell'/>\n"
			+ "  <ralsalorServerRootURL>http://server:8080/app</ralsalorServerRootURL>\n"
			+ "  <common securityTest='commonTests'/>\n"
			+ "  <android version='2.1' sharedUserId='shared.id' securityTest='androidTests'>\n"
			+ "    <pushSender key='appKey' senderId='appSender'/>\n"
			+ "    <security><publicSigningKey>KEY</publicSigningKey></security>\n"
			+ "  </android>\n"
			+ "  <iphone bundleId='com.my.iphone' version='1.2'><security/></iphone>\n"
			+ "  <ipad bundleId='com.my.ipad'><security/></ipad>\n"
			+ "</appDescriptor>\n";

	/**
	 * Declares android and iphone but no ipad, and has a common element of its own.
	 */
	public static final String SHELL_DESCRIPTOR = "<shellDescriptor>\n"
			+ "  <mobileDeviceSSO join='true'/>\n"
			+ "  <ralsalorServerRootURL>http://shell:9080/app</ralsalorServerRootURL>\n"
			+ "  <common securityTest='shellCommonTests'/>\n"
			+ "  <android sharedUserId='shell.shared'>\n"
			+ "    <security><encryptWebResources enabled='true'/><publicSigningKey>SHELLKEY</publicSigningKey></security>\n"
			+ "  </android>\n"
			+ "  <iphone bundleId='com.shell.iphone'><security><testWebResourcesChecksum enabled='true' ignoreFileExtensions='png'/></security></iphone>\n"
			+ "</shellDescriptor>\n";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The loaders find the descriptor by its fixed file name inside the folder, so callers pass
	 * that name.
	 */
	private File folderWith(String descriptorName, String xml) throws Exception {
		File folder = temp.newFolder();
		FileUtils.write(new File(folder, descriptorName), xml, "UTF-8");
		return folder;
	}

	@Test
	public void readsAnApplicationDescriptorAndItsEnvironments() throws Exception {
		AppDescriptor descriptor = BuilderUtils.getAppDescriptor(folderWith("application-descriptor.xml", APP_DESCRIPTOR));

		assertEquals("My App", descriptor.getDisplayName());
		assertEquals("shell", descriptor.getShell().getFolder());
		assertEquals("com.my.iphone", descriptor.getIphone().getBundleId());
		assertEquals("appSender", descriptor.getAndroid().getPushSender().getSenderId());
		assertEquals("KEY", descriptor.getAndroid().getSecurity().getPublicSigningKey());
		// Each declared platform maps to one Environment, and COMMON is in the set as well.
		assertEquals(EnumSet.of(Environment.ANDROID, Environment.IPHONE, Environment.IPAD, Environment.COMMON), BuilderUtils.getBuildEnvironments(descriptor));
		assertEquals("2.1", BuilderUtils.getEnvironmentVersion(Environment.ANDROID, descriptor));
		// Neither ipad nor common declares a version, and both report "1.0".
		assertEquals("1.0", BuilderUtils.getEnvironmentVersion(Environment.IPAD, descriptor));
		assertEquals("1.0", BuilderUtils.getEnvironmentVersion(Environment.COMMON, descriptor));
		assertEquals("androidTests", BuilderUtils.getSecurityTests(Environment.ANDROID, descriptor));
		assertEquals("commonTests", BuilderUtils.getSecurityTests(Environment.COMMON, descriptor));
		// No androidnative or facebook element exists, so both lookups give null rather than
		// throwing.
		assertNull(BuilderUtils.getSecurityTests(Environment.ANDROIDNATIVE, descriptor));
		assertNull(BuilderUtils.getEnvironmentDescriptor(Environment.FACEBOOK, descriptor));
	}

	@Test
	public void anInvalidDescriptorThrowsWithTheStatus() {
		// Inputs are an unknown child element, truncated XML, and a valid but wrong root. Each
		// must raise IllegalStateException whose message is a JSON object with success false.
		for (String xml : new String[] { "<appDescriptor id='a'><bogus/></appDescriptor>", "<appDescriptor", "<shellDescriptor/>" }) {
			try {
				BuilderUtils.getAppDescriptor(xml);
				fail(xml);
			} catch (IllegalStateException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("{") && e.getMessage().contains("\"success\":false"));
			}
		}
	}

	@Test
	public void readsAShellDescriptorOrSaysWhyNot() throws Exception {
		ShellDescriptor shell = BuilderUtils.getShellDescriptor(folderWith("shell-descriptor.xml", SHELL_DESCRIPTOR));
		assertEquals("http://shell:9080/app", shell.getRalsalorServerRootURL());
		assertEquals("shell.shared", shell.getAndroid().getSharedUserId());
		// Unlike an application, a shell has no COMMON environment added.
		assertEquals(EnumSet.of(Environment.ANDROID, Environment.IPHONE), BuilderUtils.getBuildEnvironments(shell));

		File notAFolder = temp.newFile();
		// Each row is an input and the exact exception class expected: null, a path that does not
		// exist, a plain file instead of a folder, an empty folder without a descriptor, and a
		// schema-invalid descriptor. Classes are compared with equals, so a subclass would fail
		// the test.
		Object[][] errors = { { null, NullPointerException.class }, { new File(temp.getRoot(), "missing"), FileNotFoundException.class },
				{ notAFolder, IllegalArgumentException.class }, { temp.newFolder(), FileNotFoundException.class },
				{ folderWith("shell-descriptor.xml", "<shellDescriptor><bogus/></shellDescriptor>"), IllegalStateException.class } };
		for (Object[] error : errors) {
			try {
				BuilderUtils.getShellDescriptor((File) error[0]);
				fail(String.valueOf(error[0]));
			} catch (Exception e) {
				assertEquals(error[1], e.getClass());
			}
		}
	}

	@Test
	public void tellsANativeApplicationByItsDescriptor() throws Exception {
		// Only the root element name is different, and a normal appDescriptor root yields COMMON.
		assertEquals(Environment.ANDROIDNATIVE, BuilderUtils.determineNativeApplication(folderWith("application-descriptor.xml", "<androidDescriptor/>")));
		assertEquals(Environment.IOSNATIVE, BuilderUtils.determineNativeApplication(folderWith("application-descriptor.xml", "<iOSDescriptor/>")));
		assertEquals(Environment.JAVAMENATIVE, BuilderUtils.determineNativeApplication(folderWith("application-descriptor.xml", "<javaMEDescriptor/>")));
		assertEquals(Environment.COMMON, BuilderUtils.determineNativeApplication(folderWith("application-descriptor.xml", APP_DESCRIPTOR)));
	}

	@Test
	public void aSyncedDescriptorWritesItsChangesBack() throws Exception {
		File folder = folderWith("application-descriptor.xml", APP_DESCRIPTOR);
		// The synced object wraps the parsed descriptor for this folder, and edits to it reach the
		// file only when writeBackToFile is called.
		FileSyncedJAXBObject<AppDescriptor> sync = BuilderUtils.getSyncedAppDescriptor(folder);
		assertEquals("My App", sync.getObject().getDisplayName());

		sync.getObject().setDisplayName("Renamed");
		sync.writeBackToFile();

		AppDescriptor reread = BuilderUtils.getAppDescriptor(folder);
		assertEquals("Renamed", reread.getDisplayName());
		// Fields that were not edited must survive the write and re-read unchanged.
		assertEquals("com.my.ipad", reread.getIpad().getBundleId());
	}
}
