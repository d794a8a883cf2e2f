/*
 * Handles the admin login form post. The credentials go to LoginService, and on success the
 * returned user name is stored in the HTTP session under user_name, which MainController's
 * registration page checks before it renders.
 */
package com.example.RiponBuilding.VisitorRegistration.controller;

import com.example.RiponBuilding.VisitorRegistration.service.LoginService;

import jakarta.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/heritagewalk/registration")
public class LoginController {
	@Autowired
	private LoginService loginService;
	
	/**
	 * Served at /heritagewalk/registration/validatelogin. Both form parameters are required, so
	 * Spring rejects a request missing either one before this body runs.
	 */
	@PostMapping("/validatelogin")
	public ResponseEntity <?> checkLogin(@RequestParam String usernametxt, @RequestParam String passwordtxt,HttpSession session){
		try {
			String userName = loginService.validateLogin(usernametxt, passwordtxt);
			System.out.println("Received username: " + usernametxt);
			System.out.println("username .....:" + userName);
			
			// A null result from validateLogin means the credentials did not match, and any
			// non-null name is treated as the logged-in user.
			if(userName != null) {
				                   //key  //value
				session.setAttribute("user_name", userName);
				return ResponseEntity.ok(userName);
				
			}else {
				return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Invalid username or password");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the service, such as a lookup failure, is reported as 500 with a
			// fixed message instead of reaching Spring's error handling.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Internal server error occurred");
		}
	}
	
	

}
