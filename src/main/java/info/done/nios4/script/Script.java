/*
 * Runs one piece of Lua code with luaj inside a coroutine and reports its lifecycle to listeners
 * on the main thread. The constructor prepares the globals with the standard libraries and a
 * hidden exit function. start wraps the code in a function, compiles it and resumes the coroutine
 * through the main-looper handler. Running code can pause with yield and continue later with
 * resume. Completion is detected when the wrapped code reaches the exit function, and errors come
 * from compilation, from a failed resume or from an errorn table left by the script; the completed
 * and error flags guard against repeated notifications.
 */
package info.done.nios4.script;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.OsLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.JseMathLib;

import timber.log.Timber;

public class Script {

	private final String name;
	private final Globals globals;
	private final String code;
	/**
	 * Created by start; while it is null, yield and resume do nothing.
	 */
	private LuaThread coroutine = null;
	private List<Listener> listeners = new ArrayList<>();
	private boolean completed = false;
	private boolean error = false;
	private boolean errorCannotLoadCode = false;
	private boolean errorCustom = false;
	private Map<String, Boolean> customFlags = new HashMap<>();
	/**
	 * Posts to the main looper, so listener callbacks and the first resume run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected Script(String code, String name) {
		this.code = code;
		this.name = name;

		// Carica le librerie lua con tutte le funzioni base
		//
		this.globals = new Globals();
		this.globals.load(new BaseLib());
		this.globals.load(new PackageLib());
		this.globals.load(new Bit32Lib());
		this.globals.load(new TableLib());
		this.globals.load(new StringLib());
		this.globals.load(new CoroutineLib());
		this.globals.load(new OsLib());
		this.globals.load(new JseMathLib());
		LuaC.install(this.globals);

		// Called as the last statement of the wrapped code in start, so reaching it means the
		// script body returned normally.
		setGlobal("_script_exit_trap", new ZeroArgFunction() {
			@Override
			public LuaValue call() {
				notifyCompleted();
				return LuaValue.NIL;
			}
		});
	}

	public String getName() {
		return name;
	}

	public Script setGlobal(String name, LuaValue value) {
		globals.set(name, value);
		return this;
	}

	public Globals getGlobals() {
		return globals;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void start() {
		notifyStarted();
		try {

			final String codePrefix = "function _script_run() \n";
			final String functionCall = " _script_run();\n";
			final String codeSuffix = " _script_exit_trap()";

			// Example: code "x = 1" becomes "function _script_run() \nx = 1;\n end;\n
			// _script_run();\n _script_exit_trap()". The prefix adds one line, which is why
			// reported error lines are shifted by -1.
			LuaValue f = globals.load(codePrefix + code + ";\n end;\n" + functionCall + codeSuffix);
			coroutine = new LuaThread(globals, f);
			// Returning the error value unchanged lets resumeCoroutine read the original message
			// as the second result.
			coroutine.errorfunc = new OneArgFunction() {
				@Override
				public LuaValue call(LuaValue luaValue) {
					return luaValue;
				}
			};
			runOnUiThread(() -> {
				resumeCoroutine(LuaValue.NIL);
			});
		} catch (LuaError error) {
			runOnUiThread(() -> {
				Timber.e(error);
			});
			// Syntax errors surface here from load and are reported as E406 before any code runs.
			notifyError("E406", extractRuntimeErrorMessage(error.getMessage(), -1));
		}
	}

	public Varargs yield() {
		// Must be called from code running inside the coroutine; it suspends the Lua thread until
		// resume is called.
		return coroutine != null ? coroutine.globals.yield(LuaValue.NIL) : LuaValue.NIL;
	}

	public void resume() {
		resume(LuaValue.NIL);
	}

	public void resume(Varargs args) {
		if (coroutine != null) resumeCoroutine(args);
	}

	private void resumeCoroutine(Varargs args) {
		Varargs result = coroutine.resume(args);
		// resume returns false plus the error message when the coroutine fails, and true when it
		// is suspended or finished. The completed check ignores a failure reported after the exit
		// trap has already run.
		if (!completed && !result.arg1().toboolean()) {
			notifyError("E406", extractRuntimeErrorMessage(result.arg(2).tojstring(), -1));
		}
	}

	public void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	public void setErrorCannotLoadCode() {
		errorCannotLoadCode = true;
	}

	public boolean isErrorCustom() {
		return errorCustom;
	}

	public void setCustomFlag(String flag, boolean value) {
		customFlags.put(flag, value);
	}

	public boolean hasCustomFlag(String flag) {
		Boolean flagValue = customFlags.get(flag);
		return Boolean.TRUE.equals(flagValue);
	}

	private synchronized void notifyStarted() {
		if (listeners.size() > 0) {
			runOnUiThread(() -> {
				for (Listener listener : listeners) {
					listener.onScriptStarted(this);
				}
			});
		}
	}

	private synchronized void notifyCompleted() {
		if (completed || error) {
			return;
		}
		completed = true;
		if (listeners.size() > 0) {
			runOnUiThread(() -> {
				if (!error) {
					try {
						// A script signals its own error by setting a global table errorn with
						// errorcode and errormessage, and any code other than E000 turns
						// completion into an error. If reading the table throws, for instance when
						// errorn is unset, the run counts as completed.
						LuaValue errorInfo = globals.get("errorn");
						LuaValue errorCode = errorInfo.get("errorcode");
						if (!errorCode.isnil() && !errorCode.tojstring().equals("E000")) {
							error = true;
							// errorCustom stays false when setErrorCannotLoadCode was called,
							// which is what isErrorCustom reports to callers.
							if (!errorCannotLoadCode) errorCustom = true;
							try {
								for (Listener listener : listeners) {
									listener.onScriptError(this, errorCode.tojstring(), errorInfo.get("errormessage").tojstring());
								}
							} catch (Exception e) {
								// If the message cannot be read, listeners still get the code,
								// with an empty message.
								for (Listener listener : listeners) {
									listener.onScriptError(this, errorCode.tojstring(), "");
								}
							}
							return;
						}
					} catch (Exception e) {
						// Ignore the exception
					}
					for (Listener listener : listeners) {
						listener.onScriptCompleted(this);
					}
				}
			});
		}
	}

	private synchronized void notifyError(String errorCode, String errorMessage) {
		if (error) {
			return;
		}
		error = true;
		if (listeners.size() > 0) {
			runOnUiThread(() -> {
				for (Listener listener : listeners) {
					listener.onScriptError(this, errorCode, errorMessage);
				}
			});
		}
	}

	protected static String extractRuntimeErrorMessage(String errorMessage, int lineOffset) {
		if (!StringUtils.isBlank(errorMessage)) {
			Pattern pattern = Pattern.compile("^.*:([0-9]+)[:]? (.*?)$", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
			Matcher matcher = pattern.matcher(errorMessage);
			if (matcher.find()) {
				try {
					errorMessage = "Line " + ((Integer.parseInt(StringUtils.defaultIfBlank(matcher.group(1), "0"))) + lineOffset) + ": " + ((String) StringUtils.defaultIfBlank(matcher.group(2), "")).trim();
				} catch (NumberFormatException e) {
					// Ignore the exception
				}
			}
			return errorMessage;

		} else {
			return "";
		}
	}

	public interface Listener {
		void onScriptStarted(Script script);

		void onScriptCompleted(Script script);

		void onScriptError(Script script, String errorCode, String errorMessage);
	}

	/**
	 * Implements every callback as a no-op, so callers override only the ones they need.
	 */
	public static class SimpleListener implements Script.Listener {
		@Override
		public void onScriptStarted(Script script) {

		}

		@Override
		public void onScriptCompleted(Script script) {

		}

		@Override
		public void onScriptError(Script script, String errorCode, String errorMessage) {

		}
	}
}
