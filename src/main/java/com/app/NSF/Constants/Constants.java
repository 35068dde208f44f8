package com.app.NSF.Constants;

public class Constants {

    // The portal's base address; the system property nsf.base.url points it elsewhere
    // (the build sets it to the stand-in server in stubs/server on this machine).
    public static final String BASE_URL = System.getProperty("nsf.base.url", "https://webapps.portal.example/cusweb/");

    // web services
    public static final String SERVER_URL = BASE_URL + "api/login";
    public static final String GET_ACCESS_TOKEN_URL = BASE_URL + "api/accessToken";
    public static final String LANGUAGE_URL = BASE_URL + "api/languages";
    public static final String LABEL_URL = BASE_URL + "api/labels";
    public static final String APP_VERSION_URL = BASE_URL + "api/appVersion";

    // portal pages shown in the web view
    public static final String BIND_URL = BASE_URL + "index.html";
    public static final String LOGIN_URL = BASE_URL + "index.html#/organisationLogin";
    public static final String FORGET_USER_PASSWORD_URL = BASE_URL + "index.html#/forgotUserPassword";
    public static final String FORCE_CHANGE_PASSWORD_URL = BASE_URL + "index.html#/changePassword?";

    // prompt row of the account list; FetchLabel replaces it with the chosen language's text
    public static String SELECT_ACCOUNT = "Select account";
}
