/*
 * Renders the visitor site's HTML pages through MockMvc in a full Spring Boot context and checks
 * their status and key markup, without saving any booking. Most assertions use
 * stringContainsInOrder, so they fix the order in which a page lays out its forms, fields and
 * links rather than its whole HTML.
 */
package com.example.RiponBuilding.VisitorRegistration;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.stringContainsInOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Uses the same visitor limit as the booking tests, so both classes run with one identical context
 * configuration.
 */
@SpringBootTest(properties = "visitor.limit=10")
@AutoConfigureMockMvc
class PagesTests {

	@Autowired
	MockMvc mvc;

	@Test
	void registrationPageHasAFullFormForEachVisitorType() throws Exception {
		// Gathers the markers of all four forms into one list, so each type's form must appear
		// after the previous type's, in the loop's order.
		List<String> forms = new ArrayList<>();
		for (String job : List.of("Individual", "Family", "School", "College")) {
			// For "School" the markers are the saveSchoolRegistration endpoint, value="school",
			// and then the name, visit date and sign language fields and a true option, in that
			// order.
			forms.addAll(List.of("save" + job + "Registration", "value=\"" + job.toLowerCase() + "\"", "name=\"name\"",
					"name=\"visitDayTime\"", "name=\"signLanguage\"", "<option value=\"true\">"));
		}
		mvc.perform(get("/heritagewalk")).andExpect(status().isOk())
				.andExpect(content().string(stringContainsInOrder(forms)));
	}

	@Test
	void bookingDetailsPageLoadsTheBookingAndItsPdf() throws Exception {
		mvc.perform(get("/heritagewalk/bookingdetails")).andExpect(status().isOk())
				.andExpect(content().string(stringContainsInOrder("/heritagewalk/registration/api/bookingdetails?refId=",
						"/heritagewalk/api/pdf/download?ID=", "&refId=")));
	}

	@Test
	void veterinaryPageOpens() throws Exception {
		mvc.perform(get("/veterinary")).andExpect(status().isOk());
	}

	@Test
	void loginPagePostsTheCredentials() throws Exception {
		mvc.perform(get("/heritagewalk/login")).andExpect(status().isOk()).andExpect(content().string(
				stringContainsInOrder("/heritagewalk/registration/validatelogin", "usernametxt", "passwordtxt")));
	}

	@Test
	void adminPageShowsTheLoggedInUser() throws Exception {
		// A session that already holds user_name is what lets this page render rather than
		// redirect to login.
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("user_name", "admin");
		mvc.perform(get("/heritagewalk/registration").session(session)).andExpect(status().isOk())
				.andExpect(content().string(containsString("<span id=\"user\">admin</span>")));
	}
}
