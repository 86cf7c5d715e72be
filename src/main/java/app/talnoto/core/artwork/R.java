package app.talnoto.core.artwork;

public final class R {
    private R() {}
}
