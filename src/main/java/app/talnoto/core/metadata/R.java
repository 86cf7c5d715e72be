package app.talnoto.core.metadata;

public final class R {
    private R() {}
}
