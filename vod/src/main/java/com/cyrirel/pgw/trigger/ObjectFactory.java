package com.cyrirel.pgw.trigger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.cyrirel.pgw.trigger package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _BeforeValue_QNAME = new QName("http://www.cyrirel.com/pgw/trigger", "beforeValue");
	private final static QName _AfterValue_QNAME = new QName("http://www.cyrirel.com/pgw/trigger", "afterValue");
	private final static QName _CurrentValue_QNAME = new QName("http://www.cyrirel.com/pgw/trigger", "currentValue");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.cyrirel.pgw.trigger
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Trigger }
	 * 
	 */
	public Trigger createTrigger() {
		// JAXB finds the classes of this package through this @XmlRegistry factory. Every root
		// class needs a create method here.
		return new Trigger();
	}

	/**
	 * Create an instance of {@link Object }
	 * 
	 */
	public Object createObject() {
		return new Object();
	}

	/**
	 * Create an instance of {@link Attribute }
	 * 
	 */
	public Attribute createAttribute() {
		return new Attribute();
	}

	/**
	 * Create an instance of {@link SetSubscriberDetailsResponse }
	 * 
	 */
	public SetSubscriberDetailsResponse createSetSubscriberDetailsResponse() {
		return new SetSubscriberDetailsResponse();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cyrirel.com/pgw/trigger", name = "beforeValue")
	public JAXBElement<String> createBeforeValue(String value) {
		// A null scope declares beforeValue as a global element. That lets it appear under any
		// parent, not only inside Attribute.
		return new JAXBElement<String>(_BeforeValue_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cyrirel.com/pgw/trigger", name = "afterValue")
	public JAXBElement<String> createAfterValue(String value) {
		return new JAXBElement<String>(_AfterValue_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cyrirel.com/pgw/trigger", name = "currentValue")
	public JAXBElement<String> createCurrentValue(String value) {
		return new JAXBElement<String>(_CurrentValue_QNAME, String.class, null, value);
	}

}
