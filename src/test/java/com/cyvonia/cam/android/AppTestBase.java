package com.cyvonia.cam.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.server.StubServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared setup of the app's Robolectric tests. Extend it:
 *
 * <pre>
 * public class LeaveTest extends AppTestBase {
 *     &#64;Test public void ... {
 *         CAMActivity main = signIn(STAFF, PASSWORD);       // a seeded staff, signed in as the app does
 *         Intent i = new Intent(main, LeaveActivity.class);  // then start your screen as its caller does
 *         LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class, i).setup().get();
 *         ... type, click ...;  waitFor(() -> ...);  server().store() ... // what the server now holds
 *     }
 * }
 * </pre>
 *
 * <ul>
 * <li>{@link #server()}: the backend stand-in ({@code com.cyvonia.cam.server.StubServer}, stubs/server),
 * started once per JVM on a free 127.0.0.1 port.</li>
 * <li>Before each test the app is pointed at it by its own setting: {@code PropertiesConfig} "homeurl"
 * and "byssl" (what the About screen's server dialog saves), then {@link CAMApp#initServerUrl()},
 * which CAMApp.onCreate runs at start to set RequestURL's base URLs from that setting.</li>
 * <li>{@link #signIn(String, String)}: the start path through the real screens (splash, bind screen with
 * the SMS code that the stand-in logs, password screen) and returns the main screen
 * ({@link CAMActivity}), so the app holds the tenant, cookie, request URL and the staff's ids.</li>
 * <li>{@link #waitFor(BooleanSupplier)} runs the main looper until a condition holds (requests run
 * on background threads, their results arrive through the main looper); {@link #next(Activity)}
 * waits for the activity that one starts and launches it.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowPhoneCamera.class, ShadowPhoneBroadcast.class})
public abstract class AppTestBase {
    /** Seeded staff (stubs/server/.../seed.json): a manager and a member, with their passwords. */
    public static final String MANAGER = "13800000001";
    public static final String STAFF = "13800000002";
    public static final String PASSWORD = "123456";

    private static StubServer server;

    protected CAMApp app;

    /** The stand-in, started at the first call. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Before
    public void pointAppAtServer() {
        app = (CAMApp) RuntimeEnvironment.getApplication();
        PropertiesConfig config = new PropertiesConfig();
        config.saveProperty(app, "homeurl", server().url());
        config.saveProperty(app, "byssl", "0");
        app.initServerUrl();
    }

    /** The host's device as a phone: a back camera with a flash (the camera screens read the features and cameras). */
    @Before
    public void phoneCamera() {
        for (String name : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH}) {
            FeatureInfo feature = new FeatureInfo();
            feature.name = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(feature);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Lets the requests that the test's screens started end, and their answers reach those screens,
     * within the test: an answer arriving later is run by the next test's start, before its
     * application exists, and fails that test.
     */
    public void letRequestsEnd() {
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR};
        long end = System.currentTimeMillis() + 10000;
        boolean busy;
        do {
            // an answer run here may start more requests (a reload on its broadcast): they are waited for too
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (ThreadPoolExecutor pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            try {
                Thread.sleep(busy ? 20 : 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (busy && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At the test's end its requests end, and its windows stop as when the app goes to the background:
     * a screen's later message (the bind screen's countdown thread posts for a minute) then lays out
     * no view when the next test's start runs it, before that test's application exists.
     */
    @After
    public void endTest() {
        letRequestsEnd();
        WindowManagerGlobal.getInstance().setStoppedState(null, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 60 s, for a loaded machine). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities that {@link #next} launched, for the system's part when they are cleared. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** Waits for the activity that {@code from} starts, and launches it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of a screen that {@link #next} launched: the system's part when another screen covers it and it comes back. */
    public static ActivityController<?> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** The app as the launcher starts it. */
    public static SplashActivity launchSplash() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Presses the agree button of the user agreement that the splash screen shows on first start. */
    public static void acceptAgreement() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View agree = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agreemen_button_agree);
        waitFor(agree::isEnabled);
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the bind screen: the phone number, its SMS code (read from the stand-in's log), bind. */
    public static void bind(Activity bindView, String phone) {
        int from = server().logLines().size();
        type(bindView, R.id.bind_device_dialogbody_phone_edittext, phone);
        click(bindView, R.id.send_phonenum_btn);
        waitFor(() -> smsCode(phone, from) != null);
        type(bindView, R.id.bind_device_dialogbody_verifycode_edittext, smsCode(phone, from));
        click(bindView, R.id.send_verifycode_btn);
    }

    /** On the password screen: the password, then sign in. */
    public static void enterPassword(Activity pwdLogin, String password) {
        type(pwdLogin, R.id.pwd_login_pwd_edittext, password);
        click(pwdLogin, R.id.pwd_login_confirm_btn);
    }

    /** Signs the staff with this phone number in through the app's screens; returns the main screen. */
    public CAMActivity signIn(String phone, String password) {
        app.getSpUtil("UserAgreement").saveData("userAgree", "agree");
        return signIn(launchSplash(), phone, password);
    }

    /** From the splash screen on: its bind screen, then the password screen; returns the main screen. */
    public static CAMActivity signIn(Activity splash, String phone, String password) {
        Activity bindView = next(splash);
        bind(bindView, phone);
        Activity pwdLogin = next(bindView);
        enterPassword(pwdLogin, password);
        CAMActivity main = next(pwdLogin);
        // the tab's LocalActivityManager makes the main screen the home tab's parent (mParent, as
        // isChild() shows), which Robolectric's getParent() does not read: hand it on as the host does
        shadowOf(main.getLocalActivityManager().getCurrentActivity()).setParent(main);
        return main;
    }

    /**
     * Hands the phone to another staff as a user does: the Me tab's 注销 (signOff), then the other
     * staff signs in on the bind screen that follows; returns his main screen.
     */
    public CAMActivity switchUser(CAMActivity main, String phone, String password) {
        return signIn(signOff(main), phone, password);
    }

    /**
     * The Me tab's 注销: MoreActivity drops the session and, in CleanDataAsyncTask, the device code
     * the phone is bound by, then starts the main screen, which without a signed-in staff hands on
     * to the splash screen; returns that splash screen, which shows the bind screen next.
     */
    public SplashActivity signOff(CAMActivity main) {
        letRequestsEnd(); // the home's answers come before the tap, as a user reads the home first
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        click(main.getLocalActivityManager().getCurrentActivity(), R.id.more_log_off_btn);
        Dialog[] ask = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && textView(d.getWindow().getDecorView(), "是否注销当前账号？") != null) {
                    ask[0] = d;
                }
            }
            return ask[0] != null;
        });
        ask[0].findViewById(R.id.dialog_template_button_positive).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        CONTROLLERS.get(main).pause().stop().destroy(); // FLAG_ACTIVITY_CLEAR_TOP: the old main screen and its tabs go
        // the wipe runs on the app's serial task queue: a task queued behind it runs once it is done
        AtomicBoolean wiped = new AtomicBoolean();
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                wiped.set(true);
                return 0;
            }
        }.execute(0);
        waitFor(wiped::get);
        CAMActivity signedOut = Robolectric.buildActivity(CAMActivity.class, back).setup().get();
        SplashActivity splash = next(signedOut);
        // started without an action, the splash screen watches a second for a tapped push before signing in
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return splash;
    }

    /**
     * Right after signIn: runs the base-data download (departments, staff) that the main screen
     * starts (Robolectric records the started service without running it), until the signed-in
     * staff's own row is there.
     */
    public void runBaseDataService() {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> app.getSelfStaff() != null);
    }

    /** The intent of the service of this class that the app started (Robolectric records it; the test runs it as the host would). */
    public Intent startedService(Class<?> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Hands the result that {@code opened} (started by {@code from}) finished with back to {@code from}. */
    public static void returnResult(Activity from, Activity opened) {
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Storage granted before a test taps tiles on a slow (drawn) screen: the workbench asks for it a
     * few seconds after it opens, and the permission request would then take the tile's place.
     */
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The workbench tab (index 1 of the main screen): presses the tile with this name and launches the screen it opens. */
    public static <T extends Activity> T openTile(CAMActivity main, String name) {
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        StringBuilder names = new StringBuilder();
        int[] grids = {R.id.infocommunicateGrid, R.id.attmanageGrid, R.id.attflowGrid, R.id.oaGrid, R.id.flowmanageGrid,
                R.id.meetingmanageGrid, R.id.itemmanageGrid, R.id.cusmanageGrid, R.id.other_function_grid};
        for (int id : grids) {
            GridView grid = office.findViewById(id);
            ListAdapter adapter = grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View cell = adapter.getView(i, null, grid);
                names.append(' ').append(((TextView) cell.findViewById(R.id.group_staff_name)).getText());
                if (name.equals(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString())) {
                    cell.findViewById(R.id.grid_item).performClick();
                    return next(office);
                }
            }
        }
        throw new AssertionError("no tile " + name + " among" + names);
    }

    /** The views of this class under root, in layout order. */
    public static <V extends View> List<V> views(View root, Class<V> cls) {
        List<V> found = new java.util.ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** The SMS code the stand-in "sent" to this phone after log line {@code from}, or null. */
    public static String smsCode(String phone, int from) {
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(phone) + ": \\D*(\\d{6})");
        List<String> lines = server().logLines();
        for (int i = lines.size() - 1; i >= from; i--) {
            Matcher m = p.matcher(lines.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for this text on the activity's screen and clicks the nearest clickable view around it. */
    public static void press(Activity activity, String text) {
        waitFor(() -> textView(activity, text) != null);
        View v = textView(activity, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view on the activity's screen that shows exactly this text, or null. */
    public static TextView textView(Activity activity, String text) {
        return textView(activity.getWindow().getDecorView(), text);
    }

    private static TextView textView(View view, String text) {
        for (TextView t : views(view, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** In a list of staff rows (listview_staff), taps the row of the staff with this name. */
    public static void tapStaffRow(Activity activity, String name) {
        waitFor(() -> textView(activity, name) != null);
        View row = textView(activity, name);
        while (row.findViewById(R.id.rela_staff_item) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rela_staff_item).performClick();
    }

    /**
     * Taps the view as a finger does: the screen laid out at the device's size, then a press and a
     * release at the view's centre, in window coordinates, dispatched to the activity's window.
     */
    public static void tapAt(Activity activity, View view) {
        tapIn(layOut(activity).getWindow().getDecorView(), view);
    }

    /** The screen laid out at the device's size, as it is drawn (a list's rows are made by the layout). */
    public static Activity layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        return activity;
    }

    /** A press and a release at the centre of the view, dispatched to the window's root that holds it (a dialog's too). */
    public static void tapIn(View decor, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view's centre for a second, then lifted, on the laid-out screen (a long press). */
    public static void longPressAt(Activity activity, View view) {
        View decor = layOut(activity).getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags a finger across the view as a user does: the screen laid out at the device's size, a
     * press at the view's centre, moves by dx (and dy) in steps and a release, dispatched to the activity's window.
     */
    public static void dragAt(Activity activity, View view, float dx) {
        dragAt(activity, view, dx, 0);
    }

    public static void dragAt(Activity activity, View view, float dx, float dy) {
        View decor = layOut(activity).getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
