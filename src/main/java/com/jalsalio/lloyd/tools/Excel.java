/*
 * Exports a list of test sessions to an .xls workbook in the external storage folder
 * FITTESTS/Run/Export and returns the file's absolute path. export names the file from a localized
 * prefix and the current date and time. It then builds a set of cell formats once and adds one
 * sheet per session: header rows 0 to 3, column titles on row 5, and one row per stored result
 * value from row 6 on. Sheet names come from getSheetNameUnique, which shares the static
 * listSheetName with export. export empties that list at its start, so names only have to be
 * unique within one workbook.
 */
package com.jalsalio.lloyd.tools;

import android.os.Environment;

import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * <p>
 * FILE REPRESENTING SHEET WORK
 * </p>
 * <p>
 * Please set the strings in the string xml file
 * </p>
 */
public class Excel {
    /**
     * Names already given to sheets in the current export; getSheetNameUnique reads and appends to
     * it, and export replaces it with an empty list on each call.
     */
    private static ArrayList<String> listSheetName = new ArrayList<>();

    /**
     * Adds sheets in list order and returns the target path even when creating or writing the file
     * failed, because IOException is only printed. A WriteException while filling one sheet stops
     * that sheet where it is, and the loop goes on with the next session.
     */
    public static String export(ArrayList<TestSessions> tests) {
        // Reset so that sheet names from an earlier export do not force suffixes on this one.
        listSheetName = new ArrayList<>();
        Date date_actuelle = new Date();
        DateFormat format = DateFormat.getDateInstance();

        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minutes = calendar.get(Calendar.MINUTE);
        int heure = calendar.get(Calendar.HOUR_OF_DAY);
        int seconde = calendar.get(Calendar.SECOND);

        // %2d pads with a space, not a zero, so 9:05:07 gives " 9 5 7". Those spaces, and the ones
        // in the prefix, become underscores below, and any colons in the locale's date format are
        // removed.
        String Fnamexls = XML.getString("fileNamePrefix") + " " + " (" + format.format(
                date_actuelle) + "_" + String.format(
                "%2d", heure) + "" + String.format("%2d", minutes) + "" + String.format(
                "%2d", seconde) + ").xls";
        Fnamexls = Fnamexls.replace(" ", "_");
        Fnamexls = Fnamexls.replace(":", "");
        // Create directory Sdcard if No
        File sdCard = Environment.getExternalStorageDirectory();
        // mkdirs creates missing parent folders and just returns false when the folder already
        // exists, so repeated exports reuse it.
        File directory = new File(sdCard.getAbsolutePath() + "/FITTESTS/Run/Export");
        directory.mkdirs();
        File file = new File(directory, Fnamexls);

        WorkbookSettings wbSettings = new WorkbookSettings();

        // Locale the jxl library uses for the workbook it writes, independent of the device locale
        // used for the date text.
        wbSettings.setLocale(new Locale("en", "EN"));


        try {
            // create file
            WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

            WritableCellFormat cf_bold_center = new WritableCellFormat();
            WritableCellFormat cf_bold_right = new WritableCellFormat();
            WritableCellFormat cf_bold = new WritableCellFormat();
            WritableCellFormat cf_right = new WritableCellFormat();
            WritableCellFormat cf_center = new WritableCellFormat();
            WritableCellFormat cf_right_grey = new WritableCellFormat();
            WritableCellFormat cf_right_bold_grey = new WritableCellFormat();
            WritableCellFormat cf_grey = new WritableCellFormat();
            WritableCellFormat cf_center_vertical = new WritableCellFormat();
            WritableCellFormat cf_center_vertical_bold = new WritableCellFormat();

            // Copy of the default cell font, made bold below; this one font object is shared by
            // every bold format.
            WritableFont bold = new WritableFont(cf_bold_center.getFont());

            WritableFont wfontStatus = new WritableFont(WritableFont
                    .createFont("Arial"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
                                                        Colour.RED);
            // Red bold Arial 10, used only for the merged error cell of a result value.
            WritableCellFormat cf_center_bold_red = new WritableCellFormat(wfontStatus);

            //******************** STYLES ********************
            try {
                // If any of these setters throws, the rest are skipped and export goes on with the
                // formats set so far.
                bold.setBoldStyle(WritableFont.BOLD);
                cf_bold_right.setAlignment(Alignment.RIGHT);
                cf_bold_right.setFont(bold);
                cf_bold_center.setAlignment(Alignment.CENTRE);
                cf_bold_center.setFont(bold);
                cf_bold.setFont(bold);

                cf_right.setAlignment(Alignment.RIGHT);
                cf_center.setAlignment(Alignment.CENTRE);
                cf_grey.setBackground(Colour.GRAY_25);
                cf_right_grey.setBackground(Colour.GRAY_25);
                cf_right_grey.setAlignment(Alignment.RIGHT);
                cf_right_bold_grey.setBackground(Colour.GRAY_25);
                cf_right_bold_grey.setAlignment(Alignment.RIGHT);
                cf_right_bold_grey.setFont(bold);
                cf_center_vertical.setVerticalAlignment(VerticalAlignment.CENTRE);
                cf_center_vertical.setAlignment(Alignment.CENTRE);
                cf_center_vertical_bold.setVerticalAlignment(VerticalAlignment.CENTRE);
                cf_center_vertical_bold.setFont(bold);
                cf_center_vertical_bold.setAlignment(Alignment.CENTRE);

                cf_center_bold_red.setAlignment(Alignment.CENTRE);
            } catch (WriteException e) {
                e.printStackTrace();
            }

            for (TestSessions test : tests) {
                TPTest info_test = TPTest.getTestActivity(test);
                // The sheet is named from the session's own date, while the title and date cells
                // use the export time.
                String name = getSheetNameUnique(test);
                WritableSheet sheet = workbook.createSheet(
                        name, workbook.getNumberOfSheets()); // the index after the last sheet: at the end

                // Create cell

                try {
                    // Fusion

                    sheet.mergeCells(0, 0, 6, 0);

                    // Rows 1 to 3 each get a label spanning columns 0 to 1 and a value spanning
                    // columns 2 to 4; row 0 spans 0 to 6 for the title.
                    sheet.mergeCells(0, 1, 1, 1);
                    sheet.mergeCells(2, 1, 4, 1);

                    sheet.mergeCells(0, 2, 1, 2);
                    sheet.mergeCells(2, 2, 4, 2);
                    sheet.mergeCells(0, 3, 1, 3);
                    sheet.mergeCells(2, 3, 4, 3);

                    //********** Row 0

                    //Ligne du header
                    Label title = new Label(0, 0, XML.getString(
                            XML.getString("fileNamePrefix") + " " + info_test.localizedType() +
                                    " (" + format.format(date_actuelle) + ")"));
                    title.setCellFormat(cf_bold);

                    //********** Row 1

                    //Row 1 : Date

                    //titre ligne 1
                    Label Date1 = new Label(0, 1, XML.getString("fileHeadDate"));
                    Date1.setCellFormat(cf_bold);

                    //Valeur ligne 1
                    String date_texte = format.format(date_actuelle) + " " +
                            String.format("%2d", heure) + ":" + String.format("%2d", minutes);
                    Label l_date_texte = new Label(2, 1, date_texte);

                    //********** Row 2
                    //Row 2 : Type

                    // titre
                    Label Type = new Label(0, 2, XML.getString("fileHeadType"));
                    Type.setCellFormat(cf_bold);

                    // Valeur
                    String type_texte = info_test.localizedTypeAccronym();
                    Label l_type_texte = new Label(2, 2, type_texte);

                    //********** Row 3
                    //Row 3 : Nb Participants

                    //Titre
                    Label nbParticipants = new Label(0, 3, XML.getString("fileHeadNbParticipants"));
                    nbParticipants.setCellFormat(cf_bold);

                    //Valeur
                    String nbParticipants_texte = String.valueOf(test.getNbParticipants());
                    Label l_nbParticipants_texte = new Label(2, 3, nbParticipants_texte);

                    //********************************************************************************************

                    //Title Header
                    Label fileTitlePlayer = new Label(0, 5, XML.getString("fileTitlePlayer"));
                    fileTitlePlayer.setCellFormat(cf_bold);
                    // ------ Id
                    Label fileTitleNumber = new Label(1, 5, XML.getString("fileTitleNumber"));
                    fileTitleNumber.setCellFormat(cf_bold_center);
                    // Columns 0 and 1 hold player name and number, so value headers start at
                    // column 2. With three values they fill columns 2 to 4 and the passage-count
                    // title lands in column 5.
                    int positionActuelle = 1;

                    // localizedHeaderExcel must return at least getNbValue entries, or get(i)
                    // throws outside the jxl catches.
                    for (int i = 0; i < info_test.getNbValue(); i++) {
                        positionActuelle++;
                        Label headerExcel = new Label(
                                positionActuelle, 5, info_test.localizedHeaderExcel().get(i));
                        headerExcel.setCellFormat(cf_bold_center);
                        sheet.addCell(headerExcel);
                    }
                    Label fileTitleNbPassage = new Label(positionActuelle + 1, 5,
                                                         XML.getString("fileTitleNbPassage"));
                    fileTitleNbPassage.setCellFormat(cf_bold_center);

                    //******************** WRITE ********************
                    //Header
                    sheet.addCell(title);
                    sheet.addCell(Date1);
                    sheet.addCell(l_date_texte);
                    sheet.addCell(Type);
                    sheet.addCell(l_type_texte);
                    sheet.addCell(nbParticipants);
                    sheet.addCell(l_nbParticipants_texte);
                    sheet.addCell(fileTitlePlayer);
                    sheet.addCell(fileTitleNumber);
                    sheet.addCell(fileTitleNbPassage);

                    // Row 5 is the title row and rowStart is incremented before each write, so the
                    // first value goes to row 6 and rows run on across every result of the session
                    // with no gaps.
                    int rowStart = 5;
                    //Values Test
                    for (Result r : ResultBDD.getResultsWithIDTest(test.getId())) {

                        // Counts the values of one result from 1, giving the repetition number
                        // written in the last column; it restarts for each result.
                        int indexResultValues = 0;

                        ArrayList<ResultValues> resultsValues =
                                ResultValuesBDD.getResultValuesWithIDResult(r.getId());

                        // A result with no stored values writes no row and skips the profile
                        // lookup.
                        if (resultsValues.size() > 0) {

                            Profile profile = ProfileBDD.getProfileWithID(
                                    String.valueOf(r.getIdProfile()));
                            String s_name;
                            // A result whose profile id is not found gets a blank name cell
                            // instead of failing.
                            if (profile == null) {
                                s_name = "";
                            } else {
                                s_name = profile.getName();
                            }

                            // One row per value, each repeating the profile name and the
                            // participant id of its result.
                            for (ResultValues rv : resultsValues) {
                                rowStart++;
                                indexResultValues++;

                                Label nomPlayer = new Label(0, rowStart, s_name);
                                Label idPlayer = new Label(1, rowStart,
                                                           String.valueOf(r.getIdParticipant()));

                                //Nom
                                sheet.addCell(nomPlayer);
                                //Id Player
                                sheet.addCell(idPlayer);

                                int columsStart = 1;
                                for (int i = 0; i < info_test.getNbValue(); i++) {
                                    columsStart++;

                                    // For an error value, the first pass alone merges every value
                                    // column of the row (columns 2 to 4 with three values) into
                                    // one red label.
                                    if (rv.isError() && i == 0) {
                                        sheet.mergeCells(
                                                columsStart, rowStart,
                                                info_test.getNbValue() + columsStart - 1, rowStart);
                                        Label l_values_error = new Label(
                                                columsStart, rowStart, XML.getString("result_Error"));
                                        l_values_error.setCellFormat(cf_center_bold_red);
                                        sheet.addCell(l_values_error);
                                    } else if (!rv.isError()) {
                                        // A valid value fills column i with the i-th entry of
                                        // localizedValues(rv, r), one cell per value column.
                                        Label l_values = new Label(
                                                columsStart, rowStart,
                                                String.valueOf(
                                                        info_test.localizedValues(
                                                                rv, r).get(i)));
                                        l_values.setCellFormat(cf_center);
                                        sheet.addCell(l_values);
                                    }

                                }

                                // Column just after the last value column, that is 2 plus
                                // getNbValue.
                                columsStart++;
                                // A date of 0 means no timestamp, so only the repetition number is
                                // written. Otherwise the time is appended with zero padding, so
                                // the third value taken at 9:05 reads "3 (09:05)".
                                if (rv.getDate() == 0) {
                                    //Numero de repetition
                                    Label nbMesure = new Label(
                                            columsStart, rowStart,
                                            String.valueOf(indexResultValues));
                                    nbMesure.setCellFormat(cf_center);
                                    sheet.addCell(nbMesure);
                                } else {
                                    Date rv_date = new Date(rv.getDate());
                                    Calendar rv_calendar = Calendar.getInstance();
                                    rv_calendar.setTime(rv_date);
                                    int rv_minutes = rv_calendar.get(Calendar.MINUTE);
                                    int rv_heure = rv_calendar.get(Calendar.HOUR_OF_DAY);

                                    String rv_s_minutes;
                                    if (rv_minutes < 10) {
                                        rv_s_minutes = "0" + rv_minutes;

                                    } else {
                                        rv_s_minutes = "" + rv_minutes;
                                    }

                                    String rv_s_heure;
                                    if (rv_heure < 10) {
                                        rv_s_heure = "0" + rv_heure;

                                    } else {
                                        rv_s_heure = "" + rv_heure;
                                    }

                                    Label nbMesure = new Label(columsStart, rowStart,
                                                               String.valueOf(indexResultValues)
                                                                       + " (" + rv_s_heure + ":"
                                                                       + rv_s_minutes + ")");
                                    nbMesure.setCellFormat(cf_center);
                                    sheet.addCell(nbMesure);
                                }
                            }
                        }
                    }

                    // Autosizes columns 0 to 9 only; with more than seven values the passage
                    // column lies past 9 and keeps its default width.
                    for (int x = 0; x < 10; x++) {
                        CellView cell = sheet.getColumnView(x);
                        cell.setAutosize(true);
                        sheet.setColumnView(x, cell);
                    }
                } catch (RowsExceededException e) {
                    e.printStackTrace();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            // write() must come before close(). close() runs even when write() throws.
            try {
                workbook.write();
            } finally {
                try {
                    workbook.close();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns the session date in the default date format or, if listSheetName already holds it,
     * that date followed by " - 1", " - 2" and so on, and records the chosen name. Three sessions
     * on the same day give D, D - 1 and D - 2. The list is scanned again after each new suffix,
     * because a suffixed name may itself be taken.
     */
    public static String getSheetNameUnique(TestSessions t) {
        boolean doublon = true;
        DateFormat format = DateFormat.getDateInstance();
        Date dateTest = new Date(t.getDate());
        String sheetNameDefault = format.format(dateTest);
        String sheetNameDoublon = sheetNameDefault;
        int i = 0;
        while (doublon) {
            doublon = false;
            for (String s : listSheetName) {
                if (s.equals(sheetNameDoublon)) {
                    i++;
                    sheetNameDoublon = sheetNameDefault + " - " + i;
                    doublon = true;
                    break;
                }
            }
            if (!doublon) {
                listSheetName.add(sheetNameDoublon);
            }
        }
        return sheetNameDoublon;
    }
}
