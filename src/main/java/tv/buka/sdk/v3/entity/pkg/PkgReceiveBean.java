/*
 * Holds a received body string and turns it into a Pkg on first request, then reuses that Pkg.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Pkg;

public class PkgReceiveBean {

    private String body;

    private Pkg pkg = null;

    /**
     * Later setBody calls do not reach the cached Pkg.
     */
    public Pkg toPkg() {
        if (this.pkg == null) {
            this.pkg = new Pkg();
            this.pkg.setBody(this.getBody());
        }
        return this.pkg;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
