/*
 * Stand-in for the JIRA web application that loads the plugin (see README). It reads the plugin's
 * atlassian-plugin.xml from the classpath and, on 127.0.0.1 under /jira, mounts each <servlet> at
 * /plugins/servlet<url-pattern>, serves each web resource at /download/resources/<plugin>:<module>/<name>
 * and renders each <footer> into every other page. os_username=<name> logs a user in for the session;
 * /secure/IssueEvent fires an issue event at the listeners named on the command line.
 */
package standin;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.issue.IssueEventListener;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.navigation.FooterModuleDescriptor;
import com.atlassian.jira.plugin.navigation.PluggableFooter;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.opensymphony.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JiraStandIn implements Filter {
    private final ComponentManager components = ComponentManager.getInstance();
    private final JiraAuthenticationContext authenticationContext =
            (JiraAuthenticationContext) ComponentManager.getComponentInstanceOfType(JiraAuthenticationContext.class);
    private final List<PluggableFooter> footers = new ArrayList<>();
    private final List<IssueEventListener> listeners = new ArrayList<>();
    private final Map<String, Issue> issues = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("port", 2990), args).join();
    }

    /** Starts the host on 127.0.0.1 (port 0: any free port) with the listeners of those class names. */
    public static Server start(int port, String... listenerClassNames) throws Exception {
        JiraStandIn host = new JiraStandIn();
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/jira");
        context.addFilter(new FilterHolder(host), "/*", EnumSet.of(DispatcherType.REQUEST));
        try (InputStream in = JiraStandIn.class.getResourceAsStream("/atlassian-plugin.xml")) {
            Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element servlet : elements(plugin, "servlet")) {
                // Any init-param of the servlet element is not read, so the servlet starts without
                // the parameters JIRA's plugin system would hand it.
                context.addServlet(new ServletHolder((Servlet) create(servlet.getAttribute("class"))),
                        "/plugins/servlet" + elements(servlet, "url-pattern").get(0).getTextContent().trim());
            }
            for (Element footer : elements(plugin, "footer")) {
                PluggableFooter pluggableFooter = (PluggableFooter) create(footer.getAttribute("class"));
                pluggableFooter.init(new FooterModuleDescriptor());
                host.footers.add(pluggableFooter);
            }
            for (Element webResource : elements(plugin, "web-resource")) {
                String moduleKey = plugin.getAttribute("key") + ":" + webResource.getAttribute("key");
                List<String> names = new ArrayList<>();
                for (Element resource : elements(webResource, "resource")) {
                    String location = "/" + resource.getAttribute("location");
                    names.add(resource.getAttribute("name"));
                    context.addServlet(servlet((request, response) -> serve(location, response)),
                            "/download/resources/" + moduleKey + "/" + resource.getAttribute("name"));
                }
                host.components.getWebResourceManager().addWebResource(moduleKey, names);
            }
        }
        for (String className : listenerClassNames) {
            // Listeners are only constructed; JIRA would also call init with each listener's
            // configured parameters.
            host.listeners.add((IssueEventListener) create(className));
        }
        context.addServlet(servlet(host::fireEvent), "/secure/IssueEvent");
        context.addServlet(servlet(host::page), "/");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Logs in the user named by os_username, and hands each request's user to JIRA's components. */
    public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // A name alone logs in, whereas real JIRA also checks os_password. An unknown name here
        // stores a null user in the session.
        String name = request.getParameter("os_username");
        if (name != null) {
            request.getSession().setAttribute("user", StandInUsers.getUser(name));
        }
        HttpSession session = request.getSession(false);
        authenticationContext.setUser(session == null ? null : (User) session.getAttribute("user"));
        components.getWebResourceManager().beginRequest(request.getContextPath());
        chain.doFilter(request, response);
    }

    public void init(FilterConfig filterConfig) {
    }

    public void destroy() {
    }

    /** Keeps the issue of that key (new ids from 10000), adds its watchers and calls each listener. */
    private synchronized void fireEvent(HttpServletRequest request, HttpServletResponse response) throws IOException {
        User user = authenticationContext.getUser();
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        String key = request.getParameter("key");
        Issue known = issues.get(key);
        Issue issue = new Issue(known == null ? 10000L + issues.size() : known.getId(), key,
                request.getParameter("summary"), request.getParameter("assignee"), request.getParameter("reporter"));
        issues.put(key, issue);
        String[] watchers = request.getParameterValues("watcher");
        for (String watcher : watchers == null ? new String[0] : watchers) {
            User watchingUser = StandInUsers.getUser(watcher);
            if (watchingUser != null) {
                components.getWatcherManager().startWatching(watchingUser, issue.getGenericValue());
            }
        }
        IssueEvent event = new IssueEvent(issue, user, Long.valueOf(request.getParameter("type")));
        for (IssueEventListener listener : listeners) {
            listener.workflowEvent(event);
        }
        response.getWriter().println(issue.getId());
    }

    /** A plain page: who is logged in, then the footers. */
    private void page(HttpServletRequest request, HttpServletResponse response) throws IOException {
        User user = authenticationContext.getUser();
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>JIRA stand-in</title></head><body>");
        out.println("<p>" + (user == null ? "Not logged in" : "Logged in as " + user.getFullName()) + "</p>");
        for (PluggableFooter footer : footers) {
            out.print(footer.getFullFooterHtml(request));
        }
        out.println("</body></html>");
    }

    private static void serve(String location, HttpServletResponse response) throws IOException {
        try (InputStream in = JiraStandIn.class.getResourceAsStream(location)) {
            if (in == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Any file that does not end in .css is sent as JavaScript, whereas JIRA picks the
            // content type from the resource itself.
            response.setContentType(location.endsWith(".css") ? "text/css" : "text/javascript");
            in.transferTo(response.getOutputStream());
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static List<Element> elements(Element parent, String tagName) {
        NodeList nodes = parent.getElementsByTagName(tagName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private interface Route {
        void handle(HttpServletRequest request, HttpServletResponse response) throws IOException;
    }

    private static ServletHolder servlet(Route route) {
        return new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                route.handle(request, response);
            }
        });
    }
}
