package com.valbetia.androidjunglee;

public class Config {
    /**
     * A key name, not an address.
     */
    public static final String TERMS_AND_CONDITION = "terms_and_condition";

    public static final String POLICY_URL = "http://appmaker.example/app_privacy_and_security_policy.html";

    // app's token server: takes the push token as the form field "token"
    public static final String REGISTER_TOKEN_URL = "http://appmaker.example/register_token.php";

}
