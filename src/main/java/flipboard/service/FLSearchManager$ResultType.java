/*
 * Lists the kinds a search result can be.
 */
package flipboard.service;

/**
 * The kind of a search result.
 */
public enum FLSearchManager$ResultType {
    Undefined, Magazine, GeneralSection, AccountHome
}
