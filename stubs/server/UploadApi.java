// Part of the stand-in for the app's server (StandIn): video and cover uploads, publishing, the user's own works.
package server;

public final class UploadApi {
    public UploadApi(StandIn standIn) {
    }
}
