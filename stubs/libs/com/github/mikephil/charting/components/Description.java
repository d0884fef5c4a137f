// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library
// is not served): a text drawn in the chart's bottom right corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
