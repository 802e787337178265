// Part of the stand-in for the app's server (StandIn): the player's page: play info, likes, comments, shares, follows from the player, collect, report.
package server;

public final class PlayerApi {
    public PlayerApi(StandIn standIn) {
    }
}
