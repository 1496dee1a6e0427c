/*
 * Reads a window of lines around one line of a source stream and packages them as a SourcePreview.
 * The preview also records where the highlighted line sits inside that window. Read failures are
 * returned as a failed preview rather than thrown.
 */
package com.talbetec.logmx.gotosource;

import com.talbetec.logmx.gotosource.business.SourcePreview;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class GotoSourceUtils
{
    public static SourcePreview previewFile(final InputStream sourceStream, final int lineToHighlight)
    {
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(sourceStream));
            final int firstLineToRead = Math.max(1, lineToHighlight - SourcePreview.PREVIEW_LINES_RANGE);
            final int lastLineToRead = lineToHighlight + SourcePreview.PREVIEW_LINES_RANGE + 1;
            int curLineToRead = 1;
            String curLine = null;
            final StringBuilder bld = new StringBuilder(500);
            do
            {
                curLine = br.readLine();
                if (curLine == null)
                {
                    break;
                }
                if (curLineToRead >= firstLineToRead)
                {
                    bld.append(curLine).append('\n');
                }
                ++curLineToRead;
            }
            while (curLineToRead <= lastLineToRead);

            final int len = bld.length();
            // Zero length means the stream ended before the window's first line, since even a
            // blank line adds a newline.
            if (len != 0)
            {
                return new SourcePreview(true, bld.substring(0, len - 1), lineToHighlight - firstLineToRead + 1);
            }
            else
            {
                return new SourcePreview(false, "Nothing to read at line " + lineToHighlight, -1);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new SourcePreview(false, "Error while reading source file: " + ex, -1);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }                
            }
        }
    }
}
