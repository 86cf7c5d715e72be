package app.talnoto.core.scanner;

public final class R {
    private R() {}
}
