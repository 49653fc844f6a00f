package com.tallania.plugin.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallania.plugin.jira.waf.JListenerBricks;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.JiraStandIn;

/**
 * The plugin as the stand-in JIRA host loads it: its footer, its script and its servlet, over HTTP.
 */
public class JListenerWebTest
{
    /**
     * Built as the stub WebResourceManager builds it, /download/resources/ then module key then
     * file name; the context path /jira goes in front.
     */
    private static final String RESOURCE = "/download/resources/com.tallania.plugin.jira.jlistener:jlistener-resources/jlistener.js";

    private static Server server;
    private static String base;

    /**
     * Keeps cookies, so the session set up in logInFredWithNoRows carries fred's login into each
     * later request of the test.
     */
    private final HttpClient fred = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    /**
     * Has no cookie handler, so its requests never carry a login.
     */
    private final HttpClient anonymous = HttpClient.newHttpClient();

    @BeforeClass
    public static void startHost() throws Exception
    {
        server = JiraStandIn.start(0, JListenerInstance.class.getName());
        // The host was asked for port 0, so the base URL uses the port the first connector
        // actually bound.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/jira";
    }

    @AfterClass
    public static void stopHost() throws Exception
    {
        server.stop();
    }

    @Before
    public void logInFredWithNoRows() throws Exception
    {
        // Empties the table, then loads a page with os_username so the cookie client is logged in
        // as fred.
        JListenerBricks.getOfBizDelegator().removeByAnd("JWatcher", new HashMap<String, Object>());
        get(fred, "/?os_username=fred");
    }

    private HttpResponse<String> get(HttpClient client, String path) throws Exception
    {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String post(String body, boolean fromScript) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/plugins/servlet/jlistener"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        if (fromScript)
        {
            // Only the script's requests carry this header; the deletion test shows rows change
            // only for POSTs that have it.
            request.header("X-Requested-With", "XMLHttpRequest");
        }
        return fred.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private void fire(String query) throws Exception
    {
        assertEquals(200, get(fred, "/secure/IssueEvent?" + query).statusCode());
        // Gives each event its own time, since notifications are listed oldest first.
        Thread.sleep(5);
    }

    private JSONArray find(String query) throws Exception
    {
        // Callers append any further parameters starting with an ampersand, or pass an empty
        // string for a plain find.
        return new JSONArray(get(fred, "/plugins/servlet/jlistener?CM=CMD_FIND" + query).body());
    }

    @Test
    public void footerAddsTheScriptToLoggedInPagesOnly() throws Exception
    {
        String page = get(fred, "/").body();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences, required here to be exactly one.
        assertEquals(1, page.split(RESOURCE, -1).length - 1);
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"/jira" + RESOURCE + "\"></script>"));
        assertTrue(get(fred, RESOURCE).body().contains("CMD_FIND"));
        // A page served to the anonymous client carries no script tag.
        assertFalse(get(anonymous, "/").body().contains(RESOURCE));
    }

    @Test
    public void servletListsDeletesAndAutoRemovesNotifications() throws Exception
    {
        fire("type=1&key=WEB-1&summary=Login+fails&assignee=fred&reporter=barney");
        fire("type=7&key=WEB-1&summary=Login+fails&assignee=fred&reporter=barney");

        JSONArray all = find("");
        assertEquals(2, all.length());
        JSONObject created = all.getJSONObject(0);
        assertTrue(created.getString("header").startsWith("Issue Created on "));
        // Event types 1 and 7 come back, oldest first, as Created and Reopened headers.
        assertTrue(all.getJSONObject(1).getString("header").startsWith("Issue Reopened on "));
        assertEquals("Login fails Event by Fred Flintstone", created.getString("message"));
        assertEquals(base + "/browse/WEB-1", created.getString("link"));
        assertEquals("Show Issue WEB-1", created.getString("linkTitle"));
        // Both flags are true on rows listed without AUTO_REMOVE.
        assertTrue(created.getBoolean("sticky") && created.getBoolean("callDelete"));
        long createdId = created.getLong("id");
        long reopenedId = all.getJSONObject(1).getLong("id");

        // NOTIFICATION names an id to leave out, so only the reopened row is returned.
        JSONArray notShown = find("&NOTIFICATION=" + createdId);
        assertEquals(1, notShown.length());
        assertEquals(reopenedId, notShown.getJSONObject(0).getLong("id"));
        // MAX_ROWS=1 keeps only the oldest row.
        JSONArray oldest = find("&MAX_ROWS=1");
        assertEquals(1, oldest.length());
        assertEquals(createdId, oldest.getJSONObject(0).getLong("id"));

        // Another site's page can send a GET, or a POST without the script's header: neither changes rows.
        get(fred, "/plugins/servlet/jlistener?CM=CMD_DELETE&OBJ_ID=" + createdId);
        post("CM=CMD_DELETE&OBJ_ID=" + createdId, false);
        // AUTO_REMOVE on a GET still reports the row as sticky, and the count of two afterwards
        // shows it removed nothing.
        assertTrue(find("&AUTO_REMOVE=yes").getJSONObject(0).getBoolean("sticky"));
        assertEquals(2, find("").length());

        // With the script's header the delete takes effect, leaving only the reopened row.
        post("CM=CMD_DELETE&OBJ_ID=" + createdId, true);
        // A scripted find with AUTO_REMOVE returns the remaining row with sticky and callDelete
        // false and removes it, so the next find is empty.
        JSONArray removed = new JSONArray(post("CM=CMD_FIND&AUTO_REMOVE=yes", true));
        assertEquals(1, removed.length());
        assertFalse(removed.getJSONObject(0).getBoolean("sticky") || removed.getJSONObject(0).getBoolean("callDelete"));
        assertEquals(0, find("").length());

        fire("type=1&key=WEB-2&summary=Anyone&assignee=fred&reporter=fred");
        // The anonymous client gets an empty body even though fred now has a row.
        assertEquals("", get(anonymous, "/plugins/servlet/jlistener?CM=CMD_FIND").body());
    }

    @Test
    public void scriptShowsABoxPerNotificationInTheBrowser() throws Exception
    {
        // Assume skips the test rather than failing it when the browser is not installed.
        Assume.assumeTrue("needs Debian's chromium", new File("/usr/bin/chromium").canExecute());
        fire("type=1&key=WEB-4&summary=First&assignee=fred&reporter=fred");
        fire("type=6&key=WEB-4&summary=First&assignee=fred&reporter=fred");

        // The virtual time budget lets page scripts run before the DOM is dumped, and a fresh
        // profile directory keeps each run apart; the browser logs in through os_username in the
        // URL itself.
        Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--user-data-dir=" + Files.createTempDirectory("chromium"),
                "--virtual-time-budget=5000", "--dump-dom", base + "/?os_username=fred")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Reads until the browser closes its output, which holds the dumped DOM.
        String dom = new String(chromium.getInputStream().readAllBytes());

        // One box per notification, two events giving two boxes.
        assertEquals(2, dom.split("class=\"jlistener-notification\"", -1).length - 1);
        // Event type 6 shows a Commented header.
        assertTrue(dom.contains("<strong>Issue Commented on "));
        assertTrue(dom.contains("<a href=\"" + base + "/browse/WEB-4\">Show Issue WEB-4</a>"));
    }
}
