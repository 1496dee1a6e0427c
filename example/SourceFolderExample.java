/*
 * An example standing in for the IDE plug-in, which is not part of this project: it serves the sources of one
 * folder, and where an IDE would open an editor it only logs.
 * Run after the build: java -cp target/classes example/SourceFolderExample.java HOST PORT SOURCE_ROOT
 */

import com.talbetec.logmx.gotosource.GotoSourceManager;
import com.talbetec.logmx.gotosource.GotoSourceUtils;
import com.talbetec.logmx.gotosource.business.PluginConfig;
import com.talbetec.logmx.gotosource.business.SourceLocation;
import com.talbetec.logmx.gotosource.business.SourcePreview;
import com.talbetec.logmx.gotosource.network.SocketListener;
import com.talbetec.logmx.gotosource.util.PluginLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Serves goto and preview requests for source files under one root folder through SocketListener,
 * answering a goto only with a log line on stdout and failures on stderr. main needs exactly HOST,
 * PORT and SOURCE_ROOT, and passes one instance as both the manager and the logger to
 * SocketListener.getInstance. It then sets an enabled config from host and port and starts the
 * listener. Both request methods resolve a SourceLocation to a file through getSourceFile. goto
 * logs path:line, and preview reads the file with GotoSourceUtils.previewFile. A missing file
 * turns into an error log or a not-ok SourcePreview whose highlight is -1. A non-numeric PORT
 * makes Integer.parseInt throw before anything starts.
 */
public class SourceFolderExample implements GotoSourceManager, PluginLogger
{
    private final File sourceRoot;

    public SourceFolderExample(final File sourceRoot)
    {
        this.sourceRoot = sourceRoot;
    }

    public static void main(final String[] args)
    {
        if (args.length != 3)
        {
            System.err.println("Usage: SourceFolderExample HOST PORT SOURCE_ROOT");
            System.exit(2);
        }
        final SourceFolderExample example = new SourceFolderExample(new File(args[2]));
        final SocketListener listener = SocketListener.getInstance(example, example);
        listener.setConfig(new PluginConfig(args[0], Integer.parseInt(args[1]), true));
        listener.start();
    }

    /**
     * Gets SOURCE_ROOT/package folders/file name of the location, or null when there is no such file.
     */
    private File getSourceFile(final SourceLocation location)
    {
        if (location.getFileName() == null)
        {
            return null;
        }
        final File folder = new File(sourceRoot, location.getPackageName().replace('.', File.separatorChar));
        final File file = new File(folder, location.getFileName());
        return file.isFile() ? file : null;
    }

    @Override
    public void goToSourceLocation(final SourceLocation sourceLocationToGoTo)
    {
        final File file = getSourceFile(sourceLocationToGoTo);
        if (file == null)
        {
            error("Source file not found for " + sourceLocationToGoTo.toUserString());
            return;
        }
        info("Go to " + file.getPath() + ":" + sourceLocationToGoTo.getLineNumber());
    }

    @Override
    public SourcePreview previewSourceLocation(final SourceLocation sourceLocationToPreview)
    {
        final File file = getSourceFile(sourceLocationToPreview);
        if (file == null)
        {
            return new SourcePreview(false, "Source file not found for " + sourceLocationToPreview.toUserString(), -1);
        }
        try
        {
            return GotoSourceUtils.previewFile(new FileInputStream(file), sourceLocationToPreview.getLineNumber());
        }
        catch (final FileNotFoundException ex)
        {
            return new SourcePreview(false, "Source file not found: " + ex.getMessage(), -1);
        }
    }

    @Override
    public void info(final String message)
    {
        System.out.println(message);
    }

    @Override
    public void error(final String message)
    {
        System.err.println(message);
    }

    @Override
    public void error(final String message, final Throwable exception)
    {
        System.err.println(message);
        if (exception != null)
        {
            exception.printStackTrace();
        }
    }
}
