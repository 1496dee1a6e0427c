/*
 * Result of a preview request, plus the one-line-header text form that SocketListener sends back
 * to clients; toString writes that form and fromString parses it back.
 */
package com.talbetec.logmx.gotosource.business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SourcePreview
{
    public boolean ok = false;
    public String text = null;
    public int lineToHighlight = -1;

    /**
     * Number of lines shown before the highlighted one; GotoSourceUtils reads one more line than
     * this after it.
     */
    public static final int PREVIEW_LINES_RANGE = 10;
    private static final char PREVIEW_RETURN_CODE_OK = '1';
    private static final char PREVIEW_RETURN_CODE_FAIL = '0';
    private static final char SEPARATOR = ';';
    /**
     * Matches a code, a signed line and the text, separated by semicolons, e.g. 1;11;followed by
     * the text. DOTALL lets the text span several lines.
     */
    private static final Pattern PREVIEW_RESPONSE_PATTERN = Pattern.compile("^([0|1]);(-?\\d+);(.*)$", Pattern.DOTALL);

    public SourcePreview()
    {
    }

    public SourcePreview(final boolean ok, final String text, final int lineToHighlight)
    {
        this.ok = ok;
        this.text = text;
        this.lineToHighlight = lineToHighlight;
    }

    @Override
    public String toString()
    {
        final StringBuilder bld = new StringBuilder();
        bld.append(ok ? PREVIEW_RETURN_CODE_OK : PREVIEW_RETURN_CODE_FAIL).append(SEPARATOR).append(lineToHighlight).append(SEPARATOR).append(text);
        return bld.toString();
    }

    public static SourcePreview fromString(final String previewStr)
    {
        final SourcePreview preview = new SourcePreview();
        final Matcher matcher = PREVIEW_RESPONSE_PATTERN.matcher(previewStr);
        if (matcher.matches())
        {
            preview.ok = matcher.group(1).equals("1");
            preview.lineToHighlight = Integer.parseInt(matcher.group(2), 10);
            preview.text = matcher.group(3);
        }
        else
        {
            // Unparsable input becomes a failed preview whose text is the raw string, with
            // lineToHighlight left at -1.
            preview.ok = false;
            preview.text = previewStr;
        }

        return preview;
    }

}
