/*
 * Turns exceptions from SOAP endpoints into fault details that carry a response code and a
 * description, counts each one as a failed triplet-change transaction, and may queue an alarm. For
 * an EIRException, the code comes from the exception and the text from MessagesCache. Any other
 * exception is reported as UNKNOWN_ERROR and always raises an alarm.
 */
package com.vallator.eir.vod.interceptors;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.TPSManager;

import javax.xml.namespace.QName;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapFaultDetail;
import org.springframework.ws.soap.server.endpoint.SoapFaultMappingExceptionResolver;

public class EIRExceptionHandler extends SoapFaultMappingExceptionResolver {

    /**
     * Built with only a local part, so the fault detail elements have no namespace.
     */
    private static final QName CODE = new QName("responseCode");
    
    private static final QName MESSAGE = new QName("responseDescription");
    
    @Autowired
    MessagesCache messagesCache;
    
    @Autowired
    private TPSManager tpsManager;
    
    @Autowired
    MomAlarmManager momAlarmManager;
    
    @Override
    protected void customizeFault(Object endpoint, Exception ex, SoapFault fault) {
    	logger.warn("Exception processed ", ex);
    	
    	// Every fault adds to the counter keyed by the triplet-change request type plus "_Fail",
    	// before the exception type is checked.
    	tpsManager.getTransactionSuccessFailCount().get(Defines.RequestType.tripletChangeRequest + "_Fail").getAndIncrement();
        if(ex instanceof EIRException) {

            Integer code = ((EIRException)ex).getErrorCode();

            SoapFaultDetail detail = fault.addFaultDetail();
            detail.addFaultDetailElement(CODE).addText(code.toString());
            detail.addFaultDetailElement(MESSAGE).addText(messagesCache.getErrorMsg(code));
            // An alarm is queued only when the cache holds a non-empty alarm message for this
            // code, so some business errors produce a fault without raising an alarm.
            if (!"".equals(messagesCache.getMomAlarmMsg(code))) {
        		momAlarmManager.putMomAlarmModel(ex, endpoint.toString());
        	}

        } else {

            SoapFaultDetail detail = fault.addFaultDetail();
            detail.addFaultDetailElement(CODE).addText(ErrorCodes.ERROR.UNKNOWN_ERROR.toString());
            detail.addFaultDetailElement(MESSAGE).addText(messagesCache.getErrorMsg(ErrorCodes.ERROR.UNKNOWN_ERROR));
            // Unclassified exceptions skip the alarm-message lookup and always raise an alarm.
            momAlarmManager.putMomAlarmModel(ex, endpoint.toString());
        }
    }
    
   
}
