// Part of the stand-in for the app's server (StandIn): the gift animations' list, version and files.
package server;

public final class GiftsApi {
    public GiftsApi(StandIn standIn) {
    }
}
