package com.dalromex;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start program (not a test): boots the app under Robolectric as Android starts it, grants the
 * permissions it asks for, then reads commands from standard input, one a line:
 * tap ID|TEXT, longtap ID|TEXT, type ID TEXT, item LIST|dialog ROW, back, wait MS, show,
 * call ringing|offhook|idle [NUMBER], record NAME, location LAT LON ADDRESS,
 * sip answer|hangup|incoming [NUMBER], frame PNG (the camera sees this picture), photo (the camera app takes
 * the picture asked for), pick FILE (the file picker returns this file). It ends at end of input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartProgram.class);
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = new Device().grantAll().launch();
        device.pump(2000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int shot = 0;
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
        }
    }
}
