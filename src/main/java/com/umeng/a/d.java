/*
 * Keeps one in-memory aggregate `a` and feeds it records through synchronized adders. a(Context)
 * pulls the JSON stored under a context-derived key, combines it with the live data into a fresh
 * object, clears the live one and writes the result back under the same key. b(Context) does the
 * reverse and folds non-empty stored JSON into the live object. d() renders the live data as JSON,
 * and b() tells callers when the count has passed a fixed threshold.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

import com.umeng.a.a.e;
import com.umeng.a.a.h;
import com.umeng.a.a.i;
import com.umeng.a.a.m;
import com.umeng.common.b_2;

import java.util.HashMap;

import org.json.JSONObject;

public class d
{
  private HashMap b;
  private HashMap c;
  private i a = new i();
  /**
   * Threshold for b(): with the default of 10, a count of 10 gives false and 11 gives true.
   */
  private int d = 10;

  public d()
  {
    this.c = new HashMap();
    this.b = new HashMap();
  }

  public synchronized void a(com.umeng.a.a.d record)
  {
    this.a.a(record);
  }

  public synchronized void a(h record)
  {
    this.a.a(record);
  }

  public synchronized void a(m record)
  {
    this.a.a(record);
  }

  /**
   * The arguments are reordered into the record's constructor: count comes before time there.
   */
  public synchronized void a(String group, String name, String value, long time, int count)
  {
    this.a.a(new e(group, name, value, count, time));
  }

  public synchronized void a(String key, String name, HashMap map, long time)
  {
    this.a.a(key, new com.umeng.a.a.a_2(name, map, time));
  }

  public synchronized void e()
  {
    this.a.c();
  }

  public int a()
  {
    return this.a.b();
  }

  public boolean c()
  {
    return this.a.a();
  }

  public boolean b()
  {
    return this.a.b() > this.d;
  }

  public void a(Context context)
  {
    // Nothing is read or written when the live count is zero, so an empty store is never
    // rewritten.
    if (a() > 0)
    {
      String key = b_2.a(context);
      JSONObject json = k.a(context, key);
      i merged = new i();
      if (json != null)
        merged.a(json);
      // The live object is fed into `merged` and cleared inside one lock, so no record from a
      // concurrent synchronized adder can arrive between the two steps and be wiped without being
      // saved.
      synchronized (this)
      {
        merged.a(this.a);
        this.a.c();
      }
      k.a(context, merged, key);
    }
  }

  public void b(Context context)
  {
    JSONObject json = k.a(context, b_2.a(context));
    // A null or empty stored object is skipped, which leaves the live data untouched.
    if ((json != null) && (json.length() != 0))
    {
      i stored = new i();
      stored.a(json);
      synchronized (this)
      {
        this.a.a(stored);
      }
    }
  }

  public synchronized JSONObject d()
  {
    JSONObject json;
    try
    {
      json = new JSONObject();
      this.a.b(json);
    }
    catch (Exception ex)
    {
      // Any exception while serializing is logged and null is returned, so callers of d() must
      // check for null.
      Log.d("MobclickAgent", "", ex);
      json = null;
    }
    return json;
  }
}
