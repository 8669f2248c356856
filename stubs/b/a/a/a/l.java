/* Stand-in for the HTTP client library (see v): one response header. */
package b.a.a.a;

public class l {
    private final String value;

    public l(String value) {
        this.value = value;
    }

    /** The header's value. */
    public String l() {
        return value;
    }
}
