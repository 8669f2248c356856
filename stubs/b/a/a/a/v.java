/*
 * Stand-in for the HTTP client library the app was built with (outside code that can't be had; the
 * name is the library's shortened one): the headers of a response, looked up by name.
 */
package b.a.a.a;

import java.util.List;
import java.util.Map;

public class v {
    private final Map<String, List<String>> fields;

    public v(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    /** The first header of that name, in any letter case, or null. */
    public l c(String name) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (name.equalsIgnoreCase(field.getKey()) && !field.getValue().isEmpty()) {
                return new l(field.getValue().get(0));
            }
        }
        return null;
    }
}
