/*
 * When run, passes the stored b's fields `d`, `b` and `c` to a static method on a.
 */
package com.tencent.android.tpush.service.b;

class DispatchRunnable
  implements Runnable
{
  final b host;

  DispatchRunnable(b task)
  {
    this.host = task;
  }

  @Override
  public void run()
  {
    a.access$5700(this.host.d, this.host.b, this.host.c);
  }
}
