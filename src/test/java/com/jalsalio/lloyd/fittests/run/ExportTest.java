/*
 * Robolectric tests of the results export. Each test stores sessions and results in the app's
 * database, then drives either the results list or one session's results screen to send a mail. It
 * then opens the attached spreadsheet with jxl and checks its sheets and cells. mailed takes the
 * next started activity from the screen's shadow, so each export click is paired with exactly one
 * mailed call, in order. Cells are read as getCell(column, row), both counted from zero.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.ResultsData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/** The mail the chooser offers, with the workbook it carries. */
	private static Workbook mailed(Activity screen, String subject) throws Exception {
		// getNextStartedActivity removes the intent it returns from the shadow's queue. If an
		// export started nothing, chooser is null and the getAction call below fails.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent under EXTRA_INTENT. The type, subject and
		// attachment are all read from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("application/excel", mail.getType());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment's path is taken from the stream URI.
		File xls = new File(uri.getPath());
		// Only the end of the parent folder and the extension are pinned, so the storage root
		// above FITTESTS is left free.
		assertTrue(xls.getParent().endsWith("/FITTESTS/Run/Export") && xls.getName().endsWith(".xls"));
		// jxl parses the file here and throws if it is not a readable xls workbook.
		return Workbook.getWorkbook(xls);
	}

	@Test
	public void exportModeMailsTheSelectedSessionsOrAllOfThemAsOneSheetEach() throws Exception {
		// Both sessions share the same timestamp, so their sheets get the same date name. Ann's
		// values (12.5 in the first, 11.5 in the second) show which session a sheet came from.
		FitTests home = home();
		long now = System.currentTimeMillis();
		int ann = profile("Ann");
		TestSessions first = session(2, "Morning", now);
		value(result(first, ann, 1), 1, 12.5, 0);
		TestSessions second = session(3, "Evening", now);
		value(result(second, ann, 1), 1, 11.5, 0);

		TPTableTestsViewController list = openResults(home);
		// The export button must be on screen, not only present in the layout.
		assertTrue(TestScreens.inSight(list.findViewById(R.id.vimagetext_export)));
		ListView lv = list.findViewById(R.id.lv_table_test_view);
		// export mode left with nothing selected sends nothing
		list.findViewById(R.id.vimagetext_export).performClick();
		// The first click enters export mode and this one leaves it. With no row selected no
		// intent is started, which the assertNull below proves.
		list.findViewById(R.id.vimagetext_export).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.vimagetext_export).performClick();
		rows(lv);
		// The selected row is the session holding 11.5, as the cell check below confirms.
		shadowOf(lv).performItemClick(1);
		list.findViewById(R.id.vimagetext_export).performClick();
		Workbook book = mailed(list, XML.getString("export_mailTitle"));
		// getDateInstance uses the default locale's medium date style, the same text the export is
		// expected to use as the sheet name.
		String day = DateFormat.getDateInstance().format(new Date(now));
		assertEquals(1, book.getNumberOfSheets());
		assertEquals(day, book.getSheet(0).getName());
		// Column 2, row 6 holds the passage value with three decimals in the default locale, for
		// example "11.500".
		assertEquals(String.format("%.3f", 11.5), book.getSheet(0).getCell(2, 6).getContents());

		list.findViewById(R.id.vimagetext_export).performClick();
		// From export mode, export_all sends every session without any row selected.
		list.findViewById(R.id.vimagetext_export_all).performClick();
		book = mailed(list, XML.getString("export_mailTitle"));
		assertEquals(2, book.getNumberOfSheets());
		// two sessions of the same day get distinct sheet names, each sheet after the last
		assertEquals(day, book.getSheet(0).getName());
		assertEquals(day + " - 1", book.getSheet(1).getName());
		// a cells and an auto chrono sheet: the measure's name, then its unit once
		for (int i = 0; i < 2; i++)
			assertEquals("Time (s)", book.getSheet(i).getCell(2, 5).getContents());
	}

	@Test
	public void aSessionsWorkbookHasItsHeadAndOneRowPerPassage() throws Exception {
		// Ann's result has three passages: passage 1 with 5.0/8.0, passage 2 with 4.0/9.0 and a
		// time of day, and passage 3 marked as an error.
		FitTests home = home();
		int ann = profile("Ann"), bob = profile("Bob");
		TestSessions t = session(1, "Sprint", System.currentTimeMillis());
		Result ra = result(t, ann, 3);
		value(ra, 1, 5.0, 8.0);
		// value returns the stored row's id. The row is reloaded by that id so its date can be
		// changed and written back.
		ResultValues timed = ResultValuesBDD.getResultValuesWithID(value(ra, 2, 4.0, 9.0));
		// Only the hour and minute are set. The sheet shows hh:mm, so the seconds left from now do
		// not matter.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 5);
		timed.setDate(at.getTimeInMillis());
		ResultValuesBDD.updateResultValues(timed);
		error(ra, 3);
		// Bob's movie is still in analysis: no row for him yet
		queued(t, result(t, bob, 1), System.currentTimeMillis());

		// Opens the results screen of the first session listed on the home path.
		TPResultsListViewController screen = openSession(home, 0);
		screen.findViewById(R.id.vimagetext_result_poms_btn_send_mail).performClick();
		// For a single session the subject is the export title, then " - ", then the session's
		// name.
		Sheet sheet = mailed(screen, XML.getString("export_mailTitle") + " - Sprint").getSheet(0);

		TPTest info = TPTest.getTestActivity(t);
		// Only the prefix and the space after it are checked; the rest of the title cell is left
		// free.
		assertTrue(sheet.getCell(0, 0).getContents().startsWith(XML.getString("fileNamePrefix") + " "));
		assertEquals(XML.getString("fileHeadType"), sheet.getCell(0, 2).getContents());
		assertEquals(info.localizedTypeAccronym(), sheet.getCell(2, 2).getContents());
		assertEquals(XML.getString("fileHeadNbParticipants"), sheet.getCell(0, 3).getContents());
		// Two participants are counted because Bob's queued result counts, even though he gets no
		// row.
		assertEquals("2", sheet.getCell(2, 3).getContents());
		String[] head = { XML.getString("fileTitlePlayer"), XML.getString("fileTitleNumber"),
				info.localizedHeaderExcel().get(0), info.localizedHeaderExcel().get(1), XML.getString("fileTitleNbPassage") };
		for (int c = 0; c < head.length; c++)
			assertEquals(head[c], sheet.getCell(c, 5).getContents());
		// The first value column is value2 times 3.6, from m/s to km/h (8.0 gives 28.8). The
		// second is value1 as stored. The passage column adds the stored time in brackets when
		// there is one.
		String[][] rows = {
				{ "Ann", "1", String.format("%.1f", 8.0 * 3.6), String.format("%.1f", 5.0), "1" },
				{ "Ann", "1", String.format("%.1f", 9.0 * 3.6), String.format("%.1f", 4.0), "2 (09:05)" },
				// the error's one label, merged over the value columns
				{ "Ann", "1", XML.getString("result_Error"), "", "3" } };
		// The message names the failing sheet row and column, so a mismatch points straight at its
		// cell.
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 5; c++)
				assertEquals("row " + (6 + r) + " col " + c, rows[r][c], sheet.getCell(c, 6 + r).getContents());
		// Rows 0 to 5 are the head and rows 6 to 8 are Ann's three passages; no row follows for
		// Bob.
		assertEquals(9, sheet.getRows());
	}
}
