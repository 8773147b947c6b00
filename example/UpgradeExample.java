/*
 * Reads an application folder's build configuration, prints a few of its values, then runs three
 * descriptor upgrade handlers over its application-descriptor.xml, in array order, and prints the
 * descriptor afterwards. Each handler is first set up with init, then asked shouldHandleSource,
 * and is run with doHandleSource only if it answered true.
 */
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.handlers.ApplicationUpgradeHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_1.RalsalorSettingsFlagAdditionHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_2.SecurityElementAdditionHandler;
import com.ralsalor.builder.sourcemanager.handlers.upgrade5_0.RenameAppDescriptorElementsUpgradeHandler;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.util.FileUtilities;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

/**
 * Builds an application's configuration, then upgrades its descriptor. Run from the project
 * folder, after the build:
 *   java -cp "target/classes:$(cat target/classpath.txt)" example/UpgradeExample.java [application folder]
 * Without a folder it works on a copy of example/sample-app.
 */
public class UpgradeExample {

	public static void main(String[] args) throws Exception {
		File folder;
		if (args.length > 0) {
			folder = new File(args[0]);
		} else {
			// Without an argument, the handlers get the descriptor of a temporary copy rather than
			// the sample's own. With an argument, they work on the given folder itself.
			folder = FileUtilities.createTemporaryDirectory("sampleApp");
			FileUtils.copyDirectory(new File("example/sample-app"), folder);
		}
		// The configuration is read before any handler runs, so the printed values and the config
		// passed to each init come from the descriptor as it was.
		UserBuildConfiguration config = new UserBuildConfiguration.Builder(folder).build();
		System.out.println("Application folder: " + folder);
		System.out.println("Display name: " + config.getDisplayName());
		System.out.println("Server URL: " + config.getRalsalorServerHost());
		System.out.println("Build environments: " + BuilderUtils.getBuildEnvironments(config.getAppDescriptor()));

		File descriptor = new File(folder, "application-descriptor.xml");
		ApplicationUpgradeHandler[] handlers = { new RalsalorSettingsFlagAdditionHandler(), new SecurityElementAdditionHandler(),
				new RenameAppDescriptorElementsUpgradeHandler() };
		for (ApplicationUpgradeHandler handler : handlers) {
			handler.init(descriptor, new HashMap<String, String>(), config);
			boolean acts = handler.shouldHandleSource();
			if (acts) {
				handler.doHandleSource(new HashMap<String, String>());
			}
			System.out.println(handler.getClass().getSimpleName() + (acts ? ": upgraded" : ": nothing to do"));
		}
		System.out.println("Upgraded descriptor:");
		System.out.println(FileUtils.readFileToString(descriptor, "UTF-8"));
	}
}
