/*
 * Recent-query suggestion provider; the authority given to setupSuggestions must match the one
 * declared for this provider.
 */
package com.welnelio.esearch.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.welnelio.esearch.provider.SearchProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SearchProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
