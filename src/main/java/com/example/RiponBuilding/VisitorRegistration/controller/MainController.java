/*
 * Maps page URLs to view templates and guards the admin registration page with the session
 * attribute that LoginController sets. The class-level paths combine with each method path, so,
 * for example, both /heritagewalk/home and /home reach the public registration page. Logging out
 * clears the session and sends the browser back to the login page.
 */
package com.example.RiponBuilding.VisitorRegistration.controller;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping({ "/", "", "/heritagewalk" })
public class MainController {

	@GetMapping({"/","","/home"})
	public String viewhome(Model model) {
		return "user/registrationpage";
	}
	
	@GetMapping("/veterinary")
	public String viewveterinary() {
		return "user/veterinary";
	}
	
	@GetMapping("/bookingdetails")
	public String viewbookingdetails(Model model) {
		return "user/Bookingdetails";
	}

	@GetMapping("/login")
	public String viewloginepage(Model model) {
		return "admin/loginpage";
	}

	// Only a session holding user_name sees the details page, and the name is copied into the
	// model for the template. Without it the browser is redirected to the login page.
	@GetMapping("/registration")
	public String viewRegistration(Model model, HttpSession session) {
		String userName = (String) session.getAttribute("user_name");
		if (userName != null) {
			System.out.println("User Name: " + userName);
			model.addAttribute("user_name", userName);
			return "admin/registrationdetailspage";
		} else {
			System.out.println("User Name is null. Redirecting to admin login page.");
			return "redirect:/heritagewalk/login";
		}
	}

	@GetMapping("/logout")
	public String logout(HttpSession session, HttpServletResponse response) {

		try {
			if (session != null) {
				session.invalidate();
				// These headers stop the browser from showing a stored copy of an admin page after
				// logout, for example through the back button. The catch branch sets them too, so
				// both paths end the same way.
				setNoCacheHeaders(response);
			}
			return "redirect:/heritagewalk/login";
		} catch (Exception e) {
			e.printStackTrace();
			setNoCacheHeaders(response);
			return "redirect:/heritagewalk/login";
		}
	}

	private void setNoCacheHeaders(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}
}
