package com.ralsalor.metadata;

import com.ralsalor.common.status.Status;
import com.ralsalor.common.xml.ReaderFactory;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Reads a descriptor into the classes bound to its schema. The model is null when parsing failed
 * or the root element belongs to another descriptor.
 */
public abstract class JAXBDescriptorParser {

	private final Class<?> modelClass;
	private final String schemaResource;
	private Object model;

	/**
	 * @param modelClass
	 *            the class of the descriptor's root element
	 * @param schemaResource
	 *            the class-path resource of the descriptor's schema
	 */
	protected JAXBDescriptorParser(Class<?> modelClass, String schemaResource) {
		this.modelClass = modelClass;
		this.schemaResource = schemaResource;
	}

	/**
	 * @param validate
	 *            whether the descriptor is checked against its schema; the first error stops
	 *            the parse
	 */
	public Status parse(ReaderFactory readerFactory, boolean validate) {
		// Cleared first, so a failed parse never leaves the model of an earlier one.
		model = null;
		final Status status = new Status();
		try (Reader reader = readerFactory.createReader()) {
			// The context covers the whole package of the model class, so any root element bound
			// in it unmarshals; the instance check below keeps only the model class.
			Unmarshaller unmarshaller = JAXBContext.newInstance(modelClass.getPackage().getName(), modelClass.getClassLoader()).createUnmarshaller();
			if (validate) {
				URL schema = modelClass.getClassLoader().getResource(schemaResource);
				unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema));
			}
			unmarshaller.setEventHandler((ValidationEvent event) -> {
				ValidationEventLocator locator = event.getLocator();
				status.addError("Line " + locator.getLineNumber() + ", column " + locator.getColumnNumber() + ": " + event.getMessage());
				// Returning false stops at the first event, which then arrives as an exception
				// caught below.
				return false;
			});
			Object result = unmarshaller.unmarshal(reader);
			if (modelClass.isInstance(result)) {
				model = result;
			} else {
				status.addError("Not a " + modelClass.getSimpleName());
			}
		} catch (JAXBException | SAXException | IOException e) {
			// When the handler already recorded the event, the exception adds no second error;
			// otherwise its message, or its cause when there is no message, becomes the one error.
			if (status.isSuccess()) {
				status.addError(String.valueOf(e.getMessage() != null ? e.getMessage() : e.getCause()));
			}
		}
		return status;
	}

	public Object getModel() {
		return model;
	}
}
