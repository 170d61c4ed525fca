package com.drarerio.android.message;

import android.content.Context;

import com.drarerio.android.framework.R;
import com.drarerio.net.common.RestErrorDetail;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.reflect.ClassUtils;
import com.drarerio.util.ArrayUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides some simple utilities to extract internationalization messages from Throwable objects
 */
public class ErrorMessageUtils {

  /**
   * Replaced wholesale by registerDeterminer or clearDeterminers. The default resolves codes
   * through four converters in a fixed order.
   */
  private static MessageResourceDeterminer sMessageResourceDeterminer = new SimpleMessageResourceDeterminer();
  /**
   * Keyed by exact exception class. Lookups never walk the class hierarchy.
   */
  private static final ConcurrentHashMap<Class<? extends Throwable>, ThrowableMessageDeterminer<? extends Throwable>> sThrowableMessageDeterminers =
      new ConcurrentHashMap<Class<? extends Throwable>, ThrowableMessageDeterminer<? extends Throwable>>();

  /**
   * An internal MessageResourceDeterminer will be used to map error codes to message strings. If no mapping can be
   * found then the default message will be used. Using this method and passing in another non-null
   * MessageResourceDeterminer will override the internal environment MessageResourceDeterminer (and therefore any
   * converters you might have added).
   */
  public static void registerDeterminer(MessageResourceDeterminer messageResourceDeterminer) {
    // A null argument is ignored, and the current determiner stays in place.
    if (messageResourceDeterminer != null) {
      ErrorMessageUtils.sMessageResourceDeterminer = messageResourceDeterminer;
    }
  }

  /**
   * Provides a way to extend the mapping determination between Throwable objects and messages. The determiner is
   * registered for the Throwable type given as its generic type argument.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <E extends Throwable> void registerDeterminer(ThrowableMessageDeterminer<E> throwableMessageDeterminer) {
    // The key comes from the determiner class's generic type argument. A later registration for
    // the same class replaces the earlier one.
    Class<?> throwableClass =
        ClassUtils.getFirstActualGenericType(throwableMessageDeterminer.getClass(), ThrowableMessageDeterminer.class);
    sThrowableMessageDeterminers.put((Class) throwableClass, throwableMessageDeterminer);
  }

  /**
   * Provides a way to extend the mapping determination between exceptions and messages. The determiner is registered
   * for the exact exception class passed in.
   */
  public static <E1 extends E2, E2 extends Throwable> void registerDeterminer(Class<E1> throwableClass,
      ThrowableMessageDeterminer<E2> throwableMessageDeterminer) {
    // E1 extends E2 lets a determiner written for a supertype be registered under a subclass key.
    sThrowableMessageDeterminers.put(throwableClass, throwableMessageDeterminer);
  }

  /**
   * Used to clear any registered MessageDeterminers and reset the environment. The environment determiner will be reset
   * to SimpleMessageResourceDeterminer.
   */
  public static void clearDeterminers() {
    sMessageResourceDeterminer = new SimpleMessageResourceDeterminer();
    sThrowableMessageDeterminers.clear();
  }

  public static CharSequence getErrorMessage(Context context, Exception e) {
    return getErrorMessage(context, e, null);
  }

  // CHECKSTYLE:SUPPRESS CyclomaticComplexity FOR 1 LINE
  public static CharSequence getErrorMessage(Context context, Exception e, CharSequence defaultMessage) {
    // With no exception, the caller's default wins, and otherwise the generic common error text.
    if (e == null) {
      if (defaultMessage == null) {
        return context.getText(R.string.message_common_error);
      } else {
        return defaultMessage;
      }
    }

    // The default is taken from the first REST error detail, then the exception message, then the
    // empty string, so it is never null after this block.
    if (defaultMessage == null) {
      if (e instanceof RestException) {
        RestException restException = (RestException) e;
        if (ArrayUtils.hasData(restException.getErrors())) {
          defaultMessage = restException.getErrors().get(0).getDetail();
        }
      }

      if (defaultMessage == null) {
        defaultMessage = e.getMessage();
      }
      if (defaultMessage == null) {
        defaultMessage = "";
      }
    }

    // first see if a determiner exists for this EXACT exception
    if (sThrowableMessageDeterminers.containsKey(e.getClass())) {
      // Only an exact class match is used here. A subclass of a registered type falls through to
      // the REST or fallback path.
      @SuppressWarnings("rawtypes")
      ThrowableMessageDeterminer throwableMessageDeterminer = sThrowableMessageDeterminers.get(e.getClass());
      // The determiner's result is returned as is. A null or empty result is not replaced by the
      // default.
      if (throwableMessageDeterminer != null) {
        @SuppressWarnings("unchecked")
        CharSequence message = throwableMessageDeterminer.getMessage(context, e);
        return message;
      } else {
        return defaultMessage;
      }
    }

    // Rest Exception
    else if (e instanceof RestException) {
      RestException restException = (RestException) e;

      String errorCode = null;
      Object[] errorCodeArgs = null;
      // Only the first error in the list supplies the code and the format arguments.
      RestErrorDetail errorDetail =
          ArrayUtils.hasData(restException.getErrors()) ? restException.getErrors().get(0) : null;
      if (errorDetail != null) {
        errorCode = errorDetail.getCode();
        errorCodeArgs = errorDetail.getDetailArgs();
      }

      // Passing a null array as the varargs would make messageArguments null. This branch keeps it
      // an empty array instead.
      if (errorCodeArgs != null) {
        return getErrorMessage(context, errorCode, restException.getErrorType(), defaultMessage, errorCodeArgs);
      } else {
        return getErrorMessage(context, errorCode, restException.getErrorType(), defaultMessage);
      }
    }

    // Fall back
    else {
      // Non-REST exceptions without a determiner get the default, or the common error text if the
      // default is empty.
      return getErrorMessage(context, null, null, defaultMessage);
    }
  }

  /**
   * Lookup order: the code's resource, then the default, then the error type's resource, then the
   * default again, then the common error text. The default is used directly only when the code is
   * empty and the error came from the web service.
   */
  public static CharSequence getErrorMessage(Context context, String code, RestErrorType errorType,
      CharSequence defaultMessage, Object... messageArguments) {
    CharSequence message = null;
    if ((code != null) && (code.length() > 0)) {
      message = sMessageResourceDeterminer.getString(context, code, messageArguments);
      // An unresolved code falls back to the default before the error type is tried.
      if (message == null) {
        message = defaultMessage;
      }
    } else if (RestErrorType.ERROR_FROM_WEB_SERVICE.equals(errorType)) {
      message = defaultMessage;
    }

    // An empty string counts as missing at every step.
    if (((message == null) || (message.length() == 0)) && (errorType != null)) {
      message = sMessageResourceDeterminer.getString(context, errorType.getMessageResId());
    }

    if ((message == null) || (message.length() == 0)) {
      if ((defaultMessage == null) || (defaultMessage.length() == 0)) {
        return context.getText(R.string.message_common_error);
      } else {
        return defaultMessage;
      }
    } else {
      return message;
    }
  }

}
