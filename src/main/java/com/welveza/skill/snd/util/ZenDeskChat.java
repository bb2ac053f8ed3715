/*
 * Holds two static, reassignable chat key strings that any code can read.
 */
package com.welveza.skill.snd.util;

public class ZenDeskChat {
    public static String LiveChatKey = "YOUR_ZENDESK_CHAT_KEY";

    public static String LocalChatKey = "";
}
