// Part of the stand-in for the app's server (StandIn): TODO
package server;

public final class AccountApi {
    public AccountApi(StandIn standIn) {
    }
}
