package com.cyrirel.pgw.trigger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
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
 *         &lt;element ref="{http://www.cyrirel.com/pgw/trigger}currentValue"/>
 *         &lt;element ref="{http://www.cyrirel.com/pgw/trigger}beforeValue"/>
 *         &lt;element ref="{http://www.cyrirel.com/pgw/trigger}afterValue"/>
 *       &lt;/sequence>
 *       &lt;attribute name="modification" use="required"/>
 *       &lt;attribute name="name" use="required"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "currentValue", "beforeValue", "afterValue" })
@XmlRootElement(name = "attribute")
public class Attribute {

	// These three fields have no annotation, so with FIELD access each becomes a child element
	// named after the field. They are written in the propOrder sequence: currentValue,
	// beforeValue, afterValue.
	protected String currentValue;
	protected String beforeValue;
	protected String afterValue;
	// Both XML attributes are marked required. The endpoint reads name and modification without a
	// null check, so every incoming attribute element must carry both.
	@XmlAttribute(name = "modification", required = true)
	protected String modification;
	@XmlAttribute(name = "name", required = true)
	protected String name;

	/**
	 * Gets the value of the currentValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCurrentValue() {
		// Holds the value for a single-valued attribute. The endpoint reads this for basicMsisdn.
		return currentValue;
	}

	/**
	 * Sets the value of the currentValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCurrentValue(String value) {
		this.currentValue = value;
	}

	/**
	 * Gets the value of the beforeValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBeforeValue() {
		// Holds the old value of a change. The endpoint copies it as the IMEISV value before the
		// change.
		return beforeValue;
	}

	/**
	 * Sets the value of the beforeValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBeforeValue(String value) {
		this.beforeValue = value;
	}

	/**
	 * Gets the value of the afterValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAfterValue() {
		return afterValue;
	}

	/**
	 * Sets the value of the afterValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAfterValue(String value) {
		this.afterValue = value;
	}

	/**
	 * Gets the value of the modification property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModification() {
		return modification;
	}

	/**
	 * Sets the value of the modification property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModification(String value) {
		this.modification = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

}
