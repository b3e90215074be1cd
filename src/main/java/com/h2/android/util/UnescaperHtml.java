/*
 * Decodes a fixed set of HTML entities in a fixed order: the apostrophe code, &amp;, &rsquo;, then
 * the acute vowels in both cases and the two tilde-n forms. Any other entity is left as written.
 */
package com.h2.android.util;

public class UnescaperHtml {

    /**
     * A null argument throws NullPointerException at the first replace.
     */
    public static String replaceSpecialCharacters(String string) {
        String tempString = string.replace("&#039;", "'");
        // Runs after the &#039; step, so "&amp;#039;" becomes "&#039;" and is not decoded further.
        // Each entity gets one pass, not a recursive one.
        tempString = tempString.replace("&amp;", "&");
        tempString = tempString.replace("&rsquo;", "\u2019");
        tempString = replaceAcutesHTML(tempString);
        return tempString;
    }

    /**
     * replaceAll treats its first argument as a regular expression, but none of these patterns
     * contains a special character, so each one acts as a plain literal replacement.
     */
    private static String replaceAcutesHTML(String string) {
        string = string.replaceAll("&aacute;", "\u00e1");
        string = string.replaceAll("&eacute;", "\u00e9");
        string = string.replaceAll("&iacute;", "\u00ed");
        string = string.replaceAll("&oacute;", "\u00f3");
        string = string.replaceAll("&uacute;", "\u00fa");
        string = string.replaceAll("&Aacute;", "\u00c1");
        string = string.replaceAll("&Eacute;", "\u00c9");
        string = string.replaceAll("&Iacute;", "\u00cd");
        string = string.replaceAll("&Oacute;", "\u00d3");
        string = string.replaceAll("&Uacute;", "\u00da");
        string = string.replaceAll("&ntilde;", "\u00f1");
        string = string.replaceAll("&Ntilde;", "\u00d1");
        return string;
    }
}
