// Part of the stand-in for the app's server (StandIn): users' profiles, fans and follows, photos, identity checks.
package server;

public final class ProfileApi {
    public ProfileApi(StandIn standIn) {
    }
}
