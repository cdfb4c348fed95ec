package com.cyrirel.pgw.trigger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.cyrirel.com/pgw/trigger}attribute" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="DN" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="objectClass" />
 *       &lt;attribute name="operation" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "attribute")
@XmlRootElement(name = "object")
public class Object {

	/**
	 * Object is the class name here, so inside this package a bare Object means this class. Code
	 * here that needs java.lang.Object must write the full name. The field name gives the repeated
	 * child element name "attribute". The schema allows any number of these elements.
	 */
	@XmlElement(required = true)
	protected List<Attribute> attribute;
	/**
	 * Bound to the XML attribute "DN", so the field and its accessors are named dn and getDN. The
	 * endpoint splits this value on commas to find the imsi segment, so it must not be null.
	 */
	@XmlAttribute(name = "DN", required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String dn;
	/**
	 * objectClass and operation are optional. They stay null when absent from the document.
	 */
	@XmlAttribute(name = "objectClass")
	protected String objectClass;
	@XmlAttribute(name = "operation")
	protected String operation;

	/**
	 * Gets the value of the attribute property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the attribute property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAttribute().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Attribute
	 * }
	 * 
	 * 
	 */
	public List<Attribute> getAttribute() {
		// The list is created on first access, so this never returns null. An object element with
		// no attribute children yields an empty list, and the caller's loop then does nothing.
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return this.attribute;
	}

	/**
	 * Gets the value of the dn property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDN() {
		return dn;
	}

	/**
	 * Sets the value of the dn property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDN(String value) {
		this.dn = value;
	}

	/**
	 * Gets the value of the objectClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectClass() {
		return objectClass;
	}

	/**
	 * Sets the value of the objectClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setObjectClass(String value) {
		this.objectClass = value;
	}

	/**
	 * Gets the value of the operation property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * Sets the value of the operation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOperation(String value) {
		this.operation = value;
	}

}
