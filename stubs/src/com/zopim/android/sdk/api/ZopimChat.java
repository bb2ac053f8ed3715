// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no registry serves. It keeps the
// account key and visitor details for the chat screen (ZopimChatActivity).
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

import java.io.Serializable;

public class ZopimChat {

    private static String accountKey;
    private static VisitorInfo visitorInfo;

    public static void init(String key) {
        accountKey = key;
    }

    public static String getAccountKey() {
        return accountKey;
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * How one chat session starts: the pre-chat form and the department it is addressed to.
     */
    public static class SessionConfig implements Serializable {
        private PreChatForm preChatForm;
        private String department;

        public SessionConfig preChatForm(PreChatForm form) {
            preChatForm = form;
            return this;
        }

        public SessionConfig department(String name) {
            department = name;
            return this;
        }

        public PreChatForm getPreChatForm() {
            return preChatForm;
        }

        public String getDepartment() {
            return department;
        }
    }
}
