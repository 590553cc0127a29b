/*
 * Part of the stand-in for the company server, written for this project: reads a multipart/form-data
 * body (fields into the parameters, a file part saved and its path given).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    static void parse(InputStream body, String boundary, Map<String, String> params, File dir) throws IOException {
        byte[] all = StubServer.readAll(body);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary and CRLF
            int next = indexOf(all, delim, start);
            if (next < 0 || start >= all.length) {
                break;
            }
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, next - 2); // without the CRLF before the boundary
            Matcher name = NAME.matcher(head);
            Matcher file = FILE.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    File f = new File(dir, new File(file.group(1)).getName());
                    Files.write(f.toPath(), content);
                    params.put(name.group(1), f.getAbsolutePath());
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
