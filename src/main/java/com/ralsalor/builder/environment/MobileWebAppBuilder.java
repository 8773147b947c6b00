/*
 * Web application builder for the MOBILEWEBAPP environment that also supports offline resource
 * caching. It swaps in a skin builder that uses the mobile web post-processor and follows the
 * configuration's minify setting. It also gives the HTML root element a manifest attribute, so a
 * browser can load the offline cache manifest.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.OfflineWebResourceCaching;
import com.ralsalor.builder.common.SkinBuilderWebMobilePostProcessorImpl;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.skins.SkinBuilder;
import com.ralsalor.builder.skins.SkinDirectory;
import com.ralsalor.builder.skins.impl.SkinBuilderImpl;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.util.List;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class MobileWebAppBuilder extends WebApplicationBuilder implements OfflineWebResourceCaching {

	public MobileWebAppBuilder(BuildConfiguration config) {
		super(Environment.MOBILEWEBAPP, config);
	}

	@Override
	protected SkinBuilder getSkinBuilder(List<SkinDirectory> skinsDirs, File outputFolder, IOFileFilter fileFilter, IOFileFilter dirFilter) {
		return new SkinBuilderImpl(skinsDirs, outputFolder, null, getConfig().isMinifyResources(), new SkinBuilderWebMobilePostProcessorImpl(), fileFilter, dirFilter);
	}

	@Override
	public void addManifestToHTML(Document dom) {
		Element htmlElement = dom.getDocumentElement();
		// Adds the attribute only when it is absent, so a manifest already set in the page is
		// kept, and repeated calls leave the document unchanged.
		if (htmlElement.getAttributes().getNamedItem("manifest") == null) {
			Attr manifestAttribute = dom.createAttribute("manifest");
			manifestAttribute.setValue("ralsalor.manifest");
			htmlElement.setAttributeNode(manifestAttribute);
		}
	}
	
}
