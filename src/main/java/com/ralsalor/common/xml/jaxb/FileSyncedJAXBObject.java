package com.ralsalor.common.xml.jaxb;

import com.ralsalor.common.xml.SyncedXMLDocument;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An XML file held as the object its schema classes bind it to: parse reads it, the object is
 * changed in memory, and writeBackToFile writes it, indented, over the file.
 */
public class FileSyncedJAXBObject<T> extends SyncedXMLDocument {

	private final Class<T> type;
	private JAXBContext context;
	private T object;

	public FileSyncedJAXBObject(File file, Class<T> type) {
		super(file);
		this.type = type;
	}

	/**
	 * @param contextPath
	 *            the package of the schema classes
	 * @param classLoader
	 *            the loader that finds them
	 */
	public void parse(String contextPath, ClassLoader classLoader) throws ParserConfigurationException, SAXException, IOException, JAXBException {
		// The DOM is parsed first and the object read from it, so a parse failure leaves the
		// object unset.
		parse();
		context = JAXBContext.newInstance(contextPath, classLoader);
		// Unmarshalling with a declared type takes the root element whatever its name.
		object = context.createUnmarshaller().unmarshal(getDocument(), type).getValue();
	}

	public T getObject() {
		return object;
	}

	@Override
	public void writeBackToFile() throws IOException {
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(object, getFile());
		} catch (JAXBException e) {
			throw new IOException("Failed writing " + getFile(), e);
		}
	}
}
