/*
 * Immutable statistics settings built through the nested Builder. Each setter stores one value and
 * returns the builder, and build passes everything to the private constructor. Unset strings stay
 * null and debug stays false.
 */
package com.baidu.simeji.common.statistic;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StatisticConfig {


  public final String product;
  public final String packageName;
  public final String version;
  public final String channel;
  public final String uuid;
  public final String uuUrl;
  /**
   * Endpoint that ActionStatistic posts action batches to.
   */
  public final String actionUrl;
  /**
   * Turns on debug logging in ActionStatistic and shortens its forced-upload interval to one
   * minute.
   */
  public final boolean debug;
  public final Executor executor;

  private StatisticConfig(String product, String packageName, String version, String channel,
                          String uuid, String uuUrl, String actionUrl, boolean debug, Executor executor) {
    this.product = product;
    this.packageName = packageName;
    this.version = version;
    this.channel = channel;
    this.uuid = uuid;
    this.uuUrl = uuUrl;
    this.actionUrl = actionUrl;
    this.debug = debug;
    // Without a supplied executor, a new single-thread executor is created, so upload tasks
    // submitted through it run one after another on one background thread.
    this.executor = executor == null ? Executors.newSingleThreadExecutor() : executor;
  }

  public static class Builder {
    private String mUuid;
    private String mProduct;
    private String mVersion;
    private String mChannel;
    private String mUuUrl;
    private String mActionUrl;
    private String mPackageName;
    private boolean mDebug;
    private Executor mExecutor;

    public Builder setUuid(String uuid) {
      mUuid = uuid;
      return this;
    }

    public Builder setDebug(boolean debug) {
      mDebug = debug;
      return this;
    }

    public Builder setUuUrl(String uuUrl) {
      mUuUrl = uuUrl;
      return this;
    }

    public Builder setActionUrl(String actionUrl) {
      mActionUrl = actionUrl;
      return this;
    }

    public Builder setProduct(String product) {
      mProduct = product;
      return this;
    }

    public Builder setPackageName(String packageName) {
      mPackageName = packageName;
      return this;
    }

    public Builder setVersion(String version) {
      mVersion = version;
      return this;
    }

    public Builder setChannel(String channel) {
      mChannel = channel;
      return this;
    }

    public Builder setExecutor(Executor executor) {
      mExecutor = executor;
      return this;
    }

    public StatisticConfig build() {
      return new StatisticConfig(mProduct, mPackageName, mVersion, mChannel, mUuid, mUuUrl, mActionUrl, mDebug, mExecutor);
    }
  }
}
