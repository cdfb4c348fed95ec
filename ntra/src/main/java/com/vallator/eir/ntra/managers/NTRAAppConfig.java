/*
 * An empty Spring configuration class that declares no beans or settings.
 */
package com.vallator.eir.ntra.managers;

import org.springframework.context.annotation.Configuration;

@Configuration
public class NTRAAppConfig {
}
