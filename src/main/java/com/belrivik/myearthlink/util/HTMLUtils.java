package com.belrivik.myearthlink.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the HTML that the message view shows.
 */
public class HTMLUtils {

    /**
     * A web address (with a scheme, or starting with "www.") or an e-mail address. The text is
     * HTML, so a web address ends at white space, a tag bracket or a quote.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile(
            "(?<![\\w@/.])((?:https?://|ftp://|www\\.)[^\\s<>\"']+)"
                    + "|(?<![\\w.%+-])([\\w.%+-]+@[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.[a-z]{2,})",
            Pattern.CASE_INSENSITIVE);

    /** Tags and comments of the markup; everything between them is text. */
    private static final Pattern MARKUP_PATTERN = Pattern.compile(
            "<!--.*?-->|<[^>]*>", Pattern.DOTALL);

    private static final Pattern TAG_NAME_PATTERN = Pattern.compile("^<(/?)([a-zA-Z][a-zA-Z0-9]*)");

    /** Elements whose text is never turned into links: links themselves and non-shown text. */
    private static final String[] NO_LINK_ELEMENTS = {"a", "script", "style", "head", "title", "textarea"};

    /** Escaped characters that end an address in HTML text, e.g. "&lt;http://x&gt;". */
    private static final String[] ENDING_ENTITIES = {"&lt;", "&gt;", "&quot;", "&#39;", "&apos;", "&nbsp;"};

    private HTMLUtils() {
    }

    /**
     * Turns the web and e-mail addresses in the text of the given HTML into links. Tags, comments
     * and the text inside links, scripts, styles and the head are left as they are, so an existing
     * link is never wrapped again. Web addresses without a scheme get "http://"; e-mail addresses
     * get "mailto:".
     *
     * @param html HTML, or plain text already HTML-escaped
     * @return the HTML with the links added; null or empty input is returned as it is
     */
    public static String linkify(String html) {
        if (html == null || html.isEmpty()) {
            return html;
        }

        StringBuilder result = new StringBuilder(html.length() + 64);
        int[] noLinkDepth = new int[NO_LINK_ELEMENTS.length];
        Matcher markup = MARKUP_PATTERN.matcher(html);
        int textStart = 0;

        while (markup.find()) {
            appendText(result, html.substring(textStart, markup.start()), noLinkDepth);

            String tag = markup.group();
            result.append(tag);
            trackElement(tag, noLinkDepth);

            textStart = markup.end();
        }
        appendText(result, html.substring(textStart), noLinkDepth);

        return result.toString();
    }

    private static void trackElement(String tag, int[] noLinkDepth) {
        Matcher name = TAG_NAME_PATTERN.matcher(tag);
        if (!name.find()) {
            return;
        }
        boolean closing = !name.group(1).isEmpty();
        // A self-closed tag such as <a/> opens nothing.
        boolean selfClosed = tag.endsWith("/>");
        String tagName = name.group(2).toLowerCase(Locale.US);

        for (int i = 0; i < NO_LINK_ELEMENTS.length; i++) {
            if (NO_LINK_ELEMENTS[i].equals(tagName)) {
                if (closing) {
                    if (noLinkDepth[i] > 0) {
                        noLinkDepth[i]--;
                    }
                } else if (!selfClosed) {
                    noLinkDepth[i]++;
                }
                return;
            }
        }
    }

    private static void appendText(StringBuilder result, String text, int[] noLinkDepth) {
        if (text.isEmpty()) {
            return;
        }
        for (int depth : noLinkDepth) {
            if (depth > 0) {
                result.append(text);
                return;
            }
        }

        Matcher link = LINK_PATTERN.matcher(text);
        int last = 0;
        while (link.find()) {
            boolean isEmail = link.group(1) == null;
            String address = isEmail ? link.group(2) : trimWebAddress(link.group(1));
            if (address.isEmpty()) {
                continue;
            }
            int start = link.start();
            int end = start + address.length();

            result.append(text, last, start);
            String href;
            if (isEmail) {
                href = "mailto:" + address;
            } else if (address.regionMatches(true, 0, "www.", 0, 4)) {
                href = "http://" + address;
            } else {
                href = address;
            }
            result.append("<a href=\"").append(href).append("\">").append(address).append("</a>");
            last = end;
        }
        result.append(text, last, text.length());
    }

    /**
     * Drops what the pattern takes in but does not belong to the address: an escaped bracket or
     * quote and what follows it, and closing punctuation such as "." or an unmatched ")".
     */
    private static String trimWebAddress(String address) {
        String lower = address.toLowerCase(Locale.US);
        int cut = address.length();
        for (String entity : ENDING_ENTITIES) {
            int index = lower.indexOf(entity);
            if (index >= 0 && index < cut) {
                cut = index;
            }
        }
        String trimmed = address.substring(0, cut);

        while (!trimmed.isEmpty()) {
            char last = trimmed.charAt(trimmed.length() - 1);
            if (trimmed.toLowerCase(Locale.US).endsWith("&amp;")) {
                trimmed = trimmed.substring(0, trimmed.length() - 5);
            } else if (".,;:!?]}".indexOf(last) >= 0) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            } else if (last == ')' && count(trimmed, '(') < count(trimmed, ')')) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            } else {
                break;
            }
        }

        // A bare scheme or "www." is no address.
        if (trimmed.matches("(?i)(https?://|ftp://|www\\.)")) {
            return "";
        }
        return trimmed;
    }

    private static int count(String text, char c) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }
}
