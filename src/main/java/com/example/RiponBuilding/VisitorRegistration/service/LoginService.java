/*
 * Checks a username and password against the login table by fetching the row for that user name
 * and comparing the raw password with its stored BCrypt hash. On a match it returns the stored
 * user name, otherwise null.
 */
package com.example.RiponBuilding.VisitorRegistration.service;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class LoginService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

    public String validateLogin(String usernametxt, String passwordtxt) {
        System.out.println("sql:username: '" + usernametxt + "'");
        String sql = "SELECT * FROM login WHERE user_name = ?";

        List<Map<String, Object>> results = jdbcTemplate.queryForList(sql, new Object[]{usernametxt});
        System.out.println("results:" + results.size());

        // Only the first returned row is compared. When no row exists, the short-circuit skips
        // matches entirely, so an unknown user and a wrong password both end in null.
        if (!results.isEmpty() && passwordEncoder.matches(passwordtxt, (String) results.get(0).get("password"))) {
            Map<String, Object> login = results.get(0);
            return (String) login.get("user_name");
        }
        return null;
    }
}
