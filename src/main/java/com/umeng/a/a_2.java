/*
 * Static entry points that pass a context, and optionally an event name and a map, on to one
 * shared instance. When the class loads, a static initializer hands that instance once to a second
 * shared object.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.a.b.b_2;

import java.util.HashMap;

public class a_2
{
  private static final c a = new c();
  private static final b_2 b = new b_2();

  static
  {
    b.a(a);
  }

  public static void a(Context context)
  {
    a.a(context);
  }

  public static void a(Context context, String event)
  {
    a.a(context, event, null, -1L, 1);
  }

  public static void a(Context context, String event, HashMap map)
  {
    a.a(context, event, map, -1L);
  }

  public static void c(Context context)
  {
  }

  public static void b(Context context)
  {
    // A null context is logged under the MobclickAgent tag and goes no further.
    if (context == null)
    {
      com.umeng.common.a_2.b("MobclickAgent", "unexpected null context in onResume");
      return;
    }
    a.b(context);
  }
}
