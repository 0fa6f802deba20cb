/*
 * Wraps a single long and turns it into a Num on first request, then reuses that Num.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Num;

public class NumBean {

    private long value;

    // NOTE 方便对象复用
    private Num num = null;

    /**
     * After the first call, setValue no longer changes the Num that is returned.
     */
    public Num toNum() {
        if (this.num == null) {
            this.num = new Num();
            this.num.setValue(this.getValue());
        }
        return this.num;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

}
