/*
 * Static helpers for the builder: parsing application, native and shell descriptors, choosing
 * build environments, checksumming and comparing folders, unpacking bundled resource zips into a
 * cached temporary folder, and editing deployment XML and JSON models. Class initialization works
 * out the latest platform versions once, from bundled upgrade instructions, into static fields
 * that getPlatformSourcesVersion reads. The HTTP methods each build their own client with
 * preemptive basic authentication on port 443, run REST requests against a deployment server, and
 * shut the client down. Their pending requests also sit in static fields so that the abort methods
 * can cancel them from another thread.
 */
package com.ralsalor.builder.util;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.common.FolderData;
import com.ralsalor.builder.exception.UnzippingFailureException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.status.Status;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.common.xml.FileReaderFactory;
import com.ralsalor.common.xml.StringReaderFactory;
import com.ralsalor.common.xml.jaxb.FileSyncedJAXBObject;
import com.ralsalor.metadata.application.DescriptorParser;
import com.ralsalor.metadata.nativeapp.android.NativeAndroidDescriptorParser;
import com.ralsalor.metadata.nativeapp.ios.NativeIOSDescriptorParser;
import com.ralsalor.metadata.nativeapp.j2me.NativeJ2MEDescriptorParser;
import com.ralsalor.metadata.shell.ShellDescriptorParser;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;
import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.Certificate;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class BuilderUtils {

	/**
	 * Separator for the sshKeys string in deployAppPattern. For example, "k1,k2" becomes a
	 * two-entry ssh_keys array, and no whitespace is trimmed, so "k1, k2" yields "k1" and " k2".
	 */
	private static final String SSHKEY_SPLIT = ",";
	/**
	 * Put in front of the endpoint list by getEndPointsURL, so a caller of getRalsalorConsoleURL
	 * can tell a URL result from a bare status string by checking for this prefix.
	 */
	public static final String RALSALOR_CONSOLE_URL_PREFIX = "Ralsalor Console URL is:";
	/**
	 * JSON key that handleResponseEntity uses to wrap a non-JSON body, and that handErrorMessage
	 * and deployVAP read to detect a server-side error.
	 */
	private static final String ERROR_MESSAGE_KEY = "errorMessage";
	/**
	 * The LOGGER_ strings below are message-bundle keys handed to the logger, not the message text
	 * itself.
	 */
	private static final String LOGGER_NO_ENVIRONMENT_TO_BUILD = "logger.noEnvironmentToBuild";
	private static final String LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE = "logger.failedGettingPlatformVersionFromAppSource";
	private static final String LOGGER_FAILED_GETTING_TRANSFORMER = "logger.failedGettingTransformer";
	private static final String LOGGER_FAILED_READING_ZIP = "logger.failedReadingZip";
	private static final String LOGGER_FAILED_GETTING_PLATFORM_VERSION = "logger.failedGettingPlatformVersion";
	private static final String LOGGER_FOLDER_FILES_DO_NOT_EXIST = "logger.folderFilesDoNotExist";
	private static final String LOGGER_CONTENT_DIFFERENT = "logger.contentDifferent";
	private static final String LOGGER_FILE_DOES_NOT_EXIST_IN_FOLDER = "logger.fileDoesNotExistInFolder";
	private static final String LOGGER_ENVIROMENT_NOT_LISTED = "logger.enviromentNotListed";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";

	/**
	 * Shared by every static method. Messages are resolved from the builder message bundle by key.
	 */
	private final static RalsalorServerLogger logger = new RalsalorServerLogger(BuilderUtils.class,  RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * Highest version among the application sources and every source environment. The static block
	 * below sets it once and getPlatformSourcesVersion() reads it.
	 */
	private static Version latestPlatformVersionIncludingNative = null;
	/**
	 * Filled only by the static block. A source environment whose instructions failed to load has
	 * no entry, so a lookup for it yields null.
	 */
	private static Map<Environment, Version> latestEnvironmentPlatformVersion = new HashMap<Environment, Version>();

	/**
	 * Each name is bundled on the classpath as name.zip together with a name.zip.MD5 checksum, and
	 * initResourcesFolder unpacks each one into a subfolder of the same name.
	 */
	private static final String[] RESOURCES_FOLDER_NAMES = new String[] {"jslib", "environments", "nativeEmptyApp", "nativeApp"};
	/**
	 * Appended to a resource name, e.g. "jslib" gives "jslib.zip.MD5", both for the classpath
	 * resource and for the copy stored inside the unpacked folder.
	 */
	private static final String CHECKSUM_FILENAME_SUFFIX = ".zip.MD5";

	static {
		// Starts from the application-source version, so environment versions can only raise the
		// maximum, never lower it.
		latestPlatformVersionIncludingNative = getLatestRalsalorApplicationPlatformSourcesVersion();
		InputStream envsZip = null;
		File tempDir = null;
		try {
			// The environments archive is unpacked into a throwaway directory that the finally
			// block deletes, whatever happens.
			envsZip = BuilderUtils.class.getClassLoader().getResourceAsStream("environments.zip");
			tempDir = FileUtilities.createTemporaryDirectory("platformVersionUnzip");

			UnZipper.getInstance().unpack(envsZip, tempDir);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// One transformer and one parser serve every environment. Each transform pushes one
			// upgradeinstructions.xml through the parser as SAX events, and the version is read
			// right after that transform.
			LatestVersionExtractorParser parser = new LatestVersionExtractorParser();

			for (Environment env : Environment.values()) {
				// Only source environments, meaning the mobile category plus WINDOWS8, have
				// upgrade instructions inside the archive.
				if (isSourceEnvironment(env)) {
					InputStream upgradeInstructions = null;
					try {
						// IPHONE and IPAD share the "ios" folder, so both get the same version.
						// Every other environment uses its id as the folder name.
						String envFolderName =(env == Environment.IPHONE|| env == Environment.IPAD ) ? "ios": env.getId();
						upgradeInstructions = new BufferedInputStream(FileUtils.openInputStream(new File(tempDir, envFolderName
								+ File.separator + "upgradeinstructions.xml")));
						transformer.transform(new StreamSource(upgradeInstructions), new SAXResult(parser));
						Version envVersion = parser.getVersion();
						latestEnvironmentPlatformVersion.put(env, envVersion);
						// Running maximum. For example, with application sources at 4.2.1 and an
						// environment at 5.0, the field ends at 5.0.
						if (envVersion.isBiggerThan(latestPlatformVersionIncludingNative)) {
							latestPlatformVersionIncludingNative = envVersion;
						}
					} catch (TransformerException e) {
						// A transform failure skips only this environment, which is left out of
						// the map, and the loop goes on with the next one.
						logger.error(e, "static", LOGGER_FAILED_GETTING_PLATFORM_VERSION, new Object[]{env});
					} finally {
						IOUtils.closeQuietly(upgradeInstructions);
					}
				}
			}
		} catch (IOException e) {
			// Reached when unpacking fails or when an environment's upgradeinstructions.xml cannot
			// be opened; the inner catch handles only transform errors, so this ends the loop and
			// every later environment is left out of the map.
			logger.error("static", LOGGER_FAILED_READING_ZIP, new Object[]{"environments"});
		} catch (TransformerConfigurationException e) {
			logger.error("static", LOGGER_FAILED_GETTING_TRANSFORMER, new Object[]{});
		} catch (TransformerFactoryConfigurationError e) {
			logger.error("static", LOGGER_FAILED_GETTING_TRANSFORMER, new Object[]{});
		} finally {
			// Runs on every path, so neither the resource stream nor the temporary directory
			// outlives class initialization.
			IOUtils.closeQuietly(envsZip);
			FileUtils.deleteQuietly(tempDir);
		}

	}

	/**
	 * Returns an application descriptor instance from the file at the given path.
	 *
	 * @param appFolder
	 * @return
	 * @throws IOException
	 */
	public static AppDescriptor getAppDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		// A missing descriptor file surfaces here as an IOException before any parsing.
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
		return getAppDescriptor(appDescriptorString);
	}

	/**
	 * Returns an application descriptor instance from the given string.
	 *
	 * @param appDescriptorString
	 *            the XML that is the application descriptor
	 * @return an object representing the application descriptor
	 */
	public static AppDescriptor getAppDescriptor(String appDescriptorString) {

		DescriptorParser parser = new DescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		AppDescriptor appDescriptor = (AppDescriptor) parser.getModel();

		// Only a null model counts as failure here. The parse Status, serialized to JSON, becomes
		// the exception message so the caller sees the parser's diagnostics.
		if (appDescriptor == null)
			throw new IllegalStateException(parse.toJSON());

		return appDescriptor;
	}




	/**
	 * Returns the Android native application descriptor found in the given application folder.
	 *
	 * @param appFolder
	 *            the folder containing application-descriptor.xml
	 * @return an object representing the application descriptor
	 */
	public static AndroidDescriptor getAndroidNativeApplicationDescriptor(File appFolder) throws IOException {
		// The three native readers below follow one pattern: read the same
		// application-descriptor.xml and parse it with a platform-specific parser. A null model
		// throws, which determineNativeApplication uses to try the next platform.
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");

		NativeAndroidDescriptorParser parser = new NativeAndroidDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		AndroidDescriptor appDescriptor = (AndroidDescriptor) parser.getModel();

		if (appDescriptor == null)
			throw new IllegalStateException(parse.toJSON());

		return appDescriptor;
	}

	/**
	 * Returns the iOS native application descriptor found in the given application folder.
	 *
	 * @param appFolder
	 *            the folder containing application-descriptor.xml
	 * @return an object representing the application descriptor
	 */
	public static IOSDescriptor getIOSNativeApplicationDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");

		NativeIOSDescriptorParser parser = new NativeIOSDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		IOSDescriptor appDescriptor = (IOSDescriptor) parser.getModel();

		if (appDescriptor == null)
			throw new IllegalStateException(parse.toJSON());

		return appDescriptor;
	}

	/**
	 * Returns the Java ME native application descriptor found in the given application folder.
	 *
	 * @param appFolder
	 *            the folder containing application-descriptor.xml
	 * @return an object representing the application descriptor
	 */
	public static JavaMEDescriptor getJ2MENativeApplicationDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");

		NativeJ2MEDescriptorParser parser = new NativeJ2MEDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		JavaMEDescriptor appDescriptor = (JavaMEDescriptor) parser.getModel();

		if (appDescriptor == null)
			throw new IllegalStateException(parse.toJSON());

		return appDescriptor;
	}

	/**
	 * Returns a set of all the environments that are relevant for the application defined by the given descriptor.
	 *
	 * @param appDescriptor
	 * @return
	 */
	public static Set<Environment> getBuildEnvironments(AppDescriptor appDescriptor) {

		// Every environment except COMMON and native ones is tried. COMMON is skipped because
		// getEnvironmentDescriptor throws for it.
		Set<Environment> envs = new HashSet<Environment>();
		Environment[] values = Environment.values();

		for (Environment env : values) {

			if (env != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())) {
				EnvironmentDescriptor descriptor = getEnvironmentDescriptor(env, appDescriptor);

				// An environment is built only when the descriptor has a section for it. For
				// example, a descriptor with android and iphone sections yields ANDROID and IPHONE
				// here.
				if (descriptor != null)
					envs.add(env);
			}

		}

		// COMMON is always added, so the result is never empty, even for a descriptor with no
		// environment sections.
		envs.add(Environment.COMMON);

		return envs;
	}

	/**
	 * Returns a set of all the environments that are relevant for the shell defined by the given descriptor.
	 *
	 * @param shellDescriptor
	 * @return
	 */
	public static Set<Environment> getBuildEnvironments(ShellDescriptor shellDescriptor) {

		// Same filter as the application variant, but COMMON is not added. Since the shell lookup
		// returns non-null only for ANDROID, IPAD and IPHONE, the result is a subset of those
		// three and may be empty.
		Set<Environment> envs = new HashSet<Environment>();
		Environment[] values = Environment.values();

		for (Environment env : values) {

			if (env != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())) {
				com.ralsalor.shell.schema.EnvironmentDescriptor descriptor = getEnvironmentDescriptor(env, shellDescriptor);

				if (descriptor != null)
					envs.add(env);
			}

		}

		return envs;
	}

	/**
	 * This method replaces all occurrence of searchString to replacement in a given file.
	 */
	public static void replaceInFile(File file, String searchString, String replacement, String encoding) throws IOException {
		// Checked first so that a missing file fails with its absolute path rather than with an
		// error from the read.
		if (!file.exists())
			throw new FileNotFoundException(file.getAbsolutePath());
		String fileAsString = "";
		// A null encoding means the platform default charset for both the read and the write
		// below, so the file is written back in the charset it was read with.
		if (encoding != null) {
			fileAsString = FileUtils.readFileToString(file, encoding);
		} else {
			fileAsString = FileUtils.readFileToString(file);
		}
		// Literal replacement, not a regex, of every occurrence. Per commons-lang, a null or empty
		// search string leaves the text unchanged.
		String newString = org.apache.commons.lang.StringUtils.replace(fileAsString, searchString, replacement);

		if (encoding != null) {
			FileUtils.write(file, newString, encoding);
		} else {
			FileUtils.write(file, newString);
		}
	}

	/**
	 * One CRC32 accumulates over every file's content followed by its relative path, so renaming a
	 * file changes the result even when the bytes are identical. CRC32 depends on update order, so
	 * the result follows the iterator's file order. The size is the sum of on-disk lengths, even
	 * when line endings are ignored for the checksum.
	 */
	public static FolderData calculateChecksumAndSize(File folder, boolean ignoreEOLType, IOFileFilter fileFilter) throws IOException {
		long foldersize = 0;

		Checksum checksum = new CRC32();

		// A null filter means every file. The directory filter is always true, so all
		// subdirectories are walked.
		Iterator<File> iterateFiles = FileUtils.iterateFiles(folder, fileFilter != null ? fileFilter : FileFilterUtils.trueFileFilter(),
				FileFilterUtils.trueFileFilter());

		while (iterateFiles.hasNext()) {
			File file = iterateFiles.next();
			if (ignoreEOLType) {
				// With ignoreEOLType, the content goes through the local checksum helper, which
				// converts line endings, so a file with CRLF and one with LF can give the same
				// value.
				checksum = checksum(file, checksum);

			} else {
				checksum = FileUtils.checksum(file, checksum);
			}

			// Backslashes become forward slashes so the same tree checksums identically on Windows
			// and Unix, e.g. "a\b.txt" and "a/b.txt" feed the same bytes.
			String relativePath = FileUtilities.getRelativePath(folder, file).replace('\\', '/');

			// The path bytes, in UTF-8, go into the same checksum right after the file's content.
			byte[] b = relativePath.getBytes("UTF-8");
			checksum.update(b, 0, b.length);

			foldersize += file.length();
		}

		return new FolderData(checksum, foldersize);
	}

	/*
	 * Same as FileUtils.checksum, but reads the file through an EOLConvertingInputStream so that line ending differences are ignored.
	 */
	public static Checksum checksum(File file, Checksum checksum) throws IOException {
		// Directories are rejected, matching FileUtils.checksum.
		if (file.isDirectory()) {
			throw new IllegalArgumentException("Checksums can't be computed on directories");
		}
		InputStream in = null;
		try {
			in = new CheckedInputStream(new EOLConvertingInputStream(new FileInputStream(file)), checksum);
			IOUtils.copy(in, new NullOutputStream());
		} finally {
			IOUtils.closeQuietly(in);
		}
		// The same Checksum object is returned, so calculateChecksumAndSize keeps accumulating
		// into it across files.
		return checksum;
	}

	public static String getEnvironmentVersion(Environment env, AppDescriptor appDescriptor) {
		// COMMON has no descriptor section, so it gets the fixed version "1.0". Other environments
		// read the version from their section.
		if (env != Environment.COMMON)
			return getEnvironmentDescriptor(env, appDescriptor).getVersion();
		else
			return "1.0";
	}

	/**
	 * Maps each environment to its descriptor section. EMBEDDED reads the desktop-browser section,
	 * and a section absent from the descriptor gives null. COMMON throws. Any environment not
	 * listed, such as ANDROIDNATIVE, is logged and yields null.
	 */
	public static EnvironmentDescriptor getEnvironmentDescriptor(Environment env, AppDescriptor appDescriptor) {

		switch (env) {
			case AIR:
				return appDescriptor.getAir();
			case ANDROID:
				return appDescriptor.getAndroid();
			case BLACKBERRY:
				return appDescriptor.getBlackberry();
			case BLACKBERRY10:
			    return appDescriptor.getBlackberry10();
			case EMBEDDED:
				return appDescriptor.getDesktopBrowser();
			case FACEBOOK:
				return appDescriptor.getFacebook();
			case IGOOGLE:
				return appDescriptor.getIgoogle();
			case IPAD:
				return appDescriptor.getIpad();
			case IPHONE:
				return appDescriptor.getIphone();
			case MOBILEWEBAPP:
				return appDescriptor.getMobileWebApp();
			case DASHBOARD:
				return appDescriptor.getDashboard();
			case VISTA:
				return appDescriptor.getVista();
            case WINDOWSPHONE:
                return appDescriptor.getWindowsPhone();
            case WINDOWSPHONE8:
                return appDescriptor.getWindowsPhone8();
            case WINDOWS8:
                return appDescriptor.getWindows8();
			case COMMON:
				throw new RalsalorBuildRuntimeException("COMMON environment is not supported for this method");
			default:
				logger.error("EnvironmentDescriptor", LOGGER_ENVIROMENT_NOT_LISTED, new Object[]{});
				return null;
		}
	}

	/**
	 * Non-native environments read the security test from their own section. When
	 * getEnvironmentDescriptor throws, as it does for COMMON, the catch falls back to the common
	 * section's test. Native environments give null.
	 */
	public static String getSecurityTests(Environment env, AppDescriptor appDescriptor){
		String securityTestsToRun = null;
		try{
			if (!Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())){
				EnvironmentDescriptor envDescriptor = getEnvironmentDescriptor(env, appDescriptor);
				securityTestsToRun = envDescriptor.getSecurityTest();
			}
		} catch (RalsalorBuildRuntimeException e){
			if (appDescriptor.getCommon() != null){
				securityTestsToRun = appDescriptor.getCommon().getSecurityTest();
			}
		}
		return securityTestsToRun;
	}

    /**
     * Shell descriptors have sections only for ANDROID, IPAD and IPHONE. The listed web and
     * desktop environments return null without logging, while unlisted ones, such as the native
     * environments, are logged before returning null.
     */
    public static com.ralsalor.shell.schema.EnvironmentDescriptor getEnvironmentDescriptor(Environment env, ShellDescriptor shellDescriptor) {
        
        switch (env) {
                case AIR:
                case BLACKBERRY:
                case BLACKBERRY10:
                case EMBEDDED:
                case FACEBOOK:
                case IGOOGLE:
                case MOBILEWEBAPP:
                case DASHBOARD:
                case VISTA:
                case WINDOWSPHONE:
                case WINDOWSPHONE8:
                case WINDOWS8:
                        return null;
                case ANDROID:
                        return shellDescriptor.getAndroid();
                case IPAD:
                        return shellDescriptor.getIpad();
                case IPHONE:
                        return shellDescriptor.getIphone();
                case COMMON:
                        throw new RalsalorBuildRuntimeException("COMMON environment is not supported for this method");
                default:
                        logger.error("getEnvironmentDescriptor", LOGGER_ENVIROMENT_NOT_LISTED, new Object[]{});
                        return null;
        }
}

	public static FileSyncedJAXBObject<AppDescriptor> getSyncedAppDescriptor(File applicationFolder) throws ParserConfigurationException, SAXException,
			IOException, JAXBException {
		// The descriptor is wrapped in a FileSyncedJAXBObject and parsed with the schema package
		// as the JAXB context, resolved through this class's loader.
		File descriptorFile = new File(applicationFolder, "application-descriptor.xml");
		FileSyncedJAXBObject<AppDescriptor> sync = new FileSyncedJAXBObject<AppDescriptor>(descriptorFile, AppDescriptor.class);
		sync.parse("com.ralsalor.widget.descriptor.schema", BuilderUtils.class.getClassLoader());
		return sync;
	}

	/**
	 * Compares the files of two folders by relative path and content.
	 *
	 * @param dir1
	 * @param dir2
	 * @param pathsToIgnore
	 * @return
	 * @throws IOException
	 */
	public static boolean compareDirectories(File dir1, File dir2, Set<String> pathsToIgnore) throws IOException {
		// Both trees are listed recursively and keyed by toRelativePaths, so pathsToIgnore must
		// use the same key form. The first difference found is logged and returns false.
		Map<String, File> dir1Files = toRelativePaths(FileUtils.listFiles(dir1, TrueFileFilter.TRUE, TrueFileFilter.TRUE), dir1);
		Map<String, File> dir2Files = toRelativePaths(FileUtils.listFiles(dir2, TrueFileFilter.TRUE, TrueFileFilter.TRUE), dir2);
		for (Iterator<Map.Entry<String, File>> i = dir1Files.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, File> entry = i.next();
			String path = entry.getKey();
			if (pathsToIgnore == null || !pathsToIgnore.contains(path)) {
				File file = entry.getValue();
				File dir2File = dir2Files.get(path);
				if (dir2File != null) {
					if (!FileUtils.contentEquals(file, dir2File)) {
						logger.info("compareDirectories", LOGGER_CONTENT_DIFFERENT, new Object[]{ path, dir2, dir1});
						return false;
					}
				} else {
					logger.info("compareDirectories", LOGGER_FILE_DOES_NOT_EXIST_IN_FOLDER, new Object[]{path, dir2, dir1});
					return false;
				}
			}
			// Each dir1 key is removed from both maps, whether it was compared or ignored. An
			// ignored path is therefore skipped on both sides.
			i.remove();
			dir2Files.remove(path);
		}
		if (!dir1Files.isEmpty()) {

			logger.info("compareDirectories", LOGGER_FOLDER_FILES_DO_NOT_EXIST, new Object[]{ dir1, dir2,
						org.apache.commons.lang.StringUtils.join(dir1Files.keySet().toArray(), ", ") });
			return false;
		}
		// Whatever remains here exists only in dir2. For example, dir1 {a.txt} against dir2
		// {a.txt, b.txt} with equal a.txt fails here because of b.txt.
		if (!dir2Files.isEmpty()) {
			logger.info("compareDirectories", LOGGER_FOLDER_FILES_DO_NOT_EXIST, new Object[]{ dir2, dir1,
						org.apache.commons.lang.StringUtils.join(dir2Files.keySet().toArray(), ", ") });
			return false;
		}
		return true;
	}

	/**
	 * Maps each file to its path relative to the given root.
	 *
	 * @param files
	 * @param root
	 * @return
	 */
	private static Map<String, File> toRelativePaths(Collection<File> files, File root) {
		Map<String, File> relativePaths = new HashMap<String, File>();
		for (File f : files) {
			// The key joins what FileUtilities.calcRelativePath gives with the separator and the
			// file's name. Both trees use the same rule, so matching files get equal keys, and a
			// repeated key keeps the last file.
			relativePaths.put(FileUtilities.calcRelativePath(root, f) + File.separator + f.getName(), f);
		}
		return relativePaths;
	}

	/**
	 * Return the latest (bigger) version in the upgradeInstructions
	 *
	 * @return The biggest version
	 */
	public static Version getLatestRalsalorApplicationPlatformSourcesVersion() {
		// Floor for the result. The parsed version replaces it only when bigger, so the method
		// never returns less than this, even when the transform fails.
		Version latestVersion = new Version("4.2.1");
		LatestVersionExtractorParser parser = new LatestVersionExtractorParser();
		InputStream inputStream = null;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Read from the classpath through a StreamSource, with the parser receiving the SAX
			// events. The stream is closed in the finally block on every path.
			inputStream = BuilderUtils.class.getClassLoader().getResourceAsStream("wlappUpgradeInstructions.xml");
			transformer.transform(new StreamSource(inputStream), new SAXResult(parser));
		} catch (TransformerConfigurationException e) {
			logger.error(e, "getLatestRalsalorApplicationPlatformSourcesVersion",
					LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE, new Object[]{});
		} catch (TransformerException e) {
			logger.error(e, "getLatestRalsalorApplicationPlatformSourcesVersion",
					LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE, new Object[]{});
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		if (parser.getVersion().isBiggerThan(latestVersion)) {
			latestVersion = parser.getVersion();
		}
		return latestVersion;
	}

	public static boolean isSourceEnvironment(Environment env) {
		// Source environments are the mobile category plus WINDOWS8. Only these have entries in
		// latestEnvironmentPlatformVersion.
		return env.getEnvironmentCategory() == Environment.EnvironmentCategory.MOBILE || env == Environment.WINDOWS8;
	}

	public static Version getPlatformSourcesVersion() {
		// Re-reads the application-source instructions on each call and returns the larger of that
		// value and the cached maximum, which already included it at class load.
		Version version = getLatestRalsalorApplicationPlatformSourcesVersion();
		return version.isBiggerThan(latestPlatformVersionIncludingNative) ? version : latestPlatformVersionIncludingNative;
	}

	public static Version getPlatformSourcesVersion(Environment env) {
		// A source environment whose instructions failed to load at class initialization yields
		// null here. Non-source environments throw.
		if (isSourceEnvironment(env)) {
			return latestEnvironmentPlatformVersion.get(env);
		}
		throw new RalsalorBuildRuntimeException("This method only plays nice with mobile environments");
	}

	/**
	 * @param buildResults
	 * @param deployablesOutputFolder
	 *            The folder that the generated deployable will be put in
	 * @return the deployable
	 */
	public static File getDeployable(BuildResults buildResults, File deployablesOutputFolder) {
		AppDescriptor appDescriptor = buildResults.getBuildConfiguration().getAppDescriptor();
		// The deployable name depends on how many environments were built: more than one gives an
		// application-level file, exactly one adds that environment and its version, and none logs
		// and gives null.
		int numEnvsBuilt = buildResults.getEnvironmentsBuilt().size();
		String applicationName = buildResults.getBuildConfiguration().getAppDescriptor().getId();
		File deployable;
		if (numEnvsBuilt > 1) {
			deployable = GeneralUtil.getDeployableFile(deployablesOutputFolder, applicationName);
		} else if (numEnvsBuilt == 1) {
			Environment environment = buildResults.getEnvironmentsBuilt().iterator().next();
			String version;
			// COMMON and native environments have no versioned section, so they use "1.0". For
			// example, building only ANDROID with section version "2.1" passes ANDROID and "2.1".
			if (environment != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(environment.getEnvironmentCategory()))
				version = BuilderUtils.getEnvironmentDescriptor(environment, appDescriptor).getVersion();
			else
				version = "1.0";
			deployable = GeneralUtil.getDeployableFile(deployablesOutputFolder, applicationName, environment, version);
		} else {
			logger.info("getDeployable", LOGGER_NO_ENVIRONMENT_TO_BUILD, new Object[]{});
			deployable = null;
		}
		return deployable;
	}

	public static File getEnvironmentCertificateFile(AppDescriptor appDescriptor, File applicationFolder, Environment environment) throws FileNotFoundException {

		// Only AIR and VISTA sections carry certificates. The PFX path is resolved against the
		// application folder first, and a directory there is rejected because filesOnly is true.
		Certificate certificate = getCertificateFromDescripter(appDescriptor, environment);
		if (certificate != null) {
			String pfxFilePath = certificate.getPFXFilePath();
			return findAbsoluteOrRelativeFile(pfxFilePath, applicationFolder, true);
		} else
			return null;
	}

	public static File findAbsoluteOrRelativeFile(String path, File relativeTo, boolean filesOnly) throws FileNotFoundException {

		// An empty path or a null base is rejected before any file lookup.
		if (org.apache.commons.lang.StringUtils.isEmpty(path))
			throw new IllegalArgumentException("requested path may not be empty");
		if (relativeTo == null)
			throw new IllegalArgumentException("relative path may not be null");

		// The path is tried against the base first. On Unix an absolute path is appended to the
		// base, e.g. "/app" with "/keys/a.pfx" gives "/app/keys/a.pfx", which usually misses, so
		// the next step tries the path as given.
		File file = new File(relativeTo, path);

		if (file.exists()) {
			if (filesOnly && !file.isFile())
				throw new FileNotFoundException(MessageFormat.format("''{0}'' points to a directory.", path));
			return file;
		}

		// Second try: the path on its own, absolute or relative to the working directory. A match
		// that is a directory throws when filesOnly is set.
		file = new File(path);
		if (file.exists()) {
			if (filesOnly && !file.isFile())
				throw new FileNotFoundException(MessageFormat.format("''{0}'' points to a directory.", path));
			return file;
		}

		throw new FileNotFoundException(MessageFormat.format("''{0}'' not found.", path));

	}

	public static Certificate getCertificateFromDescripter(AppDescriptor appDescriptor, Environment environment) {

		// Other environments have no certificate element. A missing AIR or VISTA section gives
		// null rather than an exception.
		if (environment == Environment.AIR) {
			AppDescriptor.Air airDescriptor = appDescriptor.getAir();
			return airDescriptor == null ? null : airDescriptor.getCertificate();
		} else if (environment == Environment.VISTA) {
			AppDescriptor.Vista vistaDescriptor = appDescriptor.getVista();
			return vistaDescriptor == null ? null : vistaDescriptor.getCertificate();
		}
		return null;
	}

	public static File initResourcesFolder() throws IOException {

		// The shared folder lives under java.io.tmpdir and is reused across runs. Each resource is
		// unpacked again only when its stored checksum no longer matches the bundled one.
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		File resourcesRootFolder = new File(tempDir,"wlBuildResources");

		// If this folder does not exist, create it. If we fail, throw an exception.
		if (!resourcesRootFolder.exists() && !resourcesRootFolder.mkdir()) {
			throw new IOException("Failed creating " + resourcesRootFolder);
		}

		// If any of the resources folders do not match the MD5 from the *.zip.MD5 resource files, re-unzip.
		// The first pass unzips into the shared folder in the Java temp directory.
		try {
			for (String zipName : RESOURCES_FOLDER_NAMES) {
				unzipResourceIfRequired(resourcesRootFolder, zipName);
			}
		} catch (UnzippingFailureException e) {
			// First pass failed; unzip into a new temporary directory instead.
			resourcesRootFolder = FileUtilities.createTemporaryDirectory("wlBuildResources");
			for (String zipName : RESOURCES_FOLDER_NAMES) {
				unzipResourceIfRequired(resourcesRootFolder, zipName);
			}
		}

		logger.debug("initResourcesFolder", "Running Location: " + resourcesRootFolder);

		return resourcesRootFolder;
	}

	/**
	 * The bundled checksum resource must exist. Its first line is the expected value, compared
	 * against the copy saved inside the unpacked folder.
	 */
	private static void unzipResourceIfRequired(File resourcesRootFolder, String zipName) throws IOException {
		InputStream checksumStream = null;
		File targetDir = new File(resourcesRootFolder, zipName);
		try {
			String checksumFileName = getResourceChecksumFilename(zipName);
			checksumStream = BuilderUtils.class.getClassLoader().getResourceAsStream(checksumFileName);
			if (checksumStream == null) {
				throw new IOException("Resource not found: " + checksumFileName);
			}
			// readLines strips the line terminator, and unzipResource writes the value back
			// without one, so a folder unpacked from the same zip compares equal.
			String md5String = IOUtils.readLines(checksumStream).get(0);
			try {
				if (targetDir.exists()) {
					File currentMD5File = new File(targetDir, checksumFileName);
					// String comparison using the default charset. A missing marker file, or any
					// difference, means the folder is unpacked again.
					if (!currentMD5File.exists() || !md5String.equals(FileUtils.readFileToString(currentMD5File))) {
						// stored md5 is missing or differs from the resource md5. So unzip and store md5.
						unzipResource(zipName, targetDir, md5String);
					}
				} else {
					// have not yet unzipped or created basic md5. So unzip and store md5.
					unzipResource(zipName, targetDir, md5String);
				}
			} catch (IOException e) {
				// Wrapping lets initResourcesFolder tell unpacking failures apart from a missing
				// checksum resource.
				throw new UnzippingFailureException(e);
			}
		} finally {
			IOUtils.closeQuietly(checksumStream);
		}
	}

	private static void unzipResource(String zipName, File targetDir, String md5String) throws IOException {
		InputStream zip = null;
		try {
			// The old folder is deleted first so files dropped from a newer zip don't linger
			// alongside the new contents.
			FileUtils.deleteDirectory(targetDir);
			zip = BuilderUtils.class.getClassLoader().getResourceAsStream(zipName + ".zip");
			UnZipper.getInstance().unpack(zip, targetDir);
			// The checksum marker is written last. If unpacking throws, no matching marker exists,
			// so the next call unpacks again.
			FileUtils.write(new File(targetDir,getResourceChecksumFilename(zipName)), md5String);
		} finally {
			IOUtils.closeQuietly(zip);
		}
	}

	private static String getResourceChecksumFilename(String zipName) {
		// For example, "nativeApp" gives "nativeApp.zip.MD5".
		return zipName + CHECKSUM_FILENAME_SUFFIX;
	}
	/**
	 * Returns the shell descriptor found in the given shell application folder.
	 * 
	 * @param shellApplicationFolder
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static ShellDescriptor getShellDescriptor(File shellApplicationFolder) throws FileNotFoundException {

		// Checked in order: null, missing, not a folder, then missing descriptor file. Each case
		// throws a different exception type or message.
		if (shellApplicationFolder == null) {
			throw new NullPointerException("shellApplicationFolder is null");
		}
		if (!shellApplicationFolder.exists()) {
			throw new FileNotFoundException(MessageFormat.format("File/folder doesn''t exist: {0}", shellApplicationFolder.toString()));
		}

		if (!shellApplicationFolder.isDirectory()) {
			throw new IllegalArgumentException(MessageFormat.format("{0} is not a folder.", shellApplicationFolder));
		}

		File shellDescriptorFile = new File(shellApplicationFolder, "shell-descriptor.xml");
		if (!shellDescriptorFile.exists()) {
			throw new FileNotFoundException(MessageFormat.format("Shell descriptor file doesn''t exist: {0}", shellDescriptorFile.toString()));
		}

		ShellDescriptorParser parser = new ShellDescriptorParser();
		Status status = parser.parse(new FileReaderFactory(shellDescriptorFile), true);
		ShellDescriptor shellDescriptor = (ShellDescriptor) parser.getModel();

		// Both a non-success status and a null model count as failure, and the status JSON becomes
		// the message.
		if (!status.isSuccess() || shellDescriptor == null) {
			throw new IllegalStateException(status.toJSON());
		}

		return shellDescriptor;

	}

	public static void writeToLockedEclipseXMLFile(File destinationFile, File tempFile, Document doc) throws IOException {

		XMLWriter writer = null;

		try {
			// The move leaves tempFile holding the previous content, and the copy recreates the
			// destination before it is overwritten with the document. Commons-io refuses to move
			// onto an existing file, so tempFile must not exist yet.
			FileUtils.moveFile(destinationFile, tempFile);
			FileUtils.copyFile(tempFile, destinationFile);
			// Written in the format's encoding, UTF-8, which is also the one it declares.
			writer = new XMLWriter(new FileOutputStream(destinationFile), OutputFormat.createPrettyPrint());
			writer.write(doc);
		} finally {
			if (writer != null) {
				// Flushed and closed in finally so the writer's stream is released even when
				// writing throws.
				writer.flush();
				writer.close();
			}
		}

	}

	public static String createDeprecationNote(Collection<Environment> envs) {

		StringBuilder sb = new StringBuilder();

		// The singular wording depends on the collection having one element, not on how many are
		// deprecated. A larger collection with only one deprecated environment still gets the
		// plural "Environments [id]" form.
		if (envs.size() == 1) {
			Environment env = envs.iterator().next();
			if (env.isDeprecated()) {
				sb.append("Environment");
				sb.append(" [");
				sb.append(env.getId());
				sb.append("] ");
				sb.append("will not be supported in the next release of IBM Ralsalor.");
			}
		}
		else {
			for (Iterator<Environment> iter = envs.iterator(); iter.hasNext();) {
				Environment env = iter.next();
				if (env.isDeprecated()) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(env.getId());
				}
			}

			// With no deprecated environments, including an empty collection, the result is the
			// empty string.
			if (!org.apache.commons.lang.StringUtils.isEmpty(sb.toString())) {
				sb.insert(0, "Environments [");
				sb.append("] ");
				sb.append("will not be supported in the next release of IBM Ralsalor.");
			}
		}

		return sb.toString();
	}

	public static final String CHECKSUM_JSON_DATE = "date";
	public static final String CHECKSUM_JSON_CHECKSUM = "checksum";
	public static final String CHECKSUM_JSON_MACHINE = "machine";
	public static final String DEFAULT_STORETYPE = "PKCS12";
	public static final String DEFAULT_OUTPUT_FOLDER_NAME = "bin";
	public static final String DEFAULT_COPYRIGHT = "Copyright My Company";
	public static final String DEFAULT_HOMEPAGE = "http://mycompany.com";
	public static final String MANIFEST_ATTRIBUTE_NAME = "manifest";

	public static void updateApplicationXml(String warname, File file) throws DocumentException, IOException {
		SAXReader reader = new SAXReader();
		// Set before read so that the features apply to this parse.
		disableExternalEntities(reader);
		// The whole file is parsed into memory before the output stream is opened, which is what
		// allows writing back to the same file.
		Document document = reader.read(file);
		Element root = document.getRootElement();
		// Each of module, web, web-uri and context-root must exist under the root. For example,
		// warname "shop" sets web-uri to "shop.war" and context-root to "/shop".
		Element web = root.element("module").element("web");
		Element webUri = web.element("web-uri");
		webUri.setText(warname + ".war");
		Element contextRoot = web.element("context-root");
		contextRoot.setText("/" + warname);
		OutputFormat format = OutputFormat.createPrettyPrint();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		XMLWriter xmlWriter = new XMLWriter(fileOutputStream, format);
		xmlWriter.write(document);
		xmlWriter.close();
	}

	public static void updateDeploymentXml(File deplymentfile, String warname) throws DocumentException, IOException {
		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		Document document = reader.read(deplymentfile);
		Element root = document.getRootElement();
		Element modules = root.element("deployedObject").element("modules");
		// Per dom4j, an existing uri attribute is replaced rather than duplicated, e.g. warname
		// "shop" sets uri="shop.war".
		modules.addAttribute("uri", warname + ".war");

		OutputFormat format = OutputFormat.createPrettyPrint();
		FileOutputStream fileOutputStream = new FileOutputStream(deplymentfile);
		XMLWriter xmlWriter = new XMLWriter(fileOutputStream, format);
		xmlWriter.write(document);
		xmlWriter.close();
	}

	/**
	 * Keeps the reader from resolving external entities and loading external DTDs.
	 * A parser that doesn't support these features keeps its defaults.
	 */
	private static void disableExternalEntities(SAXReader reader) {
		try {
			// Turned off together so that neither general nor parameter entities nor an external
			// DTD can pull outside content into the parse.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
		}
	}

	public static void updateEarNode(JSONArray modelNodes, String vapName) {
		int size = modelNodes.size();
		// Only the first EAR node that has attributes is updated before the loop stops. EAR nodes
		// without attributes are passed over and the search continues.
		for(int i =0;i<size;i++){
			JSONObject node = (JSONObject) modelNodes.get(i);
			if(node.get("type").equals("EAR")){
				JSONObject attr = (JSONObject) node.get("attributes");
				if(attr!=null){
					attr.put("archive", "artifacts/"+vapName+".ear");
					break;
				}
			}
		}
	}

	public static void addAdapter(String adapterName,JSONArray layerNodes,JSONArray modeNodes,JSONArray modeLinks){
		// Node and link are both inserted at index 0, so later calls land before earlier ones.
		// Adding A then B gives layer nodes [B, A, ...].
		addNode(layerNodes,modeNodes,adapterName);
		addLink(modeLinks,adapterName);
	}

	public static void addWlapp(String wlappName,JSONArray layerNodes,JSONArray modeNodes,JSONArray modeLinks){
		// Like addNode, but the archive path has no extension and the node type is "wlapp".
		layerNodes.add(0,wlappName);
		JSONObject obj = new JSONObject();

		JSONObject archive = new JSONObject();
		archive.put("archive", "artifacts/"+wlappName);
		obj.put("attributes", archive);
		obj.put("type", "wlapp");
		obj.put("id", wlappName);
		modeNodes.add(0,obj);
		addLink(modeLinks,wlappName);

	}
	private static void addNode(JSONArray layerNodes,JSONArray modeNodes,String adapterName){
		layerNodes.add(0,adapterName);
		JSONObject obj = new JSONObject();

		JSONObject archive = new JSONObject();
		archive.put("archive", "artifacts/"+adapterName+".adapter");
		obj.put("attributes", archive);
		obj.put("type", "adapter");
		obj.put("id", adapterName);
		modeNodes.add(0,obj);
	}

	private static void addLink(JSONArray modeLinks,String adapterName){
		// The link's id is the source name plus "Link", e.g. "orders" gives "ordersLink". The
		// target is a fixed server node name.
		JSONObject linkObj = new JSONObject();
		linkObj.put("target", "Ralsalor Server");
		linkObj.put("type", "RalsalorAppAdapterInstallLink");
		linkObj.put("source", adapterName);
		linkObj.put("id", adapterName+"Link");
		modeLinks.add(0,linkObj);
	}

	public static void modifyELBHost(File elbJsonFile, String elbHost, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(elbJsonFile);
		try {
			// The template holds one entry under each of layers_nodes, model_nodes and
			// model_links. Unlike the add methods, these are appended at the end of the caller's
			// arrays.
			JSONObject elbObj = JSONObject.parse(fileInputStream);

			String layerNodeName = (String) elbObj.get("layers_nodes");
			layerNodes.add(layerNodeName);

			JSONObject elbNode = (JSONObject) elbObj.get("model_nodes");
			JSONObject attrObj = (JSONObject) elbNode.get("attributes");
			// Only the virtualHost attribute is changed, and the rest of the template node is
			// kept.
			attrObj.put("virtualHost", elbHost);
			modelNodes.add(elbNode);

			JSONObject elbLink = (JSONObject) elbObj.get("model_links");
			modelLinks.add(elbLink);
		} finally {
			// The stream is closed on every path, an exception while parsing included.
			fileInputStream.close();
		}
	}

	public static final String VAP_INSTANCE = "vap_instance_";
	public static final String VAP_RALSALOR = "vap_ralsalor_console_";
	public static final String RESOURCES_HYPERVISORS = "/resources/hypervisors";
	public static final String RESOURCES_ENVIRONMENT_PROFILES = "/resources/environmentProfiles";
	public static final String APPLICATION_PATH = "/virtualApplications/";
	public static final String APPLICATION_PATTERNS_PATH = "/resources/applicationPatterns/";
	public static final String RESOUCES_VIRTUAL_APPLICATIONS = "/resources/virtualApplications/";



	public static final String APPLICATION_JSON = "application/json";
	public static final String APPLICATION_ZIP = "application/zip";
	public static final String X_IBM_WORKLOAD_DEPLOYER_API_VERSION = "X-IBM-Workload-Deployer-API-Version";

	/**
	 * Sent as the API-version header by createVirtualApplicationPattern, getVapsByName,
	 * featchProfiles, isPowserIPAS and the console-URL lookup.
	 */
	public static String iwdVersion = "3.1";

	// Pending requests, kept so that they can be aborted from another thread
	private static HttpGet vapsByNameHttpGet;
	/**
	 * Each field holds the latest request of its kind and is overwritten by the next call from any
	 * thread. An abort method acts on whatever is stored at the moment it runs.
	 */
	private static HttpPost createVAPPost;
	private static HttpPost deployAppPatternPost;
	private static HttpPut updateVapRequest;
	private static HttpGet getEnvProfileRequest;
	private static HttpGet getRalsalorConsoleRequest;

	private static void configureCookieStore(DefaultHttpClient hc){
		// A fresh store per client, and each HTTP method builds its own client, so cookies never
		// carry from one call to another.
		CookieStore cStore = new BasicCookieStore();
		hc.setCookieStore(cStore);
	}

	public static void configureSSLHandling(DefaultHttpClient hc){
		// Plain HTTP is registered on port 80 and HTTPS on 443, using the library's default SSL
		// socket factory.
		Scheme http = new Scheme(HTTP,80, PlainSocketFactory.getSocketFactory());
		SSLSocketFactory sf = buildSSLSocketFactory();
		Scheme https = new Scheme(HTTPS,443, sf);
		SchemeRegistry sr = hc.getConnectionManager().getSchemeRegistry();
		sr.register(http);
		sr.register(https);
	}

	public static SSLSocketFactory buildSSLSocketFactory() {
		SSLSocketFactory sf = null;
		try {
			sf = SSLSocketFactory.getSocketFactory();
		} catch (Exception e) {
			logger.info("buildSSLSocketFactory", "logger.failedToInitSSLHandling", new Object[]{});
		}
		return sf;
	}

	public static DefaultHttpClient buildHttpClient(){
		DefaultHttpClient instance = new DefaultHttpClient();
		// Every call returns a new client that the caller owns. The callers here shut down its
		// connection manager in a finally block.
		configureCookieStore(instance);
		configureSSLHandling(instance);
		return instance;
	}

	public static HttpHost setAuthentication(DefaultHttpClient hc,String deployIP,String userName, String password){
		HttpHost targetHost = new HttpHost(deployIP, 443, HTTPS);

        	hc.getCredentialsProvider().setCredentials(
				new AuthScope(targetHost.getHostName(), targetHost.getPort()),       //Specify the host and port
				new UsernamePasswordCredentials(userName, password));							//Specify the user name and password


		// A BasicScheme cached for the host, and put into every request's context by the
		// interceptor at index 0, makes the client send credentials on the first request instead
		// of waiting for a 401 challenge.
		AuthCache authCache = new BasicAuthCache();
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(targetHost, basicAuth);

		hc.addRequestInterceptor((request, context) -> context.setAttribute("http.auth.auth-cache", authCache), 0);

		return targetHost;
	}

	private static JSONObject createVirtualApplicationPattern(DefaultHttpClient hc,HttpHost targetHost,File vapZipFile) throws IPASException{

		String postUri = targetHost.getSchemeName()+"://"+targetHost.getHostName()+APPLICATION_PATTERNS_PATH;
		// Kept in the static field so abortCreateVapPost can cancel the upload while execute
		// blocks.
		createVAPPost = new HttpPost(postUri);


		createVAPPost.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, iwdVersion);
		createVAPPost.setHeader("Accept", APPLICATION_ZIP);

		try {
			FileEntity reqEntity = new FileEntity(vapZipFile, APPLICATION_ZIP);

			createVAPPost.setEntity(reqEntity);

			HttpResponse response = hc.execute(createVAPPost);
			HttpEntity resEntity = response.getEntity();

			// An HTML reply comes back as an object wrapping the errorMessage. An array reply
			// fails the cast, and like any other failure here it is logged and wrapped in an
			// IPASException.
			return (JSONObject) handleResponseEntity(resEntity);

		} catch (Exception e) {
			logger.error(e, "createVirtualApplicationPattern", "logger.errorCreateVAP", new Object[] {e.getMessage()});
			throw new IPASException(e);
		}
	}

	public static JSONObject createOrUpdateVAP(String vapName,File vapZipFile,String deployIP,String username,String password) throws IPASException{

		DefaultHttpClient hc = buildHttpClient();
		HttpHost targetHost = setAuthentication(hc, deployIP, username, password);
		try {

			JSONArtifact applicatonPattern = null;
			// Lookup by name decides between create and update. A null or empty list, which also
			// results from an empty name, means create, otherwise the first match is updated.
			JSONArray vaps = getVapsByName(hc,targetHost,vapName);

			if(vaps==null||vaps.size()==0){//Add
				logger.info("createOrUpdateVAP", "logger.createVAP", new Object[]{vapName});
				applicatonPattern = createVirtualApplicationPattern(hc, targetHost, vapZipFile);

			}else{//Update
				logger.info("createOrUpdateVAP", "logger.updateVAP", new Object[]{vapName});
				applicatonPattern= updateVap(hc, targetHost, vaps, vapZipFile);
			}

			// Any errorMessage in the reply, or a 401 status code, becomes an IPASException. A
			// null pattern from updateVap passes this check and is returned as null.
			String errorMessage = handErrorMessage(applicatonPattern);
			if(errorMessage!=null){
				throw new IPASException(errorMessage);
			}

			return (JSONObject) applicatonPattern;

		} catch (ClientProtocolException e) {
			throw new IPASException(e);
		} catch (IOException e) {
			throw new IPASException(e);

		}finally{
			// Runs after every outcome, including exceptions, so the client's connections are
			// released.
			hc.getConnectionManager().shutdown();
		}


	}

	private static JSONObject updateVap(DefaultHttpClient hc,
			HttpHost targetHost, JSONArray vaps, File vapZipFile)
					throws ClientProtocolException, IOException, IPASException {
		if(targetHost == null){
			return null;
		}

		// Only the first pattern returned by the name lookup is updated, identified by its app_id.
		JSONObject firstVap = (JSONObject) vaps.get(0);
		String appId = (String) firstVap.get("app_id");
		String putUri = new StringBuilder().append(targetHost.getSchemeName()).append("://")
				.append(targetHost.getHostName()).append(APPLICATION_PATTERNS_PATH)
				.append("/").append(appId).toString();

		updateVapRequest = new HttpPut(putUri);

		updateVapRequest.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, "3.1");
		updateVapRequest.setHeader("Accept", APPLICATION_ZIP);

		FileEntity reqEntity = new FileEntity(vapZipFile, APPLICATION_ZIP);

		updateVapRequest.setEntity(reqEntity);


		HttpResponse response = hc.execute(updateVapRequest);
		HttpEntity resEntity = response.getEntity();

		// A reply that isn't a JSON object gives null.
		JSONArtifact jsonArtifact = handleResponseEntity(resEntity);
		if(jsonArtifact instanceof JSONObject){
			return (JSONObject) jsonArtifact;
		}
		return null;
	}

	private static JSONArray getVapsByName(DefaultHttpClient hc,
			HttpHost targetHost, String vapName) throws IPASException {
		JSONArray result = null;
		// No request is made for a null or empty name, and the null result makes createOrUpdateVAP
		// create a new pattern.
		if(vapName ==null||vapName.length()==0){
			return result;
		}
		try{
			// The name is URL-encoded as the app_name query value, e.g. "my app" becomes "my+app".
			vapsByNameHttpGet = new HttpGet(new StringBuilder().append(targetHost.toURI())
					.append(APPLICATION_PATTERNS_PATH).append("?app_name=").append(URLEncoder.encode(vapName, "UTF-8")).toString());
			vapsByNameHttpGet.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, iwdVersion);
			HttpResponse response = hc.execute(vapsByNameHttpGet);
			HttpEntity resEntity = response.getEntity();

			JSONArtifact jsonArtifact = handleResponseEntity(resEntity);
			// An array lists the matching patterns. An object is taken as an error reply whose
			// message, possibly null, is thrown.
			if(jsonArtifact instanceof JSONArray){

				return (JSONArray)jsonArtifact;
			}else if(jsonArtifact instanceof JSONObject){
				JSONObject jsonObj = (JSONObject) jsonArtifact;
				String errorMessage = handErrorMessage(jsonObj);
				throw new IPASException(errorMessage);
			}
		} catch (ClientProtocolException e) {
			throw new IPASException(e);
		} catch (IOException e) {
			throw new IPASException(e);
		}


		return result;
	}


	public static JSONObject deployVAP(JSONObject applicatonPattern,String deployIP,String username,String password,
			String profileID,String cloudGroupID,String ipGroupID,String priority,String sshKeys) throws IPASException {

		DefaultHttpClient hc = buildHttpClient();
		try {

			HttpHost targetHost = setAuthentication(hc, deployIP, username, password);

			// A pattern carrying an errorMessage, such as one that handleResponseEntity built from
			// an HTML reply, is logged and gives null without contacting the server.
			String errorMessage = (String) applicatonPattern.get(ERROR_MESSAGE_KEY);
			if(errorMessage!=null&&errorMessage.length()>0){
				logger.error("deployVAP", "logger.deployVAPError",new Object[] {errorMessage});
				return null;
			}

			return deployAppPattern(hc, targetHost, applicatonPattern, profileID, cloudGroupID,
					ipGroupID, priority, sshKeys);
		}finally{
			// As in createOrUpdateVAP, the connection manager is shut down on every path.
			hc.getConnectionManager().shutdown();
		}
	}

	private static JSONObject deployAppPattern(DefaultHttpClient hc,
			HttpHost targetHost, JSONObject applicatonPattern, String profileID, String cloudGroupID, String ipGroupID,
			String priority, String sshKeys) throws IPASException {
		if(applicatonPattern==null){
			throw new IPASException("The application pattern not exist.");
		}

		String appId = (String)applicatonPattern.get("app_id");
		String appName = (String)applicatonPattern.get("app_name");


		JSONObject result = null;

		deployAppPatternPost = new HttpPost(targetHost.toURI()+APPLICATION_PATTERNS_PATH+appId+APPLICATION_PATH );

		deployAppPatternPost.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, "3.1");
		deployAppPatternPost.setHeader("Accept", APPLICATION_JSON);
		deployAppPatternPost.setHeader("Content-type", APPLICATION_JSON);

		JSONObject body = new JSONObject();
		body.put("deployment_name", appName);
		body.put("environment_profile_id", profileID);
		body.put("cloud_group", cloudGroupID);
		body.put("ip_group", ipGroupID);
		body.put("priority", priority);

		// The comma-separated sshKeys string becomes a JSON array, and the field is left out
		// entirely when sshKeys is null or empty.
		if(sshKeys!=null&&sshKeys.length()>0){
			JSONArray sshKeyArr = new JSONArray();

			String[] sshArr = sshKeys.split(SSHKEY_SPLIT);
			for (int i = 0; i < sshArr.length; i++) {
				sshKeyArr.add(sshArr[i]);
			}

			body.put("ssh_keys", sshKeyArr);

		}

		try {

			String bodyContent = body.toString();
			// Parsing the serialized body back checks that it is valid JSON. A failure lands in
			// the catch below.
			JSONObject.parse(bodyContent);

			StringEntity reqEntity = new StringEntity(bodyContent);

			deployAppPatternPost.setEntity(reqEntity);

			HttpResponse response = hc.execute(deployAppPatternPost);
			HttpEntity resEntity = response.getEntity();

			// No reply body gives null. A body that isn't a JSON object fails the parse and
			// becomes an IPASException.
			if(resEntity!=null){
				String responseString = EntityUtils.toString(resEntity);
				result = JSONObject.parse(responseString);
			}


			return result;

		} catch (Exception e) {
			// Every failure, network, parse or otherwise, is rethrown with only its localized
			// message.
			throw new IPASException(e.getLocalizedMessage());
		}
	}

	public static void abortGetVapsByName(){
		// The abort methods each start a short-lived thread and return at once. Per HttpClient,
		// aborting a request makes its blocked execute call fail with an IOException in the
		// calling thread, and clearing the field lets a later call store a new request.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(vapsByNameHttpGet!=null){
					vapsByNameHttpGet.abort();
					vapsByNameHttpGet = null;
				}
			}
		}).start();
	}

	public static void abortCreateVapPost(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(createVAPPost!=null){
					createVAPPost.abort();
					createVAPPost = null;
				}
			}
		}).start();
	}

	public static void abortDeployAppPatternPost(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(deployAppPatternPost!=null){
					deployAppPatternPost.abort();
					deployAppPatternPost = null;
				}

			}
		}).start();
	}

	public static void abortUpdateVapRequest(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(updateVapRequest!=null){
					updateVapRequest.abort();
					updateVapRequest = null;
				}
			}
		}).start();
	}

	public static void abortGetEnvProfile(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(getEnvProfileRequest!=null){
					getEnvProfileRequest.abort();
					getEnvProfileRequest = null;
				}
			}
		}).start();
	}

	public static JSONArray featchProfiles(String deployIP,String userName,String password) throws ClientProtocolException, IOException, IPASException{

		DefaultHttpClient hc = BuilderUtils.buildHttpClient();
		try {

			HttpHost targetHost = BuilderUtils.setAuthentication(hc, deployIP, userName, password);

			// Kept in the static field so abortGetEnvProfile can cancel it while execute blocks.
			getEnvProfileRequest = new HttpGet(targetHost.toURI()+RESOURCES_ENVIRONMENT_PROFILES);

			getEnvProfileRequest.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, iwdVersion);
			getEnvProfileRequest.setHeader("Content-type", APPLICATION_JSON);

			HttpResponse response = hc.execute(getEnvProfileRequest);
			HttpEntity resEntity = response.getEntity();

			JSONArtifact jsonObj = handleResponseEntity(resEntity);
			// Any reply other than an array is treated as an error object, and its message is
			// thrown.
			if(! (jsonObj instanceof JSONArray)){
				String errorMessage = handErrorMessage((JSONObject) jsonObj);
				throw new IPASException(errorMessage);
			}

			return (JSONArray)jsonObj;

		}finally{
			hc.getConnectionManager().shutdown();
		}

	}

	public static boolean isPowserIPAS(String deployIP,String userName,String password) throws IOException,
	ClientProtocolException, IPASException {
		DefaultHttpClient hc = BuilderUtils.buildHttpClient();

		try {

			HttpHost targetHost = BuilderUtils.setAuthentication(hc, deployIP, userName, password);

			HttpGet hypervisorsGet = new HttpGet(targetHost.toURI()+BuilderUtils.RESOURCES_HYPERVISORS);
			hypervisorsGet.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, iwdVersion);
			hypervisorsGet.setHeader("Content-type",APPLICATION_JSON);

			HttpResponse hypervisorResponse = hc.execute(hypervisorsGet);

			JSONArtifact hyperJSON = handleResponseEntity(hypervisorResponse.getEntity());

			if(! (hyperJSON instanceof JSONArray)){
				String errorMessage = handErrorMessage((JSONObject) hyperJSON);
				throw new IPASException(errorMessage);
			}

			// Only the first hypervisor's type decides the result: true for the Power type, false
			// for anything else. An empty list throws.
			JSONArray hypervisors = (JSONArray) hyperJSON;

			if (hypervisors.size() > 0) {
				JSONObject firstHyper = (JSONObject) hypervisors.get(0);
				String type = (String) firstHyper.get("type");

				if(!POWER_PURE_SYSTEM.equals(type)){
					return false;
				}
			} else {
				throw new IPASException("No hypervisors exist");
			}

			return true;

		} finally {
			hc.getConnectionManager().shutdown();
		}

	}

	/**
	 * Get the error message from response
	 * @param artifact
	 * @return
	 */
	private static String handErrorMessage(JSONArtifact artifact){
		// Null or non-object input gives null. The errorMessage field takes precedence, and only a
		// 401 status code is turned into a message when it is absent.
		if(artifact!=null&&artifact instanceof JSONObject){
			JSONObject obj= (JSONObject) artifact;
			String errorMessage = (String) obj.get(ERROR_MESSAGE_KEY);

			if(errorMessage==null){
				Object object = obj.get("errorStatusCode");
				if(object!=null){
					long errorStatusCode = (Long) object;
					if(errorStatusCode == 401 ){
						errorMessage = "Your user name or password is wrong";
					}
				}
			}
			if(errorMessage!=null){
				// Line breaks are flattened, e.g. "a<br>b" becomes "a b".
				errorMessage = errorMessage.replaceAll("<br>", " ");
			}

			return errorMessage;
		}
		return null;

	}


	private static JSONArtifact handleResponseEntity(HttpEntity resEntity) throws IPASException{

		// A reply without a body is an error here, not an empty result.
		if(resEntity==null){
			throw new IPASException("Maybe your network has problem.");
		}

		try {
			// EntityUtils consumes the entity, so this can be called only once per response.
			String contentString = EntityUtils.toString(resEntity);

			// An HTML or XML error page is wrapped as {errorMessage: body} so callers handle it
			// like a JSON error. A body with leading whitespace before "<" goes to JSON.parse
			// instead.
			if(contentString.startsWith("<")){
				JSONObject obj = new JSONObject();
				obj.put(ERROR_MESSAGE_KEY, contentString);
				return obj;
			}

			return JSON.parse(contentString);
		} catch (Exception e) {
			throw new IPASException(e);
		}

	}

	/**
	 * Get ralsalor console URL
	 * @param applicationId
	 * @param deployIP
	 * @param username
	 * @param password
	 * @return
	 */
	public static String  getRalsalorConsoleURL(String applicationId,String deployIP,String username,String password){
		// Results: null for a missing id, no body, no roles, no matching role, or any logged
		// error; the status string when not RUNNING; and prefix plus endpoints when RUNNING.
		// Errors are logged, never thrown.
		if(applicationId ==null ){
			logger.error("getRalsalorConsoleURL", "logger.NullApplicationID", new Object[]{});
			return null;
		}

		DefaultHttpClient hc = BuilderUtils.buildHttpClient();

		HttpHost targetHost = BuilderUtils.setAuthentication(hc, deployIP, username, password);

		// The field is kept for abortGetRalsalorConsole; this call goes on with its own request, so
		// an abort or another call that clears or replaces the field does not reach it.
		HttpGet request = new HttpGet(targetHost.toURI()+RESOUCES_VIRTUAL_APPLICATIONS
				+applicationId);
		getRalsalorConsoleRequest = request;

		// The header is set on the local request, the same object stored in the field.
		addApiVersionHeader(request);
		try{
			HttpResponse response = hc.execute(request);
			HttpEntity resEntity = response.getEntity();
			if(resEntity!=null){

				JSONObject vppObj = (JSONObject) handleResponseEntity(resEntity);

				String errorMessage = handErrorMessage(vppObj);

				if(errorMessage!=null){
					throw new IPASException(errorMessage);
				}

				String status = (String) vppObj.get("status");

				// A status other than RUNNING is returned as is, so callers tell a status from a
				// URL by the RALSALOR_CONSOLE_URL_PREFIX.
				if(VirtuaAppStatus.RUNNING.name().equals(status)){
					JSONArray roles = (JSONArray) vppObj.get("roles");

					if(roles !=null){
						for(int i=0;i<roles.size();i++){
							JSONObject role = (JSONObject) roles.get(i);
							String roleName = (String) role.get("name");
							// The first role whose name ends with "WAS", case-sensitive, supplies
							// the endpoints. If none match, the loop ends and the method returns
							// null below.
							if(roleName.endsWith("WAS")){
								return getEndPointsURL(role, roleName);
							}
						}
					}else{
						return null;
					}

				}else{
					return status;
				}


			}
		}catch(ClientProtocolException e){
			logger.error(e, "getRalsalorConsoleURL","logger.clientProtocalError", new Object[]{e.getLocalizedMessage()});
			return null;
		}catch(IOException e){
			logger.error(e, "getRalsalorConsoleURL","logger.ioException", new Object[]{e.getLocalizedMessage()});
			return null;
		} catch (IPASException e) {
			logger.error(e, "getRalsalorConsoleURL","logger.ioException", new Object[]{e.getLocalizedMessage()});
			return null;
		}finally{
			hc.getConnectionManager().shutdown();
		}


		// Reached when the reply has no body.
		return null;
	}

	private static void addApiVersionHeader(HttpGet request) {
		request.setHeader(X_IBM_WORKLOAD_DEPLOYER_API_VERSION, iwdVersion);

	}

	private static String getEndPointsURL(JSONObject role, String roleName) throws IPASException {
		// No separator follows the prefix. Each ENDPOINT is followed by CRLF, e.g. two endpoints
		// give prefix + "u1\r\nu2\r\n".
		String result = RALSALOR_CONSOLE_URL_PREFIX;
		JSONArray externalURLs = (JSONArray) role.get("external_uri");
		if(externalURLs!=null&&externalURLs.size()>0){
			StringBuilder endPoints = new StringBuilder();
			for(int j=0;j<externalURLs.size();j++){
				JSONObject externalURL = (JSONObject) externalURLs.get(j);
				endPoints.append(externalURL.get("ENDPOINT").toString());
				endPoints.append("\r\n");
			}

			result = result +endPoints.toString();
			return result;
		}else{
			// A role without endpoints throws, and getRalsalorConsoleURL logs it and returns null.
			throw new IPASException("Cannot get ralsalor console URL, because endpoint not exit");
		}

	}

	/**
	 * Constant names must match the server's status strings exactly. Only RUNNING is compared in
	 * this class.
	 */
	public enum VirtuaAppStatus {
		RUNNING,
		ERROR,
		LAUNCHING,
		TERMINATED,
		STOPPED
	}

	public static void abortGetRalsalorConsole(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(getRalsalorConsoleRequest!=null){
					getRalsalorConsoleRequest.abort();
					getRalsalorConsoleRequest = null;
				}
			}
		}).start();
	}

	public static JSONObject getEnvProfileObject(JSONArray profileArray ,String profileName){
		// Returns the first profile whose name matches exactly, and null when none does. Null
		// arguments throw instead.
		if(profileArray!=null&&profileName!=null){
			int size = profileArray.size();
			for(int i =0;i<size;i++){
				JSONObject profile = (JSONObject)profileArray.get(i);
				String name = (String) profile.get("name");
				if(name.equals(profileName)){
					return profile;
				}
			}
		}else{
			throw new IllegalArgumentException("profileArray or profileName cannot be null.");
		}
		return null;

	}

	/**
	 * The first cloud named groupName, in a profile named profileName, supplies its ipGroups. A
	 * profile without that cloud lets the search go on to later profiles with the same name. No
	 * match gives a new empty array rather than null.
	 */
	public static JSONArray getIpGroups(JSONArray profileArray ,String profileName,String groupName){
		if(profileArray!=null&&profileName!=null&&groupName!=null){
			JSONArray clouds;
			int size = profileArray.size();
			for(int i =0;i<size;i++){
				JSONObject profile = (JSONObject)profileArray.get(i);
				String name = (String) profile.get("name");
				if(name.equals(profileName)){
					clouds = (JSONArray) profile.get("clouds");
					for(int j=0;j<clouds.size();j++){
						JSONObject cloud = (JSONObject) clouds.get(j);
						if(cloud.get("name").equals(groupName)){
							return (JSONArray) cloud.get("ipGroups");
						}
					}
				}
			}
		}else{
			throw new IllegalArgumentException("profileArray, profileName or groupName cannot be null.");
		}
		return new JSONArray();

	}


	/******************************TDS********************************/
	public static final String LDAP_LOGIN_MODULE_IPAS = "LDAPLoginModuleIPAS";
	public static final String LDAP_CONNECT_NEW_TDS = "ldap_connect_new_tds";
	public static final String LDAP_TDS_LDIF_FILE_NAME = "ldap_tds_ldif_file_name";

	/**
	 * Allowed parameter names, filled by the static block below. parseTDSConfiguration keeps only
	 * these four. LDAP_TDS_LDIF_FILE_NAME isn't among them, so it reaches mergeNewTDS only if the
	 * caller adds it to the map.
	 */
	public final static List<String> LDAP_PARAMS = new ArrayList<String>();
	public final static String LDAP_HOST = "ldapProviderUrl";
	public static final String LDAP_BASE_DN = "baseDN";
	public static final String LDAP_USER_FILTER = "userFilter";
	public static final String LDAP_GROUP_FILTER = "groupFilter";

	/**
	 * Hypervisor type that makes isPowserIPAS return true.
	 */
	public final static String POWER_PURE_SYSTEM = "PureSystems_PowerVM";
	/**
	 * modifyModelNodes swaps INTEL_VERSION_NAME for this value when deploying to Power.
	 */
	public static final String POWER_VERSION_NAME = "V97Aix";

	public static final String INTEL_VERSION_NAME = "V97Linux";

	static{
		LDAP_PARAMS.add(LDAP_HOST);
		LDAP_PARAMS.add(LDAP_BASE_DN);
		LDAP_PARAMS.add(LDAP_USER_FILTER);
		LDAP_PARAMS.add(LDAP_GROUP_FILTER);
	}

	public static Map<String, String> parseTDSConfiguration(InputStream inputStream) throws IPASException{

		HashMap<String, String> params = new HashMap<String, String>();

		// A null stream gives an empty map, which callers such as mergeTDS treat as nothing to
		// merge. A non-null stream is left open for the caller to close.
		if(inputStream == null){
			return params;
		}

		SAXReader reader = new SAXReader();
		disableExternalEntities(reader);
		try {

			Document document =  reader.read(inputStream);
			Element root = document.getRootElement();

			Element loginModules = root.element("loginModules");
			if(loginModules!=null){
				Iterator<Element> loginModuleIter = loginModules.elementIterator();
				while(loginModuleIter.hasNext()){
					Element item = loginModuleIter.next();
					String name = item.attributeValue("name");
					// Only the first module with this name attribute is read, and the loop stops
					// there. Within it, a repeated parameter name keeps the last value.
					if(LDAP_LOGIN_MODULE_IPAS.equals(name)){
						Iterator<Element> parameters = item.elementIterator("parameter");
						while(parameters.hasNext()){
							Element para = parameters.next();
							String pName = para.attributeValue("name");
							String pValue = para.attributeValue("value");

							if(LDAP_PARAMS.contains(pName)){
								params.put(pName, pValue);
							}
						}

						break;
					}

				}
			}



		} catch (DocumentException e) {
			throw new IPASException(e.getMessage());
		}
		// Empty is accepted, but a non-empty map must include ldapProviderUrl. For example, baseDN
		// alone throws, while baseDN with ldapProviderUrl returns both.
		if(!(params.size()>0&&!params.containsKey(LDAP_HOST))){
			return params;
		}else{
			throw new IPASException("ldapProviderUrl parameter is required on loginModule "+LDAP_LOGIN_MODULE_IPAS+" in authenticationConfig.xml");

	}

	}

	public static void mergeTDS(Map<String, String> tdsConfig,boolean isConnectNewTDS,File tdsJsonFile, JSONArray layerNodes,
			JSONArray modelNodes, JSONArray modelLinks) throws IOException {

		// A null or empty configuration adds nothing and doesn't even read the template file.
		if(tdsConfig==null||tdsConfig.size()<=0){
			return;
		}

		FileInputStream fileInputStream = new FileInputStream(tdsJsonFile);
		try {
			JSONObject tdsObj = JSONObject.parse(fileInputStream);

			String layerNodeName = (String) tdsObj.get("layers_nodes");
			layerNodes.add(layerNodeName);

			JSONObject tdsNode = (JSONObject) tdsObj.get("model_nodes");
			JSONObject attrObj = (JSONObject) tdsNode.get("attributes");

			// A new directory server gets filters, base DN and LDIF from the configuration, while
			// an existing one gets only host and port.
			if(isConnectNewTDS){
				mergeNewTDS(tdsConfig, attrObj);
			}else{
				mergeExistTDS(tdsConfig, attrObj);
			}

			modelNodes.add(tdsNode);

			JSONObject tdsLink = (JSONObject) tdsObj.get("model_links");
			modelLinks.add(tdsLink);
		} finally {
			fileInputStream.close();
		}


	}

	private static void mergeExistTDS(Map<String, String> tdsConfig,JSONObject attrObj) throws MalformedURLException, IOException {
		String ldapHost = tdsConfig.get(LDAP_HOST);
		if(ldapHost.length()>0){
			ldapHost = ldapHost.replaceFirst("^ldaps?://", "http://");
			URL ldapHostUrl = new URL(ldapHost);
			// A URL without an explicit port yields -1, which is stored as is.
			int port = ldapHostUrl.getPort();
			String host = ldapHostUrl.getHost();

			attrObj.put("port", port);
			attrObj.put("server", host);

		}else{
			throw new IOException("LDAP Host is wrong!");
		}
	}

	private static void mergeNewTDS(Map<String, String> tdsConfig,JSONObject attrObj){

		String ldifFileName = tdsConfig.get(LDAP_TDS_LDIF_FILE_NAME);
		// Each value is written only when non-null and non-empty, so absent settings leave the
		// template's defaults in place.
		if(ldifFileName!=null&&ldifFileName.length()>0){
			attrObj.put("LDIF_FILE", "artifacts/"+ldifFileName);
		}

		String groupFilter = tdsConfig.get(LDAP_GROUP_FILTER);
		if(groupFilter!=null&&groupFilter.length()>0){
			attrObj.put("GROUP_FILTER",groupFilter );

		}

		String userFilter = tdsConfig.get(LDAP_USER_FILTER);
		if(userFilter!=null&&userFilter.length()>0){
			attrObj.put("USER_FILTER", userFilter);
		}

		String tdsBaseDN = tdsConfig.get(LDAP_BASE_DN);
		if(tdsBaseDN!=null&&tdsBaseDN.length()>0){
			attrObj.put("TDS_BASE_DN", tdsBaseDN);
		}
	}


	public static void modifyModelNodes(JSONArray modelNodes,boolean isPower){
		// No-op for a null array or a non-Power target. Otherwise, every node whose versionName is
		// the Intel value gets the Power value, and other values are untouched.
		if(modelNodes!=null&&isPower){
			for(int i =0;i<modelNodes.size();i++){
				JSONObject node = (JSONObject) modelNodes.get(i);

				JSONObject attributes = (JSONObject) node.get("attributes");
				if(attributes!=null){
					String versionName = (String) attributes.get("versionName");
					if(INTEL_VERSION_NAME.equals(versionName)){
						attributes.put("versionName", POWER_VERSION_NAME);
					}
				}

			}
		}
	}
	/**
	 * Determine an application architecture based on the application folder
	 *
	 * @param appFolder
	 *            The application folder of the native app
	 * @return The environment of the application based on its architecture
	 */
	public static Environment determineNativeApplication(File appFolder) {

		// Platforms are tried in order: Android, iOS, then Java ME. The first parser that yields a
		// model wins, and each failure, including a missing file, is swallowed so the next can be
		// tried.
		try {
			AndroidDescriptor androidDescriptor = BuilderUtils.getAndroidNativeApplicationDescriptor(appFolder);
			if (androidDescriptor != null) {
				return Environment.ANDROIDNATIVE;
			}
		} catch (Exception eNativeAndroid) {
		}

		try {
			IOSDescriptor iosDescriptor = BuilderUtils.getIOSNativeApplicationDescriptor(appFolder);
			if (iosDescriptor != null) {
				return Environment.IOSNATIVE;
			}
		} catch (Exception eNativeiOS) {
		}

		try {
			JavaMEDescriptor j2meDescriptor = BuilderUtils.getJ2MENativeApplicationDescriptor(appFolder);
			if (j2meDescriptor != null) {
				return Environment.JAVAMENATIVE;
			}

		} catch (Exception eNativeJavaME) {
		}

		// If we are unable to determine the arhitecture, use the default one.
		return Environment.COMMON;
	}

	/**
	 * Copy all necessary jar files to destination for Android native applications
	 *
	 * @param environment
	 *            The environment of the application
	 * @param destinationDirectory
	 *            The application folder of the native app
	 * @throws Exception
	 *            Exception in case the source directory does not exist
	 *
	 */
	public static void addAndroidNativeLibrary(String environment, File destinationDirectory) throws Exception {
		// Get Ralsalor builder resources folder
		File resourcesRootFolder = initResourcesFolder();

		// Source folder under nativeApp is named after the environment without "native"
		File sourcesDirectory = new File(resourcesRootFolder, "nativeApp" + File.separator + environment.replace("native", ""));
		// The environment name has every "native" removed, e.g. "androidnative" gives
		// "nativeApp/android" under the resources folder, which initResourcesFolder may first
		// unpack.
		if (!sourcesDirectory.exists()) {
			throw new Exception("Folder does not exist: '" + sourcesDirectory.getAbsoluteFile() + "'");
		}

		// Get all jar files
		File[] jarFileList = sourcesDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// Matching is a case-sensitive suffix on the name, so "lib.jar" is copied but
				// "LIB.JAR" is not.
				return name.endsWith("jar");
			}
		});

		// Copy jar files to OutputDirectory
		for (File jarFile : jarFileList) {
			if (!jarFile.exists())
				throw new Exception("Cannot find '" + jarFile.getName() + "' in " + sourcesDirectory.getAbsoluteFile());

			// Copied flat into the destination folder, keeping each jar's name.
			FileUtils.copyFileToDirectory(jarFile, destinationDirectory);
		}
	}

	/**
	 * Copy all necessary jar files to destination for Java ME native applications
	 *
	 * @param environment
	 *            The environment of the application
	 * @param destinationDirectory
	 *            The application folder of the native app
	 * @throws Exception
	 *            Exception in case the source directory does not exist
	 *
	 */
	public static void addJavaMENativeLibrary(String environment, File destinationDirectory) throws Exception {

		// Get Ralsalor builder resources folder
		File resourcesRootFolder = initResourcesFolder();

		// Source folder under nativeApp is named after the environment without "native"
		File sourcesDirectory = new File(resourcesRootFolder, "nativeApp" + File.separator + environment.replace("native", ""));
		// Same steps as the Android variant: the same folder derivation and the same jar filter
		// over the environment's nativeApp subfolder.
		if (!sourcesDirectory.exists()) {
			throw new Exception("Folder does not exist: '" + sourcesDirectory.getAbsoluteFile() + "'");
		}

		// Get all jar files
		File[] jarFileList = sourcesDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// Case-sensitive suffix match, as in the Android variant.
				return name.endsWith("jar");
			}
		});

		// Copy jar files to OutputDirectory
		for (File jarFile : jarFileList) {
			if (!jarFile.exists())
				throw new Exception("Cannot find '" + jarFile.getName() + "' in " + sourcesDirectory.getAbsoluteFile());

			// Each jar lands directly in the destination folder.
			FileUtils.copyFileToDirectory(jarFile, destinationDirectory);
		}

	}

	/**
	 * Copy the contents of the RalsalorSDK-native folder to destination for IOS native applications
	 *
	 * @param environment
	 *            The environment of the application
	 * @param destinationDirectory
	 *            The application folder of the native app
	 * @throws Exception
	 *            Exception in case the source directory does not exist
	 *
	 */
	public static void addIOSNativeLibrary(String environment, File destinationDirectory) throws Exception {

		// Get Ralsalor builder resources folder
		File resourcesRootFolder = initResourcesFolder();

		// Source folder under nativeApp is named after the environment without "native"
		File sourcesDirectory = new File(resourcesRootFolder, "nativeApp" + File.separator + environment.replace("native", ""));
		// Folder naming follows the other native variants, e.g. "iosnative" gives "nativeApp/ios".
		if (!sourcesDirectory.exists()) {
			throw new Exception("Folder does not exist: '" + sourcesDirectory.getAbsoluteFile() + "'");
		}

		// Get entries whose name contains RalsalorSDK-native; the first one is used
		File dir[] = sourcesDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				return (file.isDirectory() && (name.contains("RalsalorSDK-native")));
			}
		});

		// Copy its files and folders to the destination
		for (File file : dir[0].listFiles()) {
			// Entries of the first matching folder are copied one level at a time: subfolders with
			// their whole tree, plain files directly into the destination.
			if (!file.exists())
				throw new Exception("Cannot find '" + file.getName() + "' in " + sourcesDirectory.getAbsoluteFile());

			if (file.isDirectory())
				FileUtils.copyDirectoryToDirectory(file, destinationDirectory);
			else
				FileUtils.copyFileToDirectory(file, destinationDirectory);
		}
	}
}
