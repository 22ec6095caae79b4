/*
 * Mutable holder of two strings with getters and setters; both values stay null until set.
 */
package unnamed;

public class StringPair {
    public String firstValue;
    public String secondValue;

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }
}
