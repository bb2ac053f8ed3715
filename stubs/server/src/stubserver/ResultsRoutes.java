// Part of the stand-in server (see StubServer): the URLs of results (jobs 27-33).
package stubserver;

import java.util.Map;

class ResultsRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            default: return null;
        }
    }
}
