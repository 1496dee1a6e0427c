/*
 * Contract for two actions on a source location: jumping to it, and building a preview of nearby
 * lines.
 */
package com.talbetec.logmx.gotosource;

import com.talbetec.logmx.gotosource.business.SourceLocation;
import com.talbetec.logmx.gotosource.business.SourcePreview;

public interface GotoSourceManager
{
    void goToSourceLocation(SourceLocation sourceLocationToGoTo);
    SourcePreview previewSourceLocation(SourceLocation sourceLocationToPreview);
}
