/*
 * Builds the exceptions thrown by the null and equality checks and passes each one through
 * filterStackTrace. Each resulting trace then starts at the first frame after the last ParamChecks
 * frame, so it points at the calling code. equalsNullSafe is the only member that never throws.
 */
package app.guard;

import runtime.StubException;

import java.util.Arrays;

/**
 * Null and equality checks whose exceptions have this class cut from their stack trace.
 */
public class ParamChecks {

  public static void throwStub() {
    throw filterStackTrace(new StubException());
  }

  public static void checkNotNull(Object obj, String msg) {
    if (obj == null) {
      throw filterStackTrace(new IllegalStateException(msg + " must not be null"));
    }
  }

  public static void throwNullParam(String paramName) {
    // Depth 3 of the current thread's trace supplies the class and method named in the message; a
    // trace shorter than four frames would throw ArrayIndexOutOfBoundsException here instead.
    StackTraceElement callerElement = Thread.currentThread().getStackTrace()[3];
    String callerClass = callerElement.getClassName();
    String callerMethod = callerElement.getMethodName();
    throw filterStackTrace(new IllegalArgumentException(
        "Parameter specified as non-null is null: "
            + "method " + callerClass + "." + callerMethod + ", parameter " + paramName));
  }

  public static boolean equalsNullSafe(Object obj, Object rhs) {
    if (obj == null) {
      return rhs == null;
    } else {
      return obj.equals(rhs);
    }
  }

  /** Drops every frame up to and including the last one of this class. */
  public static <T extends Throwable> T filterStackTrace(T throwable) {
    String packageName = ParamChecks.class.getName();
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    final int stackTraceLength = stackTrace.length;
    // A value of -1 means no frame of this class was found, so the copy below starts at 0 and
    // keeps the whole trace.
    int endFilteredIndex = -1;
    for (int i = 0; i < stackTraceLength; ++i) {
      StackTraceElement stackElement = stackTrace[i];
      if (packageName.equals(stackElement.getClassName())) {
        endFilteredIndex = i;
      }
    }
    // Example: frames [ParamChecks.checkNotNull, Foo.bar, Main.main] leave the last match at 0, so
    // elements 1 to 3 give [Foo.bar, Main.main].
    StackTraceElement[] newStackTrace =
        Arrays.copyOfRange(stackTrace, endFilteredIndex + 1, stackTraceLength);
    throwable.setStackTrace(newStackTrace);
    return throwable;
  }
}
