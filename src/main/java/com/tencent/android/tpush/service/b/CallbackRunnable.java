/*
 * When run, passes the stored d's fields `b` and `a_4`, plus null, to a static method on a.
 */
package com.tencent.android.tpush.service.b;

class CallbackRunnable
  implements Runnable
{
  final d holder;

  CallbackRunnable(d task)
  {
    this.holder = task;
  }

  @Override
  public void run()
  {
    a.access$6900(this.holder.b, this.holder.a_4, null);
  }
}
