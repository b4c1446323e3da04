package com.ralvavio.hce.communication.objects;

/**
 * Profile data sent with PUT user/. The acceptance and opt-in flags are objects, so a flag never
 * set stays out of the JSON body (Gson skips nulls).
 */
public class CompleteProfileRequest {

    private String email;
    private String phoneNr;
    private String firstName;
    private String lastName;
    private Boolean acceptsCookiePolicy;
    private Boolean acceptsPolicy;
    private Boolean acceptsPrivacyPolicy;
    private Boolean optIn;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNr(String phoneNr) {
        this.phoneNr = phoneNr;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAcceptsCookiePolicy(boolean acceptsCookiePolicy) {
        this.acceptsCookiePolicy = acceptsCookiePolicy;
    }

    public void setAcceptsPolicy(boolean acceptsPolicy) {
        this.acceptsPolicy = acceptsPolicy;
    }

    public void setAcceptsPrivacyPolicy(boolean acceptsPrivacyPolicy) {
        this.acceptsPrivacyPolicy = acceptsPrivacyPolicy;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }
}
