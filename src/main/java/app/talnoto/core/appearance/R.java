package app.talnoto.core.appearance;

public final class R {
    private R() {}
}
