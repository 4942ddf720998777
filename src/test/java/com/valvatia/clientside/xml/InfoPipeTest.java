/*
 * Tests InfoPipe's post and get against a RecordingServer started before and stopped after each
 * test, checking what reached the server and what came back.
 */
package com.valvatia.clientside.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InfoPipeTest
{
    private RecordingServer server;

    @Before
    public void start() throws Exception
    {
        server = new RecordingServer("<tree/>");
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void postSendsTheFormFieldsAndCookieAndReturnsTheAnswer()
    {
        // The value is form-encoded: ';' becomes %3B and the space becomes +.
        Object answer = new InfoPipe("h").post("http://localhost:" + server.port(), "WRSESSION=abcd", "a;b c", "Orders", "open");

        // The server's fixed answer comes back as the result.
        assertEquals("<tree/>", answer);
        assertEquals("POST", server.method);
        assertEquals("model_handle=Orders&model_trigger=open&value=a%3Bb+c", server.body);
        assertEquals("WRSESSION=abcd", server.cookie.trim());
    }

    @Test
    public void getDoesAGetAndReturnsTheAnswer()
    {
        Object answer = new InfoPipe("h").get("http://localhost:" + server.port() + "/?x=1", "WRSESSION=abcd");

        assertEquals("<tree/>", answer);
        assertEquals("GET", server.method);
        assertEquals("x=1", server.query);
        // A GET carries no body.
        assertTrue(server.body.isEmpty());
    }

    @Test
    public void aRequestThatGetsNoAnswerReturnsNull()
    {
        // The port is read before stopping, so the request goes to a closed port.
        int port = server.port();
        server.stop();

        assertNull(new InfoPipe("h").get("http://localhost:" + port, "WRSESSION=abcd"));
    }
}
