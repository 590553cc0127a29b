package com.dalromex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalromex.phone.sipvoip.EasyLinphone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part under Robolectric: starts the launcher activity, honours the services and
 * activities the app starts (with results), and acts for the user (tap, type, back) and for the
 * device (call states, location, camera, the SIP far end). The start program and the tests drive the
 * app through it.
 */
public class Device {

    /** One screen on the back stack, with who asked for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app sent to other apps (dialer, settings, camera, file picker), newest last. */
    public final List<Intent> external = new ArrayList<>();
    /** The media store's items: their content URI and the file each is kept in. */
    private final Map<String, String> mediaFiles = new HashMap<>();
    /** The other app's screen that owes a result: its intent, the caller and the request code. */
    private Object[] owedResult;
    private Toast lastToast;
    /** Every activity this device created, finished ones too. */
    private final List<Activity> created = new ArrayList<>();

    /** Grants every permission the manifest asks for, as a user who agrees to all. */
    public Device grantAll() throws PackageManager.NameNotFoundException {
        content(android.provider.MediaStore.AUTHORITY, new String[]{android.provider.MediaStore.MediaColumns.DATA});
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // a phone: it calls and sends text messages
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        return this;
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public Device launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher, null, -1);
        settle();
        return this;
    }

    /**
     * Ends this device as the end of its process would: the timers its screens started stop, so that
     * they do not act on the next test's app (the main screen's timer logs in again after a minute).
     */
    public void end() {
        for (Activity a : created) {
            stopTimers(a);
            if (a instanceof FragmentActivity) {
                stopTimers(((FragmentActivity) a).getSupportFragmentManager());
            }
        }
    }

    private static void stopTimers(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            stopTimers(f);
            if (f.isAdded()) {
                stopTimers(f.getChildFragmentManager());
            }
        }
    }

    private static void stopTimers(Object owner) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == Timer.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    Timer t = ReflectionHelpers.getField(owner, f.getName());
                    if (t != null) {
                        t.cancel();
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ the system's part

    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            if (requestCode >= 0) {
                owedResult = new Object[]{intent, caller, requestCode};
            }
            System.out.println("[system] " + intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            Screen top = top();
            if (top != null) {
                top.controller.pause().stop();
            }
            Screen screen = new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode);
            created.add(screen.controller.get());
            stack.add(screen);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity activity() {
        Screen top = top();
        return top == null ? null : top.controller.get();
    }

    /** Runs what is due on the main thread and does what the app asked of the system. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent s;
            while ((s = shadowOf(app).getNextStartedService()) != null) {
                startService(s);
                changed = true;
            }
            while ((s = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> sc = services.remove(s.getComponent().getClassName());
                if (sc != null) {
                    sc.destroy();
                }
                changed = true;
            }
            // every start is logged in both lists; the one for results carries the request code
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                open(forResult.intent, activity(), forResult.requestCode);
                changed = true;
            }
            changed |= popFinished();
            if (!changed) {
                break;
            }
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null) {
            lastToast = t;
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = services.get(name);
        if (sc == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                sc = Robolectric.buildService(cls, intent).create();
                services.put(name, sc);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        sc.withIntent(intent).startCommand(0, 1);
    }

    /** The other app (camera, file picker) finishes with this result. */
    public void answer(int resultCode, Intent data) {
        Object[] owed = owedResult;
        owedResult = null;
        deliver((Activity) owed[1], (Integer) owed[2], resultCode, data);
        settle();
    }

    private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "device"));
    }

    /** The camera app takes a picture into the file the app asked for, and returns. */
    public File photo() throws IOException {
        Intent capture = (Intent) owedResult[0];
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File file = new File(mediaFiles.containsKey(out.toString()) ? mediaFiles.get(out.toString()) : out.getPath());
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(120, 160, 200));
        try (FileOutputStream o = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        answer(Activity.RESULT_OK, null);
        return file;
    }

    /** Closes finished screens, hands their results back and resumes the one below. */
    private boolean popFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen sc = stack.get(i);
            Activity act = sc.controller.get();
            if (!act.isFinishing() && !act.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!act.isDestroyed()) {
                if (wasTop) {
                    sc.controller.pause();
                }
                sc.controller.stop().destroy();
            }
            if (sc.caller != null && sc.requestCode >= 0) {
                deliver(sc.caller, sc.requestCode, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
            }
            if (wasTop && top() != null) {
                top().controller.restart().start().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Lets ms of main-thread time pass, and at least as much real time (background work runs meanwhile). */
    public void pump(long ms) {
        long passed = 0;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
            passed += 20;
        } while (passed < ms);
    }

    /** Waits up to ms until the condition holds. */
    public boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
        }
        return true;
    }

    // ------------------------------------------------------------------ the user's part

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        if (activity() != null) {
            roots.add(activity().getWindow().getDecorView());
        }
        return roots;
    }

    /** A shown view by its id name, or else by its text. */
    public View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) {
                v = findText(root, idOrText);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idOrText);
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps as a finger does: a list row is clicked as an item, else the view or its nearest clickable parent. */
    public void tap(String idOrText) {
        View v = find(idOrText);
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int pos = list.getPositionForView(target);
            list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
        } else {
            (target.isClickable() ? target : v).performClick();
        }
        settle();
    }

    /** Waits (up to 5 s) for the view to be shown, then taps it. */
    public void tapWhenShown(String idOrText) throws Exception {
        waitFor(5000, () -> {
            try {
                return find(idOrText) != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        tap(idOrText);
    }

    /** The class name of the top screen, or "-" when none is open. */
    public String screen() {
        return activity() == null ? "-" : activity().getClass().getSimpleName();
    }

    /** The first text field under a view (a dialog's input, for example). */
    public static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    public void longTap(String idOrText) {
        find(idOrText).performLongClick();
        settle();
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** Taps row `row` of a list (ListView id, or "dialog" for the shown dialog's list). */
    public void item(String listId, int row) {
        View found = "dialog".equals(listId) ? findList(dialog().getWindow().getDecorView()) : find(listId);
        ListView list = found instanceof com.dalromex.phone.common.pulltorefresh.PullToRefreshListView
                ? ((com.dalromex.phone.common.pulltorefresh.PullToRefreshListView) found).getRefreshableView() : (ListView) found;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        int pos = row + list.getHeaderViewsCount();
        View child = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
        settle();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (activity() != null) {
            activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The visible texts of the top screen and of any dialog. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the last toast, also of the app's own styled ones. */
    public String toast() {
        settle();
        if (lastToast == null) {
            return null;
        }
        View v = lastToast.getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Draws the top screen (and dialog) into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = roots().isEmpty() ? null : roots().get(roots().size() - 1);
        if (root == null || root.getWidth() == 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ------------------------------------------------------------------ the device's part

    /** The phone's call state changes: "ringing", "offhook" or "idle", with the number. */
    public void callState(String state, String number) {
        int s = "ringing".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : "offhook".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(s, number);
        settle();
    }

    /** The phone's call recorder leaves a file in the recording folder the app found. */
    public File recording(String name, int bytes) throws IOException {
        String dir = app.getSharedPreferences("SAVESTRING_Info", 0).getString("modelAutoSavepath", "");
        File file = new File(dir.isEmpty() ? new File(android.os.Environment.getExternalStorageDirectory(), "Sounds/CallRecord")
                : new File(dir), name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        Arrays.fill(data, (byte) 'r');
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The device knows this position (and the geocoder this address). */
    public void location(double lat, double lon, String address) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, address);
        a.setLatitude(lat);
        a.setLongitude(lon);
        android.location.Geocoder geocoder = ReflectionHelpers.callStaticMethod(com.amap.api.location.AMapLocationClient.class,
                "geocoder", ClassParameter.from(android.content.Context.class, app));
        shadowOf(geocoder).setFromLocation(java.util.Collections.singletonList(a));
    }

    /** The phone's own content (contacts, call log): a provider that answers every query with these rows. */
    public void content(String authority, String[] columns, Object[]... rows) {
        android.content.ContentProvider provider = new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
                for (Object[] r : rows) {
                    c.addRow(r);
                }
                return c;
            }

            public String getType(android.net.Uri uri) {
                return null;
            }

            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                // the media store keeps the new item in the file named by its DATA column
                android.net.Uri item = android.content.ContentUris.withAppendedId(uri, mediaFiles.size() + 1);
                mediaFiles.put(item.toString(), values.getAsString(android.provider.MediaStore.MediaColumns.DATA));
                return item;
            }

            public int delete(android.net.Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = authority;
        provider.attachInfo(app, info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /**
     * The camera shows the open scan screen a picture: its grey levels (0 black .. 255 white, row
     * by row, width w) are scaled onto one preview frame (NV21: the luminance plane first).
     */
    public void cameraFrame(int[] grey, int w) {
        android.hardware.Camera camera = ReflectionHelpers.getField(activity(), "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int h = grey.length / w;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int scale = Math.max(1, Math.min(size.width / w, size.height / h) * 3 / 4);
        int ox = (size.width - w * scale) / 2;
        int oy = (size.height - h * scale) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int gx = (x - ox) / scale;
                int gy = (y - oy) / scale;
                boolean in = x >= ox && y >= oy && gx < w && gy < h;
                frame[y * size.width + x] = (byte) (in ? grey[gy * w + gx] : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    /** The SIP far end: "answer", "hangup" or "incoming <number>". */
    public void sip(String what, String number) {
        if ("answer".equals(what)) {
            EasyLinphone.getLC().remoteAnswer();
        } else if ("incoming".equals(what)) {
            EasyLinphone.getLC().remoteIncomingCall(number);
        } else {
            EasyLinphone.getLC().remoteHangUp();
        }
        settle();
    }
}
