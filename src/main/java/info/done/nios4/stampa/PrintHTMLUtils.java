package info.done.nios4.stampa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Helpers for the HTML blocks of a print template, whose links and images carry the field
 * description as JSON written inside an attribute.
 */
public final class PrintHTMLUtils {

    /**
     * An href whose value is JSON, quoted with single quotes or with unescaped double quotes inside.
     */
    private static final Pattern HREF_JSON_PATTERN = Pattern.compile("(\\bhref[ ]*?=[ ]*?)(['\"])(\\{.*?\\})\\2", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMG_WIDTH_PATTERN = Pattern.compile("\\bwidth[ ]*?[=:][ ]*?\"?([0-9]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_HEIGHT_PATTERN = Pattern.compile("\\bheight[ ]*?[=:][ ]*?\"?([0-9]+)", Pattern.CASE_INSENSITIVE);

    private PrintHTMLUtils() {
    }

    /**
     * Rewrites every href holding JSON as href="..." with its quotes escaped, so the link patterns
     * of PrintManager read the whole JSON as the attribute value.
     */
    public static String fixHrefQuotes(String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = HREF_JSON_PATTERN.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String json = matcher.group(3).replace("\"", "&quot;");
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + "\"" + json + "\""));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Returns the JSON object written HTML-escaped inside an attribute, or null when it is not
     * JSON.
     */
    public static JSONObject jsonInEscapedHTML(String escaped) {
        if (StringUtils.isBlank(escaped)) {
            return null;
        }
        try {
            return new JSONObject(StringEscapeUtils.unescapeHtml4(escaped));
        } catch (Exception e) {
            return null;
        }
    }

    public static String escape(String text) {
        return escape(text, false);
    }

    /**
     * With newlines, line breaks become &lt;br&gt; so multi-line values keep their lines.
     */
    public static String escape(String text, boolean newlines) {
        String escaped = StringEscapeUtils.escapeHtml4(StringUtils.defaultString(text));
        if (newlines) {
            escaped = escaped.replace("\r\n", "\n").replace("\n", "<br>");
        }
        return escaped;
    }

    /**
     * Width and height of an img tag, from its attributes or its style; a missing one is
     * defaultSize.
     */
    public static int[] getImgSize(String imgTag, int defaultSize) {
        return new int[]{sizeOf(IMG_WIDTH_PATTERN, imgTag, defaultSize), sizeOf(IMG_HEIGHT_PATTERN, imgTag, defaultSize)};
    }

    private static int sizeOf(Pattern pattern, String imgTag, int defaultSize) {
        Matcher matcher = pattern.matcher(StringUtils.defaultString(imgTag));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : defaultSize;
    }
}
