/*
 * STAND-IN, not product code: the SPC-5000 page transfer of the device stand-in (RigDeviceStandIn),
 * as the project's Spc5000DownloadStep and Spc5000UploadStep speak it over CoLa. <p> is the page
 * kind (F flash, C configuration, R registers):
 *  - [%<p>RQ<page>] asks for a page, [?<p>RQ] then answers -1 (ready) while that page is held,
 *  - [?<p>LP] answers "<page> <hex data>" of the page asked for,
 *  - [%<p>LP <page> <hex data>] stores a page.
 * The pages are what the parameter file (page.<p>.<page>=<hex data>) or a program stored.
 */
package rigdevice;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

class Spc5000Pages {

    /** page data by "<p>.<page>", and the page asked for by "<p>" (p lower case) */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, String> asked = new ConcurrentHashMap<>();

    Spc5000Pages(Properties p) {
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("page.")) {
                pages.put(key.substring(5).toLowerCase(), p.getProperty(key));
            }
        }
    }

    /** The CoLa answer to a page order, or null when the mnemonic (lower case, no order) is none. */
    String answer(String mnemo, String name, String param) {
        if (name.length() != 3 || "fcr".indexOf(name.charAt(0)) < 0) {
            return null;
        }
        String kind = name.substring(0, 1);
        String page = asked.get(kind);
        String order = mnemo.charAt(0) + name.substring(1);
        switch (order) {
            case "%rq":
                asked.put(kind, param);
                return "{OK " + mnemo + " " + param + "}";
            case "?rq":
                return page != null && pages.containsKey(kind + "." + page) ? "{OK " + mnemo + " -1}" : "{SE " + mnemo + "}";
            case "?lp":
                String data = page == null ? null : pages.get(kind + "." + page);
                return data == null ? "{SE " + mnemo + "}" : "{OK " + mnemo + " " + page + " " + data + "}";
            case "%lp":
                String[] pageData = param.split(" ", 2);
                if (pageData.length < 2) {
                    return "{SE " + mnemo + "}";
                }
                pages.put(kind + "." + pageData[0], pageData[1]);
                return "{OK " + mnemo + "}";
            default:
                return null;
        }
    }
}
