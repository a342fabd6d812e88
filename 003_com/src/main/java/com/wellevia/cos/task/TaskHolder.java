/*
 * Stores a context and a CosTaskCallBack for a task; nothing shown here reads them.
 */
package com.wellevia.cos.task;

import android.content.Context;

import com.wellevia.cos.api.CosTaskCallBack;

public final class TaskHolder<T> {

  CosTaskCallBack<T> callback;
  Context context;

  public TaskHolder(Context context, CosTaskCallBack<T> cb) {
    this.callback = cb;
    this.context = context;
  }

}
