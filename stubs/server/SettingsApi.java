// Part of the stand-in for the app's server (StandIn): settings, feedback and reports, updates, hot-fix patches, web pages and downloads.
package server;

public final class SettingsApi {
    public SettingsApi(StandIn standIn) {
    }
}
