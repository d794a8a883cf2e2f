/*
 * Spring REST controller that takes visitor bookings for four visitor kinds (individual, family,
 * school and college) and serves booking lookups and date-range reports. Each save endpoint first
 * asks RegistrationService whether the requested visitDayTime has room, and calls the matching
 * save method only when that check allows it. Each save endpoint returns a map with a "status" and
 * a "Message" key, and adds "Data" or "AvailableSlots" depending on the outcome. The report
 * endpoints pass their filter strings straight to the service and wrap the rows under "Status" and
 * "data". The only state shared across requests is the injected service and the configured
 * visitorLimit.
 */
package com.example.RiponBuilding.VisitorRegistration.controller;

import com.example.RiponBuilding.VisitorRegistration.service.RegistrationService;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All handler paths below sit under this prefix, so the individual save is reached as POST
 * /heritagewalk/registration/api/saveIndividualRegistration.
 */
@RestController
@RequestMapping("/heritagewalk/registration/api")
public class RegistrationController {
	
	/**
	 * Every endpoint depends on this service for availability checks, saves and queries, and the
	 * controller holds no booking state of its own.
	 */
	@Autowired
	RegistrationService registrationService;
	
	/**
	 * Resolved from the visitor.limit property when the bean is created, so the property must
	 * exist and parse as an int or startup fails; this controller only echoes it to clients in
	 * getAllBookingCounts and never compares against it itself.
	 */
	@Value("${visitor.limit}")
    private int visitorLimit;

    /**
     * Name, address, mobile and visitorType are optional and may reach the service as null, while
     * aadhar, age, visitDayTime and language are required. Spring rejects a request that lacks
     * them or sends unparseable values (for example aadhar=12ab for the BigInteger) before this
     * method runs. signLanguage becomes true when it is absent.
     */
    @PostMapping("/saveIndividualRegistration")
    public Map<String, Object> saveIndividualRegistration(
            @RequestParam(required = false) String name,
            @RequestParam(required = false) String address,
            @RequestParam(required = false) String mobile,
            @RequestParam(required = false) String visitorType,
            @RequestParam BigInteger aadhar,
            @RequestParam int age,
            @RequestParam String visitDayTime,
            @RequestParam String language,
            @RequestParam(defaultValue = "true") boolean signLanguage) {

        // Prepare a response map to send back to the client
        Map<String, Object> response = new HashMap<>();
        // Writes the raw name, type and age to standard output on every call.
        System.out.println("Received Data: " + name + ", " + visitorType + ", " + age); // Debugging log

        // Unlike the group endpoints, the individual check yields only a yes or no, so there is no
        // "partial" outcome and no headcount is passed.
        try {
            // Check availability for the provided visit datetime
            boolean entry = registrationService.IndividualCheckAvailability(visitDayTime);
            if (entry) {
                // If booking is allowed, proceed to save individual registration data
                Map<String, Object> savedData = registrationService.saveIndividualRegistration(name, address, mobile, visitorType, aadhar, age, visitDayTime, language, signLanguage);

                // Success is judged only by the saved map being non-empty; a null map would throw
                // here and land in the catch block as a generic failure.
                if (savedData.size() > 0) {
                    // If data is successfully saved, return success message
                    response.put("status", "success");
                    response.put("Message", "Registered Successfully!");
                    response.put("Data", savedData);
                } else {
                    // If data save fails, return failure message
                    response.put("status", "fail");
                    response.put("Message", "Failed to save");
                }
            } else {
                // If the booking is full for that date, return a message indicating no slots available
                response.put("status", "filled");
                // A false availability result returns "filled" without calling the save, so
                // nothing is written for that request.
                response.put("Message", " The bookings are full on this date, so please try for another day.");
            }
        } catch (Exception e) {
            // If any exception occurs during processing, print stack trace and return error message
            e.printStackTrace();
            // Any exception from either the availability check or the save collapses into this
            // generic reply, and the HTTP status stays 200 because the method returns a plain map.
            response.put("status", "fail");
            response.put("Message", "Failed");
        }

        // Return the response map with the relevant status and message
        return response;
    }

    /**
     * Every parameter is required. Only familyMembers is used as the headcount for the
     * availability check, while childrenBelow5, children6to17 and adults are forwarded to the save
     * unchanged, so with familyMembers=4 the check reserves against 4 whatever the breakdown says.
     */
    @PostMapping("/saveFamilyRegistration")
    public Map<String, Object> saveFamilyRegistration(
    		@RequestParam String name,
    	    @RequestParam String address,
    	    @RequestParam String mobile,
    	    @RequestParam String visitorType,
    	    @RequestParam("aadhar") BigInteger aadhar,
    	    @RequestParam int age,
    	    @RequestParam String visitDayTime,
    	    @RequestParam String language,
    	    @RequestParam boolean signLanguage,
    	    @RequestParam int familyMembers,
    	    @RequestParam int childrenBelow5,
    	    @RequestParam int children6to17,
    	    @RequestParam int adults) {

        // Prepare a response map to be returned in the response
        Map<String, Object> response = new HashMap<>();
        try {
            // Check availability for the given visit date and number of family members
            Map<String, Object> availabilityStatus = registrationService.FamilycheckAvailability(visitDayTime, familyMembers);

            // Check the status returned from the availability check
            String status = (String) availabilityStatus.get("status");

            // The branch is chosen by the service's "status" string. A missing key gives null,
            // which fails all three equals tests and ends in "unexpected", and a non-String value
            // makes the cast above throw, which ends in the catch block.
            if ("filled".equals(status)) {
                // If slots are full, return "filled" status and the message
                response.put("status", "filled");
                response.put("Message", availabilityStatus.get("Message"));
            } else if ("partial".equals(status)) {
                // If slots are partially available, return available slots
                response.put("status", "partial");
                response.put("Message", availabilityStatus.get("Message"));
                // The service's "Data" entry is renamed to "AvailableSlots" for the client;
                // nothing is saved on this path, so the caller must resubmit with fewer members or
                // another time.
                response.put("AvailableSlots", availabilityStatus.get("Data"));
            } else if ("success".equals(status)) {
                // If there are no conflicts, proceed with saving the family registration
                Map<String, Object> savedData = registrationService.saveFamilyRegistration(
                        name, address, mobile, visitorType, aadhar, age, visitDayTime, language, signLanguage, 
                        familyMembers, childrenBelow5, children6to17, adults);

                // The same emptiness test as the individual save decides between success and fail.
                if (savedData.size() > 0) {
                    // If the registration was saved successfully, return success status
                    response.put("status", "success");
                    response.put("Message", "Registered Successfully!");
                    response.put("Data", savedData);
                } else {
                    // If saving failed, return fail status
                    response.put("status", "fail");
                    response.put("Message", "Failed to save the data");
                }
            } else {
                // If the status is unexpected, return a generic unexpected error
                response.put("status", "unexpected");
                // Reached only when the service returns a status outside filled, partial and
                // success.
                response.put("Message", "Unexpected error occurred");
            }

        } catch (Exception e) {
            // Handle any exceptions if occurred
            e.printStackTrace();
            response.put("status", "fail");
            response.put("Message", "Failed");
        }
        
        return response;
    }

    /**
     * Returns ResponseEntity so it can signal errors with HTTP codes, whereas the family and
     * college endpoints always answer 200 with the status only in the body. noofstudents falls
     * back to 0 when absent and approxage may be null, and both are checked before any service
     * call.
     */
    @PostMapping("/saveSchoolRegistration")
    public ResponseEntity<?> saveSchoolRegistration(
    		@RequestParam String name,
    	    @RequestParam String address,
    	    @RequestParam String mobile,
    	    @RequestParam String visitorType,
    	    @RequestParam String schoolname,
    	    @RequestParam String grade,
    	    @RequestParam(required = false, defaultValue = "0") int noofstudents,
    	    @RequestParam(name = "approxage", required = false) Double approxage,
    	    @RequestParam String language,
    	    @RequestParam boolean signLanguage,
    	    @RequestParam String visitDayTime) {

        // Prepare a response map
        Map<String, Object> response = new HashMap<>();

        // Validate approxage and noofstudents
        if (approxage == null || approxage <= 0) {
            // A missing, zero or negative approxage (for example approxage=0) gets a 400 whose
            // body is a plain string rather than the usual map.
            return ResponseEntity.badRequest().body("Approximate Age must be a positive number.");
        }
        if (noofstudents <= 0) {
        	// A missing noofstudents becomes 0 through the default and lands here, returning 400
        	// with the still-empty map as body, so the client sees {} with no message.
        	return ResponseEntity.badRequest().body(response);
        }

        try {
            // Check for availability based on visit date and number of students
            Map<String, Object> availabilityStatus = registrationService.SchoolcheckAvailability(visitDayTime, noofstudents);

            // The student count is the headcount reserved against, so the same filled, partial and
            // success values as the family flow are expected.
            String status = (String) availabilityStatus.get("status");

            if ("filled".equals(status)) {
                // If the slots are full, return "filled" status and message
                response.put("status", "filled");
                response.put("Message", availabilityStatus.get("Message"));
                // Both "filled" and "partial" are ordinary business outcomes and answer 200,
                // leaving the client to read "status".
                return ResponseEntity.ok(response);  // HTTP 200 OK
            } else if ("partial".equals(status)) {
                // If slots are partially available, return the available slots
                response.put("status", "partial");
                response.put("Message", availabilityStatus.get("Message"));
                response.put("AvailableSlots", availabilityStatus.get("Data"));
                return ResponseEntity.ok(response);  // HTTP 200 OK
            } else if ("success".equals(status)) {
                // If there are no conflicts, proceed with saving the school registration
                Map<String, Object> savedData = registrationService.saveSchoolRegistration(
                        name, address, mobile, visitorType, schoolname, grade, noofstudents, approxage, language, 
                        signLanguage, visitDayTime);

                if (!savedData.isEmpty()) {
                    // If the registration was saved successfully, return success status
                    response.put("status", "success");
                    response.put("Message", "Registered Successfully!");
                    response.put("Data", savedData);
                    return ResponseEntity.ok(response);  // HTTP 200 OK
                } else {
                    // If saving failed, return fail status
                    response.put("status", "fail");
                    response.put("Message", "Failed to save the data");
                    // An empty saved map after a successful availability check is treated as a
                    // server failure and answered with 500.
                    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);  // HTTP 500 ERROR
                }
            } else {
                // If the status is unexpected, return a generic unexpected error
                response.put("status", "unexpected");
                response.put("Message", "Unexpected error occurred");
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);  // HTTP 500 ERROR
            }

        } catch (Exception e) {
            // Handle any exceptions
            e.printStackTrace();
            // This catch path sets only "Message" and no "status" key, unlike the other failure
            // replies in this method.
            response.put("Message", "Failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);  // HTTP 500 ERROR
        }
    }

    /**
     * Request parameter names are matched case-sensitively to these Java names, so clients must
     * send "Collegename", "Aproxage" and "noofStudents" exactly as spelled, which differs from the
     * school endpoint's "noofstudents". Aproxage is a required primitive double and has no
     * positivity check here.
     */
    @PostMapping("/saveCollegeRegistration")
    public Map<String, Object> saveCollegeRegistration(
    		@RequestParam String name,
            @RequestParam String address,
            @RequestParam String mobile,
            @RequestParam String visitorType,
            @RequestParam String Collegename,
            @RequestParam String department,
            @RequestParam String years,
            @RequestParam int noofStudents,
            @RequestParam double Aproxage,
            @RequestParam String language,
            @RequestParam boolean signLanguage,
            @RequestParam String visitDayTime) {

        // Prepare a response map to send a JSON response
        Map<String, Object> response = new HashMap<>();

        try {
            // Check for availability before saving the college registration
            Map<String, Object> availabilityStatus = registrationService.CollegecheckAvailability(visitDayTime, noofStudents);

            // The same status-driven branching as saveFamilyRegistration, with noofStudents used
            // as the headcount in the availability check.
            String status = (String) availabilityStatus.get("status");

            if ("filled".equals(status)) {
                // If slots are full, return "filled" status and message
                response.put("status", "filled");
                response.put("Message", availabilityStatus.get("Message"));
            }
            else if ("partial".equals(status)) {
                // If slots are partially available, return the available slots
                response.put("status", "partial");
                response.put("Message", availabilityStatus.get("Message"));
                response.put("AvailableSlots", availabilityStatus.get("Data"));
            }
            else if ("success".equals(status)) {
                // If there are no conflicts, proceed with saving the college registration
                Map<String, Object> savedData = registrationService.saveCollegeRegistration(
                		name, address, mobile, visitorType, Collegename, department, years, noofStudents,
                        Aproxage, language, signLanguage, visitDayTime);

                // A non-empty map from the service counts as saved, and its contents are returned
                // under "Data".
                if (savedData.size() > 0) {
                    response.put("status", "success");
                    response.put("Message", "Registered Successfully!");
                    response.put("Data", savedData);
                } else {
                    response.put("status", "fail");
                    response.put("Message", "Failed to save the data");
                }
            } else {
                // Unexpected status
                response.put("status", "unexpected");
                response.put("Message", "Unexpected error occurred");
            }

        } catch (Exception e) {
            // Handle any exceptions
            e.printStackTrace();
            response.put("status", "fail");
            response.put("Message", "Failed");
        }

        // This endpoint answers HTTP 200 for every outcome, including exceptions, so callers must
        // inspect "status".
        return response;
    }
    
    /**
     * Looks a booking up by its reference id. There is no try block, so a service exception or a
     * null result propagates out of the handler instead of producing a map reply.
     */
    @GetMapping("/bookingdetails")
    public ResponseEntity<Map<String, Object>> getBookingDetails(@RequestParam("refId") String refId) {
        Map<String, Object> bookingDetails = registrationService.getBookingByRefId(refId);

        if (bookingDetails.isEmpty()) {
            // An empty result yields 404 with no body at all, not a JSON message.
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                                 .build();
        }

        return ResponseEntity.ok(bookingDetails);
    }
    
    /**
     * The five report endpoints share this shape and differ only in which service query they call.
     * fromDate, toDate and visitorCategory pass through as raw strings, so any format rules are
     * enforced by the service.
     */
    @GetMapping("/getAllData")
    public ResponseEntity<Map<String, Object>> getAllData(
    		@RequestParam String fromDate,
    	    @RequestParam String toDate,
    	    @RequestParam String visitorCategory) {
        System.out.println("Controller: Received Request");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        Map<String, Object> response = new HashMap<>();
        try {
            // Fetch data from the service layer
            List<Map<String, Object>> data = registrationService.getAllData(fromDate, toDate, visitorCategory);
            
            // data.size() runs before the null test below, so a null list throws here and the
            // client gets "Failed to retrieve data" rather than "No Data Found".
            System.out.println("Controller: Rows from Service: " + data.size());

            // The report replies use a capitalised "Status" key, unlike the lowercase "status" of
            // the save endpoints.
            if (data != null && !data.isEmpty()) {
                response.put("Status", "Success");
                response.put("data", data);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
            // Even a failed query answers HTTP 200, so the error is visible only in the body.
            return ResponseEntity.ok(response);
        }
    }
    
    /**
     * Same flow as getAllData but backed by the service's individual-visitor query.
     */
    @GetMapping("/getIndividualData")
    public ResponseEntity<Map<String, Object>> getIndividualData(
    		@RequestParam String fromDate,
            @RequestParam String toDate,
            @RequestParam String visitorCategory) {
        System.out.println("Controller: Received Request");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        Map<String, Object> response = new HashMap<>();
        try {
            // Fetch data from the service layer
            List<Map<String, Object>> data = registrationService.getIndividualData(fromDate, toDate, visitorCategory);
            
            // As in getAllData, a null list fails here and is reported through the catch block.
            System.out.println("Controller: Rows from Service: " + data.size());

            if (data != null && !data.isEmpty()) {
                response.put("Status", "Success");
                response.put("data", data);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
            return ResponseEntity.ok(response);
        }
    }
    
    /**
     * Same flow as getAllData but backed by the family query.
     */
    @GetMapping("/getFamilyData")
    public ResponseEntity<Map<String, Object>> getFamilyData(
    		@RequestParam String fromDate,
            @RequestParam String toDate,
            @RequestParam String visitorCategory) {
        System.out.println("Controller: Received Request");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        Map<String, Object> response = new HashMap<>();
        try {
            // Fetch data from the service layer
            List<Map<String, Object>> data = registrationService.getFamilyData(fromDate, toDate, visitorCategory);
            
            // As in getAllData, a null list fails here and is reported through the catch block.
            System.out.println("Controller: Rows from Service: " + data.size());

            if (data != null && !data.isEmpty()) {
                response.put("Status", "Success");
                response.put("data", data);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
            return ResponseEntity.ok(response);
        }
    }
    
    /**
     * Same flow as getAllData but backed by the school query.
     */
    @GetMapping("/getSchoolData")
    public ResponseEntity<Map<String, Object>> getSchoolData(
    		@RequestParam String fromDate,
            @RequestParam String toDate,
            @RequestParam String visitorCategory) {
        System.out.println("Controller: Received Request");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        Map<String, Object> response = new HashMap<>();
        try {
            // Fetch data from the service layer
            List<Map<String, Object>> data = registrationService.getSchoolData(fromDate, toDate, visitorCategory);
            
            // As in getAllData, a null list fails here and is reported through the catch block.
            System.out.println("Controller: Rows from Service: " + data.size());

            if (data != null && !data.isEmpty()) {
                response.put("Status", "Success");
                response.put("data", data);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
            return ResponseEntity.ok(response);
        }
    }
    
    /**
     * Same flow as getAllData but backed by the college query.
     */
    @GetMapping("/getCollegeData")
    public ResponseEntity<Map<String, Object>> getCollegeData(
    		@RequestParam String fromDate,
            @RequestParam String toDate,
            @RequestParam String visitorCategory) {
        System.out.println("Controller: Received Request");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        Map<String, Object> response = new HashMap<>();
        try {
            // Fetch data from the service layer
            List<Map<String, Object>> data = registrationService.getCollegeData(fromDate, toDate, visitorCategory);
            
            // As in getAllData, a null list fails here and is reported through the catch block.
            System.out.println("Controller: Rows from Service: " + data.size());

            if (data != null && !data.isEmpty()) {
                response.put("Status", "Success");
                response.put("data", data);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
            return ResponseEntity.ok(response);
        }
    }
    
    /**
     * Lists bookings for a mobile number. Because the number is bound as a Long, leading zeros are
     * lost and non-digit input is rejected with 400 before this method runs.
     */
    @GetMapping("/getlist")
    public Map<String, Object> getlist(@RequestParam Long mobileno) {
        Map<String, Object> response = new HashMap<>();
        try {
            List<Map<String, Object>> userList = registrationService.getListByMobileNo(mobileno);

            // Here the null test comes before any use of the list, so a null result gives "No Data
            // Found" rather than an exception.
            if (userList != null && !userList.isEmpty()) {
                // The success reply carries "Message" and "Data" but no "Status" key, while both
                // failure replies set "Status" to "Error".
                response.put("Message", "Success");
                response.put("Data", userList);
            } else {
                response.put("Status", "Error");
                response.put("Message", "No Data Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.put("Status", "Error");
            response.put("Message", "Failed to retrieve data");
        }
        return response;
    }
    
    /**
     * Returns the service's counts map next to the configured visitorLimit so the client can
     * compare booked numbers with the cap itself. There is no try block, so service errors
     * propagate as framework error responses.
     */
    @GetMapping("/getAllBookingCounts")
    public ResponseEntity<Map<String, Object>> getAllBookingCounts() {
        Map<String, Integer> counts = registrationService.getAllBookingCounts();
        Map<String, Object> response = new HashMap<>();
        response.put("counts", counts);
        response.put("limit", visitorLimit);
        return ResponseEntity.ok(response);
    }
    
    
    

}
