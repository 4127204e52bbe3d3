/*
 * Keeps the current user in a process-wide singleton.
 */
package rugby.flyer.cocole.lief.models;

/**
 * Holds the logged-in user in memory; UnitySp persists it.
 */
public class UnityLoginModelHolder {

    private static final UnityLoginModelHolder INSTANCE = new UnityLoginModelHolder();

    /**
     * Null until setLogInUser is called; passing null clears it.
     */
    private AuthUser logInUser;

    public static UnityLoginModelHolder getInstance() {
        return INSTANCE;
    }

    public AuthUser getLogInUser() {
        return logInUser;
    }

    public void setLogInUser(AuthUser logInUser) {
        this.logInUser = logInUser;
    }
}
