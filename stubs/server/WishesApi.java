// Part of the stand-in for the app's server (StandIn): wishes and their applications.
package server;

public final class WishesApi {
    public WishesApi(StandIn standIn) {
    }
}
