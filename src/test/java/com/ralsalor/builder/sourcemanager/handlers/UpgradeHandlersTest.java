/*
 * Tests that three descriptor upgrade handlers, run in turn over an old-style application
 * descriptor on disk, rewrite it into the layout the builder reads, and that none of them asks to
 * run again afterwards. Each handler is driven by init, then shouldHandleSource, then
 * doHandleSource, and the descriptor file is the only state they share, so each init reads the
 * file as the previous handler left it. The other two tests check that a truncated descriptor is
 * rejected in init and that the dummy handler leaves the file byte for byte unchanged.
 */
package com.ralsalor.builder.sourcemanager.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_1.RalsalorSettingsFlagAdditionHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_2.SecurityElementAdditionHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0.RenameAppDescriptorElementsUpgradeHandler;
import com.ralsalor.builder.util.BuilderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpgradeHandlersTest {

	/**
	 * Old-format descriptor: the root URL uses the ralsalorRootURL element, no platform has
	 * ralsalorSettings or security, and android and ipad already hold pushSender, so the
	 * assertions can check where new elements are placed relative to existing ones.
	 */
	private static final String OLD_DESCRIPTOR = "<appDescriptor id='oldApp'>\n"
			+ "  <ralsalorRootURL>http://old:8080/app</ralsalorRootURL>\n"
			+ "  <android><skins/><pushSender key='k' senderId='s'/></android>\n"
			+ "  <iphone bundleId='com.old'/>\n"
			+ "  <ipad><pushSender password='p'/></ipad>\n"
			+ "</appDescriptor>\n";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Keeps only element children, in document order, so the indentation text nodes in the
	 * descriptor do not show up in the order assertions.
	 */
	private static List<String> childNames(Element element) {
		List<String> names = new ArrayList<String>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				names.add(child.getNodeName());
			}
		}
		return names;
	}

	/**
	 * getElementsByTagName searches the whole subtree, so this returns the first matching
	 * descendant at any depth, not only a direct child; item(0) is null when there is none.
	 */
	private static Element child(Element element, String name) {
		return (Element) element.getElementsByTagName(name).item(0);
	}

	@Test
	public void theThreeUpgradesLeaveAValidDescriptor() throws Exception {
		File folder = temp.newFolder();
		File descriptor = new File(folder, "application-descriptor.xml");
		FileUtils.write(descriptor, OLD_DESCRIPTOR, "UTF-8");
		// The configuration is built before the upgrades run, yet the assertions below expect its
		// getAppDescriptor to report the upgraded root URL.
		UserBuildConfiguration userConfig = new UserBuildConfiguration.Builder(folder).build();
		// Listed in upgrade order; because they share one file, swapping them would make a later
		// handler see a descriptor without the earlier handler's changes.
		ApplicationUpgradeHandler[] handlers = { new RalsalorSettingsFlagAdditionHandler(), new SecurityElementAdditionHandler(),
				new RenameAppDescriptorElementsUpgradeHandler() };

		for (ApplicationUpgradeHandler handler : handlers) {
			handler.init(descriptor, Collections.<String, String> emptyMap(), userConfig);
			assertTrue(handler.getClass().getSimpleName(), handler.shouldHandleSource());
			handler.doHandleSource(Collections.<String, String> emptyMap());
		}

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getDocumentElement();
		Element android = child(root, "android");
		// The renamed root URL element keeps first place among the root's children and keeps its
		// text.
		assertEquals(List.of("ralsalorServerRootURL", "android", "iphone", "ipad"), childNames(root));
		assertEquals("http://old:8080/app", child(root, "ralsalorServerRootURL").getTextContent());
		// ralsalorSettings goes after skins and before pushSender, and security is appended last;
		// on iphone, which had no children, they are the only two.
		assertEquals(List.of("skins", "ralsalorSettings", "pushSender", "security"), childNames(android));
		assertEquals(List.of("ralsalorSettings", "security"), childNames(child(root, "iphone")));
		assertEquals(List.of("ralsalorSettings", "pushSender", "security"), childNames(child(root, "ipad")));
		assertEquals("true", child(android, "ralsalorSettings").getAttribute("include"));
		// Android's security block has a publicSigningKey child that the ipad block at the next
		// line lacks.
		assertEquals(List.of("testAppAuthenticity", "encryptWebResources", "testWebResourcesChecksum", "publicSigningKey"),
				childNames(child(android, "security")));
		assertEquals(List.of("testAppAuthenticity", "encryptWebResources", "testWebResourcesChecksum"), childNames(child(child(root, "ipad"), "security")));
		// child() searches descendants, so this finds the encryptWebResources element nested
		// inside android's security block.
		assertEquals("false", child(android, "encryptWebResources").getAttribute("enabled"));

		assertEquals("http://old:8080/app", userConfig.getAppDescriptor().getRalsalorServerRootURL());
		assertNull(userConfig.getAppDescriptor().getRalsalorRootURL());
		// A fresh JAXB read of the folder has to accept the upgraded file, and it reports
		// testAppAuthenticity as disabled on iphone.
		assertFalse(BuilderUtils.getAppDescriptor(folder).getIphone().getSecurity().getTestAppAuthenticity().isEnabled());

		// Re-initialising against the upgraded file, this time with a null map, must make every
		// handler report nothing left to do, so running the upgrades again changes nothing.
		for (ApplicationUpgradeHandler handler : handlers) {
			handler.init(descriptor, null, userConfig);
			assertFalse(handler.getClass().getSimpleName(), handler.shouldHandleSource());
		}
	}

	@Test
	public void aMalformedDescriptorCannotBeUpgraded() throws Exception {
		File descriptor = temp.newFile();
		// Unclosed elements: init parses the file at once and must throw UpgradeException with a
		// "Failed parsing" message, which it does before it uses the null arguments.
		FileUtils.write(descriptor, "<appDescriptor id='x'><android>", "UTF-8");
		try {
			new SecurityElementAdditionHandler().init(descriptor, null, null);
			fail();
		} catch (UpgradeException e) {
			assertTrue(e.getMessage().startsWith("Failed parsing"));
		}
	}

	@Test
	public void theDummyHandlerNeverActs() throws Exception {
		File descriptor = temp.newFile();
		FileUtils.write(descriptor, OLD_DESCRIPTOR, "UTF-8");
		DummySourceHandler handler = new DummySourceHandler();
		handler.init(descriptor, null, null);
		// The dummy handler declines the source, and even a forced doHandleSource with null must
		// leave the file content unchanged.
		assertFalse(handler.shouldHandleSource());
		handler.doHandleSource(null);
		assertEquals(OLD_DESCRIPTOR, FileUtils.readFileToString(descriptor, "UTF-8"));
	}
}
