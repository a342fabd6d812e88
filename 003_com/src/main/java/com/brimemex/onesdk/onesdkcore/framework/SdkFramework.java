package com.brimemex.onesdk.onesdkcore.framework;

/** The OneSDK session: the logged-in OneSDK user, or none. */
public final class SdkFramework {
    private static final SdkFramework INSTANCE = new SdkFramework();

    private volatile User user;

    private SdkFramework() {
    }

    public static SdkFramework getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /** The logged-in user; an empty user when nobody is logged in. */
    public User getUser() {
        User u = user;
        return u != null ? u : new User("", "");
    }

    void setUser(User user) {
        this.user = user;
    }

    public static final class User {
        private final String userId;
        private final String token;

        public User(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
