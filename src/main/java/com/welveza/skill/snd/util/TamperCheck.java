/*
 * Produces SHA-256 fingerprints as hex strings: one of the app's first signing certificate, read
 * from PackageManager, and one of the installed APK file at sourceDir. The certificate hash goes
 * through bytesToHex and comes out in upper case. The file hash is built in getFileChecksum and
 * comes out in lower case, so the two formats differ.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TamperCheck {

    /*
     * This function generates SHA256 hash of the byte array
     * */

    public static String getSHA256(byte[] value) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(value);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(messageDigest.digest());
    }

    /**
     * Each byte becomes two characters, high nibble first: 0x0A gives "0A", and masking with 0xFF
     * turns a negative byte such as -1 into "FF".
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public String validateAppSignature(Context context) throws PackageManager.NameNotFoundException {
        String sb;

        PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        // Returns an empty string when no signatures are reported; a failed package lookup is
        // thrown to the caller.
        if (signatures.length > 0) {
            sb = getSHA256(signatures[0].toByteArray());
        } else {
            sb = "";
        }
        return sb;
    }

    /**
     * Any read or digest failure is caught and the empty string is returned.
     */
    public String returnFileCheckSum(String type, Context context) {
        String classesDexHash = "";
        try {
            File dexFileZip = new File(context.getApplicationInfo().sourceDir);
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-256");
            classesDexHash = getFileChecksum(sha1Digest, dexFileZip);
        } catch (NoSuchAlgorithmException | IOException e) {
        }
        return classesDexHash;
    }

    private String getFileChecksum(MessageDigest digest, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;
        // Reads in 1024-byte chunks and hashes only the bytesCount bytes actually read, so a short
        // last chunk adds no leftover bytes from the previous read.
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }
        fis.close();
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
            // zero-padded lower case: 0x0A becomes "10a" and then "0a".
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        String fileHash = sb.toString();
        return fileHash;
    }
}
