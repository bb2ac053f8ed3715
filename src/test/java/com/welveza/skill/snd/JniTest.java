package com.welveza.skill.snd;

import com.welveza.skill.snd.Common.JNIClass;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The request signature (param51) from the native library: keyed, so it changes with every input. */
public class JniTest {
    @Test
    public void signatureDiffersByInputAndRepeats() {
        String first = JNIClass.runJni("C0000011");
        String second = JNIClass.runJni("C0000012");
        assertNotEquals(first, second);
        assertNotEquals("C0000011", first);
        assertEquals(first, JNIClass.runJni("C0000011"));
        assertEquals(second, JNIClass.runJni("C0000012"));
    }
}
