// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no registry serves. The visitor
// details the chat screen starts with.
package com.zopim.android.sdk.model;

import java.io.Serializable;

public class VisitorInfo implements Serializable {

    private String name;

    private VisitorInfo(Builder builder) {
        name = builder.name;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
