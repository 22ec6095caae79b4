/*
 * Static, mutable state: one process-wide titles list and a non-final label string.
 */
package com.meltatec.community.model;

import java.util.ArrayList;
import java.util.List;

public class RightCornerModel {

    public static List<String> titles  = new ArrayList<>();

    public static String Attendancerules = "考勤规则";
}
