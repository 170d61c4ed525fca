/*
 * Builds Android share intents for an entity described by a ShareInfo and starts either a chooser
 * or a single target. shareDetails asks the package manager for email, Weibo and plain-text
 * ACTION_SEND handlers, gives each handler its own message, groups the handlers by service and
 * passes them to composeChooserIntent. That method attaches a PendingIntent for
 * UpdateStatisticIntentService, so the chosen component can be counted under the statistic type
 * held in ComponentNameStatisticTypeMap. shareToTwitter and shareToWeibo aim at one service only;
 * the Twitter path falls back to a browser tweet page, and the Weibo path returns false.
 */
package com.cisco.android.content;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService;
import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService.ComponentNameStatisticTypeMap;
import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.model.EmailInfo;
import com.drarerio.android.app.IntentUtils;
import com.drarerio.android.text.StringUtils;
import com.drarerio.data.IEntity;
import com.drarerio.util.NullSafety;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShareUtils {

  private static final String LOG_TAG = ShareUtils.class.getSimpleName();

  /**
   * Passed to setPackage in createIntentForWeibo, so the Weibo intent resolves only to activities
   * of that package.
   */
  private static final String APP_PACKAGE_WEIBO = "com.sina.weibo";

  /**
   * These are matched as substrings of lowercased package names, so any package containing the
   * word counts; for example "com.twitter.android" contains "twitter".
   */
  private static final String PARTIAL_PACKAGE_NAME_FACEBOOK = "facebook";
  private static final String PARTIAL_PACKAGE_NAME_TWITTER = "twitter";
  private static final String PARTIAL_PACKAGE_NAME_WEIBO = "weibo";
  private static final String PARTIAL_PACKAGE_NAME_WEICO = "weico"; // a Weibo client
  private static final String PARTIAL_PACKAGE_NAME_LINKED_IN = "linkedin";

  /**
   * Compared with equals rather than contains, so only this exact package gets the full share
   * message.
   */
  private static final String PACKAGE_JABBER = "com.cisco.im";

  /**
   * Wraps an HTML email composer intent in a chooser with the given heading; the result comes back
   * to the activity's onActivityResult under requestCode.
   */
  public static void prepareHTMLEmail(Activity activity, String[] toRecipients, String subject,
      String body, String chooserHeading, int requestCode) {
    Intent email = IntentUtils.createIntentForEmailComposer(toRecipients, subject, body, true);
    activity.startActivityForResult(Intent.createChooser(email, chooserHeading), requestCode);
  }

  /**
   * True when at least one activity handles an email composer intent that has no recipients,
   * subject or body.
   */
  public static boolean hasEmailAppsInstalled(Context context) {
    final Intent emailIntent = IntentUtils.createIntentForEmailComposer(null, null, null);
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(emailIntent, 0);
    return resolveInfos.size() > 0;
  }

  /**
   * Any plain-text ACTION_SEND handler whose lowercased package name contains "twitter" counts as
   * installed.
   */
  public static boolean hasTwitterAppsInstalled(Context context) {
    Intent genericIntent =
        new Intent().setAction(android.content.Intent.ACTION_SEND).setType("text/plain");
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(genericIntent, 0);
    if (resolveInfos.size() > 0) {
      for (final ResolveInfo resolveInfo : resolveInfos) {
        String packageName = resolveInfo.activityInfo.packageName;
        if (packageName.toLowerCase(Locale.ENGLISH).contains(PARTIAL_PACKAGE_NAME_TWITTER)) {
          return true;
        }
      }
    }

    return false;
  }

  public static <T extends IEntity> void shareDetails(@NonNull Context context,
      @NonNull ShareInfo<T> shareInfo) {
    // Each service has its own list so they can be joined below in a fixed order: Facebook,
    // Twitter, Weibo, LinkedIn, email, then the rest.
    List<Intent> facebookIntents = new ArrayList<Intent>();
    List<Intent> twitterIntents = new ArrayList<Intent>();
    List<Intent> weiboIntents = new ArrayList<Intent>();
    List<Intent> linkedInIntents = new ArrayList<Intent>();
    List<Intent> emailIntents = new ArrayList<Intent>();
    List<Intent> otherIntents = new ArrayList<Intent>();
    // Holds "package/activity" for every email and Weibo handler, so the generic ACTION_SEND pass
    // below skips those activities instead of listing them twice.
    final ArrayList<String> componentNameList = new ArrayList<String>();
    ComponentNameStatisticTypeMap componentNameStatisticTypeMap =
        new ComponentNameStatisticTypeMap();

    final PackageManager packageManager = context.getPackageManager();
    String text = shareInfo.composeNormalMessage();
    String subject = null;
    String body = text;
    boolean isHtmlText = false;

    EmailInfo emailInfo = shareInfo.getEmailInfo();
    // With email info, the composer gets its subject and an HTML body; without it, the body is the
    // normal message and there is no subject.
    if (emailInfo != null) {
      subject = emailInfo.getSubject();
      body = emailInfo.getBody();
      isHtmlText = true;
    }
    final Intent emailIntent =
        IntentUtils.createIntentForEmailComposer(null, subject, body, isHtmlText);
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(emailIntent, 0);
    if (resolveInfos.size() > 0) {
      for (final ResolveInfo resolveInfo : resolveInfos) {
        // Each email handler gets its own explicit copy of the email intent, so one target's
        // changes never affect another.
        final Intent intent = createIntentFromResolveInfo(resolveInfo, emailIntent);
        emailIntents.add(intent);
        componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_EMAIL);

        componentNameList.add(composeComponentFullName(resolveInfo));
      }
    }

    try {
      Intent weiboIntent = createIntentForWeibo(shareInfo);
      resolveInfos = packageManager.queryIntentActivities(weiboIntent, 0);
      if (resolveInfos.size() > 0) {
        // Only the single package-bound Weibo intent is added, however many activities resolve it.
        // Every resolving activity is still mapped to SHARE_WEIBO and recorded, so the generic
        // pass leaves it out.
        weiboIntents.add(weiboIntent);
        for (final ResolveInfo resolveInfo : resolveInfos) {
          componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_WEIBO);
          componentNameList.add(composeComponentFullName(resolveInfo));
        }
      }
    } catch (UnsupportedEncodingException e) {
      Analytics.logError(LOG_TAG, "Cannot compose logic to share to Weibo.", e);
      // cannot compose logic to share to weibo, so we ignore it
    }

    Intent genericIntent = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain");
    // From Q on, genericIntent also becomes the base intent of the chooser in
    // composeChooserIntent, so it carries the normal text there; each per-target copy below sets
    // its own EXTRA_TEXT over it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      genericIntent.putExtra(Intent.EXTRA_TEXT, text);
    }
    resolveInfos = packageManager.queryIntentActivities(genericIntent, 0);
    if (resolveInfos.size() > 0) {
      // Built once and reused for Facebook, Weibo-like clients, LinkedIn and the PACKAGE_JABBER
      // package. Twitter gets composeTwitterMessage, and every other handler gets the normal text.
      final String shareText = shareInfo.composeFullShareMessage();
      for (final ResolveInfo resolveInfo : resolveInfos) {
        if (!componentNameList.contains(composeComponentFullName(resolveInfo))) {
          String packageName = resolveInfo.activityInfo.packageName;
          packageName = packageName.toLowerCase(Locale.ENGLISH);
          final Intent intent = createIntentFromResolveInfo(resolveInfo, genericIntent);
          // The branch order decides ties: a package name containing both "facebook" and "twitter"
          // is treated as Facebook.
          if (packageName.contains(PARTIAL_PACKAGE_NAME_FACEBOOK)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            facebookIntents.add(intent);
            componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_FACEBOOK);
          } else if (packageName.contains(PARTIAL_PACKAGE_NAME_TWITTER)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.composeTwitterMessage());
            twitterIntents.add(intent);
            componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_TWITTER);
          } else if (packageName.contains(PARTIAL_PACKAGE_NAME_WEIBO) ||
              packageName.contains(PARTIAL_PACKAGE_NAME_WEICO)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            weiboIntents.add(intent);
            componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_WEIBO);
          } else if (packageName.contains(PARTIAL_PACKAGE_NAME_LINKED_IN)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            linkedInIntents.add(intent);
          } else if (packageName.equals(PACKAGE_JABBER)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            otherIntents.add(intent);
          } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            otherIntents.add(intent);
          }
        }
      }
    }

    List<Intent> intentList = new ArrayList<>();
    intentList.addAll(facebookIntents);
    intentList.addAll(twitterIntents);
    intentList.addAll(weiboIntents);
    intentList.addAll(linkedInIntents);
    intentList.addAll(emailIntents);
    intentList.addAll(otherIntents);

    Intent chooserIntent;
    // When nothing resolved at all, a plain chooser with the normal text is used, with no
    // statistic callback.
    if (intentList.size() > 0) {
      chooserIntent =
          composeChooserIntent(context, shareInfo, genericIntent, intentList, componentNameStatisticTypeMap);
    } else {
      genericIntent.putExtra(Intent.EXTRA_TEXT, text);
      chooserIntent = Intent.createChooser(genericIntent, context.getText(R.string.share));
    }

    context.startActivity(chooserIntent);
  }

  public static <T extends IEntity> void shareToTwitter(@NonNull Context context,
      @NonNull ShareInfo<T> shareInfo) {
    List<Intent> twitterIntents = new ArrayList<Intent>();
    ComponentNameStatisticTypeMap componentNameStatisticTypeMap =
        new ComponentNameStatisticTypeMap();
    // Twitter handlers get this text both from genericIntent and again on each explicit copy.
    String text = shareInfo.composeTwitterMessage();
    Intent genericIntent =
        new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text)
            .setType("text/plain");
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(genericIntent, 0);
    if (resolveInfos.size() > 0) {
      for (final ResolveInfo resolveInfo : resolveInfos) {
        String packageName = resolveInfo.activityInfo.packageName;
        packageName = packageName.toLowerCase(Locale.ENGLISH);
        final Intent intent = createIntentFromResolveInfo(resolveInfo, genericIntent);
        if (packageName.contains(PARTIAL_PACKAGE_NAME_TWITTER)) {
          intent.putExtra(Intent.EXTRA_TEXT, text);
          twitterIntents.add(intent);
          componentNameStatisticTypeMap.put(resolveInfo, StatisticType.SHARE_TWITTER);
        }
      }
    }

    // With no Twitter app installed, the share is counted right away through the service, because
    // this path has no chooser callback. The tweet web page is then opened with the URL-encoded
    // message.
    if (twitterIntents.size() > 0) {
      Intent chooserIntent =
          composeChooserIntent(context, shareInfo, genericIntent, twitterIntents, componentNameStatisticTypeMap);
      context.startActivity(chooserIntent);
    } else {
      // If no twitter app is installed, try to use the browser
      UpdateStatisticIntentService.startService(context, StatisticType.SHARE_TWITTER,
          shareInfo.getItem().getId());
      // URLEncoder.encode with "UTF-8" declares a checked exception; if it is thrown, the error is
      // logged and nothing is opened.
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
            .parse("https://twitter.com/intent/tweet?text=" +
                URLEncoder.encode(shareInfo.composeTwitterMessage(), "UTF-8"))));
      } catch (UnsupportedEncodingException e) {
        Analytics.logError(LOG_TAG, "Cannot compose logic to share to Weibo.", e);
        // cannot compose the tweet URL, so we ignore it
      }
    }
  }

  /**
   * Try to share content to Weibo. Return false if Weibo is not installed, or error
   * occurred.
   */
  public static <T extends IEntity> boolean shareToWeibo(@NonNull Context context,
      @NonNull ShareInfo<T> shareInfo) {

    // The intent is built before the install check because that check queries this same
    // package-bound intent.
    Intent weiboIntent = null;
    try {
      weiboIntent = createIntentForWeibo(shareInfo);
    } catch (UnsupportedEncodingException e) {
      Analytics.logError(LOG_TAG, "Cannot compose logic to share to Weibo.", e);
      // cannot compose logic to share to weibo
      return false;
    }

    // check if Weibo is installed or not
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(weiboIntent, 0);
    // The share is counted only when Weibo resolves, and before the activity starts; when nothing
    // resolves, no statistic is sent and false is returned.
    if (resolveInfos.size() > 0) {
      UpdateStatisticIntentService.startService(context, StatisticType.SHARE_WEIBO,
          shareInfo.getItem().getId());
      context.startActivity(weiboIntent);
      return true;
    }
    return false;
  }

  /**
   * Copying orgIntent keeps its action, type and extras, and setClassName makes the copy explicit
   * for one activity; a null orgIntent gives an otherwise empty intent.
   */
  private static Intent createIntentFromResolveInfo(ResolveInfo resolveInfo, Intent orgIntent) {
    Intent intent;
    if (orgIntent == null) {
      intent = new Intent();
    } else {
      intent = new Intent(orgIntent);
    }
    return intent.setClassName(resolveInfo.activityInfo.packageName,
        resolveInfo.activityInfo.name);
  }

  /**
   * Example: package "com.example.app" with activity "com.example.app.ShareActivity" gives
   * "com.example.app/com.example.app.ShareActivity".
   */
  private static String composeComponentFullName(ResolveInfo resolveInfo) {
    return resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
  }

  private static <T extends IEntity> Intent createIntentForWeibo(@NonNull ShareInfo<T> shareInfo)
      throws UnsupportedEncodingException {

    // The URL comes from StringUtils.getFirstValidString over the full social media URL, then the
    // detail URL.
    String shareUrl =
        StringUtils.getFirstValidString(shareInfo.getFullShareSocialMediaUrl(), shareInfo.getShareDetailUrl());
    // An empty share URL leaves "url=" blank and a null image URL leaves "pic=" blank. Every other
    // value is URL-encoded as UTF-8, so a space becomes "+".
    return new Intent(Intent.ACTION_VIEW)
        .setPackage(APP_PACKAGE_WEIBO)
        .setData(Uri.parse(
            "http://service.weibo.com/share/share.php?" +
                "url=" +
                (shareUrl.length() == 0 ? "" : URLEncoder.encode(shareUrl, "UTF-8")) +
                "&title=" +
                URLEncoder.encode(shareInfo.composeWeiboMessage(), "UTF-8") +
                "&pic=" +
                (shareInfo.getImageUrl() != null ?
                    URLEncoder.encode(shareInfo.getImageUrl(), "UTF-8") : "") +
                "&language=zh_cn"));
  }

  private static <T extends IEntity> Intent composeChooserIntent(@NonNull Context context,
      @NonNull ShareInfo<T> shareInfo, Intent orgIntent, @NonNull List<Intent> intentList,
      @NonNull ComponentNameStatisticTypeMap componentNameStatisticTypeMap) {

    Intent chooserIntent;

    // The service intent carries the item id and the component-to-statistic map; the chooser
    // reports the picked component to it through intentSender.
    Intent broadcastIntent =
        UpdateStatisticIntentService.createIntentForChooser(context, shareInfo.getItem().getId(),
            componentNameStatisticTypeMap);
    // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent gets this
    // call's extras. From S on, FLAG_MUTABLE lets the system fill in the chosen component.
    PendingIntent pendingIntent =
        PendingIntent.getService(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
    IntentSender intentSender = pendingIntent.getIntentSender();

    // From Q on, the chooser is built over orgIntent itself, and every resolving activity whose
    // package has no prepared intent is excluded. A chosen target therefore receives orgIntent and
    // its normal text rather than the per-target text.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ArrayList<ComponentName> exculedComponents = new ArrayList<>();
      Set<String> packageNameSet = new HashSet<>();
      // Collects the package of each prepared intent's component into packageNameSet.
      for (Intent intent : intentList) {
        NullSafety.of(intent.getComponent(), (component) -> {
          StringUtils.takeNonBlankText(component.getPackageName(), packageNameSet::add);
        });
      }

      final PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(orgIntent, 0);
      if (resolveInfos.size() > 0) {
        for (final ResolveInfo resolveInfo : resolveInfos) {
          String packageName = resolveInfo.activityInfo.packageName;
          String className = resolveInfo.activityInfo.name;
          if (!packageNameSet.contains(packageName)) {
            exculedComponents.add(new ComponentName(packageName, className));
          }
        }
      }

      chooserIntent =
          Intent.createChooser(orgIntent, context.getText(R.string.share), intentSender);
      // The exclude extra is added only when at least one component is excluded.
      if (exculedComponents.size() > 0) {
        chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, exculedComponents.toArray(new ComponentName[0]));
      }
    } else {
      // Before Q, the last prepared intent becomes the chooser's base and the rest are shown first
      // as initial intents. For example, [facebook, twitter, email] uses email as the base.
      // Callers pass a non-empty list, and this call removes an element from it.
      chooserIntent =
          Intent.createChooser(intentList.remove(intentList.size() - 1),
              context.getText(R.string.share), intentSender);
      if (intentList.size() > 0) {
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            intentList.toArray(new Parcelable[] {}));
      }
    }
    return chooserIntent.setAction(Intent.ACTION_CHOOSER);
  }
}
