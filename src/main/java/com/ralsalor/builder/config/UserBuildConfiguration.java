/*
 * Builds an immutable snapshot of a user's build settings from an application folder. The nested
 * Builder reads application-descriptor.xml when present and seeds its per-platform sections,
 * server host, display text and author from it. If that descriptor names a shell, the shell's
 * descriptor is loaded from a folder or a zip and its values overwrite the seeded ones. A later
 * call that supplies integration properties overwrites them again, so the precedence is
 * application, then shell, then integrator. Explicit setters on the Builder fill in the rest
 * before build() copies everything into a UserBuildConfiguration, whose getters expose the result.
 */
package com.ralsalor.builder.config;

import com.ralsalor.builder.config.integration.IntegrationProperties;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.shell.schema.AndroidEnvironmentDescriptor;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the values resolved by Builder; only integrationProperties and the descriptor-derived
 * fields are non-final, and no method here changes them after construction.
 */
public class UserBuildConfiguration {

	private final File applicationFolder;
	private final File outputFolder;
	private final String ralsalorServerHost;
	private final File appsBackupsFolder;
	private final boolean minifyResources;
	private final Set<Environment> buildEnvironments;
	private final List<String> skinBuildExtensions;
	private final boolean concatenate;
	private final int androidAPILevel;
	private final String nativeProjectPrefix;
	private final Version forceSourceVersion;
	/**
	 * Per-environment flags keyed by Environment; an environment with no entry yields null from
	 * the map rather than false.
	 */
	private final Map<Environment, Boolean> includeRalsalorSettings;
	private final boolean ralsalorDev;
	private final boolean failOnError;
	private IntegrationProperties integrationProperties;
	
	private final AppDescriptor appDescriptor;
	/**
	 * String.hashCode of the raw descriptor text read as UTF-8, or whatever was passed to
	 * Builder.appDescriptorHash; stays 0 when no application descriptor was read and no hash was
	 * set.
	 */
	private final int appDescriptorHash;
	/**
	 * This and the fields below it hold the merged result of the app descriptor, the shell
	 * descriptor and the integration properties, not necessarily the app descriptor's own values.
	 */
	private AppDescriptor.MobileDeviceSSO mobileDeviceSSO;
	private AppDescriptor.Android android;
	private AppDescriptor.Iphone iphone;
	private IOSEnvironmentDescriptor ipad;
	private AppDescriptor.Common common;
	private AppDescriptor.Author author;
	private String displayName;
	private String description;
	/**
	 * The relative path to the thumbnail image from the application's root folder
	 */
	private String thumbnailImage;
	private String ralsalorIosProjectLocation;

	/**
	 * Copies every Builder field; the set and list are copied into new collections, so later
	 * changes to the caller's collections do not reach this object.
	 */
	private UserBuildConfiguration(Builder configBuilder)
	{
		applicationFolder = configBuilder.applicationFolder;
		outputFolder = configBuilder.outputFolder;
		ralsalorServerHost = configBuilder.ralsalorServerHost;
		minifyResources = configBuilder.minifyResources;
		// A null set stays null instead of becoming empty, so callers must treat null as "not
		// specified".
		buildEnvironments = configBuilder.buildEnvironments == null ? null : new HashSet<Environment>(configBuilder.buildEnvironments);
		skinBuildExtensions = configBuilder.skinBuildExtensions == null ? null : new ArrayList<String>(configBuilder.skinBuildExtensions);
		concatenate = configBuilder.concatenate;
		androidAPILevel = configBuilder.androidAPILevel;
		appsBackupsFolder = configBuilder.appsBackupsFolder;
		nativeProjectPrefix = configBuilder.nativeProjectPrefix;
		forceSourceVersion = configBuilder.forceSourceVersion;
		// The Builder's own map instance is stored, so entries added through the same Builder
		// after build() also appear in configurations already built from it.
		includeRalsalorSettings = configBuilder.includeRalsalorSettings;
		ralsalorDev = configBuilder.ralsalorDev;
		failOnError = configBuilder.failOnError;
		integrationProperties = configBuilder.integrationProperties;
		appDescriptor = configBuilder.appDescriptor;
		appDescriptorHash = configBuilder.appDescriptorHash;
		iphone = configBuilder.iphone;
		mobileDeviceSSO = configBuilder.mobileDeviceSSO;
		ipad = configBuilder.ipad;
		android = configBuilder.android;
		common = configBuilder.common;
		author = configBuilder.author;
		displayName = configBuilder.displayName;
		description = configBuilder.description;
		thumbnailImage = configBuilder.thumbnailImage;
		ralsalorIosProjectLocation = configBuilder.ralsalorIosProjectLocation;
		
	}

	public File getApplicationFolder() {
		return applicationFolder;
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	public String getRalsalorServerHost() {
		return ralsalorServerHost;
	}

	public boolean isMinifyResources() {
		return minifyResources;
	}

	public Set<Environment> getBuildEnvironments() {
		return buildEnvironments;
	}

	public List<String> getSkinBuildExtensions() {
		return skinBuildExtensions;
	}

	public boolean isConcatenate() {
		return concatenate;
	}

	public int getAndroidAPILevel() {
		return androidAPILevel;
	}

	public File getAppsBackupsFolder() {
		return appsBackupsFolder;
	}

	public String getNativeProjectPrefix() {
		return nativeProjectPrefix;
	}

	public Version getForceSourceVersion() {
		return forceSourceVersion;
	}
	public Map<Environment, Boolean> getIncludeRalsalorSettings() {
		return includeRalsalorSettings;
	}

	public boolean isRalsalorDev() {
		return ralsalorDev;
	}
	
	public boolean isFailOnError() {
		return failOnError;
	}

	public IntegrationProperties getIntegrationProperties() {
		return integrationProperties;
	}
	
	public AppDescriptor getAppDescriptor() {
		return appDescriptor;
	}

	public int getAppDescriptorHash() {
		return appDescriptorHash;
	}

	public AppDescriptor.MobileDeviceSSO getMobileDeviceSSO() {
		return mobileDeviceSSO;
	}
	
	public AppDescriptor.Iphone getIphone() {
		return iphone;
	}

	public IOSEnvironmentDescriptor getIpad() {
		return ipad;
	}

	public AppDescriptor.Android getAndroid() {
		return android;
	}

	public AppDescriptor.Common getCommon() {
		return common;
	}
	
	
	
	public String getDisplayName() {
		return displayName;
	}

	
	public String getDescription() {
		return description;
	}

	/**
	 * @return The relative path to the thumbnail image from the application's root folder
	 */
	public String getThumbnailImage() {
		return thumbnailImage;
	}
	
	
	public AppDescriptor.Author getAuthor() {
		return author;
	}
	
	
	public String getRalsalorIosProjectLocation() {
		return ralsalorIosProjectLocation;
	}


	/**
	 * Collects settings for one application folder; the constructor does the descriptor loading
	 * and shell overrides, the fluent methods adjust single values, and build() may be called any
	 * number of times to produce configurations.
	 */
	static public class Builder {
		private final File applicationFolder;
		private File outputFolder = null;
		private String ralsalorServerHost = null;
		private File appsBackupsFolder = null;
		private boolean minifyResources = false;
		private Set<Environment> buildEnvironments = null;
		private List<String> skinBuildExtensions = null;
		private boolean concatenate = false;
		/**
		 * Default Android API level used when androidAPILevel is never called.
		 */
		private int androidAPILevel = 8;
		private String nativeProjectPrefix = "";
		private Version forceSourceVersion;
		/**
		 * Final and created once, so includeRalsalorSettings only adds or replaces entries;
		 * putting the same environment twice keeps the last value.
		 */
		private final Map<Environment, Boolean> includeRalsalorSettings = new HashMap<Environment, Boolean>();
		private boolean ralsalorDev = false;
		private boolean failOnError = false;
		/**
		 * Set only by the constructor, and only when the application descriptor names a shell; the
		 * shell override methods read it and assume it is non-null.
		 */
		private ShellDescriptor shellDescriptor;
		private AppDescriptor appDescriptor;
		private int appDescriptorHash;
		private AppDescriptor.Android android;
		private AppDescriptor.Iphone iphone;
		private IOSEnvironmentDescriptor ipad;
		private AppDescriptor.Common common;
		private AppDescriptor.Author author;
				
		private AppDescriptor.MobileDeviceSSO mobileDeviceSSO;
		
		private String displayName;
		private String description;
		private String thumbnailImage;
		private IntegrationProperties integrationProperties;
		private String ralsalorIosProjectLocation;

		/**
		 * Throws if the folder is missing or is a plain file; a null folder fails with a
		 * NullPointerException on the first check. Output folder and backups folder get defaults
		 * derived from the application folder.
		 */
		public Builder(File applicationFolder) throws BuildConfigurationInitializationException, BuildValidationException
		{
			if(false == applicationFolder.exists() || false == applicationFolder.isDirectory()) {
				throw new BuildConfigurationInitializationException(applicationFolder.getAbsolutePath() + " does not exist or is not a directory.");
			}
			this.applicationFolder = applicationFolder;
			// Default output location is a child of the application folder named by
			// BuilderUtils.DEFAULT_OUTPUT_FOLDER_NAME.
			this.outputFolder = new File(applicationFolder, BuilderUtils.DEFAULT_OUTPUT_FOLDER_NAME);
			// Backups default to the application folder's parent; File.getParentFile returns null
			// when the path has no parent component.
			this.appsBackupsFolder = applicationFolder.getParentFile();
			try 
			{
				// The descriptor is looked up by a fixed file name directly inside the application
				// folder.
				File appDescriptorFile= new File(this.applicationFolder,"application-descriptor.xml");
				if(appDescriptorFile.exists())
				{
					String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
					// The hash is taken from the raw text before parsing, so any byte-level change
					// to the file, including whitespace, gives a different hash.
					this.appDescriptorHash=appDescriptorString.hashCode();
					this.appDescriptor =  BuilderUtils.getAppDescriptor(appDescriptorString);
					// Seeding must happen before the shell override, because the override methods
					// write into the iphone, ipad, android and common objects seeded here.
					setInitialValuesFromAppDescriptor();
					// Returns null when the descriptor has no shell element, in which case the
					// seeded values stand unchanged.
					shellDescriptor = getShellDescriptor();
					if(shellDescriptor!= null)
					{
						overrideValuesFromShellDescriptor();
					}
				}
				else
				{
					//this project is a shell
					File shellDescriptorFile= new File(this.applicationFolder,"shell-descriptor.xml");
					// A folder with only shell-descriptor.xml is accepted but leaves appDescriptor
					// and every field derived from it null.
					if(!shellDescriptorFile.exists())
					{
						throw new BuildConfigurationInitializationException("Neither application nor shell descriptors exist");
					}
				}
			} 
			catch(IllegalStateException e)
			{
			  // Any IllegalStateException raised while reading, parsing or applying overrides is
			  // reported as an invalid application descriptor.
			  throw new BuildValidationException(BuildValidationException.BuildValidationError.INVALID_APPLICATION_DESCRIPTOR, e, "application-descriptor.xml is invalid. ");
			}
			catch(IOException e) 
			{
				// I/O failures, including reading the descriptor or unpacking a shell archive, are
				// wrapped as initialization errors.
				throw new BuildConfigurationInitializationException(e);
			}
		}

		/**
		 * Each call creates a new configuration from the Builder's current state, so values set
		 * between two calls differ only in the later result.
		 */
		public UserBuildConfiguration build()
		{
			return new UserBuildConfiguration(this);
		}

		public Builder outputFolder(File outputFolder)
		{
			this.outputFolder = outputFolder;
			return this;
		}

		public Builder ralsalorServerHost(String ralsalorServerHost)
		{
			this.ralsalorServerHost = ralsalorServerHost;
			return this;
		}

		public Builder minifyResources(boolean minifyResources)
		{
			this.minifyResources = minifyResources;
			return this;
		}

		/**
		 * Stored by reference here; the defensive copy is made only when build() runs.
		 */
		public Builder buildEnvironments(Set<Environment> buildEnvironments)
		{
			this.buildEnvironments = buildEnvironments;
			return this;
		}

		public Builder skinBuildExtensions(List<String> skinBuildExtensions)
		{
			this.skinBuildExtensions = skinBuildExtensions;
			return this;
		}

		public Builder concatenate(boolean concatenate)
		{
			this.concatenate = concatenate;
			return this;
		}

		public Builder androidAPILevel(int androidAPILevel)
		{
			this.androidAPILevel = androidAPILevel;
			return this;
		}

		public Builder appsBackupsFolder(File appsBackupsFolder)
		{
			this.appsBackupsFolder = appsBackupsFolder;
			return this;
		}

		public Builder nativeProjectPrefix(String nativeProjectPrefix)
		{
			this.nativeProjectPrefix = nativeProjectPrefix;
			return this;
		}
		
		public Builder forceSourceVersion(Version forceSourceVersion)
		{
			this.forceSourceVersion = forceSourceVersion;
			return this;
		}
		
		/**
		 * Unlike the other fluent methods, this one accumulates: each call adds or replaces the
		 * entry for one environment.
		 */
		public Builder includeRalsalorSettings(Environment env, Boolean includeRalsalorSettings)
		{
			this.includeRalsalorSettings.put(env, includeRalsalorSettings);
			return this;
		}
		
		public Builder ralsalorDev(boolean ralsalorDev)
		{
			this.ralsalorDev = ralsalorDev;
			return this;
		}
		
		public Builder failOnError(boolean failOnError)
		{
			this.failOnError = failOnError;
			return this;
		}
		
		/**
		 * Overrides the hash computed from the descriptor file in the constructor.
		 */
		public Builder appDescriptorHash(int appDescriptorHash)
		{
			this.appDescriptorHash = appDescriptorHash;
			return this;
		}
		
		/**
		 * Replaces only the stored descriptor; the values already seeded from the previous
		 * descriptor, such as android, iphone and displayName, are not recomputed.
		 */
		public Builder appDescriptor(AppDescriptor appDescriptor)
		{
			this.appDescriptor = appDescriptor;
			return this;
		}
		/**
		 * Returns void, so it cannot be chained; calling it after integrationProperties replaces
		 * the section that the integrator overrides were written into.
		 */
		public void setAndroid(AppDescriptor.Android android)
		{
			this.android = android;
		}

		public void setiphone(AppDescriptor.Iphone iphone)
		{
			this.iphone = iphone;
		}
		
		public void setipad(IOSEnvironmentDescriptor ipad)
		{
			this.ipad = ipad;
		}
		
		public Builder ralsalorIosProjectLocation(String ralsalorIosProjectLocation)
		{
			this.ralsalorIosProjectLocation = ralsalorIosProjectLocation;
			return this;
		}
		

		/**
		 * Integrator overrides are applied immediately on this call, on top of whatever the
		 * constructor produced; passing null stores null and leaves every other value untouched.
		 */
		public Builder integrationProperties(IntegrationProperties properties)
		{
			this.integrationProperties = properties;
			if (properties != null)
			{
				// Process the integration props so they override app descrip & shell descrip as relevant
				this.overrideValuesFromIntegrator();
			}
			
			return this;
		}

		

		
		
		/**
		 * Resolves the descriptor's shell element either as a folder or, when no folder is given,
		 * as a zip archive, and parses the shell descriptor from it.
		 */
		protected ShellDescriptor getShellDescriptor() throws IOException
		{
			// Requires appDescriptor to be set, which the constructor guarantees before calling
			// this.
			AppDescriptor.Shell shell = appDescriptor.getShell();
			if(shell!= null)
			{
				String folder= shell.getFolder();
				if(folder != null)
				{
					String shellPath = null;
					// A path that exists as given, absolute or relative to the working directory,
					// wins; otherwise it is treated as relative to the application folder, e.g.
					// "shells/base" becomes "<appFolder>/shells/base".
					if(new File(folder).exists())
					{
						shellPath = folder;
					}
					else
					{
						shellPath = applicationFolder+"/"+folder;
					}
					return BuilderUtils.getShellDescriptor(new File(shellPath));
				}
				else 
				{
					// this is a zip archive
					File tmpShell = FileUtilities.createTemporaryDirectory("tmpShell");
					InputStream zip = null;
					try {
						// Same lookup rule as the folder case: first the path as given, then the
						// path joined onto the application folder.
						File shellArchive = new File(shell.getArchive());
						if(!shellArchive.exists())
						{
							shellArchive = new File(applicationFolder+"/"+shell.getArchive());
						}
						zip = new FileInputStream(shellArchive);
						// The archive is unpacked into a fresh temporary directory, with the
						// descriptor's file name passed to the unpacker, and the descriptor is
						// then read from there.
						UnZipper.getInstance().unpack(zip, tmpShell, "shell-descriptor.xml");
						// The return value is computed before the finally block runs, so the
						// descriptor is fully parsed before the temporary directory is deleted.
						return BuilderUtils.getShellDescriptor(tmpShell);
					}
					finally {
						
						// Both cleanups run whether parsing succeeds or throws; closeQuietly
						// tolerates the null stream left when opening the archive fails.
						IOUtils.closeQuietly(zip);
						FileUtils.deleteQuietly(tmpShell);
					}
					
				}
			}
			return null;
		}
		
		

		/**
		 * Copies the top-level text fields and author, then takes each platform section as
		 * returned by the descriptor; null sections stay null here.
		 */
		private void setInitialValuesFromAppDescriptor()
		{
			this.displayName = appDescriptor.getDisplayName();
			this.description = appDescriptor.getDescription();
			this.thumbnailImage = appDescriptor.getThumbnailImage();
			this.author = appDescriptor.getAuthor();
			initMobileDeviceSSOValueFromAppDescriptorIfExist();
			initIphoneValuesFromAppDescriptorIfExist();
			initIpadValuesFromAppDescriptorIfExist();
			initAndroidValuesFromAppDescriptorIfExist();
			initCommonValuesFromAppDescriptorIfExist();
			// Runs last so the server host always starts from the descriptor, discarding any value
			// the field held before.
			initRalsalorRootURLFromAppDescriptorIfExist();
		}
		
		/**
		 * Each value from the integration properties replaces the current one only when it is
		 * non-null and, for strings, non-empty, so blank integrator entries keep the app or shell
		 * value.
		 */
		private void overrideValuesFromIntegrator()
		{
			// StringUtils.isEmpty is true for both null and "", so an empty display name never
			// clears the existing one.
			if(!StringUtils.isEmpty(integrationProperties.getDisplayName()))
			{
				this.displayName =  integrationProperties.getDisplayName();
			}
			if(!StringUtils.isEmpty(integrationProperties.getDescription()))
			{
				this.description = integrationProperties.getDescription();
			}
			if(!StringUtils.isEmpty(integrationProperties.getThumbnailImage()))
			{
				this.thumbnailImage = integrationProperties.getThumbnailImage();
			}
			// The sub-steps are independent of each other; each one reads integrationProperties
			// and writes a different field.
			overrideMobileDeviceSSOValueFromIntegratorIfExist();
			overrideIphoneValuesFromIntegratorIfExist();
			overrideIpadValuesFromIntegratorIfExist();
			overrideAndroidValuesFromIntegratorIfExist();
			overrideCommonValuesFromIntegratorIfExist();
			overrideRalsalorRootURLFromIntegratorIfExist();
			overrideAuthorValuesFromIntegratorIfExist();
		}
		
		/**
		 * Merges author details field by field into the existing author object rather than
		 * replacing it, so unset integrator fields keep the descriptor's values.
		 */
		private void overrideAuthorValuesFromIntegratorIfExist()
		{
			AppDescriptor.Author author = integrationProperties.getAuthor();
			if(author!=null)
			{
				if(!StringUtils.isEmpty(author.getCopyright()))
				{
					this.author.setCopyright(author.getCopyright());
				}
				if(!StringUtils.isEmpty(author.getEmail()))
				{
					this.author.setEmail(author.getEmail());
				}
				if(!StringUtils.isEmpty(author.getHomepage()))
				{
					this.author.setHomepage(author.getHomepage());
				}
				if(!StringUtils.isEmpty(author.getName()))
				{
					this.author.setName(author.getName());
				}
			}
			
		}
		
		/**
		 * Creates an empty iPhone section when none exists, then merges bundle id, security test,
		 * push sender and security settings from the integrator.
		 */
		private void overrideIphoneValuesFromIntegratorIfExist()
		{
			AppDescriptor.Iphone integrationIphone =  integrationProperties.getIphone();
			if(integrationIphone != null)
			{
				if(iphone == null)
				{
					iphone = new AppDescriptor.Iphone();
				}
				if(!StringUtils.isEmpty(integrationIphone.getBundleId()))
				{
					iphone.setBundleId(integrationIphone.getBundleId());
				}
				if(!StringUtils.isEmpty(integrationIphone.getSecurityTest()))
				{
					iphone.setSecurityTest(integrationIphone.getSecurityTest());
				}
				IOSEnvironmentDescriptor.PushSender pushSender = integrationIphone.getPushSender();
				// The push sender is taken only when it carries a non-empty password, and then the
				// integrator's whole object replaces the existing one.
				if(pushSender != null && !StringUtils.isEmpty(pushSender.getPassword()))
				{
					iphone.setPushSender(pushSender);
				}
				// Security is merged one setting at a time: the encryption setting when non-null
				// and the checksum setting when non-null, leaving the other untouched.
				SecurityBase security = integrationIphone.getSecurity();
				if(security !=null)
				{
					// A security holder is created first so the two setters below always have an
					// object to write into.
					if(iphone.getSecurity() == null)
					{
						iphone.setSecurity(new SecurityBase());
					}
					if(security.getEncryptWebResources()!= null)
					{
						iphone.getSecurity().setEncryptWebResources(security.getEncryptWebResources());
					}
					SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = security.getTestWebResourcesChecksum();
					if(testWebResourcesChecksum != null)
					{
						iphone.getSecurity().setTestWebResourcesChecksum(testWebResourcesChecksum);
					}
				}
			}
		}
		/**
		 * Same merge rules as the iPhone variant, applied to the iPad section; a missing iPad
		 * section is created from scratch.
		 */
		private void overrideIpadValuesFromIntegratorIfExist()
		{
			IOSEnvironmentDescriptor integrationIpad =  integrationProperties.getIpad();
			if(integrationIpad != null)
			{
				if(ipad == null)
				{
					ipad = new IOSEnvironmentDescriptor();
				}
				if(!StringUtils.isEmpty(integrationIpad.getBundleId()))
				{
					ipad.setBundleId(integrationIpad.getBundleId());
				}
				
				if(!StringUtils.isEmpty(integrationIpad.getSecurityTest()))
				{
					ipad.setSecurityTest(integrationIpad.getSecurityTest());
				}
				IOSEnvironmentDescriptor.PushSender pushSender = integrationIpad.getPushSender();
				// As for iPhone, a push sender without a password is ignored and the existing one
				// is kept.
				if(pushSender != null && !StringUtils.isEmpty(pushSender.getPassword()))
				{
					ipad.setPushSender(pushSender);
				}
				SecurityBase security = integrationIpad.getSecurity();
				if(security !=null)
				{
					if(ipad.getSecurity() == null)
					{
						ipad.setSecurity(new SecurityBase());
					}
					if(security.getEncryptWebResources()!= null)
					{
						ipad.getSecurity().setEncryptWebResources(security.getEncryptWebResources());
					}
					SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = security.getTestWebResourcesChecksum();
					if(testWebResourcesChecksum != null)
					{
						ipad.getSecurity().setTestWebResourcesChecksum(testWebResourcesChecksum);
					}
				}
			}
		}
		/**
		 * Merges the integrator's Android section; the local parameter shadows the field, so
		 * this.android is the merge target and android is the source.
		 */
		private void overrideAndroidValuesFromIntegratorIfExist()
		{
			AppDescriptor.Android android =  integrationProperties.getAndroid();
			if(android != null)
			{
				if(this.android == null)
				{
					this.android = new AppDescriptor.Android();
				}
				if(!StringUtils.isEmpty(android.getSharedUserId()))
				{
					this.android.setSharedUserId(android.getSharedUserId());
				}
				if(!StringUtils.isEmpty(android.getSecurityTest()))
				{
					this.android.setSecurityTest(android.getSecurityTest());
				}
				AppDescriptor.Android.PushSender pushSender = android.getPushSender();
				// Android push senders need both a non-empty key and a non-empty sender id; with
				// either missing, the existing sender is kept.
				if(pushSender!= null && !StringUtils.isEmpty(pushSender.getKey()) && !StringUtils.isEmpty(pushSender.getSenderId()))
				{
					this.android.setPushSender(pushSender);
				}
				AppDescriptor.Android.Security security = android.getSecurity();
				if(security !=null)
				{
					if(this.android.getSecurity() == null)
					{
						this.android.setSecurity(new AppDescriptor.Android.Security());
					}
					// The public signing key is overridden only when non-empty; the two
					// web-resource settings follow the same null checks as on iOS.
					if(!StringUtils.isEmpty(security.getPublicSigningKey()))
					{
						this.android.getSecurity().setPublicSigningKey(security.getPublicSigningKey());
					}
					if(security.getEncryptWebResources()!= null)
					{
						this.android.getSecurity().setEncryptWebResources(security.getEncryptWebResources());
					}
					SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = security.getTestWebResourcesChecksum();
					if(testWebResourcesChecksum != null)
					{
						this.android.getSecurity().setTestWebResourcesChecksum(testWebResourcesChecksum);
					}
				}
			}
		}
		
		/**
		 * Only the security test value is merged from the common section; an empty common section
		 * is still created when the integrator provides one.
		 */
		private void overrideCommonValuesFromIntegratorIfExist()
		{
			AppDescriptor.Common integratorCommon = integrationProperties.getCommon();
			if(integratorCommon == null)
			{
				return;
			}
			if(common == null)
			{
				common = new AppDescriptor.Common();
			}
			if(!StringUtils.isEmpty(integratorCommon.getSecurityTest()))
			{
				common.setSecurityTest(integratorCommon.getSecurityTest());
			}
		}
		
		/**
		 * The integrator's root URL replaces the server host set from the app descriptor or the
		 * shell only when it is non-empty.
		 */
		private void overrideRalsalorRootURLFromIntegratorIfExist()
		{
		   if(!StringUtils.isEmpty(integrationProperties.getRalsalorRootURL())){
			  ralsalorServerHost=integrationProperties.getRalsalorRootURL();
		   }
		}
		
		/**
		 * Unlike the shell step, which copies only the join flag, this replaces the whole single
		 * sign-on object.
		 */
		private void overrideMobileDeviceSSOValueFromIntegratorIfExist(){
			if(integrationProperties.getMobileDeviceSSO()!=null){
				mobileDeviceSSO=integrationProperties.getMobileDeviceSSO();
			}
		}
		
		/**
		 * Applies shell values over the ones seeded from the app descriptor; it runs inside the
		 * constructor, before any integrator overrides.
		 */
		private void overrideValuesFromShellDescriptor()
		{
			overrideMobileDeviceSSOValueFromShellDescriptorIfExist();
			overrideIphoneValuesFromShellDescriptorIfExist();
			overrideIpadValuesFromShellDescriptorIfExist();
			overrideAndroidValuesFromShellDescriptorIfExist();
			overrideCommonValuesFromShellDescriptorIfExist();
			overrideRalsalorRootURLFromShellDescriptorIfExist();
		}
		
		/**
		 * A non-empty shell root URL replaces the value taken from the app descriptor.
		 */
		private void overrideRalsalorRootURLFromShellDescriptorIfExist()
		{
			if(!StringUtils.isEmpty(shellDescriptor.getRalsalorServerRootURL())){
				ralsalorServerHost=shellDescriptor.getRalsalorServerRootURL();
			}
		}

		/**
		 * Writes into the Android section seeded from the app descriptor; the shell's schema types
		 * differ from the app descriptor's, so security values are converted rather than assigned.
		 */
		private void overrideAndroidValuesFromShellDescriptorIfExist() {
			ShellDescriptor.Android shellAndroid = shellDescriptor.getAndroid();
			if(shellAndroid == null)
			{
				return;
			}
			if(!StringUtils.isEmpty(shellAndroid.getSharedUserId()))
			{
				// Non-empty shell values replace the descriptor's shared user id and security
				// test; empty or null ones leave them as they were.
				android.setSharedUserId(shellAndroid.getSharedUserId());
			}
			if(!StringUtils.isEmpty(shellAndroid.getSecurityTest()))
			{
				android.setSecurityTest(shellAndroid.getSecurityTest());
			}
			AndroidEnvironmentDescriptor.Security security = shellAndroid.getSecurity();
			if(security != null)
			{
				if(android.getSecurity()==null)
				{
					android.setSecurity(new AppDescriptor.Android.Security());
				}
				if(!StringUtils.isEmpty(security.getPublicSigningKey()))
				{
					android.getSecurity().setPublicSigningKey(security.getPublicSigningKey());
				}
				// A new widget-schema object is built holding only the shell's enabled flag and
				// replaces any encryption setting from the app descriptor.
				com.ralsalor.shell.schema.SecurityBase.EncryptWebResources encryptWebResources = security.getEncryptWebResources();
				if(encryptWebResources!= null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources encRes = new com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources();
					encRes.setEnabled(encryptWebResources.isEnabled());
					android.getSecurity().setEncryptWebResources(encRes);
				}
				com.ralsalor.shell.schema.SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = security.getTestWebResourcesChecksum();
				if(testWebResourcesChecksum != null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum testWebResChecksum = new com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum();
					testWebResChecksum.setEnabled(testWebResourcesChecksum.isEnabled());
					// The ignored file extensions are copied only when non-empty; otherwise the
					// new checksum object keeps its default for that field.
					if(!StringUtils.isEmpty(testWebResourcesChecksum.getIgnoreFileExtensions()))
					{
						testWebResChecksum.setIgnoreFileExtensions(testWebResourcesChecksum.getIgnoreFileExtensions());
					}
					android.getSecurity().setTestWebResourcesChecksum(testWebResChecksum);
				}
			}
		}

		/**
		 * Same conversion rules as the Android variant, applied to the iPad section without the
		 * signing key step.
		 */
		private void overrideIpadValuesFromShellDescriptorIfExist() {
			ShellDescriptor.Ipad shellIpad = shellDescriptor.getIpad();
			if(shellIpad == null)
			{
				return;
			}
			if(!StringUtils.isEmpty(shellIpad.getBundleId()))
			{
				ipad.setBundleId(shellIpad.getBundleId());
			}
			if(!StringUtils.isEmpty(shellIpad.getSecurityTest()))
			{
				ipad.setSecurityTest(shellIpad.getSecurityTest());
			}
			com.ralsalor.shell.schema.SecurityBase shellSecurity = shellIpad.getSecurity();
			if(shellSecurity != null)
			{
				if(ipad.getSecurity()==null)
				{
					ipad.setSecurity(new com.ralsalor.widget.descriptor.schema.SecurityBase());
				}
				
				com.ralsalor.shell.schema.SecurityBase.EncryptWebResources encryptWebResources = shellSecurity.getEncryptWebResources();
				if(encryptWebResources!= null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources encRes = new com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources();
					encRes.setEnabled(encryptWebResources.isEnabled());
					ipad.getSecurity().setEncryptWebResources(encRes);
				}
				com.ralsalor.shell.schema.SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = shellSecurity.getTestWebResourcesChecksum();
				if(testWebResourcesChecksum != null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum testWebResChecksum = new com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum();
					testWebResChecksum.setEnabled(testWebResourcesChecksum.isEnabled());
					if(!StringUtils.isEmpty(testWebResourcesChecksum.getIgnoreFileExtensions()))
					{
						testWebResChecksum.setIgnoreFileExtensions(testWebResourcesChecksum.getIgnoreFileExtensions());
					}
					ipad.getSecurity().setTestWebResourcesChecksum(testWebResChecksum);
				}
			}
			
		}

		/**
		 * Same conversion rules as the iPad variant, applied to the iPhone section.
		 */
		private void overrideIphoneValuesFromShellDescriptorIfExist() {
			ShellDescriptor.Iphone shellIphone = shellDescriptor.getIphone();
			if(shellIphone == null)
			{
				return;
			}
			if(!StringUtils.isEmpty(shellIphone.getBundleId()))
			{
				iphone.setBundleId(shellIphone.getBundleId());
			}
			if(!StringUtils.isEmpty(shellIphone.getSecurityTest()))
			{
				iphone.setSecurityTest(shellIphone.getSecurityTest());
			}
			com.ralsalor.shell.schema.SecurityBase shellSecurity = shellIphone.getSecurity();
			if(shellSecurity != null)
			{
				if(iphone.getSecurity()==null)
				{
					iphone.setSecurity(new com.ralsalor.widget.descriptor.schema.SecurityBase());
				}
				
				com.ralsalor.shell.schema.SecurityBase.EncryptWebResources encryptWebResources = shellSecurity.getEncryptWebResources();
				if(encryptWebResources!= null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources encRes = new com.ralsalor.widget.descriptor.schema.SecurityBase.EncryptWebResources();
					encRes.setEnabled(encryptWebResources.isEnabled());
					iphone.getSecurity().setEncryptWebResources(encRes);
				}
				com.ralsalor.shell.schema.SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum = shellSecurity.getTestWebResourcesChecksum();
				if(testWebResourcesChecksum != null)
				{
					//clear data from wrong type
					com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum testWebResChecksum = new com.ralsalor.widget.descriptor.schema.SecurityBase.TestWebResourcesChecksum();
					testWebResChecksum.setEnabled(testWebResourcesChecksum.isEnabled());
					if(!StringUtils.isEmpty(testWebResourcesChecksum.getIgnoreFileExtensions()))
					{
						testWebResChecksum.setIgnoreFileExtensions(testWebResourcesChecksum.getIgnoreFileExtensions());
					}
					iphone.getSecurity().setTestWebResourcesChecksum(testWebResChecksum);
				}
			}
			
		}

		/**
		 * Only the security test value is taken from the shell's common section, and only when
		 * non-empty.
		 */
		private void overrideCommonValuesFromShellDescriptorIfExist() {
			ShellDescriptor.Common shellCommon = shellDescriptor.getCommon();
			if(shellCommon == null)
			{
				return;
			}
			if(!StringUtils.isEmpty(shellCommon.getSecurityTest()))
			{
				common.setSecurityTest(shellCommon.getSecurityTest());
			}
			
		}

		/**
		 * Copies just the join flag from the shell; other single sign-on settings seeded from the
		 * app descriptor are kept.
		 */
		private void overrideMobileDeviceSSOValueFromShellDescriptorIfExist(){
			ShellDescriptor.MobileDeviceSSO sso= shellDescriptor.getMobileDeviceSSO();
			if(sso!=null){
				// Creates an empty single sign-on object when the app descriptor had none, so the
				// join flag has somewhere to go.
				if(mobileDeviceSSO==null) mobileDeviceSSO=new AppDescriptor.MobileDeviceSSO();
				mobileDeviceSSO.setJoin(sso.isJoin());
			}
			
		}

		/**
		 * The server root URL is preferred; the root URL is used as a fallback only when the first
		 * is null, so an empty string is kept as is.
		 */
		private void initRalsalorRootURLFromAppDescriptorIfExist()
		{
			ralsalorServerHost= appDescriptor.getRalsalorServerRootURL();
			if(ralsalorServerHost == null)
			{
				ralsalorServerHost=appDescriptor.getRalsalorRootURL(); 
			}
		}
		
		/**
		 * Takes the descriptor's Android section as returned; this and the other init methods
		 * perform no merging, which is left to the override steps.
		 */
		private void initAndroidValuesFromAppDescriptorIfExist() {
			this.android= appDescriptor.getAndroid();
			
		}
		private void initIpadValuesFromAppDescriptorIfExist() {
			this.ipad= appDescriptor.getIpad();
		}

		private void initIphoneValuesFromAppDescriptorIfExist() {
			this.iphone 	= appDescriptor.getIphone();
		}

		private void initCommonValuesFromAppDescriptorIfExist() {
			this.common= appDescriptor.getCommon();
			
		}
		
		private void initMobileDeviceSSOValueFromAppDescriptorIfExist(){
			this.mobileDeviceSSO=appDescriptor.getMobileDeviceSSO();
		}
		
	}

	
}
