/*
 * Starts the Spring application, whose component scan picks up the controllers and services in the
 * packages under this one.
 */
package com.example.RiponBuilding.VisitorRegistration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class VisitorRegistrationApplication {

	public static void main(String[] args) {
		SpringApplication.run(VisitorRegistrationApplication.class, args);
	}

}
