/*
 * Runs the shared SocketListener on a free loopback port with a stub manager and logger that
 * record into static lists, and sends it one-line requests over TCP. The listener is created once
 * per class, reconfigured and restarted before each test, and stopped after the last one. The stub
 * manager records goto locations and returns or throws whatever the static preview fields hold at
 * that moment. The tests cover refusing to start without a config, surviving a reset client, the
 * test command, parsing of goto requests, passing a preview through, logging a failed preview, and
 * logging an invalid request.
 */
package com.talbetec.logmx.gotosource.network;

import com.talbetec.logmx.gotosource.GotoSourceManager;
import com.talbetec.logmx.gotosource.business.PluginConfig;
import com.talbetec.logmx.gotosource.business.SourceLocation;
import com.talbetec.logmx.gotosource.business.SourcePreview;
import com.talbetec.logmx.gotosource.util.PluginLogger;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocketListenerTest
{
    private static final String HOST = "127.0.0.1";
    /**
     * Thread-safe lists and volatile fields, because the stubs can run on a listener thread while
     * the test thread reads the results.
     */
    private static final List<String> errors = new CopyOnWriteArrayList<String>();
    private static final List<SourceLocation> gotos = new CopyOnWriteArrayList<SourceLocation>();
    private static volatile SourcePreview preview = null;
    private static volatile RuntimeException previewFailure = null;
    private static int port;
    private static SocketListener listener;

    @BeforeClass
    public static void createListener() throws IOException
    {
        // Binding port 0 makes the system pick a free port, which is closed right away so that the
        // listener can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        listener = SocketListener.getInstance(new GotoSourceManager()
        {
            @Override
            public void goToSourceLocation(final SourceLocation sourceLocationToGoTo)
            {
                gotos.add(sourceLocationToGoTo);
            }

            @Override
            public SourcePreview previewSourceLocation(final SourceLocation sourceLocationToPreview)
            {
                if (previewFailure != null)
                {
                    throw previewFailure;
                }
                return preview;
            }
        }, new PluginLogger()
        {
            @Override
            public void info(final String message)
            {
            }

            @Override
            public void error(final String message)
            {
                errors.add(message);
            }

            @Override
            public void error(final String message, final Throwable exception)
            {
                errors.add(message);
            }
        });
    }

    @AfterClass
    public static void stopListener()
    {
        listener.stop();
    }

    @Before
    public void startListener() throws Exception
    {
        // Cleared before each test so that errors.get(0) and gotos.get(0) refer to this test's
        // messages only.
        errors.clear();
        gotos.clear();
        // The config is set again each time because a test sets it to null.
        listener.setConfig(new PluginConfig(HOST, port, true));
        listener.start();
        // Polls up to 250 times at 20 ms, about 5 s, until the listener accepts connections.
        for (int tries = 0; !canConnect(); ++tries)
        {
            assertTrue("listener did not open port " + port, tries < 250);
            Thread.sleep(20);
        }
    }

    private static boolean canConnect() throws IOException
    {
        try (Socket socket = new Socket(HOST, port))
        {
            return true;
        }
        catch (final ConnectException ex)
        {
            return false;
        }
    }

    /** Sends one request line and reads the whole answer. */
    private static String send(final String request) throws IOException
    {
        try (Socket socket = new Socket(HOST, port))
        {
            // The PrintWriter flushes on println, so the request line with its newline is sent at
            // once. The answer is then read until the listener closes the connection, and its
            // lines are joined with '\n' and no trailing newline.
            new PrintWriter(socket.getOutputStream(), true).println(request);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            final StringBuilder answer = new StringBuilder();
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                answer.append(answer.length() == 0 ? "" : "\n").append(line);
            }
            return answer.toString();
        }
    }

    @Test(timeout = 10000)
    public void startsOnlyWithConfigAnswersTestAndStops() throws Exception
    {
        // Stopping and clearing the config first means start must log the error and open no port.
        listener.stop();
        listener.setConfig(null);
        listener.start();
        assertEquals("No config specified, will not start socket listener", errors.get(0));
        assertFalse(canConnect());

        // Restores the config and restarts the listener, waiting until the port accepts.
        startListener();
        final Socket reset = new Socket(HOST, port);
        reset.getOutputStream().write("cmd=\"te".getBytes("UTF-8"));
        // Lingering with a timeout of 0 makes close reset the connection mid-request; the listener
        // must still answer the next test command.
        reset.setSoLinger(true, 0);
        reset.close();
        assertEquals(SocketListener.RESPONSE_OK, send("cmd=\"test\""));
        listener.stop();
        assertFalse(canConnect());
    }

    @Test
    public void gotoHandsTheRequestedLocationToTheManager() throws Exception
    {
        send("cmd=\"goto\" method=\"com.acme.Foo$Bar.run\" file=\"Foo.java\" line=\"42\"");
        // An empty file name with line -1 is shown as "Unknown Source" by toUserString.
        send("cmd=\"goto\" method=\"com.acme.Foo$Bar.run\" file=\"\" line=\"-1\"");

        assertEquals(2, gotos.size());
        final SourceLocation location = gotos.get(0);
        // "com.acme.Foo$Bar.run" splits at its last two dots into package, class and method.
        assertEquals("com.acme", location.getPackageName());
        assertEquals("Foo$Bar", location.getClazz());
        assertEquals("run", location.getMethod());
        assertEquals("Foo.java", location.getFileName());
        assertEquals(42, location.getLineNumber());
        assertEquals("com.acme.Foo$Bar.run(Foo.java:42)", location.toUserString());
        assertEquals("com.acme.Foo$Bar.run(Unknown Source)", gotos.get(1).toUserString());
    }

    @Test
    public void previewAnswersTheManagersPreviewOrLogsItsFailure() throws Exception
    {
        final String request = "cmd=\"preview\" method=\"com.acme.Foo.run\" file=\"Foo.java\" line=\"12\"";
        preview = new SourcePreview(true, "int a;\nint b;\nint c;", 2);
        // The multi-line preview crosses the socket and comes back whole, because send rejoins the
        // answer's lines with '\n' before fromString parses them.
        final SourcePreview answer = SourcePreview.fromString(send(request));
        assertTrue(answer.ok);
        assertEquals(2, answer.lineToHighlight);
        assertEquals("int a;\nint b;\nint c;", answer.text);

        previewFailure = new IllegalStateException("no preview");
        try
        {
            // The answer is ignored. The finally block clears the failure so that later tests get
            // a normal preview.
            send(request);
        }
        finally
        {
            previewFailure = null;
        }
        // contains rather than get(0), since the failed preview need not log only that message.
        assertTrue(errors.contains("Error while getting preview"));
    }

    @Test
    public void invalidRequestIsLogged() throws Exception
    {
        send("bogus");
        // An unparsable request is logged with its raw text in brackets and is not passed to the
        // manager.
        assertEquals("Invalid request [bogus]", errors.get(0));
        assertTrue(gotos.isEmpty());
    }
}
