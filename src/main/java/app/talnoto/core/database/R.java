package app.talnoto.core.database;

public final class R {
    private R() {}
}
