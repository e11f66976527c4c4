package com.peldelix.sdk.util;

/**
 * Log utility wrapper for android Log.
 *
 */
public class Log {

  /*
   * These are exactly the same as their counterparts in the Android Log.
   */

  /**
   * @see android.util.Log#VERBOSE
   */
  public static final int VERBOSE = android.util.Log.VERBOSE;

  /**
   * @see android.util.Log#DEBUG
   */
  public static final int DEBUG = android.util.Log.DEBUG;

  /**
   * @see android.util.Log#INFO
   */
  public static final int INFO = android.util.Log.INFO;

  /**
   * @see android.util.Log#WARN
   */
  public static final int WARN = android.util.Log.WARN;

  /**
   * @see android.util.Log#ERROR
   */
  public static final int ERROR = android.util.Log.ERROR;

  /**
   * @see android.util.Log#ASSERT
   */
  public static final int ASSERT = android.util.Log.ASSERT;

  /**
   * @see android.util.Log
   */
  public static final String TAG_PREFIX = "Peldelix ";

  /**
   * @see android.util.Log
   */
  private static int level = INFO;

  /**
   * Sets the level of logging for the SDK
   *
   * @param newLevel the level of logging
   * @see android.util.Log
   */
  public static void setVerbosityLevel (int newLevel) {
    // Any int is accepted without a range check. VERBOSE enables every method, and a value above
    // ASSERT silences all of them. With the default INFO, calls to v and d are dropped.
    level = newLevel;
  }

  /**
   * @see android.util.Log
   */
  public static void v (String tag, String msg) {
    if (level <= VERBOSE) {
      // String.concat throws NullPointerException on a null tag, so callers of the prefixed
      // overloads must pass a non-null tag.
      android.util.Log.v (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void v (String tag, String msg, Throwable tr) {
    if (level <= VERBOSE) {
      android.util.Log.v (TAG_PREFIX.concat (tag), msg, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void d (String tag, String msg) {
    // Messages pass only when level is at or below the message's own priority. With level INFO (4)
    // and DEBUG (3), the test 4 <= 3 fails and nothing is logged.
    if (level <= DEBUG) {
      android.util.Log.d (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void d (String tag, String msg, Throwable tr) {
    if (level <= DEBUG) {
      android.util.Log.d (TAG_PREFIX.concat (tag), msg, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void i (String tag, String msg) {
    if (level <= INFO) {
      android.util.Log.i (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void i (String tag, String msg, Throwable tr) {
    if (level <= INFO) {
      android.util.Log.i (TAG_PREFIX.concat (tag), msg, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void w (String tag, Throwable tr) {
    if (level <= WARN) {
      // Unlike the overloads that take a message, this call passes the tag through without
      // TAG_PREFIX.
      android.util.Log.w (tag, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void w (String tag, String msg) {
    if (level <= WARN) {
      android.util.Log.w (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void w (String tag, String msg, Throwable tr) {
    if (level <= WARN) {
      android.util.Log.w (TAG_PREFIX.concat (tag), msg, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void e (String tag, String msg) {
    if (level <= ERROR) {
      android.util.Log.e (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void e (String tag, String msg, Throwable tr) {
    if (level <= ERROR) {
      android.util.Log.e (TAG_PREFIX.concat (tag), msg, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void wtf (String tag, Throwable tr) {
    if (level <= ASSERT) {
      // As with w(String, Throwable), the tag is passed without TAG_PREFIX. This method only logs
      // nothing when level is above ASSERT.
      android.util.Log.wtf (tag, tr);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void wtf (String tag, String msg) {
    if (level <= ASSERT) {
      android.util.Log.wtf (TAG_PREFIX.concat (tag), msg);
    }
  }

  /**
   * @see android.util.Log
   */
  public static void wtf (String tag, String msg, Throwable tr) {
    if (level <= ASSERT) {
      android.util.Log.wtf (TAG_PREFIX.concat (tag), msg, tr);
    }
  }
}
