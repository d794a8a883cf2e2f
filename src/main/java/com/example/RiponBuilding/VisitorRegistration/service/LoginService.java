package com.example.RiponBuilding.VisitorRegistration.service;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class LoginService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public String validateLogin(String usernametxt, String passwordtxt) {
        System.out.println("sql:username: '" + usernametxt + "'");
        String sql = "SELECT * FROM login WHERE user_name = ? AND password = ?";

        List<Map<String, Object>> results = jdbcTemplate.queryForList(sql, new Object[]{usernametxt, passwordtxt});
        System.out.println("results:" + results.size());

        if (!results.isEmpty()) {
            Map<String, Object> login = results.get(0);
            return (String) login.get("user_name");
        }
        return null;
    }
}
