// Part of the stand-in for the app's server (StandIn): songs, singers, catalogues, lyrics, accompaniments, original music, MVs.
package server;

public final class MusicApi {
    public MusicApi(StandIn standIn) {
    }
}
