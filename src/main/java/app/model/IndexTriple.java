/*
 * Holds three mutable int values, an input index, an output index and a mode, each with a plain
 * getter and setter that store values unchecked; all three start at 0.
 */
package app.model;

public class IndexTriple {
    private int inputIndex;
    private int outputIndex;
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getOutputIndex() {
        return outputIndex;
    }

    public void setOutputIndex(int outputIndex) {
        this.outputIndex = outputIndex;
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(int inputIndex) {
        this.inputIndex = inputIndex;
    }
}
