// Part of the stand-in for the app's server (StandIn): sign-in, tokens and account care (LoginProtocol, the verify codes, binding, passwords).
package server;

public final class AccountApi {
    public AccountApi(StandIn standIn) {
    }
}
