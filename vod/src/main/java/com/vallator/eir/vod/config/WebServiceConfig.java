package com.vallator.eir.vod.config;

import com.vallator.eir.vod.interceptors.EIRExceptionHandler;
import com.vallator.eir.vod.interceptors.SoapEnvelopeLoggingInterceptor;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ws.config.annotation.WsConfigurerAdapter;
import org.springframework.ws.server.EndpointInterceptor;
import org.springframework.ws.soap.server.endpoint.SoapFaultDefinition;

/**
 * The web service set-up: Spring Boot serves the endpoints under /services (spring.webservices.path);
 * every request passes the TPS check of SoapEnvelopeLoggingInterceptor, and every exception
 * becomes a SOAP fault through EIRExceptionHandler.
 */
@Configuration
public class WebServiceConfig extends WsConfigurerAdapter {

	@Bean
	public SoapEnvelopeLoggingInterceptor soapEnvelopeLoggingInterceptor() {
		return new SoapEnvelopeLoggingInterceptor();
	}

	@Bean
	public EIRExceptionHandler eirExceptionHandler() {
		EIRExceptionHandler exceptionHandler = new EIRExceptionHandler();
		SoapFaultDefinition defaultFault = new SoapFaultDefinition();
		defaultFault.setFaultCode(SoapFaultDefinition.SERVER);
		exceptionHandler.setDefaultFault(defaultFault);
		exceptionHandler.setOrder(1);
		return exceptionHandler;
	}

	@Override
	public void addInterceptors(List<EndpointInterceptor> interceptors) {
		interceptors.add(soapEnvelopeLoggingInterceptor());
	}
}
