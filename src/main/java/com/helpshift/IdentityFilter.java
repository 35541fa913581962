package com.helpshift;

import android.text.TextUtils;

import com.helpshift.res.values.HSConfig;

/**
 * Decides whether the identity form (name and email) must be shown, based on the "rne" and "pfe"
 * config flags and stored user data.
 */
public final class IdentityFilter {

    protected static boolean isProfileFormEnabled() {
        return (boolean) HSConfig.values.get("pfe");
    }

    /**
     * Returns true if the profile form need to be displayed else false
     * @param storage The HSStorage object which hold the user persistence data
     */
    protected static boolean isIdentityFormRequired(final HSStorage storage) {
        String name = storage.getString("username");
        String email = storage.getString("email");

        Boolean configHideNameAndEmail = storage.getBoolean("hideNameAndEmail");

        // Requiring name and email takes precedence over the profile-form flag.
        if ((boolean) HSConfig.values.get("rne")) {
            // Name and email must both be set
            if ((name == null || name.length() == 0)
                    || (email == null || email.length() == 0)) {
                return true;
            }

            // With a valid name and email, show the form only if hiding it was not requested
            return !configHideNameAndEmail;

        } else  if (!(boolean) HSConfig.values.get("pfe")) {
            // Profile form is disabled, we don't need to show this.
            return false;

        } else {
            // Profile form enabled and hiding not requested: fall through to show the form.
            if (configHideNameAndEmail) {
                // Even when hidden, the profile form is still shown if the name is missing,
                // or if an email is required but missing.
                boolean shouldRequireEmail = storage.getBoolean("requireEmail");

                return (shouldRequireEmail && TextUtils.isEmpty(email))
                        || TextUtils.isEmpty(name);
            }

        }
        // Reached only when "rne" is off, "pfe" is on and hiding was not requested.
        return true;
    }

    /**
     * True when identity is required outright, or when the profile form is enabled and email is
     * required.
     */
    protected static boolean shouldRequireIdentity(final HSStorage storage) {
        return (boolean) HSConfig.values.get("rne")
                || ((boolean)HSConfig.values.get("pfe") && storage.getBoolean("requireEmail"));
    }
}
