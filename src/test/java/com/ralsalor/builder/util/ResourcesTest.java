/*
 * Tests the resources that BuilderUtils ships on the classpath: the platform source versions,
 * unpacking of the resource archives into a working folder, and copying native libraries into a
 * project. Each test points java.io.tmpdir at its own temporary folder, so the unpacking can be
 * checked in isolation. The unpack test also shows the rule for refreshing: an archive is unpacked
 * again only when its stored MD5 no longer matches.
 */
package com.ralsalor.builder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The JVM's original java.io.tmpdir, saved so it can be restored after each test.
	 */
	private String tmpdir;

	@Before
	public void useOwnTempDir() {
		tmpdir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", temp.getRoot().getPath());
	}

	@After
	public void restoreTempDir() {
		System.setProperty("java.io.tmpdir", tmpdir);
	}

	@Test
	public void platformVersionsComeFromTheBundledUpgradeInstructions() {
		// Source environments must report 5.0, and asking for any other environment must throw.
		assertEquals("5.0", BuilderUtils.getLatestRalsalorApplicationPlatformSourcesVersion().toString());
		assertEquals("5.0", BuilderUtils.getPlatformSourcesVersion().toString());
		for (Environment env : Environment.values()) {
			if (BuilderUtils.isSourceEnvironment(env)) {
				assertEquals(env.toString(), "5.0", BuilderUtils.getPlatformSourcesVersion(env).toString());
			} else {
				try {
					BuilderUtils.getPlatformSourcesVersion(env);
					fail(env.toString());
				} catch (RalsalorBuildRuntimeException e) {
				}
			}
		}
	}

	@Test
	public void unpacksEachResourceOnceUntilItsChecksumChanges() throws Exception {
		// The folder is wlBuildResources under java.io.tmpdir. Each of the four archives has its
		// own subfolder next to a copy of its .MD5 file, whose text equals the first line of the
		// classpath resource.
		File resources = BuilderUtils.initResourcesFolder();
		assertEquals(new File(temp.getRoot(), "wlBuildResources"), resources);
		for (String name : new String[] { "jslib", "environments", "nativeEmptyApp", "nativeApp" }) {
			try (InputStream md5 = getClass().getClassLoader().getResourceAsStream(name + ".zip.MD5")) {
				assertEquals(name, IOUtils.readLines(md5, "UTF-8").get(0), FileUtils.readFileToString(new File(resources, name + "/" + name + ".zip.MD5"), "UTF-8"));
			}
		}
		assertTrue(new File(resources, "environments/ios/upgradeinstructions.xml").isFile());

		File kept = new File(resources, "environments/kept.txt");
		File dropped = new File(resources, "jslib/dropped.txt");
		FileUtils.write(kept, "x", "UTF-8");
		FileUtils.write(dropped, "x", "UTF-8");
		// Making jslib's stored MD5 stale forces jslib alone to be unpacked again: its stray file
		// disappears and its content returns, while environments keeps its added file.
		FileUtils.write(new File(resources, "jslib/jslib.zip.MD5"), "stale", "UTF-8");

		assertEquals(resources, BuilderUtils.initResourcesFolder());
		assertTrue(kept.exists());
		assertFalse(dropped.exists());
		assertTrue(new File(resources, "jslib/PLACEHOLDER.txt").exists());
	}

	@Test
	public void copiesTheNativeLibrariesIntoAProject() throws Exception {
		File android = temp.newFolder();
		BuilderUtils.addAndroidNativeLibrary(Environment.ANDROIDNATIVE.getId(), android);
		// Only the library jar lands in the folder; for iOS the folder holds just PLACEHOLDER.txt.
		assertEquals(Arrays.asList("ralsalor-android.jar"), Arrays.asList(android.list()));

		File javame = temp.newFolder();
		BuilderUtils.addJavaMENativeLibrary(Environment.JAVAMENATIVE.getId(), javame);
		assertEquals(Arrays.asList("ralsalor-javame.jar"), Arrays.asList(javame.list()));

		File ios = temp.newFolder();
		BuilderUtils.addIOSNativeLibrary(Environment.IOSNATIVE.getId(), ios);
		assertEquals(Arrays.asList("PLACEHOLDER.txt"), Arrays.asList(ios.list()));

		try {
			// An environment id without a bundled library folder fails with a message starting
			// "Folder does not exist".
			BuilderUtils.addAndroidNativeLibrary("windowsnative", temp.newFolder());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Folder does not exist"));
		}
	}
}
