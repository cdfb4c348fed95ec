package com.cyrirel.pgw.trigger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="setSubscriberDetailsReturn" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "setSubscriberDetailsReturn" })
@XmlRootElement(name = "setSubscriberDetailsResponse")
public class SetSubscriberDetailsResponse {

	// A primitive boolean defaults to false. A response that is never set therefore reports
	// failure, and the element is always written.
	protected boolean setSubscriberDetailsReturn;

	/**
	 * Gets the value of the setSubscriberDetailsReturn property.
	 * 
	 */
	public boolean isSetSubscriberDetailsReturn() {
		// The getter uses the "is" prefix, following the JavaBeans convention for boolean
		// properties.
		return setSubscriberDetailsReturn;
	}

	/**
	 * Sets the value of the setSubscriberDetailsReturn property.
	 * 
	 */
	public void setSetSubscriberDetailsReturn(boolean value) {
		this.setSubscriberDetailsReturn = value;
	}

}
