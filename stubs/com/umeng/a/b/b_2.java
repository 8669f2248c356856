/*
 * Stand-in for the analytics SDK's part that a_2 links to its agent at class load; it only keeps
 * the agent.
 */
package com.umeng.a.b;

import com.umeng.a.c;

public class b_2 {

    private c agent;

    public void a(c agent) {
        this.agent = agent;
    }
}
