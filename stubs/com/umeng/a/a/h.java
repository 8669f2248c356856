/*
 * Stand-in for one of the analytics SDK's record types; the app makes none of these.
 */
package com.umeng.a.a;

import org.json.JSONObject;

public class h extends JSONObject {
}
