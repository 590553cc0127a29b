package com.dalromex;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start program (not a test): boots the app under Robolectric as Android starts it, grants the
 * permissions it asks for, then reads commands from standard input, one a line:
 * tap ID|TEXT, longtap ID|TEXT, type ID|dialog TEXT, item LIST|dialog|menu ROW, back, wait MS, show,
 * call ringing|offhook|idle [NUMBER], record NAME, location LAT LON ADDRESS,
 * sip answer|hangup|incoming [NUMBER], frame PNG (the camera sees this picture), photo (the camera app takes
 * the picture asked for), pick FILE (the file picker returns this file), contact NAME NUMBER (the phone's
 * contacts hold it), js JSON (the shown page's script calls the bridge), open CLASS [KEY VALUE]... (another
 * app starts that activity), choose (the shown page's file input is tapped; prints what the app hands back to
 * the page as "chosen [ADDRESS...]"). It ends at end of input. The app's data (preferences, databases, files, the SD
 * card) is kept in target/phone between runs, as a phone keeps it between two starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartProgram.class);
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Where the phone keeps the app's data between two runs. */
    private static final File KEPT = new File("target/phone");

    @Test
    public void run() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        File[] appData = {app.getDataDir(), android.os.Environment.getExternalStorageDirectory()};
        for (File dir : appData) {
            copy(new File(KEPT, dir.getName()), dir);
        }
        Device device = new Device().grantAll().launch();
        device.pump(2000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int shot = 0;
        // replies the page is still waiting for, each with what its line starts with
        Map<java.util.concurrent.Future<String>, String> pageCalls = new LinkedHashMap<>();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            String arg = w.length > 1 ? w[1] : "";
            String rest = w.length > 2 ? w[2] : "";
            try {
                switch (w[0]) {
                    case "tap": device.tap(line.substring(4).trim()); break;
                    case "longtap": device.longTap(line.substring(8).trim()); break;
                    case "type": device.type(arg, rest); break;
                    case "item": device.item(arg, Integer.parseInt(rest)); break;
                    case "contact": device.contact(arg, rest); break;
                    case "js": pageCalls.put(device.js(line.substring(2).trim(), 5000), "js: "); break;
                    case "choose": pageCalls.put(device.choose().thenApply(Arrays::toString), "chosen "); break;
                    case "open": {
                        String[] p = line.split("\\s+");
                        device.open(p[1], Arrays.copyOfRange(p, 2, p.length));
                        break;
                    }
                    case "back": device.back(); break;
                    case "wait": device.pump(Long.parseLong(arg)); break;
                    case "call": device.callState(arg, rest); break;
                    case "record": System.out.println("recording " + device.recording(arg, 4096)); break;
                    case "sip": device.sip(arg, rest); break;
                    case "photo": System.out.println("photo " + device.photo()); break;
                    case "pick": device.answer(android.app.Activity.RESULT_OK,
                            new android.content.Intent().setData(android.net.Uri.fromFile(new File(arg)))); break;
                    case "frame": {
                        android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeFile(arg);
                        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
                        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                        for (int i = 0; i < px.length; i++) {
                            px[i] = ((px[i] >> 16 & 0xff) + (px[i] >> 8 & 0xff) + (px[i] & 0xff)) / 3;
                        }
                        device.cameraFrame(px, bmp.getWidth());
                        break;
                    }
                    case "location": {
                        String[] p = line.split("\\s+", 4);
                        device.location(Double.parseDouble(p[1]), Double.parseDouble(p[2]), p.length > 3 ? p[3] : "");
                        break;
                    }
                    case "show": {
                        device.settle();
                        System.out.println("screen: " + (device.activity() == null ? "-" : device.activity().getClass().getSimpleName()));
                        System.out.println("texts: " + String.join(" | ", device.texts()));
                        System.out.println("toast: " + device.toast());
                        device.pages().forEach(url -> System.out.println("web: " + url));
                        File png = device.screenshot(new File("target/screens/screen-" + (++shot) + ".png"));
                        System.out.println("png: " + (png == null ? "-" : png.getAbsolutePath()));
                        break;
                    }
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            device.pump(300);
            for (java.util.Iterator<java.util.concurrent.Future<String>> it = pageCalls.keySet().iterator(); it.hasNext(); ) {
                java.util.concurrent.Future<String> call = it.next();
                if (call.isDone()) {
                    System.out.println(pageCalls.get(call) + call.get());
                    it.remove();
                }
            }
        }
        device.pump(1000);
        delete(KEPT);
        for (File dir : appData) {
            copy(dir, new File(KEPT, dir.getName()));
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else if (from.isFile()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File f) {
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        f.delete();
    }
}
