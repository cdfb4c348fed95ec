/**
 * Binds this package's XML elements to the trigger namespace, namespace-qualified.
 */
@XmlSchema(namespace = "http://www.cyrirel.com/pgw/trigger", elementFormDefault = XmlNsForm.QUALIFIED)
package com.cyrirel.pgw.trigger;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
