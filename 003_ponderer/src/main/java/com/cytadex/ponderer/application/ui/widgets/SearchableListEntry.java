/*
 * Contract for list rows that can be filtered by query and highlighted.
 */
package com.cytadex.ponderer.application.ui.widgets;

public interface SearchableListEntry {
    boolean matchesQuery(String query);

    void highlightEntry();
}
