// Server stand-in for the report servers (content.example, metrics.example, track-one/track-two.example).
package standin;

/**
 * The report servers: content.example /srv/c and /srv/c2 (scene and feed events), metrics.example
 * /reader_open/{disp,click,srp}.gif (show, list-click and detail events), track-one.example and track-two.example
 * /b/pv (form POST) and /b/click (GET). Each report is recorded by the server (StandInServer.received, with its
 * query or form fields as params) and answered 200: a 1x1 GIF for the .gif paths, an empty body otherwise.
 * The dot reports (protobuf) are adstats.example/CommercialDoting, in {@link CommercialEndpoints}.
 */
public class ReportEndpoints {

    /** A transparent 1x1 GIF. */
    private static final byte[] PIXEL = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4,
            1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    static void register(Store store) {
        StandInServer.Endpoint ok = new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) {
                if (request.path.endsWith(".gif")) {
                    return new StandInServer.Response(200, "image/gif", PIXEL);
                }
                return new StandInServer.Response(200, "text/plain", new byte[0]);
            }
        };
        StandInServer.route("content.example", "/srv/c", ok);
        StandInServer.route("content.example", "/srv/c2", ok);
        for (String gif : new String[]{"disp", "click", "srp"}) {
            StandInServer.route("metrics.example", "/reader_open/" + gif + ".gif", ok);
        }
        for (String host : new String[]{"track-one.example", "track-two.example"}) {
            StandInServer.route(host, "/b/pv", ok);
            StandInServer.route(host, "/b/click", ok);
        }
    }
}
