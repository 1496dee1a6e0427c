/*
 * Checks GotoSourceUtils.previewFile against a 40-line input: which lines it cuts around the
 * requested one, the 1-based highlight index inside that cut, and the failure answer for a line
 * past the end.
 */
package com.talbetec.logmx.gotosource;

import com.talbetec.logmx.gotosource.business.SourcePreview;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GotoSourceUtilsTest
{
    /** A source of 40 lines, "line 1" to "line 40". */
    private static InputStream numberedLines()
    {
        // Every line ends with '\n'. Each call builds a fresh stream because previewFile reads the
        // one it is given.
        final StringBuilder bld = new StringBuilder();
        for (int line = 1; line <= 40; ++line)
        {
            bld.append("line ").append(line).append('\n');
        }
        return new ByteArrayInputStream(bld.toString().getBytes());
    }

    private static String lines(final int first, final int last)
    {
        final StringBuilder bld = new StringBuilder();
        for (int line = first; line <= last; ++line)
        {
            // Joins with '\n' only between lines, so the expected text has no trailing newline, as
            // previewFile's text must not.
            bld.append(line == first ? "" : "\n").append("line ").append(line);
        }
        return bld.toString();
    }

    @Test
    public void previewCutsTheLinesAroundTheLine()
    {
        final SourcePreview middle = GotoSourceUtils.previewFile(numberedLines(), 20);
        assertTrue(middle.ok);
        assertEquals(lines(10, 31), middle.text);
        assertEquals(11, middle.lineToHighlight);
        assertEquals("line 20", middle.text.split("\n")[middle.lineToHighlight - 1]);

        final SourcePreview top = GotoSourceUtils.previewFile(numberedLines(), 3);
        assertTrue(top.ok);
        assertEquals(lines(1, 14), top.text);
        assertEquals(3, top.lineToHighlight);
    }

    @Test
    public void previewPastTheEndHasNothingToRead()
    {
        final SourcePreview preview = GotoSourceUtils.previewFile(numberedLines(), 60);
        assertFalse(preview.ok);
        assertEquals("Nothing to read at line 60", preview.text);
        assertEquals(-1, preview.lineToHighlight);
    }
}
