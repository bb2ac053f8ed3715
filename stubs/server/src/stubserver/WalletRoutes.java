// Part of the stand-in server (see StubServer): the URLs of the wallet (jobs 12-16).
package stubserver;

import java.util.Map;

class WalletRoutes {
    /** The reply to one of this area's URLs, or null when the file is not one of them. */
    static String route(String file, String path, Map<String, String> p) throws Exception {
        switch (file) {
            default: return null;
        }
    }
}
