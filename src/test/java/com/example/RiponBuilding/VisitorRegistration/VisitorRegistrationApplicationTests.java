/*
 * Drives the booking API end to end through MockMvc against the real database, with the daily
 * visitor limit set to 10. Each test starts from empty registration and login tables. It then
 * posts bookings built from four fixed form templates and checks the JSON replies, stored rows,
 * reports, daily counts, PDF downloads and admin login. The saved and pdfText helpers chain
 * requests, so a refId or Id returned by one call feeds the next lookup or download. Two tests
 * capture console output to check that identity numbers, mobile numbers and addresses are not
 * printed.
 */
package com.example.RiponBuilding.VisitorRegistration;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.jayway.jsonpath.JsonPath;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(properties = "visitor.limit=10")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class VisitorRegistrationApplicationTests {

	static final String API = "/heritagewalk/registration/api";
	/**
	 * Every template books this day, so default bookings of any type draw on the same daily limit.
	 */
	static final String DAY = "2030-05-10";
	/**
	 * Templates hold alternating field names and values, and save reads them two at a time, so
	 * each must have an even length. Field names differ by type, such as noofstudents for schools
	 * and noofStudents for colleges, and are posted exactly as written.
	 */
	static final String[] INDIVIDUAL = { "name", "Asha", "address", "1 Road", "mobile", "9876543210",
			"visitorType", "individual", "aadhar", "123456789012", "age", "30", "visitDayTime", DAY,
			"language", "English", "signLanguage", "false" };
	static final String[] FAMILY = { "name", "Ravi", "address", "2 Road", "mobile", "9876543211",
			"visitorType", "family", "aadhar", "223456789012", "age", "40", "visitDayTime", DAY,
			"language", "Tamil", "signLanguage", "false", "familyMembers", "4", "childrenBelow5", "1",
			"children6to17", "1", "adults", "2" };
	static final String[] SCHOOL = { "name", "Mala", "address", "3 Road", "mobile", "9876543212",
			"visitorType", "school", "schoolname", "St Mary", "grade", "8", "noofstudents", "3",
			"approxage", "13", "language", "English", "signLanguage", "true", "visitDayTime", DAY };
	static final String[] COLLEGE = { "name", "Kumar", "address", "4 Road", "mobile", "9876543213",
			"visitorType", "college", "Collegename", "Presidency", "department", "History", "years", "2",
			"noofStudents", "3", "Aproxage", "19", "language", "English", "signLanguage", "false",
			"visitDayTime", DAY };

	@Autowired
	MockMvc mvc;

	@Autowired
	JdbcTemplate jdbcTemplate;

	/**
	 * The Spring context and its database carry over between tests, so without this cleanup
	 * earlier bookings would use up the 10-place day and change the counts and report sizes.
	 */
	@BeforeEach
	void clearTables() {
		jdbcTemplate.update("DELETE FROM registration_details");
		jdbcTemplate.update("DELETE FROM login");
	}

	/** Posts a booking form; changes override the base fields, a null value leaves the field out. */
	ResultActions save(String job, String[] base, String... changes) throws Exception {
		Map<String, String> fields = new LinkedHashMap<>();
		// The LinkedHashMap keeps the template's field order, and put on an existing name replaces
		// the value in place, so a change overrides a field without moving it.
		for (int i = 0; i < base.length; i += 2) fields.put(base[i], base[i + 1]);
		for (int i = 0; i < changes.length; i += 2) fields.put(changes[i], changes[i + 1]);
		MockHttpServletRequestBuilder request = post(API + "/save" + job + "Registration");
		// Skipping null values is how a test posts a form with a required field missing.
		fields.forEach((name, value) -> { if (value != null) request.param(name, value); });
		return mvc.perform(request);
	}

	/**
	 * Posts an unchanged template, requires a success reply, and returns the value at the given
	 * JSON path as text, such as the refId or the numeric Id.
	 */
	String saved(String job, String[] base, String path) throws Exception {
		String body = save(job, base).andExpect(jsonPath("$.status").value("success"))
				.andReturn().getResponse().getContentAsString();
		// The cast makes String.valueOf take its Object overload; otherwise the generic result of
		// JsonPath.read could be inferred as char[] and fail to cast.
		return String.valueOf((Object) JsonPath.read(body, path));
	}

	@Test
	void individualBookingIsSavedWithoutLoggingPersonalData(CapturedOutput output) throws Exception {
		save("Individual", INDIVIDUAL).andExpect(jsonPath("$.status").value("success"))
				.andExpect(jsonPath("$.Data.visitor_category").value("individual"))
				.andExpect(jsonPath("$.Data.Id").isNumber()).andExpect(jsonPath("$.Data.refId").isString());
		// The identity number, mobile number and address from the posted form must not appear
		// anywhere in captured standard output.
		assertTrue(!output.getOut().contains("123456789012") && !output.getOut().contains("9876543210")
				&& !output.getOut().contains("1 Road"));
	}

	@Test
	void familyBookingIsSavedOrOffersWhatIsLeft() throws Exception {
		save("Family", FAMILY).andExpect(jsonPath("$.status").value("success"));
		// The first family took 4 of the 10 places, so a request for 7 is answered partial, and
		// the reply offers the 10 - 4 = 6 places left.
		save("Family", FAMILY, "familyMembers", "7").andExpect(jsonPath("$.status").value("partial"))
				.andExpect(jsonPath("$.AvailableSlots").value(6));
	}

	@Test
	void schoolBookingIsSavedAndNeedsPositiveAgeAndStudents() throws Exception {
		save("School", SCHOOL).andExpect(jsonPath("$.status").value("success"));
		// A missing age, a zero age and zero students are each rejected with 400.
		save("School", SCHOOL, "approxage", null).andExpect(status().isBadRequest());
		save("School", SCHOOL, "approxage", "0").andExpect(status().isBadRequest());
		save("School", SCHOOL, "noofstudents", "0").andExpect(status().isBadRequest());
		// Only the first valid school booking was stored; the three rejected requests left no row
		// behind.
		assertTrue(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM registration_details", Integer.class) == 1);
	}

	@Test
	void collegeBookingIsSaved() throws Exception {
		save("College", COLLEGE).andExpect(jsonPath("$.status").value("success"))
				.andExpect(jsonPath("$.Data.visitor_category").value("college"));
	}

	@Test
	void aFullDayRefusesEveryType() throws Exception {
		// Six students plus a family of 4 fill the limit of 10 exactly, so every later booking
		// that day is refused as filled whatever its type, while the next day still has room.
		save("School", SCHOOL, "noofstudents", "6").andExpect(jsonPath("$.status").value("success"));
		save("Family", FAMILY).andExpect(jsonPath("$.status").value("success"));
		save("Individual", INDIVIDUAL).andExpect(jsonPath("$.status").value("filled"));
		save("Family", FAMILY).andExpect(jsonPath("$.status").value("filled"));
		save("School", SCHOOL).andExpect(jsonPath("$.status").value("filled"));
		save("College", COLLEGE).andExpect(jsonPath("$.status").value("filled"));
		save("Individual", INDIVIDUAL, "visitDayTime", "2030-05-11")
				.andExpect(jsonPath("$.status").value("success"));
	}

	@Test
	void bookingIsFoundByRefId() throws Exception {
		String refId = saved("Family", FAMILY, "$.Data.refId");
		mvc.perform(get(API + "/bookingdetails").param("refId", refId)).andExpect(status().isOk())
				.andExpect(jsonPath("$.reg_username").value("Ravi")).andExpect(jsonPath("$.family_mem_count").value(4));
		// An unknown refId gives 404 rather than an empty reply.
		mvc.perform(get(API + "/bookingdetails").param("refId", "unknown")).andExpect(status().isNotFound());
	}

	@Test
	void reportsListTheDateRangeByCategory(CapturedOutput output) throws Exception {
		save("Individual", INDIVIDUAL);
		save("Family", FAMILY);
		save("School", SCHOOL);
		// This booking falls outside the month the reports query, so the all-category report
		// returns only the other 3 and the college report finds no data.
		save("College", COLLEGE, "visitDayTime", "2030-06-01");
		report("getAllData", "all").andExpect(jsonPath("$.data", hasSize(3)));
		report("getAllData", "school").andExpect(jsonPath("$.data[0].institution_name").value("St Mary"));
		report("getIndividualData", "individual").andExpect(jsonPath("$.data[0].aadhar_no").value(123456789012L));
		report("getFamilyData", "family").andExpect(jsonPath("$.data[0].adults_count").value(2));
		report("getSchoolData", "school").andExpect(jsonPath("$.data[0].no_of_students").value(3));
		report("getCollegeData", "college").andExpect(jsonPath("$.Status").value("Error"))
				.andExpect(jsonPath("$.Message").value("No Data Found"));
		// The identity number is returned in the individual report's JSON but must not be printed
		// to output.
		assertTrue(!output.getOut().contains("123456789012"));
	}

	/**
	 * Queries one report endpoint for a fixed one-month range and one visitor category; getAllData
	 * also accepts the category all.
	 */
	ResultActions report(String job, String category) throws Exception {
		return mvc.perform(get(API + "/" + job).param("fromDate", "2030-05-01").param("toDate", "2030-05-31")
				.param("visitorCategory", category));
	}

	@Test
	void bookingsAreListedByMobileNumber() throws Exception {
		save("Individual", INDIVIDUAL);
		save("School", SCHOOL);
		// Only the school booking uses this mobile number, so exactly one row comes back.
		mvc.perform(get(API + "/getlist").param("mobileno", "9876543212"))
				.andExpect(jsonPath("$.Data", hasSize(1))).andExpect(jsonPath("$.Data[0].reg_username").value("Mala"));
	}

	@Test
	void bookingCountsAddUpEachDay() throws Exception {
		save("Individual", INDIVIDUAL);
		save("Family", FAMILY);
		save("College", COLLEGE);
		save("School", SCHOOL, "visitDayTime", "2030-05-11");
		// Counts add up people per day: 1 individual + 4 family members + 3 college students = 8
		// on the shared day, and the 3 school students alone on the next; the reply also echoes
		// the configured limit.
		mvc.perform(get(API + "/getAllBookingCounts")).andExpect(jsonPath("$.counts['" + DAY + "']").value(8))
				.andExpect(jsonPath("$.counts['2030-05-11']").value(3)).andExpect(jsonPath("$.limit").value(10));
	}

	@Test
	void confirmationPdfShowsTheFieldsOfItsType() throws Exception {
		// The PDF text depends on the visitor type: a family shows its member count, while a
		// school shows its institution and student count and no Aadhaar line.
		assertTrue(pdfText(saved("Family", FAMILY, "$.Data.refId")).contains("Family Members Count: 4"));
		String school = pdfText(saved("School", SCHOOL, "$.Data.refId"));
		assertTrue(school.contains("Institution Name: St Mary") && school.contains("Number of Students: 3"));
		assertTrue(!school.contains("Aadhaar"));
		// A real Id paired with a refId that does not belong to it is refused with 403, so a
		// download needs both values to match.
		mvc.perform(get("/heritagewalk/api/pdf/download").param("ID", saved("Individual", INDIVIDUAL, "$.Data.Id"))
				.param("refId", "someone-else")).andExpect(status().isForbidden());
	}

	String pdfText(String refId) throws Exception {
		// Looks up the numeric Id for the refId, because the download endpoint takes both.
		String id = jdbcTemplate.queryForObject("SELECT Id FROM registration_details WHERE ref_id = ?", String.class, refId);
		byte[] pdf = mvc.perform(get("/heritagewalk/api/pdf/download").param("ID", id).param("refId", refId))
				.andExpect(header().string("Content-Disposition", "attachment; filename=Booking_confirmation.pdf"))
				.andReturn().getResponse().getContentAsByteArray();
		// Only the first page's text is extracted, using iText.
		return PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
	}

	@Test
	void adminLogsInWithTheSavedPasswordOnly() throws Exception {
		// The password is stored as a BCrypt hash, so a successful login shows that the plain text
		// entered is matched against that hash.
		jdbcTemplate.update("INSERT INTO login (user_name, password) VALUES (?, ?)", "admin",
				new BCryptPasswordEncoder().encode("secret"));
		// A successful login returns the user name as the body and stores it in the session under
		// user_name, the same attribute the admin page checks.
		mvc.perform(post("/heritagewalk/registration/validatelogin").param("usernametxt", "admin")
				.param("passwordtxt", "secret")).andExpect(status().isOk()).andExpect(content().string("admin"))
				.andExpect(request().sessionAttribute("user_name", "admin"));
		mvc.perform(post("/heritagewalk/registration/validatelogin").param("usernametxt", "admin")
				.param("passwordtxt", "wrong")).andExpect(status().isBadRequest())
				.andExpect(content().string("Invalid username or password"));
	}

	@Test
	void adminPageSendsStrangersToLogin() throws Exception {
		// Without user_name in the session, the admin page redirects to the login page.
		mvc.perform(get("/heritagewalk/registration")).andExpect(redirectedUrl("/heritagewalk/login"));
	}

	@Test
	void logoutEndsTheSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("user_name", "admin");
		// Logout redirects to login, sends headers that forbid caching the response, and
		// invalidates the session checked below.
		mvc.perform(get("/heritagewalk/logout").session(session)).andExpect(redirectedUrl("/heritagewalk/login"))
				.andExpect(header().string("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0"));
		assertTrue(session.isInvalid());
	}
}
