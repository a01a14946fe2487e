/*
 * Unity's part, as an example: launches the game's activity under Robolectric (the Android host), then makes the
 * calls listed in a text file as Unity's C# does (AndroidJavaClass.CallStatic, or Call on what instance() returns),
 * and prints each call and what came back. Robolectric's log, with Unity's messages, goes to standard output.
 * Start: mvn -q -Pexample test [-Dcalls=path/to/calls.txt]
 */
import android.content.Context;

import com.drarotra.DraroTraActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void make_the_calls() throws Exception {
		// Set before the activity is built, so that log lines written while it is created are
		// printed too.
		ShadowLog.stream = System.out;
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// DraroTraActivity's lifecycle hooks have already run before the first call.
		DraroTraActivity activity = Robolectric.buildActivity(DraroTraActivity.class).setup().get();
		// Each line: class name, method name, then the arguments, separated by tabs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			// The limit -1 keeps trailing empty fields, so a line ending in a tab passes an empty
			// string as its last argument instead of dropping it.
			String[] parts = line.split("\t", -1);
			System.out.println("> " + String.join(" | ", parts));
			try {
				Object result = call(parts, activity);
				// deepToString prints arrays element by element, nested arrays included.
				System.out.println("= " + (result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result));
			} catch (Throwable error) {
				// An exception thrown inside the called method arrives wrapped in
				// InvocationTargetException, so its cause is printed instead; any failure only
				// ends that line, and the loop moves on to the next one.
				System.out.println("! " + (error instanceof InvocationTargetException ? error.getCause() : error));
			}
		}
	}

	/**
	 * Uses the first public method, inherited ones included, whose name matches parts[1] and whose
	 * parameter count is parts.length - 2; overloads with the same count are not told apart.
	 */
	private static Object call(String[] parts, Context activity) throws Exception {
		Class<?> type = Class.forName(parts[0]);
		int count = parts.length - 2;
		for (Method method : type.getMethods()) {
			if (method.getName().equals(parts[1]) && method.getParameterCount() == count) {
				Object[] arguments = new Object[count];
				for (int i = 0; i < count; i++) {
					arguments[i] = convert(method.getParameterTypes()[i], parts[i + 2], activity);
				}
				// An instance method runs on whatever the class's public static no-argument
				// instance() returns; a class without one throws NoSuchMethodException here.
				Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("instance").invoke(null);
				Object result = method.invoke(target, arguments);
				// Returns the text void so that a void method can be told apart from one that
				// returned null.
				return method.getReturnType() == void.class ? "void" : result;
			}
		}
		throw new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + count + " arguments");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String value, Context activity) {
		if (type == int.class) {
			// Text that is not a number throws NumberFormatException, which make_the_calls prints
			// as that call's error.
			return Integer.parseInt(value);
		} else if (type == long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		} else if (type.isEnum()) {
			// The text must match a constant's name exactly, or IllegalArgumentException is
			// thrown.
			return Enum.valueOf((Class) type, value);
		} else if (type == String[].class) {
			// For example, a,b gives {"a", "b"}; an element cannot contain a comma.
			return value.split(",");
		} else if (type.isInstance(activity)) {
			// a Context or Activity parameter: the running activity
			return activity;
		}
		// String and every unlisted type get the text unchanged; if the parameter cannot take a
		// String, invoke throws IllegalArgumentException.
		return value;
	}
}
