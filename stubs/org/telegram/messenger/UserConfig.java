// Stand-in for the messenger client's UserConfig: the selected account, its user id and its current user (none until one is set).
package org.telegram.messenger;

public class UserConfig {

    public static int selectedAccount = 0;

    private static final UserConfig[] instances = new UserConfig[] {new UserConfig()};

    public long clientUserId;

    public User currentUser;

    public static class User {
        public String username;
    }

    public static UserConfig getInstance(int account) {
        return instances[account];
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void saveConfig(boolean withFile) {
        // the stand-in keeps its account in memory: there is nothing to save
    }
}
