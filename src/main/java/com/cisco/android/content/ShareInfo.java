/*
 * Pairs the entity being shared with optional email content and declares the per-service message
 * and URL builders. ShareUtils calls these builders when it fills each share target.
 */
package com.cisco.android.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cisco.disti.data.model.EmailInfo;
import com.drarerio.data.IEntity;

public abstract class ShareInfo<T extends IEntity> {

  @NonNull
  private final T item;
  /**
   * When this is null, shareDetails sends the plain composeNormalMessage text as the email body
   * with no subject.
   */
  @Nullable
  private final EmailInfo emailInfo;

  public T getItem() {
    return item;
  }

  @Nullable
  public EmailInfo getEmailInfo() {
    return emailInfo;
  }

  public ShareInfo(@NonNull T item, @Nullable EmailInfo emailInfo) {
    this.item = item;
    this.emailInfo = emailInfo;
  }

  @NonNull
  public abstract String composeNormalMessage();

  @NonNull
  public abstract String composeFullShareMessage();

  @NonNull
  public abstract String composeTwitterMessage();

  @NonNull
  public abstract String composeWeiboMessage();

  @Nullable
  public abstract String getShareDetailUrl();

  @Nullable
  public abstract String getImageUrl();

  @Nullable
  public abstract String getFullShareSocialMediaUrl();
}
