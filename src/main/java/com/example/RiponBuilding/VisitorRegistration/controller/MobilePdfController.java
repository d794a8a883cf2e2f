/*
 * Builds a one-page booking confirmation PDF in memory for a stored registration and returns it as
 * a download. The booking row comes from RegistrationService.getById as a map keyed by column
 * name, and the caller must also present that row's ref_id. Column values are converted to strings
 * with null defaults. They are then laid out with iText as header text, a two-column label/value
 * table chosen by visitor_category, and a fixed list of guidelines. addRowToTable appends one
 * borderless label/value pair per call.
 */
package com.example.RiponBuilding.VisitorRegistration.controller;

import com.example.RiponBuilding.VisitorRegistration.service.RegistrationService;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/heritagewalk/api/pdf")
public class MobilePdfController {

	@Autowired
	private RegistrationService registrationService;

	@GetMapping("/download")
	public ResponseEntity<byte[]> downloadPdf(@RequestParam("ID") String ID, @RequestParam("refId") String refId) {
		try {
			// getById must return a non-null map. Only DocumentException is caught below, so any
			// other failure here or in the casts propagates to Spring.
			Map<String, Object> getbyId = registrationService.getById(ID);
			// Only the holder of the booking's reference ID may download its confirmation
			if (!refId.equals(getbyId.get("ref_id"))) {
				// A mismatch, including a row with no ref_id, returns 403 with an empty body.
				return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
			}

			String visitorType = (String) getbyId.get("visitor_category");
			String Name = (String) getbyId.get("reg_username");

			String AadhaarID = "";

			// Handle aadhar_no conversion from Long to String
			long aadhaarID = getbyId.get("aadhar_no") == null ? 0L : (long) getbyId.get("aadhar_no");
			AadhaarID = Long.toString(aadhaarID);

			String VisitingDate = (String) getbyId.get("visting_day_time");

			// cdate must be present and hold a LocalDateTime. It is placed in the server's default
			// zone and formatted in that same zone, so the printed yyyy-MM-dd is the stored
			// calendar date with the time dropped.
			LocalDateTime registeredDate = (LocalDateTime) getbyId.get("cdate");

			// Convert LocalDateTime to Date (if needed)
			Date regdate = Date.from(registeredDate.atZone(ZoneId.systemDefault()).toInstant());

		 	// Format the Date to display only the date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String RegisteredDate = sdf.format(regdate);

			// Handle family_mem_count conversion from Integer to String
			int familyMembersCount = getbyId.get("family_mem_count") == null ? 0
					: (int) getbyId.get("family_mem_count");
			String FamilyMembersCount = Integer.toString(familyMembersCount);

			// Handle institution_name (defaulting to empty string if null)
			String InstitutionName = getbyId.get("institution_name") == null ? ""
					: (String) getbyId.get("institution_name");

			// Handle no_of_students conversion from Long to String
			long NoOfStudns = getbyId.get("no_of_students") == null ? 0L : (long) getbyId.get("no_of_students");
			String noOfStudns = Long.toString(NoOfStudns);

			// Create a ByteArrayOutputStream to hold the PDF data
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			// Initialize the PDF document
			Document document = new Document();
			// The writer is bound to the document before open(), so everything added afterwards is
			// encoded into outputStream.
			PdfWriter.getInstance(document, outputStream);
			document.open();

			// Add Logo
			try {
				// If the logo resource is absent, getResource returns null and Image.getInstance
				// throws. The empty catch lets the PDF be built without a logo.
				Image logo = Image.getInstance(getClass().getResource("/static/images/logo.png"));
				logo.scaleToFit(80, 40); // Adjust logo size
				logo.setAlignment(Image.ALIGN_CENTER);
				document.add(logo);
			} catch (Exception e) {
				// Continue execution without crashing the PDF generation
			}
			// Title - Corporation name
			Font headerFont = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, new BaseColor(21, 69, 93));
			Paragraph headerText = new Paragraph("Greater Chennai Corporation", headerFont);

			headerText.setAlignment(Element.ALIGN_CENTER);

			headerText.setSpacingAfter(20f);
			document.add(headerText);

			// Title - Booking Confirmed
			Font titleFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD, new BaseColor(34, 139, 34));
			Paragraph title = new Paragraph("Booking Confirmed!", titleFont);
			title.setAlignment(Element.ALIGN_CENTER);
			document.add(title);

			// Subtitle
			Font subtitleFont = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, new BaseColor(0, 128, 0)); // green
			Paragraph subtitle = new Paragraph(
					"Your visit to the Ripon Buildings has been successfully scheduled.\nWe look forward to welcoming you!",
					subtitleFont);
			subtitle.setAlignment(Element.ALIGN_CENTER);
			subtitle.setSpacingAfter(10f);
			document.add(subtitle);

			document.add(new Chunk(new LineSeparator())); // Line separator between fields
			document.add(new Paragraph("\n")); // Adds a blank line

			Font fieldFont = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD); // Bold for field names
			Font valueFont = new Font(Font.FontFamily.HELVETICA, 10);

			// First Table - General Booking Details
			PdfPTable table1 = new PdfPTable(2);
			table1.setWidthPercentage(100);
			table1.setSpacingAfter(5f);
			// Relative widths of 1:2 give the label column one third and the value column two
			// thirds of the full page width.
			table1.setWidths(new float[] { 1, 2 });

			// Individual booking details
			if ("individual".equalsIgnoreCase(visitorType)) {
				addRowToTable(table1, "ID:" , ID, fieldFont, valueFont);
				addRowToTable(table1, "Name:", Name, fieldFont, valueFont);
				addRowToTable(table1, "Aadhaar ID:", AadhaarID, fieldFont, valueFont);
				addRowToTable(table1, "Visitor Type:", visitorType, fieldFont, valueFont);
				addRowToTable(table1, "Visiting Date (From 8 AM to 9 AM):", VisitingDate, fieldFont, valueFont);
				addRowToTable(table1, "Registered Date:", RegisteredDate, fieldFont, valueFont);
			} else if ("family".equalsIgnoreCase(visitorType)) {
				// Family booking details
				addRowToTable(table1, "ID:" , ID, fieldFont, valueFont);
				addRowToTable(table1, "Name:", Name, fieldFont, valueFont);
				addRowToTable(table1, "Aadhaar ID:", AadhaarID, fieldFont, valueFont);
				addRowToTable(table1, "Visitor Type:", visitorType, fieldFont, valueFont);
				addRowToTable(table1, "Visiting Date (From 8 AM to 9 AM):", VisitingDate, fieldFont, valueFont);
				addRowToTable(table1, "Family Members Count:", FamilyMembersCount, fieldFont, valueFont);
				addRowToTable(table1, "Registered Date:", RegisteredDate, fieldFont, valueFont);
			} else if ("school".equalsIgnoreCase(visitorType) || "college".equalsIgnoreCase(visitorType)) {
				// School/College booking details
				addRowToTable(table1, "ID:" , ID, fieldFont, valueFont);
				addRowToTable(table1, "Name:", Name, fieldFont, valueFont);
				addRowToTable(table1, "Visitor Type:", visitorType, fieldFont, valueFont);
				addRowToTable(table1, "Institution Name:", InstitutionName, fieldFont, valueFont);
				addRowToTable(table1, "Visiting Date (From 8 AM to 9 AM):", VisitingDate, fieldFont, valueFont);
				addRowToTable(table1, "Number of Students:", noOfStudns, fieldFont, valueFont);
				addRowToTable(table1, "Registered Date:", RegisteredDate, fieldFont, valueFont);
			}

			document.add(table1);

			// Add separator between fields
			document.add(new Chunk(new LineSeparator())); // Line separator between fields

			document.add(new Paragraph("\n")); // Adds a blank line
			// Guidelines for Participants Section
			Font guidelinesTitleFont = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.RED);
			Paragraph guidelinesTitle = new Paragraph("Guidelines for Participants:", guidelinesTitleFont);
			guidelinesTitle.setSpacingBefore(10f);
			document.add(guidelinesTitle);

			// Adding space before the bullet points
			document.add(new Paragraph("\n")); // Adds a blank line

			// Create a bulleted list
			List unorderedList = new List(false); // false for unordered list
			// Each item is prefixed with this bullet string instead of the list's default symbol.
			unorderedList.setListSymbol("• ");

			// Adding bullet points as separate ListItems
			unorderedList.add(new ListItem("Individuals are responsible for their own belongings."));
			unorderedList.add(new ListItem("Littering on the campus is strictly prohibited."));
			unorderedList.add(new ListItem("No food or eatables are allowed inside the campus."));
			unorderedList.add(new ListItem(
					"Families/Schools/Colleges are responsible for the children/students accompanying you for the heritage walk."));

			// Add the unordered list to the document
			document.add(unorderedList);

			// close() must run before toByteArray because it finishes writing the PDF. Bytes read
			// earlier would form an incomplete file.
			document.close();

			// Prepare the response
			byte[] pdfBytes = outputStream.toByteArray();
			// Content-Disposition set to attachment makes browsers save the bytes as
			// Booking_confirmation.pdf rather than display them inline.
			return ResponseEntity.ok()
					.header("Content-Disposition", "attachment; filename=Booking_confirmation.pdf")
					.contentType(MediaType.APPLICATION_PDF).body(pdfBytes);

		} catch (DocumentException e) {
			e.printStackTrace();
			// Returns 500 with an empty body when iText reports a layout or writing error.
			return ResponseEntity.internalServerError().build();
		}
	}

	/**
	 * Adds exactly two cells, label then value, so in the two-column table above each call fills
	 * one row. Because borders are removed, the 5-point bottom padding is what separates one row
	 * from the next.
	 */
	private void addRowToTable(PdfPTable table, String field, String value, Font fieldFont, Font valueFont) {
		PdfPCell fieldCell = new PdfPCell(new Phrase(field, fieldFont));
		fieldCell.setBorder(Rectangle.NO_BORDER);
		fieldCell.setPaddingBottom(5f);
		PdfPCell valueCell = new PdfPCell(new Phrase(value, valueFont));
		valueCell.setBorder(Rectangle.NO_BORDER);
		valueCell.setPaddingBottom(5f);
		table.addCell(fieldCell);
		table.addCell(valueCell);
	}
}
