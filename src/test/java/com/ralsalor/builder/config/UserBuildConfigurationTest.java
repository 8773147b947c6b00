/*
 * Checks how UserBuildConfiguration.Builder layers its values: shell descriptor over application
 * descriptor, then integration properties over both. It also checks that a shell can be read from
 * a zip archive named in the descriptor, and which folders the Builder refuses. Each test builds
 * its application folder inside a JUnit temporary folder from the descriptor texts in
 * DescriptorsTest.
 */
package com.ralsalor.builder.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.builder.config.integration.IntegrationProperties;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.util.DescriptorsTest;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserBuildConfigurationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Writes the given text as application-descriptor.xml in a new temporary folder and returns
	 * that folder.
	 */
	private File applicationFolder(String descriptor) throws Exception {
		File folder = temp.newFolder();
		FileUtils.write(new File(folder, "application-descriptor.xml"), descriptor, "UTF-8");
		return folder;
	}

	@Test
	public void theShellOverridesTheDescriptorAndTheIntegratorOverridesBoth() throws Exception {
		File folder = applicationFolder(DescriptorsTest.APP_DESCRIPTOR);
		FileUtils.write(new File(folder, "shell/shell-descriptor.xml"), DescriptorsTest.SHELL_DESCRIPTOR, "UTF-8");

		// The same builder is built three times: first without integration properties, then twice
		// with them, before and after the push sender gets a key.
		UserBuildConfiguration.Builder builder = new UserBuildConfiguration.Builder(folder);
		UserBuildConfiguration fromShell = builder.build();
		assertEquals("http://shell:9080/app", fromShell.getRalsalorServerHost());
		assertEquals("shell.shared", fromShell.getAndroid().getSharedUserId());
		assertEquals("SHELLKEY", fromShell.getAndroid().getSecurity().getPublicSigningKey());
		assertTrue(fromShell.getAndroid().getSecurity().getEncryptWebResources().isEnabled());
		assertEquals("com.shell.iphone", fromShell.getIphone().getBundleId());
		assertEquals("png", fromShell.getIphone().getSecurity().getTestWebResourcesChecksum().getIgnoreFileExtensions());
		assertEquals("com.my.ipad", fromShell.getIpad().getBundleId());
		assertEquals("shellCommonTests", fromShell.getCommon().getSecurityTest());
		assertTrue(fromShell.getMobileDeviceSSO().isJoin());
		assertEquals("My App", fromShell.getDisplayName());

		IntegrationProperties properties = new IntegrationProperties();
		properties.setDisplayName("Integrated");
		// An empty string is expected to count as unset; the built description is asserted null
		// below.
		properties.setDescription("");
		properties.setRalsalorRootURL("http://integrator:7080/app");
		AppDescriptor.Iphone iphone = new AppDescriptor.Iphone();
		iphone.setBundleId("com.integrator.iphone");
		properties.setIphone(iphone);
		AppDescriptor.Android android = new AppDescriptor.Android();
		AppDescriptor.Android.PushSender senderWithoutKey = new AppDescriptor.Android.PushSender();
		senderWithoutKey.setSenderId("integratorSender");
		android.setPushSender(senderWithoutKey);
		properties.setAndroid(android);
		AppDescriptor.MobileDeviceSSO sso = new AppDescriptor.MobileDeviceSSO();
		// False is set on purpose so that the assertion below shows an integrator's false
		// replacing the shell's true.
		sso.setJoin(false);
		properties.setMobileDeviceSSO(sso);

		UserBuildConfiguration integrated = builder.integrationProperties(properties).build();
		assertEquals("Integrated", integrated.getDisplayName());
		assertEquals("http://integrator:7080/app", integrated.getRalsalorServerHost());
		assertEquals("com.integrator.iphone", integrated.getIphone().getBundleId());
		// A push sender without a key is not taken; an empty description keeps none.
		assertEquals("appSender", integrated.getAndroid().getPushSender().getSenderId());
		assertEquals(null, integrated.getDescription());
		assertEquals(false, integrated.getMobileDeviceSSO().isJoin());

		// The properties still hold this same sender object, so adding the key here is seen by the
		// next build, which then takes the integrator's sender.
		senderWithoutKey.setKey("integratorKey");
		assertEquals("integratorSender", builder.integrationProperties(properties).build().getAndroid().getPushSender().getSenderId());
	}

	@Test
	public void readsTheShellFromAnArchive() throws Exception {
		// The shell element is switched from a folder to an archive. The zip's first entry is not
		// the descriptor, so the builder has to find shell-descriptor.xml by its name.
		File folder = applicationFolder(DescriptorsTest.APP_DESCRIPTOR.replace("<shell folder='shell'/>", "<shell archive='shell.zip'/>"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "shell.zip")))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write("not the descriptor".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("shell-descriptor.xml"));
			zip.write(DescriptorsTest.SHELL_DESCRIPTOR.getBytes(StandardCharsets.UTF_8));
		}

		UserBuildConfiguration configuration = new UserBuildConfiguration.Builder(folder).build();
		assertEquals("http://shell:9080/app", configuration.getRalsalorServerHost());
		assertEquals("com.shell.iphone", configuration.getIphone().getBundleId());
	}

	@Test
	public void aFolderWithoutAValidDescriptorIsRefused() throws Exception {
		File shellOnly = temp.newFolder();
		FileUtils.write(new File(shellOnly, "shell-descriptor.xml"), DescriptorsTest.SHELL_DESCRIPTOR, "UTF-8");
		// A folder holding only a shell descriptor still builds, but the configuration has no
		// application descriptor.
		assertEquals(null, new UserBuildConfiguration.Builder(shellOnly).build().getAppDescriptor());

		// Both an empty folder and a path that does not exist must make the constructor itself
		// throw.
		for (File folder : new File[] { temp.newFolder(), new File(temp.getRoot(), "missing") }) {
			try {
				new UserBuildConfiguration.Builder(folder);
				// Reached only if the constructor did not throw; the folder becomes the failure
				// message.
				fail(folder.toString());
			} catch (BuildConfigurationInitializationException e) {
			}
		}
		try {
			// An empty appDescriptor root must be refused at construction with
			// INVALID_APPLICATION_DESCRIPTOR, rather than with the initialization exception.
			new UserBuildConfiguration.Builder(applicationFolder("<appDescriptor/>"));
			fail();
		} catch (BuildValidationException e) {
			assertEquals(BuildValidationException.BuildValidationError.INVALID_APPLICATION_DESCRIPTOR, e.getError());
		}
	}
}
