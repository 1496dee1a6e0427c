/*
 * SourcePreview.fromString given text it cannot parse, here a non-numeric highlight field, returns
 * a not-ok preview that keeps the whole input as its text, with highlight -1.
 */
package com.talbetec.logmx.gotosource.business;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SourcePreviewTest
{
    @Test
    public void answerThatDoesNotMatchIsNotOkAndKeptRaw()
    {
        final SourcePreview preview = SourcePreview.fromString("2;x;text");
        assertFalse(preview.ok);
        assertEquals("2;x;text", preview.text);
        assertEquals(-1, preview.lineToHighlight);
    }
}
