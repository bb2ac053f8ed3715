// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no registry serves. Which fields
// the chat screen asks for before the chat starts, and whether each must be filled in.
package com.zopim.android.sdk.prechat;

import java.io.Serializable;

public class PreChatForm implements Serializable {

    /**
     * Only two settings exist here; the SDK also offers OPTIONAL and editable variants, and there
     * NOT_REQUIRED keeps a field off the form.
     */
    public enum Field { REQUIRED, NOT_REQUIRED }

    private Field name;
    private Field email;
    private Field phoneNumber;
    private Field message;

    private PreChatForm(Builder builder) {
        name = builder.name;
        email = builder.email;
        phoneNumber = builder.phoneNumber;
        message = builder.message;
    }

    public Field getName() {
        return name;
    }

    public Field getEmail() {
        return email;
    }

    public Field getPhoneNumber() {
        return phoneNumber;
    }

    public Field getMessage() {
        return message;
    }

    public static class Builder {
        private Field name = Field.NOT_REQUIRED;
        private Field email = Field.NOT_REQUIRED;
        private Field phoneNumber = Field.NOT_REQUIRED;
        private Field message = Field.NOT_REQUIRED;

        public Builder name(Field field) {
            name = field;
            return this;
        }

        public Builder email(Field field) {
            email = field;
            return this;
        }

        public Builder phoneNumber(Field field) {
            phoneNumber = field;
            return this;
        }

        public Builder message(Field field) {
            message = field;
            return this;
        }

        public PreChatForm build() {
            return new PreChatForm(this);
        }
    }
}
