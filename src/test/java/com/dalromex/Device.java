package com.dalromex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalromex.phone.sipvoip.EasyLinphone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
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
    /** The phone's own content (media store, contacts, call log): one table each, as its providers keep them. */
    private final SQLiteDatabase phoneContent = SQLiteDatabase.create(null);
    /** The call under way: its number, whether it came in, when it began and when it was answered (0: not yet). */
    private String callNumber;
    private boolean callIn;
    private long callBegan;
    private long callAnswered;
    /** The dialer's call screen is in front of the app. */
    private boolean inDialer;
    /** The thread a web page's script runs its bridge calls on. */
    private android.os.HandlerThread pageThread;
    /** The other app's screen that owes a result: its intent, the caller and the request code. */
    private Object[] owedResult;
    private Toast lastToast;
    /** Every activity this device created, finished ones too. */
    public final List<Activity> created = new ArrayList<>();

    /** Grants every permission the manifest asks for, as a user who agrees to all. */
    public Device grantAll() throws PackageManager.NameNotFoundException {
        content(android.provider.MediaStore.AUTHORITY, android.provider.MediaStore.MediaColumns.DATA);
        content(ContactsContract.AUTHORITY, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
        content(CallLog.AUTHORITY, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION);
        // the microphone hears a tone at the real pace; the player plays what the server serves
        ShadowAudioRecord.setSourceProvider(Device::microphone);
        ShadowMediaPlayer.setMediaInfoProvider(source -> played(ReflectionHelpers.getField(source, "dataSource")));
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
        if (pageThread != null) {
            pageThread.quitSafely();
        }
        for (Activity a : created) {
            for (Object part : parts(a)) {
                for (Timer t : timers(part)) {
                    t.cancel();
                }
            }
        }
    }

    /** A screen and its pages (fragments, nested ones too), as they are now. */
    public static List<Object> parts(Activity a) {
        List<Object> parts = new ArrayList<>();
        parts.add(a);
        if (a instanceof FragmentActivity) {
            addPages(((FragmentActivity) a).getSupportFragmentManager(), parts);
        }
        return parts;
    }

    private static void addPages(FragmentManager fm, List<Object> parts) {
        for (Fragment f : fm.getFragments()) {
            parts.add(f);
            if (f.isAdded()) {
                addPages(f.getChildFragmentManager(), parts);
            }
        }
    }

    /** The timers one part holds. */
    private static List<Timer> timers(Object part) {
        List<Timer> timers = new ArrayList<>();
        for (Class<?> c = part.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == Timer.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    Timer t = ReflectionHelpers.getField(part, f.getName());
                    if (t != null) {
                        timers.add(t);
                    }
                }
            }
        }
        return timers;
    }

    /** Whether every timer these parts hold was stopped (a stopped Timer takes no new task). */
    public static boolean timersStopped(List<Object> parts) {
        for (Object part : parts) {
            for (Timer t : timers(part)) {
                try {
                    t.schedule(new java.util.TimerTask() {
                        public void run() {
                        }
                    }, 60000);
                    return false;
                } catch (IllegalStateException stopped) {
                    // as it should be
                }
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ the system's part

    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            if (requestCode >= 0) {
                owedResult = new Object[]{intent, caller, requestCode};
            }
            // the dialer's call screen comes to the front until the call ends
            if (Intent.ACTION_CALL.equals(intent.getAction()) && top() != null && !inDialer) {
                inDialer = true;
                top().controller.pause().stop();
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
        File file = new File(out.getPath());
        if ("content".equals(out.getScheme())) {
            try (Cursor c = app.getContentResolver().query(out, new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new File(c.getString(0));
            }
        }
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

    /** Waits up to ms until the condition holds; a wait that runs out fails. */
    public void waitFor(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        if (!holdsWithin(ms, condition)) {
            throw new AssertionError("timed out after " + ms + " ms on " + screen() + ", last toast: " + toast());
        }
    }

    private boolean holdsWithin(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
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

    /** A view by its id name (a shown one first), or else a shown one by its text. */
    public View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? shown(root, id, View.class) : null;
            if (v == null && id != 0) {
                v = root.findViewById(id);
            }
            if (v == null) {
                v = findText(root, idOrText);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idOrText);
    }

    /** The first shown view of that class under v, with that id (0: any). */
    private static <T extends View> T shown(View v, int id, Class<T> cls) {
        if (!v.isShown() || offPage(v)) {
            return null;
        }
        if (cls.isInstance(v) && (id == 0 || v.getId() == id)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = shown(((ViewGroup) v).getChildAt(i), id, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The popup menu on show, if any. */
    private static PopupMenu popup() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && shadowOf(menu).isShowing() ? menu : null;
    }

    /** Picks an item of the shown popup menu: it calls back, then closes, as a finger's pick does. */
    private void pick(PopupMenu menu, android.view.MenuItem item) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        menu.dismiss();
        settle();
    }

    /** A page of a ViewPager other than its current one. */
    private static boolean offPage(View v) {
        return v.getParent() instanceof android.support.v4.view.ViewPager
                && ((android.support.v4.view.ViewPager) v.getParent()).getCurrentItem() != (int) ReflectionHelpers.getField(v.getLayoutParams(), "position");
    }

    private static View findText(View v, String text) {
        if (!v.isShown() || offPage(v)) {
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
        PopupMenu menu = popup();
        for (int i = 0; menu != null && i < menu.getMenu().size(); i++) {
            if (idOrText.equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                pick(menu, menu.getMenu().getItem(i));
                return;
            }
        }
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

    /** Waits (up to 5 s) for the view (or popup menu item) to be shown, then taps it. */
    public void tapWhenShown(String idOrText) throws Exception {
        holdsWithin(5000, () -> {
            try {
                return texts().contains(idOrText) || find(idOrText) != null;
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

    /** Types into the shown field with that id, or the one in the row of that label, or ("dialog") the shown dialog's. */
    public void type(String idOrLabel, String text) {
        field(idOrLabel).setText(text);
        settle();
    }

    private EditText field(String idOrLabel) {
        if ("dialog".equals(idOrLabel)) {
            return firstEdit(dialog().getWindow().getDecorView());
        }
        int res = app.getResources().getIdentifier(idOrLabel, "id", app.getPackageName());
        for (View root : roots()) {
            EditText field = res != 0 ? shown(root, res, EditText.class) : null;
            if (field != null) {
                return field;
            }
        }
        for (View root : roots()) { // a list's header scrolled out of view
            if (res != 0 && root.findViewById(res) instanceof EditText) {
                return root.findViewById(res);
            }
        }
        for (View root : roots()) {
            for (View row = findText(root, idOrLabel); row != null && row.getParent() instanceof View; ) {
                row = (View) row.getParent();
                EditText field = shown(row, 0, EditText.class);
                if (field != null) {
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("no field " + idOrLabel);
    }

    /** Taps row `row` of a list (ListView id, "dialog" for the shown dialog's list, "menu" for the shown popup menu). */
    public void item(String listId, int row) {
        if ("menu".equals(listId)) {
            pick(popup(), popup().getMenu().getItem(row));
            return;
        }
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

    /** Scrolls a list so that this row and the ones after it come into view (a 480x800 window). */
    public static void scrollTo(ListView list, int row) {
        list.setSelection(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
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
        if (popup() != null) {
            popup().dismiss();
        } else if (d != null) {
            d.onBackPressed();
        } else if (activity() != null) {
            activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The visible texts of a shown popup menu, of any dialog and of the top screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        PopupMenu menu = popup();
        for (int i = 0; menu != null && i < menu.getMenu().size(); i++) {
            out.add(String.valueOf(menu.getMenu().getItem(i).getTitle()));
        }
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || offPage(v)) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof android.widget.SeekBar) {
            out.add("[" + ((android.widget.SeekBar) v).getProgress() + "/" + ((android.widget.SeekBar) v).getMax() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The address each shown web view loaded last. */
    public List<String> pages() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            WebView web = shown(root, 0, WebView.class);
            if (web != null) {
                out.add(shadowOf(web).getLastLoadedUrl());
            }
        }
        return out;
    }

    /**
     * The shown page's script calls the app's bridge with this JSON, on the page's own thread as a WebView
     * does; waits up to ms for the reply. A call that waits on the user (a scan) stays open in the future.
     */
    public java.util.concurrent.Future<String> js(String json, long ms) throws Exception {
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(page()), "javascriptInterfaces");
        com.dalromex.phone.common.activity.AndroidtoJs bridge = (com.dalromex.phone.common.activity.AndroidtoJs) bridges.values().iterator().next();
        if (pageThread == null) {
            pageThread = new android.os.HandlerThread("JavaBridge");
            pageThread.start();
        }
        java.util.concurrent.FutureTask<String> call = new java.util.concurrent.FutureTask<>(() -> bridge.exec(json));
        new android.os.Handler(pageThread.getLooper()).post(call);
        holdsWithin(ms, call::isDone);
        return call;
    }

    /** The shown web view (a dialog's first). */
    private WebView page() {
        WebView web = null;
        for (View root : roots()) {
            web = web == null ? shown(root, 0, WebView.class) : web;
        }
        return web;
    }

    /**
     * The shown page's file input (one with no accept types) is tapped: its WebView asks the page's chrome client
     * for a file chooser. The future holds what the app hands back to the page.
     */
    public java.util.concurrent.CompletableFuture<Uri[]> choose() {
        WebView web = page();
        java.util.concurrent.CompletableFuture<Uri[]> chosen = new java.util.concurrent.CompletableFuture<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::complete, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{""}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            }
        });
        settle();
        return chosen;
    }

    /** Another app starts one of the app's activities (by class name), with string extras (key, value, ...). */
    public void open(String activity, String... extras) throws PackageManager.NameNotFoundException {
        ComponentName cn = new ComponentName(app.getPackageName(), activity);
        if (!app.getPackageManager().getActivityInfo(cn, 0).exported) {
            throw new SecurityException("Permission Denial: " + activity + " is not exported");
        }
        Intent intent = new Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        open(intent, null, -1);
        settle();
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
        root.draw(canvas); // lets a running scroll (a ViewPager's page turn) reach its end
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

    /**
     * The phone's call state changes: "ringing", "offhook" or "idle", with the number (a call out without one
     * is to the number the app dialled). At the end the call lands in the phone's call log, as the dialer does.
     */
    public void callState(String state, String number) {
        long now = System.currentTimeMillis();
        if ("ringing".equals(state)) {
            callNumber = number;
            callIn = true;
            callBegan = now;
            callAnswered = 0;
        } else if ("offhook".equals(state)) {
            if (callNumber == null) {
                callNumber = number.isEmpty() ? lastDialled() : number;
                callIn = false;
                callBegan = now;
            }
            callAnswered = now;
        } else if (callNumber != null) {
            int type = !callIn ? CallLog.Calls.OUTGOING_TYPE : callAnswered > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
            callLog(callNumber, type, callAnswered > 0 ? (now - callAnswered) / 1000 : 0, callBegan);
            callNumber = null;
        }
        if ("idle".equals(state) && inDialer) {
            inDialer = false;
            if (top() != null) {
                top().controller.restart().start().resume();
            }
        }
        int s = "ringing".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : "offhook".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(s, number);
        settle();
    }

    private String lastDialled() {
        for (int i = external.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_CALL.equals(external.get(i).getAction())) {
                return external.get(i).getData().getSchemeSpecificPart();
            }
        }
        return "";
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

    /** The phone's own content: a provider whose table has these columns (and _id), queried as the phone's are. */
    private void content(String authority, String... columns) {
        phoneContent.execSQL("CREATE TABLE \"" + authority + "\" (_id INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
        android.content.ContentProvider provider = new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                String id = uri.getLastPathSegment();
                if (id != null && id.matches("\\d+")) {
                    selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                    args = DatabaseUtils.appendSelectionArgs(args, new String[]{id});
                }
                return phoneContent.query("\"" + authority + "\"", projection, selection, args, null, null, sort);
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                ContentValues row = new ContentValues();
                for (String c : columns) {
                    if (values.containsKey(c)) {
                        row.put(c, values.getAsString(c));
                    }
                }
                return ContentUris.withAppendedId(uri, phoneContent.insert("\"" + authority + "\"", null, row));
            }

            public int delete(Uri uri, String s, String[] a) {
                return phoneContent.delete("\"" + authority + "\"", s, a);
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = authority;
        provider.attachInfo(app, info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    /** The phone's contacts hold this entry. */
    public void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** The phone's call log holds this call (type as CallLog.Calls.TYPE, duration in seconds). */
    public void callLog(String number, int type, long seconds, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.DATE, date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The microphone: a quiet 440 Hz tone, handed over no faster than the recorder's rate takes it. */
    private static ShadowAudioRecord.AudioRecordSource microphone(android.media.AudioRecord recorder) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int rate = recorder.getSampleRate() * recorder.getChannelCount();
                for (int i = offset; i + 1 < offset + size; i += 2, samples++) {
                    short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * samples / rate));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / (2L * rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
    }

    /**
     * The player's view of a source: what the server serves plays for as long as its sound lasts (a WAV by its
     * byte rate, else AMR's 1600 bytes a second); what it does not serve fails.
     */
    private static ShadowMediaPlayer.MediaInfo played(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            byte[] body;
            try (java.io.InputStream in = c.getInputStream()) {
                body = in.readAllBytes();
            }
            boolean wav = body.length > 44 && new String(body, 0, 4, "US-ASCII").equals("RIFF");
            long rate = wav ? java.nio.ByteBuffer.wrap(body, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() : 1600;
            return new ShadowMediaPlayer.MediaInfo((int) (body.length * 1000L / rate), 0);
        } catch (IOException e) {
            return null;
        }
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
