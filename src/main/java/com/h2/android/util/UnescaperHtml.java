package com.h2.android.util;

public class UnescaperHtml {

    public static String replaceSpecialCharacters(String string) {
        String tempString = string.replace("&#039;", "'");
        // Runs after the &#039; step, so "&amp;#039;" becomes "&#039;" and is not decoded further.
        // Each entity gets one pass, not a recursive one.
        tempString = tempString.replace("&amp;", "&");
        tempString = tempString.replace("&rsquo;", "\ufffd");
        tempString = replaceAcutesHTML(tempString);
        return tempString;
    }

    private static String replaceAcutesHTML(String string) {
        // replaceAll takes a regex, but these patterns contain no metacharacters, so they match
        // literally.
        string = string.replaceAll("&aacute;", "\ufffd");
        string = string.replaceAll("&eacute;", "\ufffd");
        string = string.replaceAll("&iacute;", "\ufffd");
        string = string.replaceAll("&oacute;", "\ufffd");
        string = string.replaceAll("&uacute;", "\ufffd");
        string = string.replaceAll("&Aacute;", "\ufffd");
        string = string.replaceAll("&Eacute;", "\ufffd");
        string = string.replaceAll("&Iacute;", "\ufffd");
        string = string.replaceAll("&Oacute;", "\ufffd");
        string = string.replaceAll("&Uacute;", "\ufffd");
        string = string.replaceAll("&ntilde;", "\ufffd");
        string = string.replaceAll("&Ntilde;", "\ufffd");
        return string;
    }
}
