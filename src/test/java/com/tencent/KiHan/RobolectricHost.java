/*
 * Runs the game shell off a phone as an interactive host. main passes the command-line arguments
 * through a system property into a single JUnit run of run, so Robolectric's runner supplies the
 * Android environment first. run starts a local server, fills the server settings, builds the
 * intent, grants install-time permissions and starts the component. It then loops over standard
 * input, dispatching each line by reflection through call and value. After every command the main
 * looper is idled, and printMessages prints only the engine messages logged since its last print,
 * using the mPrinted counter.
 */
package com.tencent.KiHan;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.LoopbackServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host, not a test: Robolectric stands for the phone and the engine. It starts
 * MainActivity from the launcher intent (or the component named first: an activity is started, a service
 * bound), with the key=value arguments as string extras, then reads lines from standard input, each a
 * public static method of the game shell with its arguments ("GetStartParameter 3",
 * "SensorMgrImpl.Activate_Sensor 0"), runs it on the main thread and prints its result and every message
 * sent to the engine. The server settings point at the loopback stand-in server unless given.
 */
@RunWith(RobolectricTestRunner.class)
public class RobolectricHost {
    /**
     * Permissions held back at startup, matched by the name after the last dot, so a requested
     * "android.permission.CAMERA" stays ungranted while every other requested permission is
     * granted.
     */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList("READ_PHONE_STATE", "RECORD_AUDIO",
            "READ_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION", "CAMERA");
    /**
     * Number of UnityPlayer log items already printed. It only grows, so each message is printed
     * once over the whole session.
     */
    private int mPrinted = 0;

    public static void main(String[] args) {
        // The test method takes no parameters, so the arguments travel through a property joined
        // by newlines, and run splits them back. An argument that itself holds a newline would
        // come back as two.
        System.setProperty("host.args", String.join("\n", args));
        // Request.method runs only run, and the class's @RunWith runner builds the Robolectric
        // application before it.
        Result result = new JUnitCore().run(Request.method(RobolectricHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status is 0 only if run completed without failure. System.exit ends the JVM even if
        // non-daemon threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The string returned for port 0 becomes the default for both server settings below.
        String server = LoopbackServer.start(0);
        for (String setting : new String[]{"wxgamelive.server", "tgpa.predownload.server"}) {
            // A setting already given, e.g. with -D, is kept. Only unset settings point at the
            // local server.
            System.setProperty(setting, System.getProperty(setting, server));
        }
        // With no arguments the property is empty, and split still yields one empty string, so
        // args.get(0) always exists.
        List<String> args = Arrays.asList(System.getProperty("host.args", "").split("\n"));
        // The first argument names a component only if it is non-empty and has no '='. For
        // example, "x.Y k=v" starts x.Y with extra k, while "k=v" alone keeps the launcher intent.
        boolean named = !args.get(0).isEmpty() && !args.get(0).contains("=");
        Intent intent = named ? new Intent().setClassName(context, args.get(0))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only words with '=' become string extras, split at the first '='. So "url=a=b" gives url
        // the value "a=b", and words without '=' are dropped.
        for (String arg : named ? args.subList(1, args.size()) : args) {
            if (arg.contains("=")) {
                intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        // As on a phone, the manifest's permissions are granted at install, but for the runtime ones.
        for (String permission : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // A permission with no dot is compared whole, since lastIndexOf gives -1 and
            // substring(0) keeps everything.
            if (!RUNTIME_PERMISSIONS.contains(permission.substring(permission.lastIndexOf('.') + 1))) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
        // A class that is neither a Service nor an Activity fails asSubclass with
        // ClassCastException, which fails the run.
        Class<?> component = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(component)) {
            // A service is created and bound rather than started, so it receives the intent with
            // its extras through onBind.
            Robolectric.buildService(component.asSubclass(Service.class), intent).create().bind();
            System.out.println("bound " + component.getName());
        } else {
            // setup drives the activity through create, start, resume and visible. Window focus is
            // then given, as on a phone once the window shows.
            Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
            System.out.println("started " + component.getName());
        }
        // Prints what the engine was sent during startup, before the first command is read.
        printMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                // Words split on any run of whitespace, so no argument can contain a space.
                Object result = call(line.trim().split("\\s+"));
                // Idling runs whatever the call posted to the main thread, so messages sent from
                // that posted work appear under this command.
                shadowOf(Looper.getMainLooper()).idle();
                // Object arrays print their elements and byte arrays only their length. For
                // example, a 1024-byte result prints "-> 1024 bytes".
                System.out.println("-> " + (result instanceof Object[] ? Arrays.toString((Object[]) result)
                        : result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
            } catch (Exception e) {
                // invoke wraps an exception thrown by the method in InvocationTargetException, so
                // its cause is printed. Parse and lookup errors normally have no cause and print
                // themselves. Either way the loop continues.
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            // Messages sent before a failure are still printed.
            printMessages();
        }
    }

    /**
     * getLogsForTag returns the whole history since startup. Starting at mPrinted is what keeps
     * earlier lines from repeating.
     */
    private void printMessages() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("UnityPlayer");
        for (; mPrinted < items.size(); mPrinted++) {
            System.out.println("UnitySendMessage " + items.get(mPrinted).msg);
        }
    }

    private static Object call(String[] words) throws Exception {
        // A bare name means MainActivity. For example, "GetStartParameter 3" calls
        // MainActivity.GetStartParameter with the words ["3"].
        String name = words[0].contains(".") ? words[0] : "MainActivity." + words[0];
        String className = name.substring(0, name.lastIndexOf('.'));
        // A class name without a dot is looked up in this package. So
        // "SensorMgrImpl.Activate_Sensor" resolves to com.tencent.KiHan.SensorMgrImpl, while a
        // qualified name is used as given.
        Class<?> cls = Class.forName(className.contains(".") ? className : "com.tencent.KiHan." + className);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Only public methods, inherited ones included, are searched. The first static one with a
        // matching name and argument count wins, so among same-count overloads the order returned
        // by getMethods decides.
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean varArgs = method.isVarArgs();
            if (!method.getName().equals(name.substring(name.lastIndexOf('.') + 1))
                    || !Modifier.isStatic(method.getModifiers())
                    || (varArgs ? args.length < types.length - 1 : args.length != types.length)) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // The varargs parameter gets the remaining words as a String[] without conversion.
                // Each fixed parameter is converted from its own word by value.
                values[i] = varArgs && i == types.length - 1 ? Arrays.copyOfRange(args, i, args.length) : value(types[i], args[i]);
            }
            return method.invoke(null, values);
        }
        // Reached when no public static method has that name and a fitting argument count.
        throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
    }

    /**
     * Parses int, long, float and boolean words; parseBoolean gives false for anything but "true"
     * in any case. A String[] is split at commas, so "a,b" becomes {"a", "b"}. Any other type gets
     * the raw word, which invoke rejects unless a String fits.
     */
    private static Object value(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == String[].class) {
            return text.split(",");
        }
        return text;
    }
}
