package app.talnoto.core.database

// Row caps for the home shelves and search results.
private const val HOME_LIMIT = 20
private const val SEARCH_LIMIT = 40

// SQLite caps bound parameters per statement; IN lists are chunked to stay below it.
private const val IN_CHUNK = 500
