/*
 * Logging facade in which every I, V, E, D and STACK overload has an empty body, so those calls
 * print nothing, and callers still pay for building their arguments. STACK_IF builds a stack-trace
 * string and passes it to I, so it does that work but also prints nothing. printStackTrace is the
 * only method that writes output: it sends the current stack to System.out between marker lines.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.util.Log;

/**
 * ログ。本番環境ではログを出さない様にする
 * 
 */
public final class Logging {
	public static final boolean X86 = false;
	public static final boolean VERSION4 = false;
	public static final boolean REAL_AFFILIATE_DIMAGE = true;
	public static final boolean DEBUG = false;
	public static final boolean BT = false;
	private static final boolean DEBUGGING = true;
	private static final String TAG = "Simeji";
	private static final boolean ERROR = true;
	private static final boolean INFO = true;
	private static final boolean VERBOSE = true;
	private static final boolean STACK = true;
	/** ロック用オブジェクト */
	private static final Object LOCK = new Object();
	private static volatile boolean sLogFlag = true;

	public static void I(Class claz, String method) {
	}

	public static void I(Class claz, String method, String... args) {
	}

	public static void I(Class claz, String method, int mode) {
	}

	public static void V(Class claz, String method) {
	}

	public static void V(Class claz, String method, String... args) {
	}

	public static void V(String TAG, String message) {
	}

	public static void E(String message) {
	}

	public static void E(String tag, String message, Throwable e) {
	}
	
	public static void E(String tag, String message) {
	}

	public static void D(String message) {
	}

	public static  void D(String tag, String message) {
	}

	/**
	 * スタックトレースを出す。引数のフラグがオンの場合のみ
	 * 
	 * @param flag
	 *            スタックトレースを出したい場合オンを渡す
	 */
	public static void STACK_IF(boolean flag, String caption) {
		if (flag) {
			I(null, caption, "----<STACK>");
			// An anonymous Throwable records the stack at this point without being thrown, and
			// Log.getStackTraceString formats it.
			Throwable th = new Throwable() {
			};
			String st = Log.getStackTraceString(th);
			I(null, st);
			I(null, caption, "----</STACK>");
		}
	}

	public static void STACK(String caption) {
	}

	/** スタックトレースを出す */
	public static void printStackTrace() {
		System.out.println("----<STACK>");
		Throwable th = new Throwable() {
		};
		String st = Log.getStackTraceString(th);
		System.out.println(st);
		System.out.println("----</STACK>");
	}

	/** メッセージを作る */
	private static String createMessage(Class claz, String method) {
		StringBuilder sb;
		// With a class, the result is its simple name, a dot and the method, e.g. "Foo.run"; with
		// null, it is just the method.
		if (claz != null) {
			sb = new StringBuilder(claz.getSimpleName());
			sb.append(".").append(method);
		} else {
			sb = new StringBuilder(method);
		}
		return sb.toString();
	}

	/** メソッドを作る */
	private static String createMethod(String method, String... args) {
		// Joins the args with ", " inside parentheses, e.g. "load" with "a" and "b" gives "load(a,
		// b)", and with no args gives "load()".
		StringBuilder sb = new StringBuilder(method);
		sb.append("(");
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
			if (i != args.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

}
