/*
 * Holds HTML fragments that are joined into threat alert emails. htmlHeaderStart and htmlHeaderEnd
 * wrap the body, and the emailHeading strings frame the heading in nested red-bordered tables. The
 * details strings build a grey table with two row styles. The short tag strings close spans, cells
 * and rows.
 */
package com.adventnet.sym.adsm.auditing.server.threat.constants;

public class ThreatAlertConstants
{
    public static String htmlHeaderStart = "<html><head><meta content=\"text/plain; charset=UTF-8\" http-equiv=\"Content-Type\"><style type=\"text/css\">.style1 {font-family: Arial, Helvetica, sans-serif;\tfont-size: 12px;} .rowtable2 {font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:normal;text-decoration:none;} .adminselected1 {background-color:#BABDFF;background-position:right top;color:#000000;font-size:10px;font-weight:bold;height:26px;}</style><span class=\"style1\"></head>&nbsp;&nbsp;<body>";
    public static String htmlHeaderEnd = "</body></html>";
    public static String emailHeadingStart = "<table width=\"85%\" align=\"center\" cellpadding=\"2\" cellspacing=\"3\" style=\"border: 1px dashed rgb(255, 0, 0);\"><tbody><tr><td><table width=\"100%\" align=\"center\" cellpadding=\"2\" cellspacing=\"3\" style=\"border: 1px solid rgb(255, 0, 0);\"><tbody>";
    public static String emailHeadingEnd = "</tbody></table></td></tr></tbody></table>";
    /**
     * This opens a right-aligned label cell at 15% width and leaves it open. Content and endTD
     * must follow it.
     */
    public static String emailHeadingTD = "<td width=\"15%\" align=\"right\">";
    /**
     * Each font string opens a span that spanEnd must close. Bold text is 10px and normal text is
     * 11px.
     */
    public static String boldFont = "<span style=\"color: rgb(0, 0, 0); font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10px; font-weight: bold; text-decoration: none;\">";
    public static String normalFont = "<span style=\"font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 11px; color: rgb(0, 0, 0); text-decoration: none;\">";
    /**
     * Its 1px cellspacing on a #E8E8E8 background shows as thin grey lines between cells.
     */
    public static String detailsTableStart = "<table width=\"85%\" border=\"0\" align=\"center\" cellpadding=\"20\" cellspacing=\"1\" bgcolor=\"#E8E8E8\"><tbody>";
    public static String detailsTableEnd = "</tbody></table>";
    public static String detailsTableHeadingStart = "<tr colspan=\"2\" height=\"24\" bgcolor=\"#efefef\">";
    /**
     * The even and odd row strings differ only in background (white or light grey) and in the odd
     * row's extra right border.
     */
    public static String detailsEvenRowStart = "<tr style=\"font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10px; font-weight: normal; text-decoration: none; background-color: rgb(255, 255, 255); border-bottom: 1px solid rgb(232, 232, 232);\">";
    public static String detailsOddRowStart = "<tr style=\"font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10px; font-weight: normal; text-decoration: none; background-color: rgb(249, 249, 249); border-bottom: 1px solid rgb(232, 232, 232); border-right: 1px solid rgb(232, 232, 232);\">";
    /**
     * This string ends inside an open src attribute, so the image path must be added between
     * logoStart and logoEnd.
     */
    public static String logoStart = "<table width = \"85%\" align =\"center\" cellpadding=\"0\" cellspacing=\"0\"><tr><td style=\"width:250px;text-align:center; margin-top:7px;margin-bottom:4px;\"><img src=\"";
    public static String logoEnd = "\" Style=\"margin-left:auto;margin-right:auto;\" width=\"174\" height=\"60\"></td></tr></table>";
    public static String spanEnd = "</span>";
    public static String startTD = "<td>";
    public static String endTD = "</td>";
    public static String startTR = "<tr>";
    public static String endTR = "</tr>";
}
