/*
 * Runs a background TCP server for the goto-source plugin. Each connection sends one request line,
 * which is matched against the test, goto and preview commands and passed to the
 * GotoSourceManager; one response line is written back before the connection is closed. setConfig
 * must be called before start, which otherwise logs an error and does nothing. The running flag
 * and the server socket are shared between the caller and the listener thread. stop clears the
 * flag, closes the socket to break accept, then waits for the thread to end.
 */
package com.talbetec.logmx.gotosource.network;

import com.talbetec.logmx.gotosource.GotoSourceManager;
import com.talbetec.logmx.gotosource.business.PluginConfig;
import com.talbetec.logmx.gotosource.business.SourceLocation;
import com.talbetec.logmx.gotosource.business.SourcePreview;
import com.talbetec.logmx.gotosource.util.PluginLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketListener
{
    /** Singleton */
    private static SocketListener instance = null;

    private PluginConfig config = null;
    private volatile boolean running = false;
    private volatile ServerSocket socketServer = null;
    private final GotoSourceManager gotoMgr;
    private Thread currentThread = null;
    /**
     * Matches method, file and line attributes in quotes; the method must be non-empty, the file
     * may be empty, and the line is -1 or unsigned digits.
     */
    private static final String SRC_LOCATION_PATTERN_STR = "method=\"([^\"]+)\" file=\"([^\"]*)\" line=\"(-1|\\d+)\"";


    public static final String REQUEST_CMD_PREVIEW = "preview";
    public static final String REQUEST_CMD_GOTO = "goto";
    public static final String REQUEST_CMD_TEST = "test";
    private static final Pattern REQUEST_PATTERN_TEST = Pattern.compile("^cmd=\"" + REQUEST_CMD_TEST + "\"$");
    /**
     * A full goto request looks like cmd="goto" method="com.foo.Bar.run" file="Bar.java"
     * line="42"; the preview form differs only in the command word.
     */
    private static final Pattern REQUEST_PATTERN_GOTO = Pattern.compile("^cmd=\"" + REQUEST_CMD_GOTO + "\" " + SRC_LOCATION_PATTERN_STR + "$");
    private static final Pattern REQUEST_PATTERN_PREVIEW = Pattern.compile("^cmd=\"" + REQUEST_CMD_PREVIEW + "\" " + SRC_LOCATION_PATTERN_STR + "$");

    public static final String RESPONSE_OK = "ok";

    private final PluginLogger LOGGER;

    private SocketListener(final GotoSourceManager gotoMgr, final PluginLogger logger)
    {
        running = false;
        this.gotoMgr = gotoMgr;
        LOGGER = logger;
    }

    /**
     * Only the first call creates the listener, so the manager and logger passed in later calls
     * are ignored.
     */
    public static SocketListener getInstance(final GotoSourceManager gotoMgr, final PluginLogger logger)
    {
        if (instance == null)
        {
            instance = new SocketListener(gotoMgr, logger);
        }

        return instance;
    }

    public synchronized void start()
    {
        if (config == null)
        {
            LOGGER.error("No config specified, will not start socket listener");
            return;
        }

        // Repeated start calls are ignored while a listener thread is active.
        if (running)
        {
            // Already running
            return;
        }
        LOGGER.info("Starting socket listener on " + config + "...");
        running = true;
        startListenerThread();
    }

    public synchronized void stop()
    {
        if (false == running)
        {
            return;
        }
        // Cleared before the socket is closed, so the listener thread sees running as false and
        // treats the accept failure as a normal stop.
        running = false;
        try
        {
            if (socketServer != null)
            {
                socketServer.close();
            }

            if (currentThread != null)
            {
                // Blocks the caller until the listener thread has left its loop and logged its
                // end.
                currentThread.join();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("resource")
    private void startListenerThread()
    {
        currentThread = new Thread("LogMXGotoSourceSocketListener")
        {
            @Override
            public void run()
            {
                String hostAddressPort = null;
                try
                {
                    final InetAddress address = InetAddress.getByName(config.getHostName());
                    hostAddressPort = address.getHostAddress() + ":" + config.getPort();
                    try
                    {
                        // Uses a backlog of 50 pending connections and binds only to the resolved
                        // address.
                        socketServer = new ServerSocket(config.getPort(), 50, address);
                        if (false == running)
                        {
                            // stop() was called before the server socket was assigned
                            socketServer.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        throw new Exception("Error while starting listening on \"" + hostAddressPort + "\": " + ex.getMessage(), ex);
                    }

                    Socket client = null;
                    while (true)
                    {
                        // Blocks until a client connects; closing socketServer from stop makes
                        // this throw, which ends the loop through the outer catch.
                        client = socketServer.accept();
                        try
                        {
                            // Only the first line of each connection is read as the request.
                            String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                            if (line == null)
                            {
                                // Client disconnected without sending a request: closed in finally
                                continue;
                            }
                            final String response = processRequest(line);
                            // Autoflush makes println send the response at once, before finally
                            // closes the socket; a null response is written as the text null.
                            final PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                            out.println(response);
                        }
                        catch (Exception ex)
                        {
                            // Only this client failed: keep listening
                            ex.printStackTrace();
                        }
                        finally
                        {
                            client.close();
                        }
                    }

                }
                catch (Exception ex)
                {
                    if (running)
                    {
                        // Was not closed by us
                        ex.printStackTrace();
                    }
                    if (hostAddressPort != null)
                    {
                        LOGGER.info("Finished listening on [" + hostAddressPort + "]");
                    }
                }
            }
        };

        currentThread.start();
    }

    private String processRequest(final String request)
    {
        final Matcher matcherGoto = REQUEST_PATTERN_GOTO.matcher(request);
        if (matcherGoto.matches())
        {
            final String method = matcherGoto.group(1);
            final String file = matcherGoto.group(2);
            final String lineStr = matcherGoto.group(3);
            // A line value too large for an int makes parseInt throw; in the listener loop that is
            // caught for this client only.
            final SourceLocation sourceLocationToGoTo = new SourceLocation(method, file, Integer.parseInt(lineStr));
            gotoMgr.goToSourceLocation(sourceLocationToGoTo);
            return null;
        }
        final Matcher matcherPreview = REQUEST_PATTERN_PREVIEW.matcher(request);
        if (matcherPreview.matches())
        {
            final String method = matcherPreview.group(1);
            final String file = matcherPreview.group(2);
            final String lineStr = matcherPreview.group(3);
            final SourceLocation sourceLocationToPreview = new SourceLocation(method, file, Integer.parseInt(lineStr));
            try
            {
                // Manager failures are logged and answered with null, rather than ending the
                // connection with an exception.
                final SourcePreview preview = gotoMgr.previewSourceLocation(sourceLocationToPreview);
                if (preview == null)
                {
                    return null;
                }
                return preview.toString();
            }
            catch (final Exception ex)
            {
                LOGGER.error("Error while getting preview", ex);
                return null;
            }
        }

        // The test command carries no location and is answered with ok, letting a client check
        // that the listener is reachable.
        if (REQUEST_PATTERN_TEST.matcher(request).matches())
        {
            return RESPONSE_OK;
        }

        // Requests that match no command are logged and answered with null.
        LOGGER.error("Invalid request [" + request + "]");
        return null;
    }

    /**
     * start and the listener thread read this when opening the socket, so it must be set before
     * start.
     */
    public void setConfig(PluginConfig config)
    {
        this.config = config;
    }
}
