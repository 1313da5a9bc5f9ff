// Stand-in for MuPDF's MuPDFCore: not served by any registry; renders nothing, it opens the PDF
// file and counts its page objects.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private final int pageCount;

    /** Throws when the file is missing, unreadable or not a PDF. */
    public MuPDFCore(Context context, String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String content = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF")) {
            throw new Exception("Cannot open document: " + path);
        }
        int count = 0;
        Matcher matcher = PAGE.matcher(content);
        while (matcher.find()) {
            count++;
        }
        pageCount = count;
    }

    public int countPages() {
        return pageCount;
    }

    /** Releases the document; the stand-in keeps nothing of it but the page count. */
    public void onDestroy() {
    }
}
