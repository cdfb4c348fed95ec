/*
 * Starts the Spring Boot application and loads application.properties and Messages.properties from
 * the classpath.
 */
package com.vallator.eir.vod.main;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

/**
 * Scanning all of com also picks up the com.vallator.eir.core managers and caches.
 */
@SpringBootApplication(scanBasePackages = "com")
@PropertySources({	@PropertySource("classpath:application.properties"),
					@PropertySource("classpath:Messages.properties")
				 })
public class EIRVodWebServiceApplication {

	public static void main(String[] args) {
		// The context refresh publishes the ContextRefreshedEvent that VIEventManager listens for.
		SpringApplication.run(EIRVodWebServiceApplication.class, args);
	}
}
