/*
 * Tests the file and folder helpers in BuilderUtils. They cover text replacement, folder checksums
 * with and without line-ending normalisation, folder comparison with exclusions, and resolving
 * absolute or relative paths. They also check naming the deployable archive of a build, building
 * the deprecation note, and rewriting server and Eclipse XML files. Each test builds its input
 * files under the temporary folder with write and checks the results on disk or in the returned
 * values.
 */
package com.ralsalor.builder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.common.FolderData;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * FileUtils.write creates missing parent folders, so paths such as "sub/x.txt" can be used
	 * directly.
	 */
	private File write(File folder, String path, String content) throws Exception {
		File file = new File(folder, path);
		FileUtils.write(file, content, "UTF-8");
		return file;
	}

	@Test
	public void replacesEveryOccurrenceInAFile() throws Exception {
		File file = write(temp.getRoot(), "a.txt", "one two one");
		// The replacement holds a non-ASCII character, so the charset must be applied on both read
		// and write.
		BuilderUtils.replaceInFile(file, "one", "três", "UTF-8");
		assertEquals("três two três", FileUtils.readFileToString(file, "UTF-8"));
		try {
			// A missing file must throw FileNotFoundException even when no charset is given.
			BuilderUtils.replaceInFile(new File(temp.getRoot(), "missing"), "a", "b", null);
			fail();
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void checksumsAFolderWithOrWithoutLineEndings() throws Exception {
		File windows = temp.newFolder();
		File unix = temp.newFolder();
		// The two files hold the same lines with different endings: 6 characters with CRLF and CR,
		// and 5 characters with LF.
		write(windows, "sub/x.txt", "a\r\nb\rc");
		write(unix, "sub/x.txt", "a\nb\nc");

		FolderData windowsData = BuilderUtils.calculateChecksumAndSize(windows, true, null);
		FolderData unixData = BuilderUtils.calculateChecksumAndSize(unix, true, null);
		assertEquals(windowsData.getChecksum(), unixData.getChecksum());
		// Normalising endings makes the checksums equal, but the sizes are still the raw counts, 6
		// and 5.
		assertEquals(6, windowsData.getSize());
		assertEquals(5, unixData.getSize());
		assertNotEquals(BuilderUtils.calculateChecksumAndSize(windows, false, null).getChecksum(),
				BuilderUtils.calculateChecksumAndSize(unix, false, null).getChecksum());

		FileUtils.moveFile(new File(unix, "sub/x.txt"), new File(unix, "sub/y.txt"));
		// Only the file name changed, yet the checksum differs, so relative paths count toward it
		// as well as content.
		assertNotEquals(windowsData.getChecksum(), BuilderUtils.calculateChecksumAndSize(unix, true, null).getChecksum());
	}

	@Test
	public void comparesTwoFolders() throws Exception {
		File one = temp.newFolder();
		File two = temp.newFolder();
		write(one, "a.txt", "a");
		write(one, "sub/b.txt", "b");
		FileUtils.copyDirectory(one, two);
		assertTrue(BuilderUtils.compareDirectories(one, two, null));

		write(two, "sub/b.txt", "changed");
		assertFalse(BuilderUtils.compareDirectories(one, two, null));
		// Excluded paths are relative to the folder and use the platform separator.
		assertTrue(BuilderUtils.compareDirectories(one, two, Collections.singleton("sub" + File.separator + "b.txt")));

		write(two, "sub/b.txt", "b");
		write(two, "c.txt", "c");
		assertFalse(BuilderUtils.compareDirectories(one, two, null));
		// One extra file makes the folders differ whichever side it is on.
		assertFalse(BuilderUtils.compareDirectories(two, one, null));
	}

	@Test
	public void findsAFileAbsoluteOrRelative() throws Exception {
		File app = temp.newFolder("app");
		File certificate = write(app, "cert/app.pfx", "pfx");
		// A relative path resolves against the given folder, and an absolute path ignores it.
		assertEquals(certificate, BuilderUtils.findAbsoluteOrRelativeFile("cert/app.pfx", app, true));
		assertEquals(certificate, BuilderUtils.findAbsoluteOrRelativeFile(certificate.getAbsolutePath(), temp.newFolder(), true));
		// With false a folder is accepted; with true, at the next check, a folder counts as not
		// found, like a missing file.
		assertEquals(new File(app, "cert"), BuilderUtils.findAbsoluteOrRelativeFile("cert", app, false));
		for (String path : new String[] { "cert", "missing.pfx" }) {
			try {
				BuilderUtils.findAbsoluteOrRelativeFile(path, app, true);
				fail(path);
			} catch (FileNotFoundException e) {
				// The exception message starts with the requested path in single quotes.
				assertTrue(e.getMessage().startsWith("'" + path + "'"));
			}
		}

		AppDescriptor descriptor = BuilderUtils.getAppDescriptor("<appDescriptor id='a'><air><certificate PFXFilePath='cert/app.pfx'/></air></appDescriptor>");
		// PFXFilePath resolves against the application folder; an environment with no certificate
		// setting gives null.
		assertEquals(certificate, BuilderUtils.getEnvironmentCertificateFile(descriptor, app, Environment.AIR));
		assertNull(BuilderUtils.getEnvironmentCertificateFile(descriptor, app, Environment.VISTA));
	}

	@Test
	public void namesTheDeployableOfABuild() throws Exception {
		File app = temp.newFolder();
		write(app, "application-descriptor.xml", "<appDescriptor id='myApp'><android version='2.1'/><iphone/></appDescriptor>");
		UserBuildConfiguration config = new UserBuildConfiguration.Builder(app).build();
		File out = temp.newFolder();

		// One environment gives <id>-<env>-<version>.wlapp, COMMON without a version uses 1.0,
		// several environments give <id>-all.wlapp, and none gives null.
		assertEquals(new File(out, "myApp-android-2.1.wlapp"), BuilderUtils.getDeployable(new BuildResults(config, EnumSet.of(Environment.ANDROID)), out));
		assertEquals(new File(out, "myApp-common-1.0.wlapp"), BuilderUtils.getDeployable(new BuildResults(config, EnumSet.of(Environment.COMMON)), out));
		assertEquals(new File(out, "myApp-all.wlapp"),
				BuilderUtils.getDeployable(new BuildResults(config, EnumSet.of(Environment.ANDROID, Environment.IPHONE)), out));
		assertNull(BuilderUtils.getDeployable(new BuildResults(config, EnumSet.noneOf(Environment.class)), out));
	}

	@Test
	public void notesTheDeprecatedEnvironments() {
		assertEquals("Environment [vista] will not be supported in the next release of IBM Ralsalor.",
				BuilderUtils.createDeprecationNote(Arrays.asList(Environment.VISTA)));
		// Only deprecated environments are listed (ANDROID is left out), in input order, and the
		// word switches to plural for more than one.
		assertEquals("Environments [vista, igoogle] will not be supported in the next release of IBM Ralsalor.",
				BuilderUtils.createDeprecationNote(Arrays.asList(Environment.VISTA, Environment.ANDROID, Environment.IGOOGLE)));
		// Without a deprecated environment the note is an empty string, not null.
		assertEquals("", BuilderUtils.createDeprecationNote(Arrays.asList(Environment.ANDROID)));
		assertEquals("", BuilderUtils.createDeprecationNote(Arrays.asList(Environment.ANDROID, Environment.IPHONE)));
	}

	@Test
	public void editsServerDeploymentFiles() throws Exception {
		File application = write(temp.getRoot(), "application.xml",
				"<application><module><web><web-uri>old.war</web-uri><context-root>/old</context-root></web></module></application>");
		// With name "app", web-uri becomes app.war and context-root becomes /app.
		BuilderUtils.updateApplicationXml("app", application);
		org.dom4j.Element web = new SAXReader().read(application).getRootElement().element("module").element("web");
		assertEquals("app.war", web.elementText("web-uri"));
		assertEquals("/app", web.elementText("context-root"));

		File deployment = write(temp.getRoot(), "deployment.xml", "<deployment><deployedObject><modules uri='old.war'/></deployedObject></deployment>");
		BuilderUtils.updateDeploymentXml(deployment, "app");
		assertEquals("app.war", new SAXReader().read(deployment).getRootElement().element("deployedObject").element("modules").attributeValue("uri"));

		File locked = write(temp.getRoot(), ".classpath", "<classpath/>");
		File previous = new File(temp.getRoot(), ".classpath.bak");
		// The file's previous content is copied to the backup file before the new document
		// replaces it.
		BuilderUtils.writeToLockedEclipseXMLFile(locked, previous, DocumentHelper.parseText("<classpath><entry kind='src'/></classpath>"));
		assertEquals("<classpath/>", FileUtils.readFileToString(previous, "UTF-8"));
		assertEquals("src", new SAXReader().read(locked).getRootElement().element("entry").attributeValue("kind"));
	}
}
