package com.elravo.fzmobile;

/** The loading overlay's default page; "close://" closes the overlay. */
public class HtmlTemplateProvider {

    public static String getDefaultHtml() {
        return "<html><body style=\"background:#222;color:#fff;text-align:center\"><p>Loading\u2026</p>"
                + "<a href=\"close://\" style=\"color:#fff\">Close</a></body></html>";
    }
}
