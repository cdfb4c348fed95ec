package com.vallator.eir.ntra.main;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

/**
 * Scans all of com.vallator.eir so shared core beans load with this module. Messages.properties is
 * loaded alongside application.properties.
 */
@SpringBootApplication(scanBasePackages = "com.vallator.eir")
@PropertySources({ @PropertySource("classpath:application.properties"),
		@PropertySource("classpath:Messages.properties") })
public class EIRNTRAWebServiceApplication {

	public static void main(String[] args) {
		SpringApplication.run(EIRNTRAWebServiceApplication.class, args);
	}

}
