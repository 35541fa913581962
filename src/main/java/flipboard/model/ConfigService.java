/*
 * A content drawer row and the configuration record for one service, of item type 5. name serves
 * as both title and name, and id serves as the service. Besides display getters with fallbacks, it
 * pairs the HTML of each sign-in state with a NoSubscribe variant, and the methods that take a
 * boolean choose between the two. Callers pick the method that fits their state and device,
 * because nothing here chooses across states or devices.
 */
package flipboard.model;

/**
 * A service of services.json (flipboard, twitter, nytimes ...): how it is named and shown, how
 * to sign in to it and, for subscription services, the HTML shown at the end of an article for
 * each sign-in state (with a variant for users who cannot subscribe).
 */
public class ConfigService extends ContentDrawerListItemBase {
    public String id;
    public String name;
    public String displayName;
    public String icon32URL;
    public String icon64URL;
    public String tocServiceTileColor;
    public String tocSignInText;
    public String subsectionMethodName;
    public String authenticationEndPoint;
    public String authenticationUserNameKey;
    public boolean canRead;
    public boolean disabled;
    public boolean isSubscriptionService;
    /**
     * True for services read from the server's services.json rather than the bundled copy.
     */
    public boolean fromServer;
    /**
     * The only state HTML with no device or NoSubscribe variant, and no selector method reads it,
     * so callers read the field directly.
     */
    public String stateNonAuthenticatedHTML;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateNonAuthenticatedSmartphoneNoSubscribeHTML;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedTabletNoSubscribeHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneNoSubscribeHTML;
    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberTabletNoSubscribeHTML;
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateAuthenticatedNonEntitledSmartphoneNoSubscribeHTML;
    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledTabletNoSubscribeHTML;

    @Override
    public int getItemType() {
        return 5;
    }

    /**
     * Overrides the base getName and getTitle, which read title, so a service row shows name even
     * though title stays unset.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    /**
     * The service key is id, not a separate service field as in ContentDrawerListItemSection.
     */
    @Override
    public String getService() {
        return id;
    }

    /**
     * The base row never reports disabled; this row follows the disabled flag from the
     * configuration.
     */
    @Override
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * The name shown to users; the plain name when no display name is configured.
     */
    public String displayName() {
        // Only null triggers the fallback to name.
        return displayName != null ? displayName : name;
    }

    /**
     * The URL of the service icon, the larger one when there is one.
     */
    public String getIcon() {
        // Returns null when neither icon URL is set.
        return icon64URL != null ? icon64URL : icon32URL;
    }

    /**
     * The text on a placeholder tile asking to sign in, or null for the default text.
     */
    public String tocSignInText() {
        // Returns the field unchanged, so null tells the caller to use its own default text.
        return tocSignInText;
    }

    /**
     * Each selector returns the subscribe variant when canSubscribe is true and the NoSubscribe
     * variant otherwise. There is no fallback between the two, so either may come back null when
     * the configuration lacks it. For example, canSubscribe false on a tablet reads
     * stateNonAuthenticatedTabletNoSubscribeHTML.
     */
    public String stateNonAuthenticatedSmartphoneHTML(boolean canSubscribe) {
        return canSubscribe ? stateNonAuthenticatedSmartphoneHTML : stateNonAuthenticatedSmartphoneNoSubscribeHTML;
    }

    public String stateNonAuthenticatedTabletHTML(boolean canSubscribe) {
        return canSubscribe ? stateNonAuthenticatedTabletHTML : stateNonAuthenticatedTabletNoSubscribeHTML;
    }

    /**
     * The signed-in, non-subscriber states follow the same rule as the non-authenticated ones
     * above.
     */
    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean canSubscribe) {
        return canSubscribe ? stateAuthenticatedNonSubscriberSmartphoneHTML : stateAuthenticatedNonSubscriberSmartphoneNoSubscribeHTML;
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean canSubscribe) {
        return canSubscribe ? stateAuthenticatedNonSubscriberTabletHTML : stateAuthenticatedNonSubscriberTabletNoSubscribeHTML;
    }

    /**
     * The NonEntitled states make the same choice between the two variants.
     */
    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean canSubscribe) {
        return canSubscribe ? stateAuthenticatedNonEntitledSmartphoneHTML : stateAuthenticatedNonEntitledSmartphoneNoSubscribeHTML;
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean canSubscribe) {
        return canSubscribe ? stateAuthenticatedNonEntitledTabletHTML : stateAuthenticatedNonEntitledTabletNoSubscribeHTML;
    }
}
