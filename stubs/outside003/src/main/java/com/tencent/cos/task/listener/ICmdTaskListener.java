// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.task.listener).
package com.tencent.cos.task.listener;

public interface ICmdTaskListener extends ITaskListener {
}
