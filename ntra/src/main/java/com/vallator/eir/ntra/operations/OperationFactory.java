/*
 * Maps a string option to an Operation bean taken from the Spring context. Simple operations
 * choose between add-then-modify and modify-then-add, while pairing operations choose between
 * add-then-pair and pair-only. Options other than "1" and "2", including null, raise EIRException.
 */
package com.vallator.eir.ntra.operations;

import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class OperationFactory {

    @Autowired
    ApplicationContext applicationContext;

    public Operation getSimpleOperation(String operationOption)
            throws EIRException {
        //add
        EIRLogger.info("Operation is " + operationOption);
        // Calling equals on the literal keeps a null option from throwing NullPointerException;
        // null falls through to the unsupported branch.
        if ("1".equals(operationOption)) {
            return applicationContext.getBean(AddThenModifyOperation.class);
        } else if ("2".equals(operationOption)) {
            //modify
            return applicationContext.getBean(ModifyThenAddOperation.class);
        } else {
            EIRLogger.info("Unsupported operation");
            throw new EIRException("Unsupported operation");
        }

    }

    public Operation getPairingOperation(String operationOption)
            throws EIRException {

        // Option "1" first whitelists the IMEI and then pairs, while "2" sends only the pairing
        // request.
        if ("1".equals(operationOption))
            return applicationContext.getBean(AddThenPairOperation.class);
        else if ("2".equals(operationOption))
            return applicationContext.getBean(PairOnlyOperation.class);
        else {
            EIRLogger.info("Unsupported operation");
            throw new EIRException("Unsupported operation");
        }


    }
}
