// Part of the stand-in for the app's server (StandIn): the message centre's lists and unread counts, and the IM's HTTP calls.
package server;

public final class MessagesApi {
    public MessagesApi(StandIn standIn) {
    }
}
