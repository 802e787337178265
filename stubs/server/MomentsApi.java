// Part of the stand-in for the app's server (StandIn): moments and expressions.
package server;

public final class MomentsApi {
    public MomentsApi(StandIn standIn) {
    }
}
