// Part of the stand-in server (see StubServer): the URLs of ticket sales in the game lists and games 50, 5, 9, 29, 6, 18, 28, 19 (jobs 17-20).
package stubserver;

import java.util.Map;

class SalesRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            default: return null;
        }
    }
}
