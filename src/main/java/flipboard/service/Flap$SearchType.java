/*
 * Selects which search request is sent and what shape of reply comes back.
 */
package flipboard.service;

/**
 * Kind of section search: MEDIUM asks for the medium category, MEDIUM2 for the categorized
 * reply, MORE for the next page of one category.
 */
public enum Flap$SearchType {
    MEDIUM, MEDIUM2, MORE
}
