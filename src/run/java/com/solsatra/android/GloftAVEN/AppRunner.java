/*
 * The start command: runs an app activity in Robolectric as a person meets it on a phone, with the
 * host stand-ins of Host.java. Not a test (surefire's default patterns skip it); run it alone:
 *
 *   mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Drun.steps=wait:3000,click:button_help
 *
 * Properties (default):
 *   run.activity      Start, StartGame or unnamed.AutoUpdate, or a full class name (Start)
 *   run.data          the intent's data, e.g. http://127.0.0.1:8000/file.bin for unnamed.AutoUpdate (none)
 *   run.model         Build.MODEL, run.manufacturer Build.MANUFACTURER (Robolectric's own device)
 *   run.sim           SIM as country:MCCMNC, e.g. fr:20801 (no SIM)
 *   run.locale        the device's language, e.g. fr-FR (Robolectric's own, en-US)
 *   run.storage       free bytes of storage (1073741824)
 *   run.radio         on or off (on)
 *   run.steps         steps, comma-separated (none)
 *   run.png           PNG of the window at the end (target/run.png)
 * Steps:
 *   click:ID          click a view by id name (button_play_demo; a dialog's button1/2/3) or number (5445)
 *   back              the Back key, to the dialog in front or else the activity
 *   type:ID=TEXT      put TEXT into the text field ID
 *   wait:MS           MS milliseconds of the app's clock and of real time (java.util.Timer runs on real time)
 *   igp-price:P       the game's purchase calls on SMS for page P: getPriceIGP2(P, config_game_code)
 *   igp-legal:P       getPriceIGP2 then getLegalIGP2, igp-buy:P stateBuyIGP2, igp-clear clearWrapperData2
 *                     (stateInitIGP2 runs before the first of them, as the game does)
 * The app's own activities that it starts run too and hand their results back; intents to other apps
 * are printed. After each step: the activity in front, its layout, visible texts and buttons, an open
 * dialog, new notifications, and a trapped System.exit (which ends the run). The radio answers each SMS
 * (sent, or radio off); the billing server behind it answers unpaid: no unlock SMS ever comes back.
 */
package com.solsatra.android.GloftAVEN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /** A running activity: its controller, and who started it for which result. */
    private static final class Task {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int request;
        Intent intent;

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Set<String> notified = new HashSet<>();
    private Context app;
    private Activity first; // the started activities' record is the app's, read through any activity
    private boolean ended;
    private boolean igpReady;

    private static String prop(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (prop("run.model", null) != null || prop("run.manufacturer", null) != null) {
            Host.setDevice(prop("run.manufacturer", android.os.Build.MANUFACTURER), prop("run.model", android.os.Build.MODEL));
        }
        String sim = prop("run.sim", null);
        if (sim == null) {
            Host.setNoSim();
        } else {
            Host.setSim(sim.split(":")[0], sim.split(":")[1]);
        }
        if (prop("run.locale", null) != null) {
            Host.setLocale(Locale.forLanguageTag(prop("run.locale", null)));
        }
        Host.setFreeStorage("/", Long.parseLong(prop("run.storage", "1073741824")));
        Host.setRadioOn(!"off".equals(prop("run.radio", "on")));
        Host.installInbox();
        System.out.println("device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", SIM " + (sim == null ? "none" : sim)
            + ", locale " + Locale.getDefault() + ", free storage " + prop("run.storage", "1073741824") + ", radio " + prop("run.radio", "on"));
        Host.trapExit();
        try {
            String name = prop("run.activity", "Start");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(app.getPackageName(), name.contains(".") ? name : app.getPackageName() + "." + name);
            if (prop("run.data", null) != null) {
                intent.setData(Uri.parse(prop("run.data", null)));
            }
            act("start " + name, () -> launch(intent, null, -1));
            String steps = prop("run.steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                if (ended) {
                    break;
                }
                act(step.trim(), () -> step(step.trim()));
            }
            png(prop("run.png", "target/run.png"));
        } finally {
            Host.releaseExit();
        }
    }

    /** A step that cannot be made (unknown, or its view is not on the screen): the run goes on. */
    private static final class StepError extends RuntimeException {
        StepError(String message) {
            super(message);
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs one step as the phone would, lets the app settle, and prints what the person sees. */
    private void act(String title, Action action) throws Exception {
        System.out.println("\n== " + title);
        try {
            action.run();
            settle();
        } catch (StepError e) {
            System.out.println("cannot: " + e.getMessage());
        } catch (Throwable t) {
            Throwable cause = t;
            while (cause != null && !(cause instanceof Host.Exit)) {
                cause = cause.getCause();
            }
            if (cause == null) {
                System.out.println("CRASH: the app stops here");
                t.printStackTrace(System.out);
                ended = true;
            }
        }
        show();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, the activities the app starts or finishes, and the radio, until nothing changes. */
    private void settle() throws Exception {
        boolean started = false;
        for (int round = 0; round < 100 && !ended; round++) {
            idle();
            boolean changed = false;
            List<ShadowActivity.IntentForResult> intents = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(first).getNextStartedActivityForResult()) != null; ) {
                intents.add(0, next);
            }
            shadowOf(first).clearNextStartedActivities();
            Activity caller = tasks.isEmpty() ? null : top().activity();
            for (ShadowActivity.IntentForResult next : intents) {
                started |= launch(next.intent, caller, next.requestCode);
                changed = true;
            }
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (i < tasks.size() && tasks.get(i).activity().isFinishing()) {
                    close(tasks.get(i));
                    changed = true;
                }
            }
            ShadowSmsManager.TextSmsParams sms = Host.answerRadio(started ? 500 : 0);
            if (sms != null) {
                System.out.println("radio: SMS to " + sms.getDestinationAddress() + " \"" + sms.getText() + "\" "
                    + (Host.isRadioOn() ? "sent" : "not sent (radio off)"));
                changed = true;
            }
            started = false;
            if (!changed) {
                break;
            }
        }
        if (Host.exitStatus() != null) {
            throw new Host.Exit(Host.exitStatus());
        }
    }

    private Task top() {
        return tasks.get(tasks.size() - 1);
    }

    /** Starts an activity as Android does (SINGLE_TOP and REORDER_TO_FRONT kept); answers whether it is the app's. */
    @SuppressWarnings("unchecked")
    private boolean launch(Intent intent, Activity caller, int request) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = null;
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            String name = component.getClassName().startsWith(".") ? app.getPackageName() + component.getClassName() : component.getClassName();
            try {
                type = (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("no activity " + component.getClassName() + " in the app");
            }
        }
        if (type == null) {
            System.out.println("intent to outside the app: " + intent.toUri(0));
            return false;
        }
        System.out.println("starts " + type.getName() + (request >= 0 ? " for result " + request : ""));
        Task front = tasks.isEmpty() ? null : top();
        Task existing = null;
        for (Task task : tasks) {
            if (task.activity().getClass() == type) {
                existing = task;
            }
        }
        if (front != null && front.activity().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            front.controller.pause().newIntent(intent).resume();
            return true;
        }
        if (front != null) {
            front.controller.windowFocusChanged(false).pause();
        }
        if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            tasks.remove(existing);
            tasks.add(existing);
            existing.controller.restart().newIntent(intent).resume().windowFocusChanged(true);
        } else {
            Task task = new Task();
            task.caller = caller;
            task.request = request;
            task.intent = intent;
            task.controller = Robolectric.buildActivity(type, intent);
            tasks.add(task);
            if (first == null) {
                first = task.activity();
            }
            task.controller.setup();
            if (!task.activity().hasWindowFocus()) {
                task.controller.windowFocusChanged(true);
            }
        }
        if (front != null && front != top()) {
            front.controller.stop();
        }
        return true;
    }

    /** A finished activity goes; its result goes back to its caller, and the one below comes to the front. */
    private void close(Task task) {
        boolean wasFront = task == top();
        System.out.println("finishes " + task.activity().getClass().getName());
        if (wasFront) {
            task.controller.windowFocusChanged(false).pause().stop();
        }
        tasks.remove(task);
        if (wasFront && !tasks.isEmpty()) {
            top().controller.restart();
        }
        ShadowActivity shadow = shadowOf(task.activity());
        for (Task caller : tasks) {
            if (task.request >= 0 && caller.activity() == task.caller) {
                shadowOf(caller.activity()).receiveResult(task.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        if (wasFront && !tasks.isEmpty()) {
            top().controller.resume().windowFocusChanged(true);
        }
        task.controller.destroy();
        if (tasks.isEmpty()) {
            System.out.println("the app has no activity left");
            ended = true;
        }
    }

    private View find(String id) {
        int number = id.matches("\\d+") ? Integer.parseInt(id) : app.getResources().getIdentifier(id, "id", app.getPackageName());
        if (number == 0) {
            number = app.getResources().getIdentifier(id, "id", "android");
        }
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(number) : null;
        if (view == null && !tasks.isEmpty()) {
            view = top().activity().findViewById(number);
        }
        if (view == null) {
            throw new StepError("no view " + id + " on the screen");
        }
        return view;
    }

    private void step(String step) throws Exception {
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(name.length() + (step.contains(":") ? 1 : 0));
        switch (name) {
            case "click":
                View view = find(arg);
                if (!view.isShown() || !view.isEnabled()) {
                    throw new StepError(arg + " is not shown or not enabled");
                }
                if (!shadowOf(view).checkedPerformClick()) {
                    System.out.println("click: nothing happens");
                }
                break;
            case "back":
                Dialog dialog = dialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        top().activity().dispatchKeyEvent(key);
                    }
                    idle();
                }
                break;
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "wait":
                for (long left = Long.parseLong(arg); left > 0 && !ended; left -= 100) {
                    Thread.sleep(Math.min(100, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                    settle();
                }
                break;
            case "igp-price":
            case "igp-legal":
            case "igp-buy":
            case "igp-clear":
                igp(name, arg);
                break;
            default:
                throw new StepError("unknown step " + step);
        }
    }

    /** The game's purchase calls on SMS, as the game makes them. */
    private void igp(String name, String page) {
        if (!igpReady) {
            igpReady = SMS.stateInitIGP2();
        }
        String gameCode = app.getString(R.string.config_game_code);
        if (name.equals("igp-price") || name.equals("igp-legal")) {
            System.out.println("getPriceIGP2(" + page + ", " + gameCode + ") = \"" + SMS.getPriceIGP2(page, gameCode) + "\"; isUrlEmpty() = "
                + SMS.isUrlEmpty() + "; getGameUrl() = " + SMS.getGameUrl());
        }
        if (name.equals("igp-legal")) {
            System.out.println("getLegalIGP2() = " + SMS.getLegalIGP2());
        } else if (name.equals("igp-buy")) {
            SMS.stateBuyIGP2(page, gameCode, "", app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        } else if (name.equals("igp-clear")) {
            SMS.clearWrapperData2();
        }
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private String idName(View view) {
        int id = view.getId();
        return id == View.NO_ID ? "-" : id >>> 24 == 0x7f || id >>> 24 == 0x01 ? view.getResources().getResourceEntryName(id) : String.valueOf(id);
    }

    /** Prints the app's layout a view was inflated from, each visible text and button, and other views. */
    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        int layout = view.getSourceLayoutResId();
        if (layout >>> 24 == 0x7f && (!(view.getParent() instanceof View) || ((View) view.getParent()).getSourceLayoutResId() != layout)) {
            System.out.println(indent + "layout " + app.getResources().getResourceEntryName(layout));
        }
        if (view instanceof TextView || view instanceof ImageButton) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            String kind = view instanceof EditText ? "field" : view instanceof Button || view instanceof ImageButton ? "button" : "text";
            if (!kind.equals("text") || (text != null && text.length() > 0)) {
                System.out.println(indent + kind + " " + idName(view) + ": \"" + String.valueOf(text).replace("\n", "\\n") + "\"");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (!(view instanceof Space)) {
            System.out.println(indent + "view " + idName(view) + ": " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view instanceof ProgressBar ? " progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : ""));
        }
    }

    private void show() {
        if (!tasks.isEmpty()) {
            Activity front = top().activity();
            System.out.println("front: " + front.getClass().getName());
            print(front.findViewById(android.R.id.content), "  ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            CharSequence text = posted.getNotification().extras.getCharSequence("android.text");
            String line = "notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence("android.title")
                + (text == null ? "" : " / " + text);
            if (notified.add(line)) {
                System.out.println(line);
            }
        }
        if (Host.exitStatus() != null) {
            System.out.println("System.exit(" + Host.exitStatus() + ") trapped: the app's process ends here");
            ended = true;
        }
    }

    /** The front window (and an open dialog over it) drawn into a PNG. */
    private void png(String path) throws Exception {
        if (tasks.isEmpty()) {
            System.out.println("\nno window left to draw");
            return;
        }
        View decor = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000); // the dim behind a dialog
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\nwindow drawn to " + path);
    }
}
