/*
 * Stand-in for JIRA's user store (see README): real osuser Users, in memory, named in
 * users.properties (name=Full Name). osuser's UserManager does not load on Java 17, so this class
 * is the users' ProviderAccessor.
 */
package standin;

import com.opensymphony.user.ProviderAccessor;
import com.opensymphony.user.User;
import com.opensymphony.user.UserManager;
import com.opensymphony.user.provider.AccessProvider;
import com.opensymphony.user.provider.CredentialsProvider;
import com.opensymphony.user.provider.ProfileProvider;
import com.opensymphony.user.provider.memory.MemoryCredentialsProvider;
import com.opensymphony.user.provider.memory.MemoryProfileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StandInUsers implements ProviderAccessor {
    private static final StandInUsers instance = new StandInUsers();

    private final CredentialsProvider credentialsProvider = new MemoryCredentialsProvider();
    private final ProfileProvider profileProvider = new MemoryProfileProvider();
    private final Map<String, User> users = new HashMap<>();

    private StandInUsers() {
        Properties fullNames = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/users.properties")) {
            fullNames.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        credentialsProvider.init(null);
        profileProvider.init(null);
        for (String name : fullNames.stringPropertyNames()) {
            credentialsProvider.create(name);
            profileProvider.create(name);
            User user = new User(name, this);
            user.setFullName(fullNames.getProperty(name));
            users.put(name, user);
        }
    }

    /** The user of that name, or null. */
    public static User getUser(String name) {
        return instance.users.get(name);
    }

    public UserManager getUserManager() {
        return null;
    }

    /**
     * This gives null for every name, so no provider backs groups for these users.
     */
    public AccessProvider getAccessProvider(String name) {
        return null;
    }

    /**
     * The name is ignored; one memory provider serves every user.
     */
    public CredentialsProvider getCredentialsProvider(String name) {
        return credentialsProvider;
    }

    public ProfileProvider getProfileProvider(String name) {
        return profileProvider;
    }
}
