/*
 * Holds the heading rows that mark each section of the CSV format; CSVDBReader compares each
 * written-out row against them, so every heading ends in a newline.
 */
package com.galbefen.medicinetracker2.exportutils;

public class CSVElementBase {
    public static String s_historyTitleLine = "Date,Medicine Name,Quantity,Notes\n";
    public static String s_categoryTitleLine = "Cat Name\n";
    public static String s_medTitleLine = "Name,Active,Dose Type,Default Quantity,Max Amount,Max Interval,Category 1,...\n";
    public static String s_doseTypeTitleLine = "Type Name\n";
    public static String s_personTitleLine = "Person Name\n";

}
