/*
 * Records visitor bookings in registration_details and reports how much of a day's visitor
 * capacity is left. The capacity checks add up a head count for one visit date (1 per individual
 * row, family_mem_count per family row, no_of_students per school or college row) and compare it
 * with the configured visitor.limit. The save methods insert one row each, tagged with a random
 * UUID ref_id, and return the generated key together with that ref_id. The read methods fetch rows
 * by ref id, id, mobile number or a date range with a category filter. Checks and saves are
 * independent calls, and nothing in this class runs them together.
 */
package com.example.RiponBuilding.VisitorRegistration.service;

import jakarta.transaction.Transactional;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
public class RegistrationService {

    /**
     * Spring injects this, and every query and insert in the class goes through it.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Daily head-count capacity read from the visitor.limit property. Each availability check
     * measures the day's total against this number.
     */
    @Value("${visitor.limit}")
    private int visitorLimit;

    /**
     * Returns true only while the day's total is strictly below the limit. With a limit of 100, a
     * total of 99 gives true and 100 gives false. The check ignores how many people the new
     * booking brings, so it suits a single visitor.
     */
    public boolean IndividualCheckAvailability(String visitDayTime) {
        // Each of the three terms is wrapped in COALESCE, so a day with no matching rows
        // contributes 0 instead of NULL. The date filter compares only the date part of
        // visting_day_time with the passed string.
        String sql="    SELECT\n" +
                "        COALESCE(COUNT(CASE WHEN visitor_category = 'individual' THEN 1 ELSE NULL END), 0) +\n" +
                "        COALESCE(SUM(CASE WHEN visitor_category = 'family' THEN family_mem_count ELSE 0 END), 0) +\n" +
                "        COALESCE(SUM(CASE WHEN visitor_category IN ('school', 'college') THEN no_of_students ELSE 0 END), 0)\n" +
                "        AS total_sum\n" +
                "    FROM\n" +
                "        registration_details\n" +
                "    WHERE\n" +
                "        DATE(visting_day_time) = ?\n";
        // An aggregate query without GROUP BY always yields exactly one row, so queryForObject
        // gets a single value even for an empty day.
        Integer totalSum = jdbcTemplate.queryForObject(sql, new Object[]{visitDayTime}, Integer.class);
        System.out.println("totalSum==="+totalSum);
        // The null test guards the unboxing in the comparison; a null total is reported as
        // unavailable.
        return (totalSum!=null &&  totalSum < visitorLimit);
    }
    /**
     * Reports one of three outcomes in the "status" key: "filled" when no slots remain, "partial"
     * when the family is larger than the remaining slots (with the remaining count under "Data"),
     * and "success" otherwise. For example, with limit 100 and a booked total of 95, a family of 8
     * gets "partial" with Data 5, and a family of 5 gets "success".
     */
    public Map<String, Object> FamilycheckAvailability(String visitDayTime, int familyMembers) {
        Map<String, Object> response = new HashMap<>();
        // A single CASE inside one SUM yields the same head count as the three separate terms used
        // in IndividualCheckAvailability. Rows in any other category add 0.
        String sql="    SELECT\n" +
                "        COALESCE(SUM(\n" +
                "            CASE\n" +
                "                WHEN visitor_category = 'individual' THEN 1\n" +
                "                WHEN visitor_category = 'family' THEN family_mem_count\n" +
                "                WHEN visitor_category IN ('school', 'college') THEN no_of_students\n" +
                "                ELSE 0\n" +
                "            END\n" +
                "        ), 0) AS total_sum\n" +
                "    FROM registration_details\n" +
                "    WHERE DATE(visting_day_time) = ?\n";

        Integer totalSum = jdbcTemplate.queryForObject(sql, new Object[]{visitDayTime}, Integer.class);
        // A null total is treated as nothing booked, so the whole limit is available.
        int remainingSlots = visitorLimit - (totalSum != null ? totalSum : 0);
        // The remaining count goes negative when bookings already exceed the limit (total 102 with
        // limit 100 gives -2), and that case is also reported as "filled".
        if (remainingSlots <= 0) {
            response.put("status", "filled");
            response.put("Message", "The bookings are full on this date, so please try for another day.");
        } else if (familyMembers > remainingSlots) {
            response.put("status", "partial");
            response.put("Message", "The family members exceed the available slots. Only " + remainingSlots + " slots are available.");
            response.put("Data", remainingSlots);
        } else {
            response.put("status", "success");
            response.put("Message","ok");
        }
        return response;
    }

    /**
     * Same head count and the same three-way outcome as the family check, applied to the number of
     * students in the group. The map keys ("status", "Message", "Data") match the family check.
     */
    public Map<String, Object> SchoolcheckAvailability(String visitDayTime, int noOfStudents) {
        Map<String, Object> response = new HashMap<>();

        String sql="    SELECT\n" +
                "        COALESCE(SUM(\n" +
                "            CASE\n" +
                "                WHEN visitor_category = 'individual' THEN 1\n" +
                "                WHEN visitor_category = 'family' THEN family_mem_count\n" +
                "                WHEN visitor_category IN ('school', 'college') THEN no_of_students\n" +
                "                ELSE 0\n" +
                "            END\n" +
                "        ), 0) AS total_sum\n" +
                "    FROM registration_details\n" +
                "    WHERE DATE(visting_day_time) = ?\n";
        Integer totalSum = jdbcTemplate.queryForObject(sql, new Object[]{visitDayTime}, Integer.class);
        int remainingSlots = visitorLimit - (totalSum != null ? totalSum : 0);
        if (remainingSlots <= 0) {
            response.put("status", "filled");
            response.put("Message", "The bookings are full on this date, so please try for another day.");
        } else if (noOfStudents > remainingSlots) {
            response.put("status", "partial");
            response.put("Message", "The number of students exceeds the available slots. Only " + remainingSlots + " slots are available.");
            response.put("Data", remainingSlots);
        } else {
            response.put("status", "success");
            response.put("Message","ok");
        }
        return response;
    }

    /**
     * Identical in query and branching to the school check, so school and college groups draw on
     * the same daily capacity.
     */
    public Map<String, Object> CollegecheckAvailability(String visitDayTime, int noOfStudents) {
        Map<String, Object> response = new HashMap<>();

        String sql="    SELECT\n" +
                "        COALESCE(SUM(\n" +
                "            CASE\n" +
                "                WHEN visitor_category = 'individual' THEN 1\n" +
                "                WHEN visitor_category = 'family' THEN family_mem_count\n" +
                "                WHEN visitor_category IN ('school', 'college') THEN no_of_students\n" +
                "                ELSE 0\n" +
                "            END\n" +
                "        ), 0) AS total_sum\n" +
                "    FROM registration_details\n" +
                "    WHERE DATE(visting_day_time) = ?\n";

        Integer totalSum = jdbcTemplate.queryForObject(sql, new Object[]{visitDayTime}, Integer.class);
        int remainingSlots = visitorLimit - (totalSum != null ? totalSum : 0);
        if (remainingSlots <= 0) {
            response.put("status", "filled");
            response.put("Message", "The bookings are full on this date, so please try for another day.");
        } else if (noOfStudents > remainingSlots) {
            response.put("status", "partial");
            response.put("Message", "The number of students exceeds the available slots. Only " + remainingSlots + " slots are available.");
            response.put("Data", remainingSlots);
        } else {
            response.put("status", "success");
            response.put("Message","ok");
        }
        return response;
    }

    /**
     * Inserts one individual booking and returns its generated Id, category and ref id. The ref id
     * is created before the insert so that it can be stored in the row and handed back to the
     * caller without a second query. visitDayTime is bound as a plain string, so the database does
     * the conversion to its column type.
     */
    public Map<String, Object> saveIndividualRegistration(
            String name,
            String address,
            String mobile,
            String visitorType,
            BigInteger aadhar,
            int age,
            String visitDayTime,
            String language,
            boolean signLanguage) {
        System.out.println("visitDayTime: " + visitDayTime);
        String refId = UUID.randomUUID().toString();
        String sql = "INSERT INTO registration_details (reg_username, reg_address, mobile_no, visitor_category, aadhar_no, age, guide_lang, sign_lang, visting_day_time,ref_id) VALUES (?,?,?,?,?,?,?,?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            ps.setString(2, address);
            ps.setString(3, mobile);
            ps.setString(4, visitorType);
            // setObject passes the BigInteger through and leaves the mapping to a SQL numeric type
            // to the JDBC driver.
            ps.setObject(5, aadhar);
            ps.setInt(6, age);
            ps.setString(7, language);
            ps.setBoolean(8, signLanguage);
            ps.setString(9, visitDayTime);
            ps.setString(10, refId);
            return ps;
        }, keyHolder);
        // getKey() expects a single generated key column and returns it as a Number. A positive Id
        // leads to the success map; otherwise only a "Message" of "Error" is returned.
        int registrationId = keyHolder.getKey().intValue();
        Map<String, Object> response = new HashMap<>();
        System.out.println("size = "+response.size());
        if (registrationId > 0) {
            System.out.println("CHECKED");
            response.put("Id",registrationId);
            response.put("visitor_category", visitorType);
            response.put("refId", refId);
            return response;
        } else {
            response.put("Message", "Error");
        }
        return response;
    }

    /**
     * Inserts a family booking with the same personal columns as an individual one, plus the total
     * member count and its breakdown by age group. The breakdown values are stored as given and
     * are not checked here against familyMembers.
     */
    public Map<String, Object> saveFamilyRegistration(
        String name, String address, String mobile, String visitorType,
        BigInteger aadhar, int age, String visitDayTime, String language,
        boolean signLanguage, int familyMembers, int childrenBelow5, 
        int children6to17, int adults) {

	    String refId = UUID.randomUUID().toString();

	    String sqlQuery = "insert into registration_details (reg_username, reg_address, mobile_no, visitor_category, "
	            + "aadhar_no, age, guide_lang, sign_lang, visting_day_time, family_mem_count, below5_year_count, "
	            + "children_bw_6and17, adults_count,ref_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	    KeyHolder keyHolder = new GeneratedKeyHolder();
	    jdbcTemplate.update(connection -> {
	        PreparedStatement ps = connection.prepareStatement(sqlQuery, Statement.RETURN_GENERATED_KEYS);
	        ps.setString(1, name);
	        ps.setString(2, address);
	        ps.setString(3, mobile);
	        ps.setString(4, visitorType);
	        ps.setObject(5, aadhar);
	        ps.setInt(6, age);
	        ps.setString(7, language);
	        ps.setBoolean(8, signLanguage);
	        ps.setString(9, visitDayTime);
	        ps.setInt(10, familyMembers);
	        ps.setInt(11, childrenBelow5);
	        ps.setInt(12, children6to17);
	        ps.setInt(13, adults);
	        ps.setString(14, refId);
	        return ps;
	    }, keyHolder);

	    // The response has the same shape as the one from saveIndividualRegistration: either Id,
	    // visitor_category and refId, or just Message.
	    int registrationId = keyHolder.getKey().intValue();
	    Map<String, Object> response = new HashMap<>();
	    if (registrationId > 0) {
	        response.put("Id", registrationId);
            response.put("visitor_category", visitorType);
            response.put("refId", refId);
	    } else {
	        response.put("Message", "Error");
	    }
	    return response;
	}

    /**
     * Inserts a school group booking. schoolname goes into institution_name, grade into grade_year
     * and approxage into students_age. No aadhar number or personal age is stored for this
     * category.
     */
    public Map<String, Object> saveSchoolRegistration(
            String name, String address, String mobile, String visitorType, String schoolname	,String grade,
            int noofstudents, double approxage, String language, boolean signLanguage,String visitDayTime) {
        String refId = UUID.randomUUID().toString();
            String sqlQuery = "insert into registration_details (reg_username, reg_address, mobile_no, visitor_category, institution_name, grade_year, no_of_students, students_age, guide_lang, sign_lang, visting_day_time,ref_id) values (?,?,?,?,?,?,?,?,?,?,?,?)";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            jdbcTemplate.update(connection -> {
                PreparedStatement ps = connection.prepareStatement(sqlQuery, Statement.RETURN_GENERATED_KEYS);
                ps.setString(1, name);
                ps.setString(2, address);
                ps.setString(3, mobile);
                ps.setString(4, visitorType);
                ps.setObject(5, schoolname);
                ps.setString(6, grade);
                ps.setInt(7, noofstudents);
                ps.setDouble(8, approxage);
                ps.setString(9, language);
                ps.setBoolean(10, signLanguage);
                ps.setString(11, visitDayTime);
                ps.setString(12, refId);
                return ps;
            }, keyHolder);
            // The response follows the same success or error shape as the other save methods.
            int registrationId = keyHolder.getKey().intValue();
            Map<String, Object> response = new HashMap<>();
            if (registrationId>0){
                response.put("Id",registrationId);
                response.put("visitor_category", visitorType);
                response.put("refId", refId);
            } else {
                response.put("Message", "Error");
            }
            return response;
        }

    /**
     * Inserts a college group booking, which adds a department column to the school layout, with
     * years stored in grade_year. Aproxage must not be null, because setDouble takes a primitive
     * and unboxing null throws a NullPointerException.
     */
    public Map<String, Object> saveCollegeRegistration(
            String name, String address, String mobile, String visitorType, String Collegename, String department,
            String years, int noofStudents, Double Aproxage, String language, boolean signLanguage,String visitDayTime) {

        String refId = UUID.randomUUID().toString();

        String sqlQuery = "INSERT INTO registration_details\n" +
                "  (reg_username, reg_address, mobile_no, visitor_category,\n" +
                "   institution_name, department, grade_year,\n" +
                "   no_of_students, students_age, guide_lang,\n" +
                "   sign_lang, visting_day_time, ref_id)\n" +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)\n";

        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement ps = connection.prepareStatement(sqlQuery, Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            ps.setString(2, address);
            ps.setString(3, mobile);
            ps.setString(4, visitorType);
            ps.setString(5, Collegename);
            ps.setString(6, department);
            ps.setString(7, years);
            ps.setInt   (8, noofStudents);
            ps.setDouble(9, Aproxage);
            ps.setString(10, language);
            ps.setBoolean(11, signLanguage);
            ps.setString(12, visitDayTime);
            ps.setString(13, refId);
            return ps;
        }, keyHolder);

        int registrationId = keyHolder.getKey().intValue();
        Map<String, Object> response = new HashMap<>();
        if (registrationId > 0) {
            response.put("Id", registrationId);
            response.put("visitor_category", visitorType);
            response.put("refId", refId);
        } else {
            response.put("Message", "Error");
        }
        return response;
    }


    /**
     * queryForMap expects exactly one row. When no row matches, the caught exception turns into an
     * immutable empty map. More than one matching row raises a different exception, which is not
     * caught here.
     */
    public Map<String, Object> getBookingByRefId(String refId) {
        String sql = "SELECT * FROM registration_details WHERE ref_id = ?";
        try {
            return jdbcTemplate.queryForMap(sql, refId);
        } catch (EmptyResultDataAccessException e) {
            return Collections.emptyMap();
        }

    }

    /**
     * Matching on both Id and visitor_category means a correct Id with the wrong category finds
     * nothing. A miss returns a new, mutable HashMap.
     */
    public Map<String, Object> getBookingByIdAndType(int id,String visitorType) {
        String sql="SELECT * FROM registration_details WHERE Id = ? AND visitor_category = ?";
        try {
            return jdbcTemplate.queryForMap(sql,id,visitorType);
        }catch (EmptyResultDataAccessException e) {
            return new HashMap<>();
        }
    }


    /**
     * Dates must be strings in year-month-day form for STR_TO_DATE, and BETWEEN includes both end
     * dates. The table is qualified with its schema name here, unlike in the insert and lookup
     * methods.
     */
    @Transactional
    public List<Map<String, Object>> getAllData(String fromDate, String toDate, String visitorCategory) {
        System.out.println("Service: Received Parameters");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        String sql = "SELECT * FROM gcc_ripon_building.registration_details WHERE DATE(visting_day_time) " +
                "BETWEEN STR_TO_DATE(?, '%Y-%m-%d') " +
                "AND STR_TO_DATE(?, '%Y-%m-%d')";

        // The number of bound arguments must match the placeholders, so the category filter and
        // its third argument are added together. "all", in any letter case, skips the filter
        // entirely.
        if (!"all".equalsIgnoreCase(visitorCategory)) {
            sql += " AND visitor_category = ?";
            return jdbcTemplate.queryForList(sql, fromDate, toDate, visitorCategory);
        } else {
            return jdbcTemplate.queryForList(sql, fromDate, toDate);
        }
    }

    /**
     * Returns a fixed set of columns for one category over an inclusive date range, with cdate
     * formatted as day-month-year. Unlike getAllData, the category filter is always applied.
     */
    @Transactional
    public List<Map<String, Object>> getIndividualData(String fromDate, String toDate, String visitorCategory) {
        System.out.println("Service: Received Parameters");
        System.out.println("From Date: " + fromDate);
        System.out.println("To Date: " + toDate);
        System.out.println("Visitor Category: " + visitorCategory);

        String sql = "SELECT Id , reg_username, reg_address , mobile_no , aadhar_no , age, guide_lang , sign_lang , visting_day_time , "
        		+ "DATE_FORMAT(cdate, '%d-%m-%Y') AS cdate "
				+ " FROM gcc_ripon_building.registration_details "
        		+ "WHERE DATE(visting_day_time) "
                + "BETWEEN STR_TO_DATE(?, '%Y-%m-%d') "
                + "AND STR_TO_DATE(?, '%Y-%m-%d') AND visitor_category = ?";

        System.out.println("Service: Executing Query: " + sql);

        List<Map<String, Object>> result = jdbcTemplate.queryForList(sql, fromDate, toDate, visitorCategory);
        System.out.println("Service: Query Result: " + result.size() + " rows");

        return result;
    }
    /**
     * Same date and category filter as getIndividualData, adding visitor_category and the family
     * breakdown columns to the selection.
     */
    @Transactional
    public List<Map<String, Object>> getFamilyData(String fromDate, String toDate, String visitorCategory) {
        String sql = "SELECT Id, reg_username, reg_address, mobile_no, visitor_category, guide_lang, " +
                "sign_lang, visting_day_time, DATE_FORMAT(cdate, '%d-%m-%Y') AS cdate, " +
                "aadhar_no, age, family_mem_count, below5_year_count, " +
                "children_bw_6and17, adults_count " +
                "FROM gcc_ripon_building.registration_details " +
                "WHERE DATE(visting_day_time) BETWEEN STR_TO_DATE(?, '%Y-%m-%d') AND STR_TO_DATE(?, '%Y-%m-%d') " +
                "AND visitor_category = ?";

        return jdbcTemplate.queryForList(sql, fromDate, toDate, visitorCategory);
    }



    /**
     * Selects the institution, grade, student count and student age columns for group bookings.
     * The embedded \r\n sequences act only as whitespace in the SQL.
     */
    @Transactional
    public List<Map<String, Object>> getSchoolData(String fromDate, String toDate, String visitorCategory) {
        String sql = "SELECT Id, reg_username, reg_address, mobile_no, visitor_category, guide_lang, sign_lang, visting_day_time, "
                + "DATE_FORMAT(cdate, '%d-%m-%Y') AS cdate, institution_name, "
                + "grade_year, no_of_students, students_age " 
                +" FROM gcc_ripon_building.registration_details "
                + " \r\nwhere\r\n"
        		+ "DATE(visting_day_time) BETWEEN STR_TO_DATE(?, '%Y-%m-%d') AND STR_TO_DATE(?, '%Y-%m-%d')\r\n"
                + "And visitor_category = ?";
        return jdbcTemplate.queryForList(sql, fromDate, toDate, visitorCategory);
    }

    /**
     * Same as the school listing, plus the department column.
     */
    @Transactional
    public List<Map<String, Object>> getCollegeData(String fromDate, String toDate, String visitorCategory) {
        String sql = "SELECT Id, reg_username, reg_address, mobile_no, visitor_category, guide_lang, sign_lang, visting_day_time, "
                + "DATE_FORMAT(cdate, '%d-%m-%Y') AS cdate, institution_name, department, grade_year, no_of_students, students_age " +
                " FROM gcc_ripon_building.registration_details " +
                "\r\nwhere\r\n"
        		+ "DATE(visting_day_time) BETWEEN STR_TO_DATE(?, '%Y-%m-%d') " +
                "AND STR_TO_DATE(?, '%Y-%m-%d')\r\n"
                + "And visitor_category = ?";
        return jdbcTemplate.queryForList(sql, fromDate, toDate, visitorCategory);
    }
    /**
     * Returns every booking with that mobile number, or an empty list when none match.
     */
    public List<Map<String,Object>> getListByMobileNo(Long mobileno){
    	String sql=" SELECT * FROM  registration_details WHERE mobile_no = ?";
    	 return jdbcTemplate.queryForList(sql, mobileno);
    }
    /**
     * The exception from queryForMap is not caught here, so an unknown id propagates
     * EmptyResultDataAccessException to the caller.
     */
    public Map<String, Object> getById(String id){
    	String sql= "SELECT * FROM registration_details WHERE id = ?";
    	return jdbcTemplate.queryForMap(sql, id);

    }

    /**
     * Groups by the full visting_day_time value rather than by its date part, so bookings on the
     * same day at different times produce separate entries. The result maps each time value to its
     * head count.
     */
    public Map<String, Integer> getAllBookingCounts() {
        String sql = "    SELECT visting_day_time,\n" +
                "           SUM(\n" +
                "             CASE\n" +
                "               WHEN visitor_category = 'Individual' THEN 1\n" +
                "               WHEN visitor_category = 'Family' THEN COALESCE(family_mem_count, 0)\n" +
                "               WHEN visitor_category = 'School' THEN COALESCE(no_of_students, 0)\n" +
                "               WHEN visitor_category = 'College' THEN COALESCE(no_of_students, 0)\n" +
                "               ELSE 0\n" +
                "             END\n" +
                "           ) AS total_visitors\n" +
                "    FROM registration_details\n" +
                "    GROUP BY visting_day_time\n";

        List<Map<String, Object>> results = jdbcTemplate.queryForList(sql);

        // GROUP BY yields one row per distinct visting_day_time, so each put normally adds a new
        // key.
        Map<String, Integer> counts = new HashMap<>();
        for (Map<String, Object> row : results) {
            String date = (String) row.get("visting_day_time");
            // Goes through Number because the Java type returned for SUM depends on the driver,
            // for example BigDecimal.
            Integer total = ((Number) row.get("total_visitors")).intValue();
            counts.put(date, total);
        }

        return counts;
    }
}
