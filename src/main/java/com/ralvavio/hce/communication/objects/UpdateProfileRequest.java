/*
 * The Builder has no setters for the acceptance flags, so they stay null. As
 * CompleteProfileRequest notes, null flags are left out of the body, and only the fields that were
 * set are sent.
 */
package com.ralvavio.hce.communication.objects;

/**
 * Profile changes sent with PUT user/profile: the profile fields of CompleteProfileRequest
 * without the policy acceptances, built with a Builder.
 */
public class UpdateProfileRequest extends CompleteProfileRequest {

    /**
     * Each setter writes into one shared instance and returns the builder, so calls can be chained
     * in any order.
     */
    public static class Builder {

        private final UpdateProfileRequest request = new UpdateProfileRequest();

        public Builder setEmail(String email) {
            request.setEmail(email);
            return this;
        }

        public Builder setFirstName(String firstName) {
            request.setFirstName(firstName);
            return this;
        }

        public Builder setLastName(String lastName) {
            request.setLastName(lastName);
            return this;
        }

        public Builder setPhoneNr(String phoneNr) {
            request.setPhoneNr(phoneNr);
            return this;
        }

        public Builder setOptIn(boolean optIn) {
            request.setOptIn(optIn);
            return this;
        }

        /**
         * Returns that same instance rather than a copy. A setter called after build, or a second
         * call to build, changes the object already handed out.
         */
        public UpdateProfileRequest build() {
            return request;
        }
    }
}
